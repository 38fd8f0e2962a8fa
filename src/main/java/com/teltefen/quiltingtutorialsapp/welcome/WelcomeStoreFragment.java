/*
 * Builds the store welcome page. It inflates the layout, makes links in the label text tappable,
 * and gives the button a springy scale response to touch.
 */
package com.teltefen.quiltingtutorialsapp.welcome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltefen.quiltingtutorialsapp.R;
import com.talvetra.msqc_core_android.views.SpringAnimationScale;

public class WelcomeStoreFragment extends Fragment {

  public WelcomeStoreFragment() {
    // Required empty public constructor
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.welcome_store, container, false);
    TextView tv = (TextView)v.findViewById(R.id.welcomeStoreLabel);
    // LinkMovementMethod is what makes link spans in the label respond to taps. Without it they
    // are drawn but do nothing.
    tv.setMovementMethod(LinkMovementMethod.getInstance());

    View buttonView = v.findViewById(R.id.welcomeButton);
    buttonView.setOnTouchListener(new SpringAnimationScale.SimpleScaleSnappyAnimationTouchListener());

    return v;
  }
}
