/*
 * Shows one video's details, looked up by id in LVATabUtilities.vidAppVideos each time the view is
 * created. Its resources go into a BaseResourceAdapter whose click callbacks come back to this
 * fragment. PDF opens PDFViewerActivity, png and jpg open PNGViewer, and epub and doc are handed
 * to another app through ACTION_VIEW. The watchlist, favourite and comment sections are handed to
 * their own handlers, and the adapter is disposed when the view goes.
 */
package com.brideno.refactor.exoPlayer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brideno.audio.BaseResourceAdapter;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Video;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.masterproject.PDFViewerActivity;
import com.brideno.refactor.download.png.PNGViewer;
import com.brideno.refactor.tab.module.CommentInboxHandler;
import com.brideno.watchlistAndFavorites.WatchlistAndFavoritesHandler;

/**
 * Details of one video: title, description, favourites and watchlist buttons, its resources
 * (documents open in their viewers, audio plays in the row) and its comments.
 */
public class BaseVideoDetailScreenFragment extends Fragment implements BaseResourceAdapter.OnItemClickListener {
    /**
     * Set only by newInstance, and read in onCreateView and by the adapter's getIdParent.
     */
    private String videoId;
    private Video video;
    private BaseResourceAdapter resourceAdapter;

    public static BaseVideoDetailScreenFragment newInstance(String videoId) {
        BaseVideoDetailScreenFragment fragment = new BaseVideoDetailScreenFragment();
        // A field, not an argument: the browse screen replaces the arguments afterwards.
        fragment.videoId = videoId;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_details, container, false);
        // The id must be in the map: the lines below dereference video without a check.
        video = LVATabUtilities.vidAppVideos.get(videoId);
        ((TextView) view.findViewById(R.id.details_title)).setText(video.getTitle());
        ((TextView) view.findViewById(R.id.details_description)).setText(Html.fromHtml(video.getDescription()));
        WatchlistAndFavoritesHandler.getInstance(video, view.findViewById(R.id.content_watchlist),
                view.findViewById(R.id.content_favourite));

        // The overrides read videoId and video when the adapter asks, so they reflect the current
        // fields.
        resourceAdapter = new BaseResourceAdapter(inflater, GetPropertiesApp.getTextNormal(), this) {
            @Override
            protected String getIdParent() {
                return videoId;
            }

            @Override
            protected String getThumbnail() {
                return video.getThumbnailURI("medium");
            }

            @Override
            protected boolean isPurchased() {
                return video.isPurchased();
            }
        };
        RecyclerView resources = view.findViewById(R.id.details_resources);
        resources.setLayoutManager(new LinearLayoutManager(getContext()));
        resources.setAdapter(resourceAdapter);
        // With a null resource list the adapter is given no data.
        if (video.getResources() != null) {
            resourceAdapter.setDataSource(video.getResources());
        }

        new CommentInboxHandler(view.findViewById(R.id.details_comments), video);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Releases the adapter with the view; onCreateView builds a new one each time.
        resourceAdapter.dispose();
        super.onDestroyView();
    }

    @Override
    public void onClickPDFListener(int position) {
        PDFViewerActivity.open(getActivity(), resourceAdapter.getItem(position));
    }

    @Override
    public void onClickEPubListener(int position) {
        openWithViewer(position);
    }

    @Override
    public void onClickJPGListener(int position) {
        PNGViewer.open(getActivity(), video, resourceAdapter.getItem(position));
    }

    @Override
    public void onClickDOCListener(int position) {
        openWithViewer(position);
    }

    @Override
    public void onClickPNGListener(int position) {
        PNGViewer.open(getActivity(), video, resourceAdapter.getItem(position));
    }

    private void openWithViewer(int position) {
        // The resource's full URL is opened by whatever app handles it. With no such app,
        // startActivity throws ActivityNotFoundException.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(resourceAdapter.getItem(position).getFullUrl())));
    }

    @Override
    public void onPurchaseVideo() {
        // The purchase flow is delegated to LVATabUtilities for this screen's video.
        LVATabUtilities.showPurchaseOption(video);
    }
}
