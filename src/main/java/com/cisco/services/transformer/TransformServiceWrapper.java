/*
 * Declares a class with no fields or methods.
 */
package com.cisco.services.transformer;

public class TransformServiceWrapper {
}
