// Replacement for Firebase's FirebaseApp start-up: keeps the application context the Remote Config replacement reads.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static Context applicationContext;

    public static void initializeApp(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        if (applicationContext == null) {
            throw new IllegalStateException("FirebaseApp.initializeApp(Context) was not called");
        }
        return applicationContext;
    }
}
