/*
 * Supplies a user identity string and its profile properties as JSON.
 */
package com.talvetra.msqc_core_android.analytics;

import org.json.JSONObject;

public interface Identifiable {
    String getIdentity();
    JSONObject getProperties();
}
