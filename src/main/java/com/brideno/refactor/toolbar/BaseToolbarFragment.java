/*
 * Sets up the optional toolbar of a fragment's layout once its view exists, and releases it when
 * the view is destroyed. onViewCreated either hides the toolbar or hands it, with the Tab from
 * getTab(), to a ToolBarPresenter that fills it in. onDestroyView disposes that presenter.
 * Subclasses change the outcome by overriding shouldDisplayToolbar() or getTab().
 */
package com.brideno.refactor.toolbar;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.helper.GetPropertiesApp;

/**
 * Fragment whose layout may hold a Toolbar with id toolbar. The toolbar is shown only when
 * shouldDisplayToolbar() is true and a Tab is found for getTabId().
 */
public class BaseToolbarFragment extends LVAFragment {
    private ToolBarPresenter toolbarPresenter;

    protected boolean shouldDisplayToolbar() {
        return true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View toolbarView = view.findViewById(R.id.toolbar);
        // instanceof is false for a missing view, so layouts without a toolbar skip all of this.
        // The background is tinted even when the toolbar ends up hidden, and a null Tab from
        // getTab() also hides it.
        if (toolbarView instanceof Toolbar) {
            toolbarView.setBackgroundColor(GetPropertiesApp.getBackgroundNavBar());

            if (shouldDisplayToolbar()) {
                Tab tab = getTab();
                if (tab != null) {
                    toolbarPresenter = new ToolBarPresenter(toolbarView, tab);
                    toolbarPresenter.setupToolbarView();
                    toolbarView.setVisibility(View.VISIBLE);
                } else {
                    toolbarView.setVisibility(View.GONE);
                }
            } else {
                toolbarView.setVisibility(View.GONE);
            }
        }
    }

    protected Tab getTab() {
        return LVATabUtilities.vidAppTabs.get(getTabId());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (toolbarPresenter != null) {
            toolbarPresenter.dispose();
            toolbarPresenter = null;
        }
    }

}
