/*
 * Holds one process-wide analytics facade that forwards event calls to a Trackable, and identity,
 * reset and transaction calls to an IdentityTrackable. init must run before getInstance, which
 * throws a RuntimeException otherwise; calling init again replaces both delegates.
 */
package com.talvetra.msqc_core_android.analytics;

import org.json.JSONObject;

public class Analytics
{

    private static Analytics instance;

    public static void init(Trackable trackable, IdentityTrackable identityTrackable)
    {
        // A fresh object is built on each init, so references obtained earlier from getInstance
        // keep the old delegates.
        instance = new Analytics();
        instance.trackable = trackable;
        instance.identityTrackable = identityTrackable;
    }

    public static Analytics getInstance()
    {
        if(instance == null)
            throw new RuntimeException("Uninitialized instance");
        return instance;
    }

    private Trackable trackable;
    private IdentityTrackable identityTrackable;

    public void track(String identifier, JSONObject props)
    {
        trackable.track(identifier, props);
    }

    public void track(String identifier)
    {
        trackable.track(identifier);
    }

    public void initPerson(Identifiable identity)
    {
        identityTrackable.trackIdentity(identity);
    }

    public void clearPerson(){
        identityTrackable.clearIdentity();
    }

    public void trackTransaction(double amount)
    {
        identityTrackable.trackTransaction(amount);
    }
}
