/*
 * Shows the subtitles tutorial layout and titles the action bar if there is one.
 */
package com.teltefen.quiltingtutorialsapp.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.teltefen.quiltingtutorialsapp.R;

public class SubtitlesTutorialActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subtitles_tutorial);

        // getSupportActionBar returns null for themes without an action bar.
        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.activity_subtitles_tutorial_title);
        }
    }
}
