/*
 * Shows downloaded audio items in the shared downloads list screen, using the audio adapter, the
 * audio empty-state texts and icon, and its own refresh broadcast action. Each call to
 * setupDataSource, first from the base view setup and then on each matching broadcast, runs a
 * one-shot load through a use case that is created on demand and released after the first result
 * or error.
 */
package com.brideno.browse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.adapter.BaseDownloadedVideoAdapter;
import com.brideno.refactor.adapter.DownloadedAudioAdapter;
import com.brideno.refactor.download.usecase.GettingAllAudioDownloadItemUseCase;

import io.reactivex.observers.DisposableObserver;

import java.util.List;

public class AudioDownloadedTab extends BaseDownloadsFragment {

    private GettingAllAudioDownloadItemUseCase useCase;

    /**
     * The arguments bundle is empty because the tab takes no parameters.
     */
    public static BaseDownloadsFragment newInstance() {
        Bundle bundle = new Bundle();
        AudioDownloadedTab fragment = new AudioDownloadedTab();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override protected BaseDownloadedVideoAdapter getAdapter(LayoutInflater layoutInflater, Tab tab) {
        return new DownloadedAudioAdapter(layoutInflater, tab, 3);
    }

    @Override protected void setupDataSource() {
        super.setupDataSource();
        // Created lazily because onComplete nulls the field, so each reload after the first builds
        // a fresh use case.
        if (useCase == null) {
            useCase = new GettingAllAudioDownloadItemUseCase();
        }

        DisposableObserver<List<TabItem>> disposableObserver = new DisposableObserver<List<TabItem>>() {
            @Override
            public void onNext(@NonNull List<TabItem> tabItems) {
                // A non-empty list makes the list visible again, because the base setupDataSource
                // hid it behind the progress bar. An empty list leads to the empty state instead.
                if (tabItems.size() > 0) {
                    recyclerVideo.setVisibility(View.VISIBLE);
                    adapter.setDataSource(tabItems);
                } else if (isAdded() && getView() != null) {
                    showNoVideo(getView());
                }
                // Ends the load after the first emission, so only one list is taken from the
                // source.
                onComplete();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                if (isAdded() && getView() != null) {
                    showNoVideo(getView());
                }
                onComplete();
            }

            @Override
            public void onComplete() {
                hideProgressBar();
                // Stop receiving items from the source list.
                if (useCase != null) {
                    dispose();
                    useCase.dispose();
                    useCase = null;
                }
                hideProgressBar();
            }
        };

        useCase.execute(disposableObserver, null);
    }

    @Override protected String getTitleTextNoVideo() {
        return GetPropertiesApp.getAudioDownloadLabel();
    }

    @Override protected String getDescriptionNoVideo() {
        return LVATabUtilities.getLocalizedString(getString(R.string.add_audio_to_download_by_tap_the_icon));
    }

    @Override public void onDestroyView() {
        // Stops delivery to the observer once the view is gone, so callbacks do not reach
        // destroyed views.
        if (useCase != null) {
            useCase.dispose();
        }
        super.onDestroyView();
    }

    @Override protected int getDrawable() {
        return R.drawable.ic_big_add_audio;
    }

    @Override protected int getLayout() {
        return R.layout.fragment_audio;
    }

    @Override protected String getActionDownloadKey() {
        return "action_download_audio";
    }
}
