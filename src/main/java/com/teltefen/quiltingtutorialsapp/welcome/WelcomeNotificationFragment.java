/*
 * Inflates the layout for the first welcome page. The public empty constructor is what the
 * framework uses to rebuild the fragment when it restores state.
 */
package com.teltefen.quiltingtutorialsapp.welcome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltefen.quiltingtutorialsapp.R;

public class WelcomeNotificationFragment extends Fragment {

  public WelcomeNotificationFragment() {
    // Required empty public constructor
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    return inflater.inflate(R.layout.welcome_notifications, container, false);
  }
}
