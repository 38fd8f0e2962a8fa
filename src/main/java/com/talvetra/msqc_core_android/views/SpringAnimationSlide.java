/*
 * Slides a view along one axis with a Rebound spring, using the same rest and return logic as the
 * scale helpers. The offset is added to the translation the view had when animate was called, so
 * the view returns to that position at 0. The presets use the horizontal axis, and the nested
 * touch listener uses the snappy preset with no return.
 */
package com.talvetra.msqc_core_android.views;

import android.view.View;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;

public class SpringAnimationSlide {

    public static Spring animate(final View view, final double distance, final boolean animateReturn, final float friction, final float tension, final OnAnimationCompletedListener listener) {
        // This overload always slides horizontally.
        return animate(view, distance, animateReturn, friction, tension, Alignment.HORIZONTAL, listener);
    }

    public static Spring animate(final View view, final double distance, final boolean animateReturn, final float friction, final float tension, final Alignment alignment, final OnAnimationCompletedListener listener) {

        SpringSystem springSystem = SpringSystem.create();
        final Spring spring = springSystem.createSpring();

        spring.getSpringConfig().friction = friction;
        spring.getSpringConfig().tension = tension;

        // The starting translation is captured before the spring runs, so every update sets an
        // absolute position instead of adding up offsets.
        final float initialTranslationX = view.getTranslationX();
        final float initialTranslationY = view.getTranslationY();

        spring.addListener(new SpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float value = (float) spring.getCurrentValue();
                // For example, distance 100 at the end value 0.1 gives 0.79999995 × 0.1 × 100 ≈ 8
                // pixels of shift.
                value = 0.79999995f * value * (float)distance;
                switch (alignment) {

                    case VERTICAL:
                        view.setTranslationY(initialTranslationY + value);
                        break;
                    case HORIZONTAL:
                        view.setTranslationX(initialTranslationX + value);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSpringAtRest(Spring spring) {
                // At 0, or when no return is wanted, "up" is reported. Otherwise the spring is
                // sent back to 0 and "down" is reported first.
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
        spring.setEndValue(0.1);

        return  spring;
    }

    public static Spring animateBouncy(final View view, final double distance, final boolean animateReturn, OnAnimationCompletedListener listener) {
        // Friction 30 and tension 1000 make this preset softer than the snappy one; both presets
        // slide horizontally.
        return animate(view, distance, animateReturn, 30f, 1000f, listener);
    }

    public static Spring animateSnappy(final View view, final double distance, final boolean animateReturn, OnAnimationCompletedListener listener) {
        return animate(view, distance, animateReturn, 55f, 3000f, listener);
    }

    public static class SimpleSlideRightSnappyAnimationTouchListener extends SimpleAnimationTouchListener {

        /**
         * 100 gives a shift of about 8 pixels to the right while the view is pressed.
         */
        private static final double DEFAULT_AMOUNT = 100;

        private double amount;

        public SimpleSlideRightSnappyAnimationTouchListener(double amount, View animatedView) {
            super(animatedView);
            this.amount = amount;
        }

        public SimpleSlideRightSnappyAnimationTouchListener(View animatedView) {
            super(animatedView);
            amount = DEFAULT_AMOUNT;
        }

        public SimpleSlideRightSnappyAnimationTouchListener(double amount) {
            this.amount = amount;
        }

        public SimpleSlideRightSnappyAnimationTouchListener() {
            this(DEFAULT_AMOUNT);
        }

        protected Spring getAnimationSpring(View v) {
            return SpringAnimationSlide.animateSnappy(v, amount, false, null);
        }
    }

    public enum Alignment {
        VERTICAL, HORIZONTAL
    }
}
