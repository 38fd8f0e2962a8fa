/*
 * A touch listener that plays a spring animation. On press it asks the subclass for a new spring
 * that is already running. On release or cancel it sends the last spring back to 0.
 */
package com.talvetra.msqc_core_android.views;

import android.view.MotionEvent;
import android.view.View;

import com.facebook.rebound.Spring;

public abstract class SimpleAnimationTouchListener implements View.OnTouchListener {

    protected Spring animationSpring;

    private View animatedView;

    public SimpleAnimationTouchListener(View animatedView) {
        this.animatedView = animatedView;
    }
    public SimpleAnimationTouchListener() {}

    public boolean onTouch(View v, MotionEvent event) {

        // Animates the touched view unless a specific view was given to the constructor.
        View animatedView = v;

        if(this.animatedView != null)
            animatedView = this.animatedView;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            animationSpring = getAnimationSpring(animatedView);

        } else if ((event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) && animationSpring != null) {
            animationSpring.setEndValue(0d);
        }

        // Returning false leaves the event unconsumed, so the view's own handlers, such as click
        // handling, still receive it.
        return false;
    }

    protected abstract Spring getAnimationSpring(View v);
}
