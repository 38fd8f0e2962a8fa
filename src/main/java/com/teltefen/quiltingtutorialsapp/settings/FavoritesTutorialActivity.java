/*
 * Shows the favorites tutorial screen with a flat action bar whose custom view comes from
 * toolbar_settings; its toolbar_title text view gets the screen title.
 */
package com.teltefen.quiltingtutorialsapp.settings;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.teltefen.quiltingtutorialsapp.R;

public class FavoritesTutorialActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites_tutorial);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0);
            // With DISPLAY_SHOW_CUSTOM as the only option, the standard title and home parts are
            // hidden and only the custom view shows.
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.toolbar_settings);
        }

        TextView title = (TextView) findViewById(R.id.toolbar_title);
        // The title is set only when a toolbar_title view is found.
        if(title != null) {
            title.setText(R.string.activity_favorites_tutorial_title);
        }
    }

}
