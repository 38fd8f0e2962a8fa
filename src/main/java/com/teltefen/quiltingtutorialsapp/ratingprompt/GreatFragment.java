/*
 * Inflates the rating prompt's "great" page and attaches touch animation to its later, never and
 * launch-store buttons.
 */
package com.teltefen.quiltingtutorialsapp.ratingprompt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltefen.quiltingtutorialsapp.R;

public class GreatFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_rating_prompt_great, container, false);

        // Each button needs its own listener instance, because a listener stores the spring from
        // its last press; a shared one would release the wrong view's spring.
        v.findViewById(R.id.ratingButtonLater).setOnTouchListener(new ButtonAnimationTouchListener());
        v.findViewById(R.id.ratingButtonNever).setOnTouchListener(new ButtonAnimationTouchListener());
        v.findViewById(R.id.ratingButtonLaunchStore).setOnTouchListener(new ButtonAnimationTouchListener());

        return v;
    }
}
