package com.teltefen.quiltingtutorialsapp.application;

import com.talvetra.msqc_core_android.analytics.MSQCAnalytics;
import com.talvetra.msqc_core_android.api.Client;
import com.teltefen.quiltingtutorialsapp.analytics.QuiltingTutorialsAnalytics;
import com.teltefen.quiltingtutorialsapp.ratingprompt.RatingPromptStore;
import com.teltefen.quiltingtutorialsapp.stubserver.StubServer;
import com.teltefen.quiltingtutorialsapp.tutorials.favorites.FavoritesStore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * Robolectric creates the Application anew for each test but keeps the class loader, so the app's
 * process-wide singletons are reset here before the real start runs again. The stub server starts
 * once and forgets the previous test.
 */
public class TestQuiltingTutorialsApplication extends QuiltingTutorialsApplication {

    @Override
    public void onCreate() {
        StubServer.start();
        StubServer.clear();
        try {
            Constructor<Client> client = Client.class.getDeclaredConstructor();
            client.setAccessible(true);
            setStatic(Client.class, "instance", client.newInstance());
            setStatic(FavoritesStore.class, "instance", null);
            setStatic(RatingPromptStore.class, "instance", null);
            setStatic(QuiltingTutorialsAnalytics.class, "instance", null);
            setStatic(MSQCAnalytics.class, "instance", null);
            setStatic(FirebaseRemoteConfig.class, "instance", null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
