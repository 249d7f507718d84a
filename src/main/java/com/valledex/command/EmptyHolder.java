/*
 * Declares an empty class with no fields, methods or constructors.
 */
package com.valledex.command;

public class EmptyHolder {
}
