/*
 * Base for download tabs that show a list of downloaded items with a progress bar and an empty
 * state. On view creation it registers a local broadcast receiver for the subclass's action, then
 * builds the list and adapter and calls setupDataSource, which shows the progress bar; subclasses
 * extend setupDataSource to load items and hide the bar. A matching broadcast calls
 * setupDataSource again, so each download event reloads the list. The receiver is unregistered
 * when the view is destroyed and registered again with the next view.
 */
package com.brideno.browse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brideno.core.LVAConstants;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.helper.DividerItemDecoration;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.adapter.BaseDownloadedVideoAdapter;

import java.util.ArrayList;

public abstract class BaseDownloadsFragment extends BaseBrowseFragment {
    /**
     * recyclerVideo and adapter stay null until setupRecyclerView runs. Subclasses read both from
     * their load callbacks.
     */
    protected RecyclerView recyclerVideo;
    private ProgressBar progressBar;
    protected BaseDownloadedVideoAdapter adapter;
    private RefreshDownloadsTab refreshDownloadTab;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        registerRefreshDownloadsTab();

        setupRecyclerView(view);
    }

    private void setupRecyclerView(@NonNull View view) {
        // create config layout video - default
        LayoutInflater inflater = (LayoutInflater) LVATabUtilities.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A default tab configuration with a fixed name, main-tab flag and template name is built
        // here and handed to the subclass's adapter.
        Tab tab = new Tab();
        tab.setName("Downloads");
        tab.setIsMainTab("1");
        tab.setTemplateName("Videos (Small Thumbnails)");

        adapter = getAdapter(inflater, tab);

        recyclerVideo = view.findViewById(R.id.list_item);

        progressBar = view.findViewById(R.id.loading);
        // The spinner is tinted with the highlight color and shown at once, before any data
        // arrives.
        progressBar.getIndeterminateDrawable().setColorFilter(GetPropertiesApp.getHighlightHEX(), PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(View.VISIBLE);

        recyclerVideo.setBackgroundColor(GetPropertiesApp.getLineSeparate());
        recyclerVideo.setLayoutManager(new LinearLayoutManager(LVATabUtilities.context));
        // The same dp-converted padding is used on all four sides between items.
        DividerItemDecoration decoration = new DividerItemDecoration(LVATabUtilities.dpToPx(LVAConstants.PADDING_BETWEEN_THE_ITEMS),
                LVATabUtilities.dpToPx(LVAConstants.PADDING_BETWEEN_THE_ITEMS),
                LVATabUtilities.dpToPx(LVAConstants.PADDING_BETWEEN_THE_ITEMS), LVATabUtilities.dpToPx(LVAConstants.PADDING_BETWEEN_THE_ITEMS), 1);
        recyclerVideo
                .addItemDecoration(decoration);
        recyclerVideo.setAdapter(adapter);
        // Must run last, because setupDataSource reaches progressBar and recyclerVideo, which are
        // only assigned above.
        setupDataSource();
    }

    /**
     * Overrides must call this first, so the progress bar is shown and the list hidden before
     * loading starts.
     */
    @CallSuper
    protected void setupDataSource() {
        showProgressBar();
    }

    abstract protected BaseDownloadedVideoAdapter getAdapter(LayoutInflater layoutInflater, Tab tab);

    @Override protected String getTitleTextNoVideo() {
        return GetPropertiesApp.getDownloadsLabel();
    }

    @Override protected String getDescriptionNoVideo() {
        return LVATabUtilities.getLocalizedString(getString(R.string.add_video_to_download_by_tap_the_icon));
    }

    @Override public void showNoVideo(View view) {
        // The guard lets this run before the list exists. Once it exists, the list is hidden and
        // cleared so no stale rows remain under the empty state.
        if (recyclerVideo != null && adapter != null) {
            recyclerVideo.setVisibility(View.GONE);
            adapter.setDataSource(new ArrayList<>());
        }
        super.showNoVideo(view);
    }

    private void registerRefreshDownloadsTab() {
        // One receiver instance is kept, so onDestroyView and onDestroy unregister the same object
        // that was registered.
        if (refreshDownloadTab == null) {
            refreshDownloadTab = new RefreshDownloadsTab();
        }

        // register refreshDownloadsTab Fragment
        if (getActivity() != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(getActionDownloadKey());
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshDownloadTab, intentFilter);
        }
    }

    @Override
    public void onDestroyView() {
        // The receiver is registered again with the next view.
        if (refreshDownloadTab != null && getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshDownloadTab);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs only while an activity is still attached, since the local broadcast manager is
        // obtained from it.
        if (refreshDownloadTab != null && getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshDownloadTab);
        }
    }

    /**
     * Requires setupRecyclerView to have run, because both views are used without null checks.
     */
    protected void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerVideo.setVisibility(View.GONE);
    }

    protected void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    abstract protected String getActionDownloadKey();

    @Override protected int getDrawable() {
        return R.drawable.ic_big_add_download;
    }

    @Override protected int getLayout() {
        return R.layout.fragment_downloads;
    }

    public class RefreshDownloadsTab extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without an action are ignored, and only the subclass's download action
            // re-runs setupDataSource.
            if (intent.getAction() == null) {
                return;
            }

            if (intent.getAction().equals(getActionDownloadKey())) {
                setupDataSource();
            }
        }
    }
}
