/*
 * Opens the Zendesk support screen and finishes immediately, so this activity acts only as an
 * entry point and does not stay on the back stack.
 */
package com.teltefen.quiltingtutorialsapp.zendesk;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.teltefen.quiltingtutorialsapp.R;
import com.zendesk.sdk.support.SupportActivity;

public class ZendeskLauncherActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zendesk_launcher);
        new SupportActivity.Builder().show(this);
        finish();
    }
}
