package com.teltefen.quiltingtutorialsapp.application;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.teltefen.quiltingtutorialsapp.analytics.QuiltingTutorialsAnalytics;

/**
 * The split-test switches, read from the active remote config values. Their defaults are in
 * res/xml/remote_config_defaults.xml under the same keys.
 */
public class SplitTestingController {

    private static final String KEY_PARTICIPATING_IN_TEST = "split_test_participating";
    private static final String KEY_SUPPLIES_LINKED = "split_test_supplies_linked";
    private static final String KEY_PRODUCTS_SHOWN = "split_test_products_shown";
    private static final String KEY_UTM_CONTENT = "split_test_utm_content";

    public static boolean isParticipatingInTest() {
        return FirebaseRemoteConfig.getInstance().getBoolean(KEY_PARTICIPATING_IN_TEST);
    }

    public static boolean suppliesShouldBeLinked() {
        return FirebaseRemoteConfig.getInstance().getBoolean(KEY_SUPPLIES_LINKED);
    }

    public static boolean productsShouldBeShown() {
        return FirebaseRemoteConfig.getInstance().getBoolean(KEY_PRODUCTS_SHOWN);
    }

    /**
     * The split group sent as utm_content, or null when none is set (a missing or empty value).
     */
    public static String getUtmContent() {
        String utmContent = FirebaseRemoteConfig.getInstance().getString(KEY_UTM_CONTENT);
        return utmContent.isEmpty() ? null : utmContent;
    }

    /**
     * Tracks the values this user sees, only when the user takes part in the test.
     */
    public static void trackParticipation() {
        if (isParticipatingInTest()) {
            QuiltingTutorialsAnalytics.getInstance().trackSplitTestParticipation(
                    suppliesShouldBeLinked(), productsShouldBeShown(), getUtmContent());
        }
    }
}
