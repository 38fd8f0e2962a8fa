package com.teltefen.quiltingtutorialsapp;

import android.content.Context;
import android.os.Looper;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests: waiting for work that arrives on the main looper from other threads
 * (HTTP callbacks, the stand-in players), finishing the welcome walkthrough, flushing Mixpanel.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds, failing after five seconds. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Marks the welcome walkthrough as done, as its last page does, so home opens on its own. */
    public static void completeWelcome(Context context) {
        String key = context.getString(R.string.key_welcome_completed);
        context.getSharedPreferences(key, Context.MODE_PRIVATE).edit().putBoolean(key, true).commit();
    }

    /** Sends Mixpanel's queued records to the stub server now. */
    public static void flushMixpanel(Context context) {
        MixpanelAPI.getInstance(context.getApplicationContext(), context.getString(R.string.mixpanel_token)).flush();
    }
}
