/*
 * Shows a fixed no-connection layout. The view is inflated unattached, so the fragment manager
 * adds it to the container itself.
 */
package com.teltefen.quiltingtutorialsapp.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltefen.quiltingtutorialsapp.R;

public class NoConnectionFragment extends Fragment {

  @Nullable @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    return inflater.inflate(R.layout.view_no_connection_layout, container, false);
  }
}
