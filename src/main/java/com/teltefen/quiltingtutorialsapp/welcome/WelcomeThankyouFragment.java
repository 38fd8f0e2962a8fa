/*
 * Builds the thank-you welcome page with a touch animation. Pressing the button scales it and
 * slides the bird view. Releasing or cancelling sends both springs back to 0.0, their rest value.
 */
package com.teltefen.quiltingtutorialsapp.welcome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.rebound.Spring;
import com.teltefen.quiltingtutorialsapp.R;
import com.talvetra.msqc_core_android.views.SpringAnimationScale;
import com.talvetra.msqc_core_android.views.SpringAnimationSlide;

public class WelcomeThankyouFragment extends Fragment {

  public WelcomeThankyouFragment() {
    // Required empty public constructor
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.welcome_thankyou, container, false);
    final View buttonView = v.findViewById(R.id.welcomeButton);
    final View birdView = v.findViewById(R.id.welcome_id_bird);

    buttonView.setOnTouchListener(new View.OnTouchListener() {

      // The scale amount passed to the snappy button animation.
      private static final double DEFAULT_AMOUNT = 0.4;

      // Springs are kept from the press so that the release can reset the same ones. They stay
      // null until the first ACTION_DOWN, which is why the reset branch checks them.
      Spring birdAnimationSpring;
      Spring buttonAnimationSpring;

      @Override
      public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          buttonAnimationSpring = SpringAnimationScale
              .animateSnappy(buttonView, DEFAULT_AMOUNT, false);
          birdAnimationSpring = SpringAnimationSlide.animate(birdView, 40.0,
              false, 30f, 1000f, SpringAnimationSlide.Alignment.VERTICAL, null);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
          // reset all animations on action up
          if (buttonAnimationSpring != null) {
            buttonAnimationSpring.setEndValue(0.0);
          }
          if (birdAnimationSpring != null) {
            birdAnimationSpring.setEndValue(0.0);
          }
        }

        // Returning false leaves the event unconsumed, so the button's own touch and click
        // handling still runs after the animation starts.
        return false;
      }
    });

    return v;
  }
}
