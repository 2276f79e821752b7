/*
 * Adapter base that binds a tab's TabItem rows into the item_downloaded_video layout. Subclasses
 * decide what deleting means through deleteResource. They may override moreResource,
 * getTemplateName and isHideTrashIcon to change the extra action, the template and the button
 * icon. Click handlers read the holder's adapter position when tapped, so a row that has moved
 * reports its current index.
 */
package com.brideno.refactor.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.brideno.browse.BaseBrowseFragment;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Utilities;
import com.brideno.core.base.BaseAdapter;
import com.brideno.core.base.BaseHolder;

/**
 * Rows of downloaded, favourite or watchlist items: thumbnail, title and running time or item
 * count. A tap opens the item; the trash icon (or the heart, where the trash is hidden) calls
 * deleteResource, the "more" icon (when enabled) moreResource.
 */
public abstract class BaseDownloadedVideoAdapter extends BaseAdapter<TabItem, BaseHolder> {

    private final Tab tab;
    private final boolean hasMore;

    public BaseDownloadedVideoAdapter(LayoutInflater inflater, Tab tab, int tempNbr, boolean hasMore) {
        super(inflater);
        this.tab = tab;
        this.hasMore = hasMore;
    }

    protected abstract void deleteResource(TabItem tabItem, int position);

    /**
     * Does nothing by default; the more icon is shown only when hasMore is true.
     */
    protected void moreResource(TabItem tabItem, int position) {
    }

    /**
     * The row template; "" takes the tab's.
     */
    public String getTemplateName() {
        // Here this returns the tab's own template, so the empty-string fallback in bind matters
        // only when a subclass overrides it.
        return tab.getTemplateName();
    }

    protected boolean isHideTrashIcon() {
        return false;
    }

    @NonNull
    @Override
    public BaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_downloaded_video, parent, false));
    }

    class Holder extends BaseHolder<TabItem> {
        private final ImageView thumbnail;
        private final TextView title;
        private final TextView info;
        private final ImageView delete;
        private final ImageView more;

        Holder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.downloaded_thumbnail);
            title = view.findViewById(R.id.downloaded_title);
            info = view.findViewById(R.id.downloaded_info);
            delete = view.findViewById(R.id.downloaded_delete);
            more = view.findViewById(R.id.downloaded_more);
        }

        @Override
        public void bind(TabItem item, int position) {
            // An empty name from getTemplateName() falls back to the tab's template. A null
            // template then hides the thumbnail.
            String template = TextUtils.isEmpty(getTemplateName()) ? tab.getTemplateName() : getTemplateName();
            // The thumbnail shows only when the template name contains "Thumbnails".
            thumbnail.setVisibility(template != null && template.contains("Thumbnails") ? View.VISIBLE : View.GONE);
            Glide.with(thumbnail).load(item.getThumbnailURI("medium")).into(thumbnail);
            title.setText(item.getItemNameOrTitle());
            info.setText(item.getRunningTimeOrNumberOfItemsInSubTabs());
            // Only the icon changes, to a filled heart when isHideTrashIcon() is true; the click
            // still calls deleteResource.
            delete.setImageResource(isHideTrashIcon() ? R.drawable.ic_new_heart_favorites_filled : R.drawable.ic_delete_download);
            // The position is read at click time, not bind time. It can be
            // RecyclerView.NO_POSITION (-1) while the row is being removed.
            delete.setOnClickListener(v -> deleteResource(item, getAdapterPosition()));
            more.setVisibility(hasMore ? View.VISIBLE : View.GONE);
            more.setOnClickListener(v -> moreResource(item, getAdapterPosition()));
            itemView.setOnClickListener(v -> {
                // A collection opens its detail screen by child id. Any other item opens the video
                // detail, with this adapter's tab passed along.
                if (item.isCollection())
                    Utilities.openCollectionDetials(item.getChildId(), null);
                else
                    BaseBrowseFragment.goToDetailVideo(item.getChildId(), tab);
            });
        }
    }
}
