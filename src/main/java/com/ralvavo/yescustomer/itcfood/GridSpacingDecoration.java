/*
 * Gives each cell of a grid with spanCount columns the offsets that make the gaps between columns
 * equal. With includeEdge the outer edges get the full spacing too; without it they get none.
 */
package com.ralvavo.yescustomer.itcfood;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

  private int spanCount;
  private int spacing;
  private boolean includeEdge;

  public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
    this.spanCount = spanCount;
    this.spacing = spacing;
    this.includeEdge = includeEdge;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    int position = parent.getChildAdapterPosition(view); // item position
    int column = position % spanCount; // item column

    if (includeEdge) {
      // Integer arithmetic with spacing 12 and 3 columns gives left/right pairs 12/4, 8/8 and 4/12
      // for columns 0, 1 and 2. Each inner gap is 4 + 8 = 12.
      outRect.left = spacing - column * spacing / spanCount;
      outRect.right = (column + 1) * spacing / spanCount;

      if (position < spanCount) { // top edge
        outRect.top = spacing;
      }
      outRect.bottom = spacing; // item bottom
    } else {
      // Without edges, columns 0, 1 and 2 get 0/8, 4/4 and 8/0, so the gaps are still 12 and the
      // outer edges stay flush.
      outRect.left = column * spacing / spanCount;
      outRect.right = spacing - (column + 1) * spacing / spanCount;
      if (position >= spanCount) {
        outRect.top = spacing; // item top
      }
    }
  }
}
