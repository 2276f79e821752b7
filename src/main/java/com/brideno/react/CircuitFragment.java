/*
 * Hosts the "Circuit" React component, giving it the standard props plus the tab id, the app id
 * and every entry of the shared app properties, and hands Back presses to React when a React
 * instance manager is available.
 */
package com.brideno.react;

import android.os.Bundle;

import com.facebook.react.ReactInstanceManager;
import com.brideno.core.LVATabUtilities;
import com.brideno.refactor.navigator.MainActivity;

import java.util.Map;

public class CircuitFragment extends ReactFragment {

    public static CircuitFragment newInstance(String tabID) {
        Bundle bundle = new Bundle();
        bundle.putString("tabId", tabID);
        CircuitFragment circuitFragment = new CircuitFragment();
        circuitFragment.setArguments(bundle);
        return circuitFragment;
    }

    @Override
    public String getMainComponentName() {
        return "Circuit";
    }

    @Override
    public Bundle getInitialProperties() {
        Bundle initialProps = getStandardProperties();
        initialProps.putString("TabId", getTabId());
        initialProps.putString("AppId", LVATabUtilities.getAppId());

        // Entries are copied after TabId and AppId, so an app property named "TabId" or "AppId"
        // overwrites those values.
        for (Map.Entry<String, String> entry : LVATabUtilities.appProperties.entrySet()) {
            initialProps.putString(entry.getKey(), entry.getValue());
        }
        return initialProps;
    }

    /**
     * Back is consumed (true) only when the host is MainActivity and it has a React instance
     * manager; otherwise the default handling decides.
     */
    @Override
    public boolean onBackPressed() {

        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            ReactInstanceManager reactInstanceManager = mainActivity.getCurrentReactInstanceManager();
            if(reactInstanceManager != null){
                reactInstanceManager.onBackPressed();
                return true;
            }
        }

        return super.onBackPressed();
    }
}
