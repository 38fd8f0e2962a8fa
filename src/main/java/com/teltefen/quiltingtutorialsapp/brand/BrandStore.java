package com.teltefen.quiltingtutorialsapp.brand;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the brand state in shared preferences: whether the brand is on, whether its update
 * screen and its survey have been shown, and how many times the app has started.
 */
public class BrandStore {

    /**
     * The survey opens once the app has started this many times.
     */
    public final static int MAX_LAUNCH_COUNT = 5;

    private final static String SHARED_PREFERENCE_KEY = "BRAND_STORE";

    private final static String BRAND_ENABLED = "BRAND_ENABLED";
    private final static String WELCOME_SHOWN = "WELCOME_SHOWN";
    private final static String SURVEY_SHOWN = "SURVEY_SHOWN";
    private final static String LAUNCH_COUNT = "LAUNCH_COUNT";

    private SharedPreferences store;

    private BrandStore(Context context) {
        store = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
    }

    public static BrandStore with(Context c) {
        return new BrandStore(c.getApplicationContext());
    }

    /**
     * Defaults to true, so an existing user sees the brand until disableBrand is called.
     */
    public boolean isBrandEnabled() {
        return store.getBoolean(BRAND_ENABLED, true);
    }

    public void disableBrand() {
        store.edit().putBoolean(BRAND_ENABLED, false).apply();
    }

    public boolean wasWelcomeShown() {
        return store.getBoolean(WELCOME_SHOWN, false);
    }

    public void setWelcomeShown() {
        store.edit().putBoolean(WELCOME_SHOWN, true).apply();
    }

    public boolean wasSurveyShown() {
        return store.getBoolean(SURVEY_SHOWN, false);
    }

    public void setSurveyShown() {
        store.edit().putBoolean(SURVEY_SHOWN, true).apply();
    }

    public int getLaunchCount() {
        return store.getInt(LAUNCH_COUNT, 0);
    }

    /**
     * Called once per app start.
     */
    public void incrementLaunchCount() {
        store.edit().putInt(LAUNCH_COUNT, getLaunchCount() + 1).apply();
    }

    public int getMaxLaunchCount() {
        return MAX_LAUNCH_COUNT;
    }
}
