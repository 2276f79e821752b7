/*
 * Shows one tab's items from getTab() through a ViewPager page adapter. It rebuilds that adapter
 * whenever a local broadcast announces locked videos or a browse refresh. The receiver is
 * registered in onViewCreated and unregistered in onDestroyView, so it lives only as long as the
 * view. Before each rebuild, reloadIfVideoMissing starts a catalogue reload when a video item's
 * video is not loaded.
 */
package com.brideno.refactor.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Utilities;
import com.brideno.helper.GetPropertiesApp;

import java.util.ArrayList;
import java.util.List;

/**
 * A main tab's screen: its toolbar and its items as pages, with itself handling item clicks.
 */
public class TabScreenFragment extends FexiableSetupTabItemHandler {

    // Sign-in, sign-out and purchases change the lock icons and the items shown.
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast arriving with no view does nothing; the items are built again when a
            // view is next created.
            if (getView() != null)
                showItems(getView());
        }
    };

    public static TabScreenFragment newInstance(String tabId) {
        Bundle bundle = new Bundle();
        // The id travels in the arguments under "tabId", so it survives fragment recreation.
        bundle.putString("tabId", tabId);
        TabScreenFragment fragment = new TabScreenFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_screen, container, false);
        // Besides the colour, getColorScheme() updates GetPropertiesApp.isDark, which React
        // screens read for their DarkMode prop.
        view.setBackgroundColor(GetPropertiesApp.getColorScheme());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showItems(view);
        IntentFilter filter = new IntentFilter(Utilities.ACTION_LOCK_VIDEOS);
        filter.addAction(Utilities.ACTION_REFRESH_BROWSE);
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(refreshReceiver, filter);
    }

    @Override
    public void onDestroyView() {
        // This matches the registration in onViewCreated, so a destroyed view is never refreshed.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(refreshReceiver);
        super.onDestroyView();
    }

    private void showItems(View view) {
        Tab tab = getTab();
        // A missing tab, or one without children, gives an empty list. The pager then shows no
        // pages and no reload starts.
        List<TabItem> tabItems = tab != null && tab.hasChildren() ? tab.getItemList() : new ArrayList<TabItem>();
        // The pager below is built from the current items even when a reload has just started.
        reloadIfVideoMissing(tabItems);
        ViewPager viewPager = view.findViewById(R.id.tab_items_pager);
        // Each call installs a new adapter that replaces the old one, so the pages show the tab's
        // current items.
        viewPager.setAdapter(new PageAdapter(tab, tabItems, this));
    }
}
