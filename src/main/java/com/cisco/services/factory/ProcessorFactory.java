/*
 * Empty class: it declares no fields and no methods.
 */
package com.cisco.services.factory;

public class ProcessorFactory {

}
