/*
 * Row hooks for the start and end of a drag.
 */
package com.ralvavo.yescustomer.itcfood.touch;

/**
 * A row told by SwipeCallback when it is picked up and when it is let go.
 */
public interface TouchViewHolder {

    void onItemSelected();

    void onItemClear();
}
