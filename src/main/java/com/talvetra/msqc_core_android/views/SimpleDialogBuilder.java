package com.talvetra.msqc_core_android.views;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * Shows a message dialog with a title and one OK button that closes it.
 */
public class SimpleDialogBuilder {

    /**
     * context must be an activity with an AppCompat theme.
     */
    public static AlertDialog showDialog(Context context, String title, String message) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
