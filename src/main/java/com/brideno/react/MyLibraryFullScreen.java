/*
 * Hosts the "Library" React component as a full-screen fragment. newInstance chooses the class
 * from the tab id: a non-empty id yields a MyLibraryTab with IsPushFromNavigation false, and an
 * empty or null id yields this class with it true. The props pass that flag, a fixed navigation
 * bar height and the tab name, and Back goes to React when a React instance manager exists.
 */
package com.brideno.react;

import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.react.ReactInstanceManager;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.navigator.MainActivity;

public class MyLibraryFullScreen extends BaseReactFixScreenFragment {

    protected static final String IS_PUSH_FROM_NAVIGATION = "IsPushFromNavigation";

    private static final String TAB_NAME = "TAB_NAME";

    public static MyLibraryFullScreen newInstance(String tabId) {
        Bundle bundle = new Bundle();
        bundle.putString("tabId", tabId);
        // The name is read once when the fragment is created, so a later change is not reflected
        // in this instance.
        bundle.putString(TAB_NAME, GetPropertiesApp.getNameMyLibrary());
        MyLibraryFullScreen myLibraryFullScreen;
        if (!TextUtils.isEmpty(tabId)) {
            bundle.putBoolean(IS_PUSH_FROM_NAVIGATION, false);
            myLibraryFullScreen = new MyLibraryTab();
            myLibraryFullScreen.setArguments(bundle);
            return myLibraryFullScreen;
        } else {
            bundle.putBoolean(IS_PUSH_FROM_NAVIGATION, true);
            myLibraryFullScreen = new MyLibraryFullScreen();
            myLibraryFullScreen.setArguments(bundle);
            return myLibraryFullScreen;
        }
    }

    @Override
    public Bundle getInitialProperties() {
        Bundle initialProps = getStandardProperties();
        if (getArguments() != null) {
            initialProps.putBoolean(IS_PUSH_FROM_NAVIGATION,
                    getArguments().getBoolean(IS_PUSH_FROM_NAVIGATION,
                            false));
            // A fixed height of 45 is sent regardless of the actual toolbar height.
            initialProps.putInt("NavigationBarHeight", 45);
            initialProps.putString(TAB_NAME,
                    getArguments().getString(TAB_NAME));
        }

        return initialProps;
    }

    /**
     * Back is consumed (true) only when the host is MainActivity with a React instance manager;
     * otherwise the default handling decides.
     */
    @Override
    public boolean onBackPressed() {
        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            ReactInstanceManager reactInstanceManager = mainActivity.getCurrentReactInstanceManager();
            if (reactInstanceManager != null) {
                reactInstanceManager.onBackPressed();
                return true;
            }
        }

        return super.onBackPressed();
    }

    @Override
    public String getMainComponentName() {
        return "Library";
    }
}
