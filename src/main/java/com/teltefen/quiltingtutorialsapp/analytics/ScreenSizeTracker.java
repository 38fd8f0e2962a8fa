/*
 * Reads the screen size class from the current configuration, maps it to a name and reports that
 * name through MSQCAnalytics.
 */
package com.teltefen.quiltingtutorialsapp.analytics;

import android.content.Context;
import android.content.res.Configuration;

import com.talvetra.msqc_core_android.analytics.MSQCAnalytics;

/**
 * Reports the screen's size bucket from the configuration's screen layout.
 */
public class ScreenSizeTracker
{

    public static void trackScreenSize(Context context)
    {
        String bucket;
        // The mask keeps only the size bits and drops the other layout flags held in the same int;
        // any value other than the four sizes, including SCREENLAYOUT_SIZE_UNDEFINED, is reported
        // as "undefined".
        switch(context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
        {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                bucket = "small";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                bucket = "normal";
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                bucket = "large";
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                bucket = "xlarge";
                break;
            default:
                bucket = "undefined";
        }
        MSQCAnalytics.getInstance().trackScreenSize(bucket);
    }
}
