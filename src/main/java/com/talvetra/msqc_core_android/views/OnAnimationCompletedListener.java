/*
 * Callbacks that the spring animations fire when a view reaches its pushed state and when it comes
 * back to rest.
 */
package com.talvetra.msqc_core_android.views;

import android.view.View;

public interface OnAnimationCompletedListener {
    void OnDownCompleted(View view);
    void OnUpCompleted(View view);
}
