package com.teltefen.quiltingtutorialsapp.views;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * A GridLayoutManager that sizes its items along the scrolling axis so that itemsPerPage of them
 * fill the list's visible length, like the pages of a pager.
 */
public class LinearLayoutPagerManager extends GridLayoutManager {

  private final int itemsPerPage;

  /**
   * An itemsPerPage below 1 counts as 1.
   */
  public LinearLayoutPagerManager(Context context, int spanCount, int orientation, boolean reverseLayout, int itemsPerPage) {
    super(context, spanCount, orientation, reverseLayout);
    this.itemsPerPage = Math.max(1, itemsPerPage);
  }

  /**
   * Items whose size no longer matches the list's length (e.g. after the list was resized) fail
   * this check, so the RecyclerView asks for new params through generateLayoutParams.
   */
  @Override
  public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
    return super.checkLayoutParams(lp) && getItemSize(lp) == (getOrientation() == HORIZONTAL ? lp.width : lp.height);
  }

  @Override
  public RecyclerView.LayoutParams generateDefaultLayoutParams() {
    return setItemSize(super.generateDefaultLayoutParams());
  }

  @Override
  public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
    return setItemSize(super.generateLayoutParams(lp));
  }

  /**
   * Before the list is laid out its length is 0, and the params keep the size they were given.
   */
  private RecyclerView.LayoutParams setItemSize(RecyclerView.LayoutParams lp) {
    if (getPageLength() > 0) {
      if (getOrientation() == HORIZONTAL) {
        lp.width = getItemSize(lp);
      } else {
        lp.height = getItemSize(lp);
      }
    }
    return lp;
  }

  /**
   * An item's share of the page, less its own margins along the scrolling axis.
   */
  private int getItemSize(RecyclerView.LayoutParams lp) {
    if (getPageLength() <= 0) {
      return getOrientation() == HORIZONTAL ? lp.width : lp.height;
    }
    int margins = getOrientation() == HORIZONTAL ? lp.leftMargin + lp.rightMargin : lp.topMargin + lp.bottomMargin;
    return getPageLength() / itemsPerPage - margins;
  }

  private int getPageLength() {
    return getOrientation() == HORIZONTAL
        ? getWidth() - getPaddingLeft() - getPaddingRight()
        : getHeight() - getPaddingTop() - getPaddingBottom();
  }
}
