package com.brideno.refactor.customView;

import android.app.Activity;
import android.widget.Toast;

/**
 * Short notice that an item went into a playlist, with the message JS gives.
 */
public class AddedToPlayListToast {
    private final Activity activity;
    private final String message;

    public AddedToPlayListToast(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    /**
     * Bridge calls come off the main thread, so the toast is made and shown on it.
     */
    public void show() {
        activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_SHORT).show());
    }
}
