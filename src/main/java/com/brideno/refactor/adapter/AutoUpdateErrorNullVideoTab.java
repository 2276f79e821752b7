package com.brideno.refactor.adapter;

import android.view.ViewGroup;

import com.brideno.core.Feature;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.refactor.toolbar.BaseToolbarFragment;
import com.brideno.refactor.usecase.request.ReLoadAllAPIs;

import java.util.List;

/**
 * A tab screen that reloads the catalogue when one of its video items names a video that is not
 * loaded (the catalogue is older than the tab).
 */
public abstract class AutoUpdateErrorNullVideoTab extends BaseToolbarFragment {

    public abstract void onPivotShareCarouselItemClick(Feature feature, ViewGroup cardView, Tab tab);

    /**
     * Returns true when a reload was started.
     */
    protected boolean reloadIfVideoMissing(List<TabItem> tabItems) {
        for (TabItem tabItem : tabItems) {
            if (!tabItem.isCollection() && tabItem.getVideo() == null) {
                new ReLoadAllAPIs().reloadAPIs();
                return true;
            }
        }
        return false;
    }
}
