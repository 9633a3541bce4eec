/*
 * Declares an empty public class with no fields or methods.
 */
package com.library.support.stub.placeholder;

public class Placeholder {}
