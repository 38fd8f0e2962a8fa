/*
 * Static helpers that shrink a view with a Rebound spring and can spring it back. The snappy and
 * bouncy presets only choose different friction and tension values and then call animate. animate
 * builds a spring, scales the view on every update, sets the end value to 0.1 to start the press,
 * and reports progress through OnAnimationCompletedListener when the spring comes to rest. The
 * nested touch listeners call these presets on every press, with animateReturn false, and rely on
 * SimpleAnimationTouchListener to send the spring back to 0 on release.
 */
package com.talvetra.msqc_core_android.views;

import android.view.View;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;

public class SpringAnimationScale {

    public static Spring animateSnappy(final View view, final double distance, final boolean animateReturn) {
        return animateSnappy(view, distance, animateReturn, null);
    }

    public static Spring animateBouncy(final View view, final double distance, final boolean animateReturn) {
        return animateBouncy(view, distance, animateReturn, null);
    }

    public static Spring animateSnappy(final View view, final double distance, final boolean animateReturn, OnAnimationCompletedListener listener) {
        // The snappy preset: friction 55 and tension 3000, passed in that order to animate.
        return animate(view, distance, animateReturn, 55f, 3000f, listener);
    }

    public static Spring animateBouncy(final View view, final double distance, final boolean animateReturn, OnAnimationCompletedListener listener) {
        // The bouncy preset: friction 42 and tension 8000, so it oscillates more than the snappy
        // one.
        return animate(view, distance, animateReturn, 42f, 8000f, listener);
    }

    /**
     * Apply a spring scale animation to a view
     *
     * @param distance The distance to scale
     * @param tension  The tension of the spring
     * @param friction The friction of the spring
     */
    public static Spring animate(final View view, final double distance, final boolean animateReturn, final float friction, final float tension, final OnAnimationCompletedListener listener) {

        // Each call creates its own SpringSystem and spring, so every press drives an independent
        // spring.
        SpringSystem springSystem = SpringSystem.create();
        final Spring spring = springSystem.createSpring();

        spring.getSpringConfig().friction = friction;
        spring.getSpringConfig().tension = tension;

        spring.addListener(new SpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float value = (float) spring.getCurrentValue();
                // Maps the spring value to a scale factor. For example, with distance 0.4 and the
                // end value 0.1, the scale is 1 - 0.79999995 × 0.1 × 0.4 ≈ 0.968; at a value of 0
                // the scale is 1.
                value = 1.0f - (0.79999995f * value * (float)distance);
                view.setScaleX(value);
                view.setScaleY(value);
            }

            @Override
            public void onSpringAtRest(Spring spring) {
                // A spring resting at 0, or any rest when no return was requested, counts as "up".
                // Otherwise the spring is sent back to 0 and "down" is reported; the next rest, at
                // 0, then reports "up".
                if (spring.getEndValue() == 0 || !animateReturn) {
                    if(listener != null)
                        listener.OnUpCompleted(view);
                } else {
                    spring.setEndValue(0);
                    if(listener != null)
                        listener.OnDownCompleted(view);
                }
            }

            @Override
            public void onSpringActivate(Spring spring) {

            }

            @Override
            public void onSpringEndStateChange(Spring spring) {

            }
        });
        // Setting the end value starts the motion toward the pushed scale.
        spring.setEndValue(0.1);

        return  spring;
    }

    /**
     * With the no-view constructors, the touched view is animated. When no amount is given, 0.4 is
     * used, which scales the view to about 0.968.
     */
    public static class SimpleScaleSnappyAnimationTouchListener extends SimpleAnimationTouchListener {

        private static final double DEFAULT_AMOUNT = 0.4;

        private double amount;

        public SimpleScaleSnappyAnimationTouchListener(double amount, View animatedView) {
            super(animatedView);
            this.amount = amount;
        }

        public SimpleScaleSnappyAnimationTouchListener(View animatedView) {
            super(animatedView);
            amount = DEFAULT_AMOUNT;
        }

        public SimpleScaleSnappyAnimationTouchListener(double amount) {
            this.amount = amount;
        }

        public SimpleScaleSnappyAnimationTouchListener() {
            this(DEFAULT_AMOUNT);
        }

        protected Spring getAnimationSpring(View v) {
            return SpringAnimationScale.animateSnappy(v, amount, false);
        }
    }

    /**
     * The bouncy version accepts only an amount, so it always animates the touched view.
     */
    public static class SimpleScaleBouncyAnimationTouchListener extends SimpleAnimationTouchListener {

        private float amount;

        public SimpleScaleBouncyAnimationTouchListener(float amount) {
            this.amount = amount;
        }

        public SimpleScaleBouncyAnimationTouchListener() {
            this(0.4f);
        }

        protected Spring getAnimationSpring(View v) {
            return SpringAnimationScale.animateBouncy(v, amount, false);
        }
    }
}
