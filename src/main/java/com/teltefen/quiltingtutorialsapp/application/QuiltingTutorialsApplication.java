/*
 * Runs once at process start: it sets up the API client, analytics, the favorites store, Firebase
 * and Zendesk from string resources, then counts the launch.
 */
package com.teltefen.quiltingtutorialsapp.application;

import android.app.Application;

import com.talvetra.msqc_core_android.analytics.Analytics;
import com.talvetra.msqc_core_android.analytics.MixpanelIdentityTracker;
import com.talvetra.msqc_core_android.analytics.MixpanelTracker;
import com.talvetra.msqc_core_android.api.Client;
import com.google.firebase.FirebaseApp;
import com.teltefen.quiltingtutorialsapp.R;
import com.teltefen.quiltingtutorialsapp.brand.BrandStore;
import com.teltefen.quiltingtutorialsapp.tutorials.favorites.FavoritesStore;
import com.zendesk.sdk.network.impl.ZendeskConfig;

/**
 * Creates the process-wide singletons once, before any activity starts.
 */
public class QuiltingTutorialsApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Client.initialize(Client.Configuration.builder(getString(R.string.api_base_url)).create());

        String token = getString(R.string.mixpanel_token);
        // Both trackers share one Mixpanel token; this has to run before any event, since the
        // event classes go through Analytics.getInstance.
        Analytics.init(new MixpanelTracker(token, this), new MixpanelIdentityTracker(token, this));

        FavoritesStore.init(this);

        // SplitTestingController reads FirebaseRemoteConfig.getInstance, which needs the default
        // Firebase app set up here.
        FirebaseApp.initializeApp(this);

        // All three Zendesk values come from string resources, like the API base URL and the token
        // above.
        ZendeskConfig.INSTANCE.init(this, getString(R.string.zendesk_url),
                getString(R.string.zendesk_app_id), getString(R.string.zendesk_client_id));

        // Counts app starts for the brand survey, which TutorialActivity opens past the maximum.
        BrandStore.with(this).incrementLaunchCount();
    }
}
