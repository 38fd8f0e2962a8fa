/*
 * Inflates the empty layout for the last welcome page. Selecting this page ends the welcome flow
 * in the activity.
 */
package com.teltefen.quiltingtutorialsapp.welcome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltefen.quiltingtutorialsapp.R;

public class WelcomeBlankFragment extends Fragment {

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    return inflater.inflate(R.layout.welcome_blank, container, false);
  }
}
