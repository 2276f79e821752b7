package com.brideno.core;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Base of the app's screens: a Fragment that knows the tab it shows.
 */
public class LVAFragment extends Fragment {

    public String getTabId() {
        return getArguments() != null ? getArguments().getString("tabId") : null;
    }

    /**
     * Told again that it is visible while it is shown (e.g. after sign-out), the screen rebuilds
     * its view and so sets itself up anew.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        boolean setupAgain = isVisibleToUser && getUserVisibleHint() && isResumed();
        super.setUserVisibleHint(isVisibleToUser);
        if (setupAgain) {
            FragmentManager fragmentManager = getParentFragmentManager();
            fragmentManager.beginTransaction().detach(this).commit();
            fragmentManager.beginTransaction().attach(this).commit();
        }
    }
}
