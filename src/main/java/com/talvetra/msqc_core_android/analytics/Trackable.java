/*
 * Contract for recording named events, with or without JSON properties.
 */
package com.talvetra.msqc_core_android.analytics;

import org.json.JSONObject;

public interface Trackable {
    void track(String identifier, JSONObject properties);
    void track(String identifier);
}
