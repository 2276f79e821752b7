/*
 * Builds and shows an alert whose title, message and only button text are string resources passed
 * through getLocalizedString.
 */
package com.brideno.helper;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;

/**
 * Tells the user that loading failed or timed out; the button runs the given listener.
 */
public class TimeOutLoadingDialog {

    public static void show(Activity activity, DialogInterface.OnClickListener onClickListener) {
        // A null or finishing activity gets no dialog, and the listener then never runs.
        if (activity == null || activity.isFinishing()) return;
        new AlertDialog.Builder(activity)
                .setTitle(LVATabUtilities.getLocalizedString(activity.getString(R.string.loading_failed_title)))
                .setMessage(LVATabUtilities.getLocalizedString(activity.getString(R.string.loading_failed_message)))
                .setCancelable(false)
                .setPositiveButton(LVATabUtilities.getLocalizedString(activity.getString(R.string.ok)), onClickListener)
                .show();
    }
}
