/*
 * Receives drag moves and dismissals from the list's touch callback.
 */
package com.ralvavo.yescustomer.itcfood.touch;

/**
 * An adapter told by SwipeCallback when a row is dragged over another or dismissed.
 */
public interface TouchAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
