package com.teltefen.quiltingtutorialsapp.brand;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.teltefen.quiltingtutorialsapp.R;
import com.talvetra.msqc_core_android.analytics.Analytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks what the user thinks of the new brand and tracks the answer. Shown once.
 */
public class BrandSurveyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_survey);

        // Stored as soon as it shows, so leaving with back also counts as seen.
        BrandStore.with(this).setSurveyShown();
    }

    public void onLikeClicked(View v) {
        trackSurveyResponse("Like");
        finish();
    }

    public void onDislikeClicked(View v) {
        trackSurveyResponse("Dislike");
        finish();
    }

    private void trackSurveyResponse(String response) {
        JSONObject prop = new JSONObject();

        try {
            prop.put("Response", response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Analytics.getInstance().track("Brand Survey Response", prop);
    }
}
