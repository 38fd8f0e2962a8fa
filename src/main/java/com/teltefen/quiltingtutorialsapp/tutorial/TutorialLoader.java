/*
 * Fetches one tutorial by ID through the app's API client, acting as a support Loader that hands
 * the fetched Tutorial, or null, to deliverResult when the asynchronous callback fires. The last
 * successful result is stored in the tutorial field, but onStartLoading never reads it.
 */
package com.teltefen.quiltingtutorialsapp.tutorial;

import android.content.Context;
import android.support.v4.content.Loader;

import com.teltefen.quiltingtutorialsapp.api.QuiltingTutorialsClient;
import com.teltefen.quiltingtutorialsapp.youtube.Tutorial;
import com.talvetra.msqc_core_android.api.Client;

public class TutorialLoader extends Loader<Tutorial> {

    private final int tutorialID;
    private Tutorial tutorial;

    public TutorialLoader(Context context, int tutorialID) {
        super(context);
        this.tutorialID = tutorialID;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // Each start builds a new client and sends a new request. A failed call delivers null.
        QuiltingTutorialsClient client = new QuiltingTutorialsClient().init();
        client.getTutorial(tutorialID, new Client.Callback<Tutorial>() {
            @Override
            public void onSuccess(Tutorial result) {
                // Stored before delivery so the loader keeps the latest successful tutorial.
                tutorial = result;
                deliverResult(tutorial);
            }

            @Override
            public void onFailure() {
                deliverResult(null);
            }
        });
    }

}
