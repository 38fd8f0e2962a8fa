package com.teltefen.quiltingtutorialsapp.brand;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.teltefen.quiltingtutorialsapp.R;

/**
 * Tells an existing user about the new brand. Shown once.
 */
public class BrandUpdateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_update);

        // Stored as soon as it shows, so leaving with back also counts as seen.
        BrandStore.with(this).setWelcomeShown();
    }

    public void onContinueClicked(View v) {
        finish();
    }
}
