/*
 * Links the Mixpanel people profile and event identity to a user, clears them, and records charges
 * against the profile.
 */
package com.talvetra.msqc_core_android.analytics;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

public class MixpanelIdentityTracker implements IdentityTrackable
{

    public MixpanelIdentityTracker(String token, Context c)
    {
        mixpanel = MixpanelAPI.getInstance(c.getApplicationContext(), token);
    }

    private MixpanelAPI mixpanel;

    @Override
    public void trackIdentity(Identifiable identity)
    {
        mixpanel.getPeople().identify(identity.getIdentity());
        mixpanel.getPeople().set(identity.getProperties());
        // Identifying events with the same string ties later events to the profile just set.
        mixpanel.identify(identity.getIdentity());
    }

    @Override
    public void clearIdentity(){
        // Flushing first sends events queued under the old identity before reset clears it.
        mixpanel.flush();
        mixpanel.reset();
    }

    @Override
    public void trackTransaction(double amount)
    {
        mixpanel.getPeople().trackCharge(amount, null);
    }
}
