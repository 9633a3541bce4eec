package com.ralvavo.yescustomer.itcfood.touch;

/**
 * Marks the screen that hands itself to a touch-enabled adapter; it asks for no methods.
 */
public interface TouchMarker {
}
