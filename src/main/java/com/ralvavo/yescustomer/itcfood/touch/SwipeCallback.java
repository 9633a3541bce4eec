/*
 * Lets a row be lifted by long press and dragged in any of the four directions, with swiping
 * switched off. During a drag, every hover over another row reports both adapter positions to the
 * TouchAdapter. The held row, when it is a TouchViewHolder, is told when it is picked up and again
 * when it is released.
 */
package com.ralvavo.yescustomer.itcfood.touch;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Passes a row's long-press drag to its TouchAdapter and TouchViewHolder. The adapters keep every
 * row where it is, so rows cannot be swiped away, and a dragged row drops back into its place.
 */
public class SwipeCallback extends ItemTouchHelper.Callback {
    private final TouchAdapter adapter;

    public SwipeCallback(TouchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag in all four directions; the zero swipe flags agree with isItemViewSwipeEnabled
        // returning false.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        // The adapter's order is unchanged, so the helper must not lay the list out as if it moved.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only non-idle states mean a row was just picked up; the release is reported through
        // clearView instead.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof TouchViewHolder) {
            ((TouchViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The base call restores the row's drawn state before the row is told it was let go.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof TouchViewHolder) {
            ((TouchViewHolder) viewHolder).onItemClear();
        }
    }
}
