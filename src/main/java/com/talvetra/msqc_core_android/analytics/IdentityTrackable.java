/*
 * Contract for attaching, clearing and charging transactions to a tracked user identity.
 */
package com.talvetra.msqc_core_android.analytics;

public interface IdentityTrackable {
    void trackIdentity(Identifiable identity);
    void clearIdentity();

    void trackTransaction(double amount);
}
