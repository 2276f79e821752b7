/*
 * Stand-in for React Native's com.facebook.react.ReactRootView: a plain view that shows the component name it was
 * started with and keeps the props it was given.
 */
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ReactRootView extends FrameLayout {
    private final TextView nameView;
    private String moduleName;
    private Bundle appProperties;

    public ReactRootView(Context context) {
        this(context, null);
    }

    public ReactRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        nameView = new TextView(context);
        addView(nameView);
    }

    /**
     * The instance manager is ignored and no JS runs here; the name is only shown as text, whereas
     * React Native starts the JS app through that manager.
     */
    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        this.moduleName = moduleName;
        appProperties = initialProperties;
        nameView.setText(moduleName);
    }

    public void unmountReactApplication() {
        moduleName = null;
        nameView.setText(null);
    }

    public String getJSModuleName() {
        return moduleName;
    }

    public void setAppProperties(Bundle appProperties) {
        this.appProperties = appProperties;
    }

    public Bundle getAppProperties() {
        return appProperties;
    }
}
