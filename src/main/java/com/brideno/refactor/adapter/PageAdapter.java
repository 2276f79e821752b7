/*
 * Shows tab items as ViewPager pages, each with a thumbnail, a title, a running-time or item-count
 * label and a lock icon. instantiateItem inflates each page and tags it with the item's child id.
 * onClick and onLongClick read that tag back and look the id up in the global video and tab maps,
 * because the page keeps no reference to its TabItem. Taps go to the shared
 * FexiableSetupTabItemHandler, which also sets the lock icon. Long presses open an up-next bottom
 * sheet.
 */
package com.brideno.refactor.adapter;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brideno.core.LVAConstants;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Video;
import com.brideno.helper.Config;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.helper.TextResourceProvider;
import com.brideno.refactor.customView.BaseActionMoreBottomSheet;
import com.brideno.refactor.customView.UpNextBottomSheet;
import com.brideno.refactor.font.FontHandler;

import java.util.List;

/**
 * Pager adapter showing tab items as feature pages.
 */
public class PageAdapter extends PagerAdapter implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Read by position in instantiateItem and by size in getCount. The caller's list is held
     * directly, so any change to it must be followed by notifyDataSetChanged.
     */
    private List<TabItem> dataTabItems;
    private Tab tab;

    /**
     * May be null. Pages then get no lock setup and taps are ignored.
     */
    protected FexiableSetupTabItemHandler tabItemHandler;

    public PageAdapter(Tab tab, List<TabItem> tabItems, FexiableSetupTabItemHandler tabItemHandler) {
        this.tab = tab;
        this.tabItemHandler = tabItemHandler;
        this.dataTabItems = tabItems;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The inflated view itself is returned as the page key, which isViewFromObject and
        // destroyItem rely on.
        TabItem tabItem = dataTabItems.get(position);
        ViewGroup itemView = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.item_child_feature_view_pager, container, false);

        View featureThumbParent = itemView.findViewById(R.id.parent_feature_thumb);
        featureThumbParent.setPadding(LVATabUtilities.dpToPx(LVAConstants.PADDING_BETWEEN_THE_ITEMS), 0, LVATabUtilities.dpToPx(LVAConstants.PADDING_BETWEEN_THE_ITEMS), 0);

        ImageView imgFeature = itemView.findViewById(R.id.img_feature);
        TextView title = itemView.findViewById(R.id.txt_feature_title);
        FontHandler.setupFont(title, 5);
        TextView textLabelTime = itemView.findViewById(R.id.labelRunningTime);
        ImageView symbolLock = itemView.findViewById(R.id.symbolLock);
        if (tabItemHandler != null) {
            tabItemHandler.setupLockIcon(tabItem, symbolLock);
        }
        // Prefers the large thumbnail and falls back to medium when large is empty, then passes
        // the result through Config.getThumbnailURI before loading.
        String thumbUrl = tabItem.getThumbnailURI("large");
        if (TextUtils.isEmpty(thumbUrl)) {
            thumbUrl = tabItem.getThumbnailURI("medium");
        }
        thumbUrl = Config.getThumbnailURI(thumbUrl);
        // This background sits behind the loaded image, so it shows while the image loads or when
        // the load fails.
        imgFeature.setBackground(LVATabUtilities.context.getDrawable(R.drawable.bg_thumbnail_horizontal_scroll));
        showImageItem(thumbUrl, imgFeature, null);
        setUpLabelRunningTime(textLabelTime, tabItem);
        title.setText(tabItem.getItemNameOrTitle());
        container.addView(itemView);
        // The child id tag is the only link from the page back to its item for the click handlers.
        itemView.setTag(tabItem.getChildId());
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return dataTabItems.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    public void showImageItem(String imageUrl, final ImageView imageView, final ProgressBar loadingIcon) {
        if (loadingIcon != null) {
            loadingIcon.setVisibility(View.VISIBLE);
        }
        // Loads through Glide with the shared LVATabUtilities.context and rounds the corners using
        // the radius_thumbnail dimension.
        Glide
                .with(LVATabUtilities.context)
                .load(imageUrl)
                .transform(new RoundedCorners(LVATabUtilities.context.getResources().getDimensionPixelSize(R.dimen.radius_thumbnail))) // rounded corners
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (loadingIcon != null) {
                            loadingIcon.setVisibility(View.GONE);
                        }
                        // Returning false lets Glide go on to set the result or the error on the
                        // target; the listener only hides the progress bar.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (loadingIcon != null) {
                            loadingIcon.setVisibility(View.GONE);
                        }
                        return false;
                    }
                })
                .into(imageView);
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored when a page has no tag or the adapter has no handler.
        if (tabItemHandler == null || view.getTag() == null) {
            return;
        }
        String childId = view.getTag().toString();
        Video vidAppVideo = LVATabUtilities.vidAppVideos.get(childId);
        // A fresh TabItem is built from the tag with the child id and this adapter's tab id. Its
        // type is "video" when the id is in the video map, or else the child tab's type when the
        // id is a known tab.
        TabItem tabItem = new TabItem();
        tabItem.setChildId(view.getTag().toString());
        tabItem.setTabId(tab.getTabId());

        if (vidAppVideo != null) {
            tabItem.setType("video");
        } else {
            Tab childTab = LVATabUtilities.vidAppTabs.get(childId);
            if (childTab != null) {
                tabItem.setType(childTab.getType());
            }
        }
        tabItemHandler.handleClickItem(tabItem, tab);
    }

    private void setUpLabelRunningTime(TextView textLabelTime, TabItem tabItem) {
        if (textLabelTime == null || tabItem == null) {
            return;
        }
        // Each item kind has its own app property for hiding the label. When the label is hidden,
        // the styling below is skipped.
        if (tabItem.isCollection()) {
            if (GetPropertiesApp.isHideItemStampsForCollection()) {
                textLabelTime.setVisibility(View.GONE);
                return;
            }
        } else {
            if (GetPropertiesApp.isHideItemStampsForVideo()) {
                textLabelTime.setVisibility(View.GONE);
                return;
            }
        }
        FontHandler.setupFont(textLabelTime, 7);
        textLabelTime.setTextColor(GetPropertiesApp.getTextColorLabelRunningTime());

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(GetPropertiesApp.getBackgroundColorLabelRunningTime());
        drawable.setCornerRadius(LVATabUtilities.dpToPx(2.0F));
        textLabelTime.setBackground(drawable);

        Video vidAppVideo = tabItem.getVideo();
        if (vidAppVideo != null) {
            // A PDF item shows a localized "pdf" label instead of a running time.
            if (tabItem.isPdfType()) {
                textLabelTime.setVisibility(View.VISIBLE);
                textLabelTime.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.pdf)));
            } else {
                String runningTime = vidAppVideo.getVideoEntryTimeText();
                if (!TextUtils.isEmpty(runningTime) && !runningTime.equals("00:00")) {
                    textLabelTime.setText(runningTime);
                    textLabelTime.setVisibility(View.VISIBLE);
                } else {
                    textLabelTime.setVisibility(View.GONE);
                }
            }
        } else if (tabItem.isCollection()) {
            String numberOfVideos = "";
            // A "Pivotshare" collection shows mediaCount followed by a plural or singular videos
            // word. A count of 3 uses the plural text; 1 or 0 use the singular.
            if (tabItem.getDataSource().equals("Pivotshare")) {
                if (tabItem.mediaCount > 1) { // update string video in this collection.
                    numberOfVideos = tabItem.mediaCount + TextResourceProvider.getLabelCollectionVideos(true);
                } else {
                    numberOfVideos = tabItem.mediaCount + TextResourceProvider.getLabelCollectionVideos(false);
                }
            } else {
                // Other collections use the text that TabItem computes. The final label is
                // lower-cased.
                numberOfVideos = tabItem.getRunningTimeOrNumberOfItemsInSubTabs();
            }
            if (!TextUtils.isEmpty(numberOfVideos)) {
                textLabelTime.setText(numberOfVideos.toLowerCase());
                textLabelTime.setVisibility(View.VISIBLE);
            } else {
                textLabelTime.setVisibility(View.GONE);
            }
        } else {
            textLabelTime.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        String childId = view.getTag().toString();
        Video vidAppVideo = LVATabUtilities.vidAppVideos.get(childId);
        BaseActionMoreBottomSheet fragment;
        // Known videos and known tabs open the same up-next sheet. An id found in neither map
        // shows nothing.
        if (vidAppVideo != null) {
            fragment = UpNextBottomSheet.instanceUpNextSheet(childId);
            // The sheet is shown only when the main activity exists and this new instance is not
            // already added.
            if (LVATabUtilities.mainActivity != null && !fragment.isAdded()) {
                fragment.show(LVATabUtilities.mainActivity.getSupportFragmentManager(), fragment.getTag());
            }
        } else {
            Tab childTab = LVATabUtilities.vidAppTabs.get(childId);// collection
            if (childTab != null) {
                fragment = UpNextBottomSheet.instanceUpNextSheet(childId);
                if (LVATabUtilities.mainActivity != null && !fragment.isAdded()) {
                    fragment.show(LVATabUtilities.mainActivity.getSupportFragmentManager(), fragment.getTag());
                }
            }
        }
        // Always reports the long press as handled, even when no sheet was shown, so the press
        // does not also fire onClick.
        return true;
    }
}
