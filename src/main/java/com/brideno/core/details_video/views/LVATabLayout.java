/*
 * Adds nothing to TabLayout apart from the two constructors, which let it be built in code or
 * inflated from XML.
 */
package com.brideno.core.details_video.views;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/**
 * The app's tab strip: a material TabLayout.
 */
public class LVATabLayout extends TabLayout {

    public LVATabLayout(Context context) {
        super(context);
    }

    public LVATabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
