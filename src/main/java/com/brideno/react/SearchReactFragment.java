package com.brideno.react;

import android.os.Bundle;

/**
 * The full-screen "Search" React component opened from the toolbar's search button.
 */
public class SearchReactFragment extends BaseReactFixScreenFragment {

    public static SearchReactFragment newInstance() {
        return new SearchReactFragment();
    }

    @Override
    public String getMainComponentName() {
        return "Search";
    }

    @Override
    public Bundle getInitialProperties() {
        return getStandardProperties();
    }
}
