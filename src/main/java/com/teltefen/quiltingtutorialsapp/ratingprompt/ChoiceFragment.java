package com.teltefen.quiltingtutorialsapp.ratingprompt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltefen.quiltingtutorialsapp.R;

/**
 * The first page: "great" or "needs work". The buttons call RatingPromptActivity's
 * onGreatClicked and onNeedsWorkClicked through android:onClick.
 */
public class ChoiceFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_rating_prompt_choice, container, false);

        // Each button gets its own listener because a listener keeps the spring of its last press.
        v.findViewById(R.id.ratingButtonGreat).setOnTouchListener(new ButtonAnimationTouchListener());
        v.findViewById(R.id.ratingButtonNeedsWork).setOnTouchListener(new ButtonAnimationTouchListener());

        return v;
    }
}
