package com.teltefen.quiltingtutorialsapp.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;

import com.teltefen.quiltingtutorialsapp.R;
import com.teltefen.quiltingtutorialsapp.notifications.OneSignalTagStore;
import com.talvetra.msqc_core_android.views.ToggleItem;

/**
 * Shows the stored notification opt-in as a toggle and stores each change.
 */
public class NotificationSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);

        ToggleItem toggle = (ToggleItem) findViewById(R.id.notificationSettingsToggle);
        // Set before the listener, so showing the stored state does not store it again.
        toggle.setToggle(OneSignalTagStore.with(this).isEnabled());
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    OneSignalTagStore.with(NotificationSettingsActivity.this).enableAll();
                } else {
                    OneSignalTagStore.with(NotificationSettingsActivity.this).disableAll();
                }
            }
        });
    }
}
