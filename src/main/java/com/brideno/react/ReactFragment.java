/*
 * Base for fragments whose screen is a React component run by the main activity's React instance
 * manager. onCreateView starts a new ReactRootView with the subclass's component name and props.
 * It returns that view directly, or inside the inflated layout. onDestroyView unmounts it.
 * Subclasses build their props on getStandardProperties(), which reads the current customer and
 * GetPropertiesApp.isDark when it is called.
 */
package com.brideno.react;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.ReactRootView;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Utilities;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.navigator.MainActivity;

/**
 * A screen drawn by a React component: a ReactRootView started with getMainComponentName() and
 * getInitialProperties(), placed at the end of getLayout() when the subclass gives one.
 */
public abstract class ReactFragment extends LVAFragment {

    protected ReactRootView reactRootView;

    public abstract String getMainComponentName();

    public abstract Bundle getInitialProperties();

    protected int getLayout() {
        return 0;
    }

    /**
     * The default false means the back press was not handled here.
     */
    public boolean onBackPressed() {
        return false;
    }

    public boolean isFixScreenFragment() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        reactRootView = new ReactRootView(inflater.getContext());
        // The cast requires the host to be MainActivity; any other activity throws
        // ClassCastException here.
        reactRootView.startReactApplication(((MainActivity) requireActivity()).getCurrentReactInstanceManager(),
                getMainComponentName(), getInitialProperties());
        // A layout id of 0 means no layout, so the React view becomes the fragment's whole view.
        if (getLayout() == 0) {
            return reactRootView;
        }
        ViewGroup root = (ViewGroup) inflater.inflate(getLayout(), container, false);
        // Being added last, the React view sits above the layout's other children and fills the
        // layout.
        root.addView(reactRootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onDestroyView() {
        // The null check covers onDestroyView running without a view having been created.
        // Unmounting before clearing the reference tears the component down along with the view.
        if (reactRootView != null) {
            reactRootView.unmountReactApplication();
            reactRootView = null;
        }
        super.onDestroyView();
    }

    /**
     * The props every React screen gets: its component name, the app, the customer and the theme.
     */
    protected Bundle getStandardProperties() {
        Bundle properties = new Bundle();
        properties.putString("ReactView", getMainComponentName());
        properties.putString("AppId", LVATabUtilities.getAppId());
        properties.putString("CustomerId", Utilities.getExternalCustomerID());
        properties.putBoolean("DarkMode", GetPropertiesApp.isDark);
        return properties;
    }
}
