package com.brideno.refactor.navigator;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;

/**
 * Opens screens over the main tabs, each on the back stack under its tag.
 */
public class FullScreenNavigator {

    public static void open(Fragment fragment) {
        open(fragment, fragment.getClass().getSimpleName());
    }

    public static void open(final Fragment fragment, final String tag) {
        // May be called from a background thread, so the transaction always runs on the UI thread.
        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LVATabUtilities.mainActivity.getSupportFragmentManager().beginTransaction()
                        .add(R.id.full_screen_container, fragment, tag)
                        .addToBackStack(tag)
                        .commitAllowingStateLoss();
            }
        });
    }

    /**
     * The request code travels in the screen's arguments as "requestCode".
     */
    public static void openForResult(Fragment fragment, String tag, int requestCode) {
        Bundle arguments = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
        arguments.putInt("requestCode", requestCode);
        fragment.setArguments(arguments);
        open(fragment, tag);
    }

    /**
     * Opens nothing when a screen with this tag is already shown.
     */
    public static void openSingleFragment(Fragment fragment, String tag) {
        if (LVATabUtilities.mainActivity.getSupportFragmentManager().findFragmentByTag(tag) == null) {
            open(fragment, tag);
        }
    }

    /**
     * The top full screen, or null when only the main tabs are shown.
     */
    public static Fragment getCurrentFragment() {
        FragmentManager fragmentManager = LVATabUtilities.mainActivity.getSupportFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        return count == 0 ? null : fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(count - 1).getName());
    }
}
