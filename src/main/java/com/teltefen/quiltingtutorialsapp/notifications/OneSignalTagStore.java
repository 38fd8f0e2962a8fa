/*
 * Keeps one boolean, the notification opt-in, in its own preferences file;
 * NotificationSettingsActivity reads it for its toggle and writes it on each change.
 */
package com.teltefen.quiltingtutorialsapp.notifications;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the notification opt-in in shared preferences.
 */
public class OneSignalTagStore {

    private final static String SHARED_PREFERENCE_KEY = "ONE_SIGNAL_TAG_STORE";

    private final static String NOTIFICATIONS_ENABLED = "NOTIFICATIONS_ENABLED";

    private SharedPreferences store;

    private OneSignalTagStore(Context context) {
        store = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
    }

    public static OneSignalTagStore with(Context c) {
        // Uses the application context, so a store made from an activity does not hold on to that
        // activity.
        return new OneSignalTagStore(c.getApplicationContext());
    }

    /**
     * False until the user opts in.
     */
    public boolean isEnabled() {
        return store.getBoolean(NOTIFICATIONS_ENABLED, false);
    }

    public void enableAll() {
        // apply updates the in-memory value at once and writes to disk later, so isEnabled sees
        // the change right away.
        store.edit().putBoolean(NOTIFICATIONS_ENABLED, true).apply();
    }

    public void disableAll() {
        store.edit().putBoolean(NOTIFICATIONS_ENABLED, false).apply();
    }
}
