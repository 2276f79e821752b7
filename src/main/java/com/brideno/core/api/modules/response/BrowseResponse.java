/*
 * Holds one browse-history entry, filled by Gson from the serialized names or built locally from a
 * video id or an IItem with a timestamp. compareTo sorts entries by id, newest first.
 */
package com.brideno.core.api.modules.response;

import com.google.gson.annotations.SerializedName;
import com.brideno.core.IItem;
import com.brideno.core.LVATabUtilities;

public class BrowseResponse implements Comparable<BrowseResponse> {
    @SerializedName("Id")
    public long id;
    @SerializedName("SourceItemId")
    public String sourceItemId;
    @SerializedName("ItemId")
    public String itemId;
    @SerializedName("SourceVideoId")
    public String sourceVideoId;
    @SerializedName("VideoId")
    public String videoId;
    @SerializedName("ItemType")
    public String itemType;
    @SerializedName("Title")
    public String title;
    @SerializedName("DataSource")
    public String dataSource;

    /**
     * All four id fields get the same value and id stays 0; itemType is set only when the video is
     * found in vidAppVideos.
     */
    public BrowseResponse(String videoId) {
        this.videoId = videoId;
        sourceVideoId = videoId;
        itemId = videoId;
        sourceItemId = videoId;
        if (LVATabUtilities.vidAppVideos.get(videoId) != null) {
            itemType = "video";
        }
    }

    public BrowseResponse(IItem item, long timestamp) {
        itemId = item.getItemId();
        itemType = item.getType();
        id = timestamp;
        // Collections get no video ids; their source and item ids still come from the item.
        if (!item.isCollection()) {
            videoId = item.getItemId();
            sourceVideoId = item.getSourceId();
        }
        sourceItemId = item.getSourceId();
        dataSource = item.getDataSource();
    }

    @Override
    public int compareTo(BrowseResponse browseResponse) {
        // The arguments are swapped, so the order is descending: ids 9 and 5 sort as 9 then 5.
        return Long.compare(browseResponse.id, this.id);
    }
}
