package com.brideno.refactor.customView;

import android.app.Activity;
import android.app.AlertDialog;

import com.brideno.core.LVATabUtilities;

/**
 * Alert with a title, a message and one button that closes it.
 */
public class LVADialog extends AlertDialog {

    public LVADialog(Activity activity, String title, String content) {
        super(activity);
        setTitle(title);
        setMessage(content);
        setButton(BUTTON_POSITIVE, LVATabUtilities.getLocalizedString(activity.getString(android.R.string.ok)), (dialog, which) -> dismiss());
    }
}
