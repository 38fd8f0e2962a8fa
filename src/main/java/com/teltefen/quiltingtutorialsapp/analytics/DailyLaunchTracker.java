package com.teltefen.quiltingtutorialsapp.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvetra.msqc_core_android.analytics.MSQCAnalytics;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Tracks the first launch of each day, with the hours since the launch before it.
 */
public class DailyLaunchTracker
{

    private final static String SHARED_PREFERENCE_KEY = "DAILY_LAUNCH_TRACKER";
    private final static String LAST_LAUNCH_TIME = "LAST_LAUNCH_TIME";

    /**
     * Every launch is stored. The very first launch has no earlier one and tracks nothing.
     */
    public static void trackLaunch(Context context)
    {
        SharedPreferences store = context.getApplicationContext().getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        long lastLaunch = store.getLong(LAST_LAUNCH_TIME, -1);

        // Midnight at the start of today, local time.
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        if(lastLaunch != -1 && lastLaunch < today.getTimeInMillis())
        {
            MSQCAnalytics.getInstance().trackDailyLaunch(TimeUnit.MILLISECONDS.toHours(now - lastLaunch));
        }

        store.edit().putLong(LAST_LAUNCH_TIME, now).apply();
    }
}
