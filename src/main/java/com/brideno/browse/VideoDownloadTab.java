/*
 * Loads the downloaded videos and collections through GettingAllDownloadItemUseCase and fills the
 * list with them, showing the empty screen when there are none or the load fails. The use case's
 * subscription is disposed before each new load and when the view is destroyed.
 */
package com.brideno.browse;

import android.view.LayoutInflater;
import android.view.View;

import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.refactor.adapter.BaseDownloadedVideoAdapter;
import com.brideno.refactor.adapter.DownloadedVideoAdapter;
import com.brideno.refactor.download.usecase.GettingAllDownloadItemUseCase;

import io.reactivex.observers.DisposableObserver;

import java.util.List;

/**
 * Lists downloaded videos and collections; the "action_download" broadcast reloads it.
 */
public class VideoDownloadTab extends BaseDownloadsFragment {

    /**
     * One use case per fragment; each load and onDestroyView dispose its current subscription.
     */
    private final GettingAllDownloadItemUseCase useCase = new GettingAllDownloadItemUseCase();

    public static VideoDownloadTab newInstance() {
        return new VideoDownloadTab();
    }

    @Override
    protected BaseDownloadedVideoAdapter getAdapter(LayoutInflater layoutInflater, Tab tab) {
        return new DownloadedVideoAdapter(layoutInflater, tab, 1);
    }

    @Override
    protected void setupDataSource() {
        super.setupDataSource();
        // Ends an earlier subscription before a new load starts, so a reload does not leave two
        // observers filling the list.
        useCase.dispose();
        useCase.execute(new DisposableObserver<List<TabItem>>() {
            @Override
            public void onNext(List<TabItem> tabItems) {
                hideProgressBar();
                // An empty result counts as no downloads, but the empty screen needs the view
                // still attached.
                if (tabItems.size() > 0) {
                    recyclerVideo.setVisibility(View.VISIBLE);
                    adapter.setDataSource(tabItems);
                } else if (isAdded() && getView() != null) {
                    showNoVideo(getView());
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed load hides the spinner and shows the empty screen, as an empty result
                // does.
                hideProgressBar();
                if (isAdded() && getView() != null)
                    showNoVideo(getView());
            }

            @Override
            public void onComplete() {
            }
        }, null);
    }

    @Override
    public void onDestroyView() {
        // Disposed before the view goes, so a late result does not reach the list.
        useCase.dispose();
        super.onDestroyView();
    }

    @Override
    protected String getActionDownloadKey() {
        return "action_download";
    }
}
