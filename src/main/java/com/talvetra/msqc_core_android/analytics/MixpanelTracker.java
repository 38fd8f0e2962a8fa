/*
 * Sends named events to Mixpanel for the given project token; the no-property overload passes null
 * properties.
 */
package com.talvetra.msqc_core_android.analytics;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONObject;

public class MixpanelTracker implements Trackable
{
    public MixpanelTracker(String token, Context c)
    {
        // Uses the application context, so the shared Mixpanel instance is tied to the application
        // rather than to whatever component c is.
        mixpanel = MixpanelAPI.getInstance(c.getApplicationContext(), token);
    }

    private MixpanelAPI mixpanel;

    @Override
    public void track(String identifier, JSONObject props)
    {
        mixpanel.track(identifier, props);
    }

    @Override
    public void track(String identifier)
    {
        track(identifier, null);
    }
}
