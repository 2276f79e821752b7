/*
 * Lists the videos whose ids were passed to newInstance. The ids travel in the fragment arguments
 * under VIDEO_IDS and are read back in onCreateView into a VideoAdapter. Each row binds a TabItem
 * tied to the "SearchScreen" tab, so the shared FexiableSetupTabItemHandler draws the lock and
 * handles the click as it does for search results. getTab gives the toolbar a throwaway Tab that
 * carries only a title.
 */
package com.brideno.refactor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Video;
import com.brideno.helper.Config;
import com.brideno.refactor.adapter.FexiableSetupTabItemHandler;
import com.brideno.refactor.toolbar.BaseToolbarFragment;

import java.util.ArrayList;

/**
 * The videos a filter selected, as a list under a toolbar with a back button. Rows show the lock
 * and open like search results: an unpurchased video offers its purchase, others open details.
 */
public class ShowListVideosFilterFragment extends BaseToolbarFragment {
    private static final String VIDEO_IDS = "videoIds";
    /**
     * An empty anonymous subclass, so every row gets the handler's default lock and click
     * behaviour; one instance serves all rows.
     */
    private final FexiableSetupTabItemHandler clickHandler = new FexiableSetupTabItemHandler() {
    };

    public static ShowListVideosFilterFragment newInstance(ArrayList<String> videoIds) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(VIDEO_IDS, videoIds);
        ShowListVideosFilterFragment fragment = new ShowListVideosFilterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show_list_videos_filter, container, false);
        RecyclerView list = view.findViewById(R.id.list_filter_videos);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // getArguments() is dereferenced directly, so the fragment must be created through
        // newInstance.
        list.setAdapter(new VideoAdapter(getArguments().getStringArrayList(VIDEO_IDS)));
        return view;
    }

    @Override
    protected Tab getTab() {
        // This Tab exists only for the toolbar. An empty IsMainTab keeps it out of the main-tab
        // test, which MainActivity applies to tabs loaded from the server.
        Tab tab = new Tab();
        tab.setName(LVATabUtilities.getLocalizedString(getString(R.string.filter_results)));
        tab.setIsMainTab("");
        return tab;
    }

    private class VideoAdapter extends RecyclerView.Adapter<VideoHolder> {
        private final ArrayList<String> videoIds;

        VideoAdapter(ArrayList<String> videoIds) {
            this.videoIds = videoIds;
        }

        @NonNull
        @Override
        public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_video, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VideoHolder holder, int position) {
            // A new TabItem is built on every bind. Its tab id and type make getVideo resolve the
            // id as a video, and make the handler treat it as a search result.
            TabItem tabItem = new TabItem();
            tabItem.setTabId("SearchScreen");
            tabItem.setChildId(videoIds.get(position));
            tabItem.setType("video");
            Video video = tabItem.getVideo();
            // An id with no matching video shows an empty title and starts no thumbnail load.
            holder.title.setText(video == null ? "" : video.getTitle());
            if (video != null) {
                Glide.with(holder.itemView).load(Config.getThumbnailURI(video.getThumbnailURI("medium"))).into(holder.thumbnail);
            }
            clickHandler.setupLockIcon(tabItem, holder.lock);
            // The listener captures this bind's TabItem. The "SearchScreen" tab is looked up at
            // click time and may be null if no such tab was loaded.
            holder.itemView.setOnClickListener(v -> clickHandler.handleClickItem(tabItem, LVATabUtilities.vidAppTabs.get("SearchScreen")));
        }

        @Override
        public int getItemCount() {
            // One row per id, duplicates included.
            return videoIds.size();
        }
    }

    /**
     * Caches the three row views so each bind skips findViewById.
     */
    private static class VideoHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView title;
        final ImageView lock;

        VideoHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.img_filter_video);
            title = itemView.findViewById(R.id.txt_filter_video_title);
            lock = itemView.findViewById(R.id.symbolLock);
        }
    }
}
