/*
 * Animates a pressed view with a spring: a touch-down starts one through SpringAnimationScale and
 * keeps it, and a release or cancel sets that spring's end value to 0.0.
 */
package com.teltefen.quiltingtutorialsapp.ratingprompt;

import android.view.MotionEvent;
import android.view.View;

import com.facebook.rebound.Spring;
import com.talvetra.msqc_core_android.views.SpringAnimationScale;

public class ButtonAnimationTouchListener implements View.OnTouchListener {

    Spring spring = null;

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                spring = SpringAnimationScale.animateSnappy(v, 1.5, false, null);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (spring != null) spring.setEndValue(0.0);
        }

        // Returning false leaves the event unconsumed, so the view still handles its own click.
        return false;
    }
}
