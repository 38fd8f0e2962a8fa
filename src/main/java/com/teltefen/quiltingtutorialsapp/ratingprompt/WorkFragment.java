package com.teltefen.quiltingtutorialsapp.ratingprompt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltefen.quiltingtutorialsapp.R;

/**
 * The needs-work page: email feedback or no thanks. The buttons call RatingPromptActivity's
 * onEmailFeedbackClicked and onNoThanksClicked through android:onClick.
 */
public class WorkFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_rating_prompt_work, container, false);

        // Each button gets its own listener because a listener keeps the spring of its last press.
        v.findViewById(R.id.ratingButtonEmailFeedback).setOnTouchListener(new ButtonAnimationTouchListener());
        v.findViewById(R.id.ratingButtonNoThanks).setOnTouchListener(new ButtonAnimationTouchListener());

        return v;
    }
}
