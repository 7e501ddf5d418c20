/*
 * Stand-in for the YesCancelDialog helper of the de.appsonair utils library (not served by a
 * registry): a yes/cancel alert that runs the action on yes.
 */
package de.appsonair.android.utils;

import android.app.Activity;
import android.app.AlertDialog;

public class YesCancelDialog {

    public static void show(Activity activity, String title, String message, final Runnable onYes) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> onYes.run())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
