/*
 * Empty Salute subclass that greetJaxb instantiates for every answer.
 */
package com.example.hello.types.impl;

import com.example.hello.types.Salute;

public class SaluteImpl extends Salute {
}
