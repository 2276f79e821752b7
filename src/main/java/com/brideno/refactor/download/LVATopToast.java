/*
 * Shows one of three fixed messages as a short, localized toast placed at the top centre. It uses
 * the application context held by LVATabUtilities, so it needs no activity.
 */
package com.brideno.refactor.download;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;

/**
 * Short banners at the top of the screen about collection downloads.
 */
public class LVATopToast {

    public static void showPending() {
        show(R.string.download_toast_pending);
    }

    public static void showNowDownload() {
        show(R.string.download_toast_started);
    }

    public static void showFail() {
        show(R.string.download_toast_failed);
    }

    private static void show(int text) {
        // Posting to the main looper lets download threads call these methods; each call creates
        // its own Handler.
        new Handler(Looper.getMainLooper()).post(() -> {
            Toast toast = Toast.makeText(LVATabUtilities.context,
                    LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(text)), Toast.LENGTH_SHORT);
            // Overrides the default bottom placement with the top centre, with no offset.
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
        });
    }
}
