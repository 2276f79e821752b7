package com.brideno.react;

import android.os.Bundle;

/**
 * The "Profile" React component: account and settings.
 */
public class ProfileScreen extends BaseReactFixScreenFragment {

    @Override
    public String getMainComponentName() {
        return "Profile";
    }

    @Override
    public Bundle getInitialProperties() {
        return getStandardProperties();
    }
}
