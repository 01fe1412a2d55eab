/*
 * Declares an empty public class with no fields or methods.
 */
package com.fenrorex.model.common.anotation;

public class Anotation {
}
