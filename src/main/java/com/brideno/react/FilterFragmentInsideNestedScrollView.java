/*
 * Wraps the filter screen's view in a NestedScrollView once tabs are loaded, so its content can
 * scroll inside a scrolling parent.
 */
package com.brideno.react;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.brideno.core.LVATabUtilities;

public class FilterFragmentInsideNestedScrollView extends FilterTab {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // With no tabs loaded, or no container to get a context from, the unwrapped view is
        // returned.
        if (LVATabUtilities.vidAppTabs == null || LVATabUtilities.vidAppTabs.size() == 0) {
            return view;
        } else {
            if (container == null)
                return view;
            if (view != null) {
                // A view that still has a parent cannot be added to another one, so its parent is
                // emptied first; this removes any sibling views as well.
                ViewParent parentView = view.getParent();
                if (parentView instanceof ViewGroup) {
                    ((ViewGroup) parentView).removeAllViews();
                }
            }
            NestedScrollView scrollView = new NestedScrollView(container.getContext());
            scrollView.addView(view);
            return scrollView;
        }
    }
}
