/*
 * Accumulates downward nested-scroll distance and forwards pre-scroll and fling events to the
 * standard app bar behavior only once that distance reaches a threshold. The distance and
 * threshold live in this instance and carry over between gestures. Reaching the threshold while
 * expanded lowers it, and collapsing fully resets the distance.
 */
package com.teltefen.quiltingtutorialsapp.views;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

// Delays collapsing the app bar until the content has been scrolled a certain distance.
public class BufferedScrollingActionBarBehavior extends AppBarLayout.Behavior {

  private static final int INITIAL_DELAY = 600;
  private int delay = INITIAL_DELAY;
  private int distance = 0;
  private boolean enabled = true;

  public BufferedScrollingActionBarBehavior() {
    super();
  }

  public BufferedScrollingActionBarBehavior(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  @Override public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild,
      View target, int nestedScrollAxes) {
    // When disabled, returning false keeps this behavior out of the whole gesture.
    return enabled && super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes);
  }

  @Override public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target,
      int dx, int dy, int[] consumed) {

    int offset = getTopAndBottomOffset();
    int maxOffset = child.getTotalScrollRange();
    // With delay 600, three pre-scrolls of dy 200 give 200, 400 and 600, and the third one is
    // forwarded. The clamp stops upward scrolling from building up a negative balance.
    distance += dy;
    distance = Math.max(0, distance);

    // if recyclerview, make sure it always scrolls
    try {
      RecyclerView rv = (RecyclerView) target;
      // A list that cannot scroll further meets the threshold at once, so the rest of the scroll
      // collapses the bar. A target that is not a RecyclerView throws at the cast and skips this
      // check.
      if (rv.computeVerticalScrollRange() == rv.computeVerticalScrollOffset() + rv.computeVerticalScrollExtent()) {
        distance = delay;
      }
    } catch (ClassCastException ex) {}

    // A fully collapsed bar clears the buffer. A partly collapsed bar moves freely in both
    // directions.
    if (offset == -maxOffset) {
      distance = 0;
      super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
    } else if (offset < 0) {
      super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
    } else if (distance >= delay) {
      super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
      // Later collapses from the expanded state need only 300. Setting distance equal to the new
      // delay lets the next downward pre-scroll pass.
      delay = INITIAL_DELAY / 2;
      distance = delay;
    }
  }

  @Override public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target,
      float velocityX, float velocityY, boolean consumed) {

    // A fling adds a quarter of its velocity. With delay 600 and distance 100, a velocityY of 2400
    // makes 700, which is clamped to 600 and forwarded. Below the threshold the fling is reported
    // as handled and the bar does not move.
    distance = (int) (distance + velocityY / 4f);
    if (distance >= delay) {
      distance = delay;
      return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }
    return true;
  }
}
