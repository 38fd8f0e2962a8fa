// Replacement for overscroll-decor's OverScrollDecoratorHelper: a drag past a scrolling view's end moves it by part of the drag, and the release springs it back.
package me.everything.android.ui.overscroll;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ScrollView;

public class OverScrollDecoratorHelper {

    public static final int ORIENTATION_VERTICAL = 0;
    public static final int ORIENTATION_HORIZONTAL = 1;

    public static void setUpOverScroll(ScrollView scrollView) {
        setUp(scrollView, true);
    }

    public static void setUpOverScroll(RecyclerView recyclerView, int orientation) {
        setUp(recyclerView, orientation == ORIENTATION_VERTICAL);
    }

    private static void setUp(View view, boolean vertical) {
        // The bounce takes the place of the edge glow.
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        view.setOnTouchListener(new BounceTouchListener(vertical));
    }

    private static class BounceTouchListener implements View.OnTouchListener {
        /** The part of the drag past the end that moves the view. */
        private static final float RESISTANCE = 0.4f;
        private static final long SPRING_BACK_MILLIS = 300;

        private final boolean vertical;
        private float lastPosition = Float.NaN;

        BounceTouchListener(boolean vertical) {
            this.vertical = vertical;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Raw coordinates, as the view's own ones move with its translation.
            float position = vertical ? event.getRawY() : event.getRawX();
            float offset = vertical ? view.getTranslationY() : view.getTranslationX();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    view.animate().cancel();
                    lastPosition = position;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if (Float.isNaN(lastPosition)) {
                        // A child took the down event; the drag is followed from here.
                        lastPosition = position;
                        return false;
                    }
                    float delta = position - lastPosition;
                    lastPosition = position;
                    boolean atStart = vertical ? !view.canScrollVertically(-1) : !view.canScrollHorizontally(-1);
                    boolean atEnd = vertical ? !view.canScrollVertically(1) : !view.canScrollHorizontally(1);
                    if (offset == 0 && !(delta > 0 && atStart) && !(delta < 0 && atEnd)) return false;
                    float next = offset + delta * RESISTANCE;
                    // Dragging back stops at the resting place, and the view scrolls again from there.
                    if (offset > 0 && next < 0 || offset < 0 && next > 0) next = 0;
                    if (vertical) view.setTranslationY(next);
                    else view.setTranslationX(next);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    lastPosition = Float.NaN;
                    if (offset != 0) {
                        view.animate().translationX(0).translationY(0).setDuration(SPRING_BACK_MILLIS)
                                .setInterpolator(new DecelerateInterpolator()).start();
                        return true;
                    }
                    return false;
                default:
                    return false;
            }
        }
    }
}
