/*
 * Links a tab to one child, either a video or a collection, by id, and looks that child up in the
 * static catalogues of LVATabUtilities on every call. Purchase and purchasable checks go through
 * Utilities and pass the video's product id only for video children. Display helpers fall back to
 * null or empty text when the child isn't loaded.
 */
package com.brideno.core;

import com.brideno.helper.TextResourceProvider;

/**
 * One entry of a tab: a video, or a collection/tab, named by its child id.
 */
public class TabItem implements IItemPurchase {

    private String tabId;
    private String childId;
    private String type;
    private String position;
    private String dataSource;
    private int time;
    /**
     * Video count of a Pivotshare collection.
     */
    public int mediaCount;

    public String getTabId() {
        return tabId;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public String getChildId() {
        return childId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    /**
     * Orders Tab.getItemList: "10" gives 10, while null or non-numeric text such as "2a" throws
     * NumberFormatException, becomes Integer.MAX_VALUE and sorts after every numbered item.
     */
    int getPositionNumber() {
        try {
            return Integer.parseInt(position);
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * When the item was downloaded (seconds), for downloaded items.
     */
    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public boolean isCollection() {
        // Matches the whole string after lowercasing: "Tab" and "COLLECTION" qualify, while
        // "tabs", "video" and null do not; everything else is handled as a video.
        return type != null && type.toLowerCase().matches("tab|collection");
    }

    public Video getVideo() {
        // Null when the catalogue isn't loaded or has no entry for the child id.
        return LVATabUtilities.vidAppVideos == null ? null : LVATabUtilities.vidAppVideos.get(childId);
    }

    public Tab getTab() {
        return LVATabUtilities.vidAppTabs == null ? null : LVATabUtilities.vidAppTabs.get(childId);
    }

    public IItem getItem() {
        return isCollection() ? getTab() : getVideo();
    }

    /**
     * A video item follows its video. A collection is purchased when a purchased product unlocks
     * it, or when no product sells it and it is not locked until sign-in.
     */
    @Override
    public boolean isPurchased() {
        if (!isCollection()) {
            Video video = getVideo();
            return video != null && video.isPurchased();
        }
        Tab tab = getTab();
        // An unknown tab makes the free flag false, so it counts as purchased only when a
        // purchased product lists its child id.
        return Utilities.isItemPurchased(childId, null, tab != null && !tab.isLockedUntilSignInTab());
    }

    @Override
    public boolean isPurchasable() {
        Video video = isCollection() ? null : getVideo();
        // Only a video child passes its own product id, so a product sold directly for that video
        // also counts.
        return Utilities.isItemPurchasable(childId, video == null ? null : video.getProductId());
    }

    @Override
    public String getItemId() {
        return childId;
    }

    public String getThumbnailURI(String size) {
        IItem item = getItem();
        if (item instanceof Video) {
            return ((Video) item).getThumbnailURI(size);
        }
        return item == null ? null : ((Tab) item).getThumbnailURI(size);
    }

    public String getItemNameOrTitle() {
        IItem item = getItem();
        if (item instanceof Video) {
            return ((Video) item).getTitle();
        }
        return item == null ? "" : ((Tab) item).getName();
    }

    public boolean isPdfType() {
        Video video = getVideo();
        return video != null && video.getOriginalFilename() != null && video.getOriginalFilename().endsWith(".pdf");
    }

    /**
     * A video's running time, or a collection's item count ("3 videos").
     */
    public String getRunningTimeOrNumberOfItemsInSubTabs() {
        if (!isCollection()) {
            Video video = getVideo();
            return video == null ? "" : video.getVideoEntryTimeText();
        }
        Tab tab = getTab();
        int count = tab == null ? 0 : tab.getItemList().size();
        // The plural flag is count != 1, so 1 takes the singular label and 0 or 3 the plural; an
        // unknown tab gives 0.
        return count + TextResourceProvider.getLabelCollectionVideos(count != 1);
    }
}
