package com.teltefen.quiltingtutorialsapp.views;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The parent must use a GridLayoutManager, or the cast below throws.
 */
public class GridMarginDecoration extends RecyclerView.ItemDecoration {

  private boolean includeEdge;
  private int spacing;

  public GridMarginDecoration(int spacing, boolean includeEdge) {
    super();
    this.spacing = spacing;
    this.includeEdge = includeEdge;
  }

  @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

    int position = parent.getChildAdapterPosition(view); // item position
    GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
    final int orientation = manager.getOrientation();
    final int spanCount = manager.getSpanCount();

    // In vertical grids each column's right inset plus the next column's left inset equals
    // spacing, so all columns keep the same width.
    if (orientation == RecyclerView.VERTICAL) {
      int column = position % spanCount; // item column
      // With spacing 30 and 3 columns, the left/right insets are 30/10, 20/20 and 10/30, giving 30
      // at both edges and between items.
      if (includeEdge) {
        // spacing - column * ((1f / spanCount) * spacing)
        outRect.left = spacing - spacing * column / spanCount;
        // (column + 1) * ((1f / spanCount) * spacing)
        outRect.right = (column + 1) * spacing / spanCount;
        if (position < spanCount) { // top edge
          outRect.top = spacing;
        }
        outRect.bottom = spacing; // item bottom
      } else {
        // column * ((1f / spanCount) * spacing)
        outRect.left = spacing * column / spanCount;
        // spacing - (column + 1) * ((1f / spanCount) * spacing)
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        // Without edges the same grid gets 0/20, 10/10 and 20/0, and only rows after the first get
        // a top gap.
        if (position >= spanCount) {
          outRect.top = spacing; // item top
        }
      }
    } else {
      int column = position % spanCount; // item column
      int spanSize = manager.getSpanSizeLookup().getSpanSize(position); // spans occupied by specified position
      int totalRows = parent.getAdapter().getItemCount() / spanCount;
      // Kept at 1 or more so the divisions below never divide by zero when there are fewer items
      // than spans.
      totalRows = Math.max(1, totalRows);
      int cannonicalPosition = 0;
      // determine "cannon" position of item by iterating through each item
      // and squeeze every span possible
      // e.g. [1] [11] [1] [1] [111] [1] ...
      // just get the positions of each item
      for (int i = 0; i < position; i++) {
        cannonicalPosition += manager.getSpanSizeLookup().getSpanSize(i);
      }
      column = cannonicalPosition / spanCount;
      int row = cannonicalPosition % spanCount;
      if (includeEdge) {
        outRect.left = spacing - spacing * column / totalRows;
        outRect.right = (column + 1) * spacing / totalRows;
        if (row < spanCount) {
          outRect.top = spacing;
        }
        outRect.bottom = spacing; // item bottom
      } else {
        outRect.left = spacing * column / totalRows;
        outRect.right = spacing - (column + 1) * spacing / totalRows;
        if (row > 0) {
          outRect.top = spacing / 2; // item top
        } else if (spanCount > 1 && spanSize < spanCount) {
          outRect.bottom = spacing / 2;
        }
      }
    }
  }
}
