/*
 * Gson request body in which each public field is written under its capitalized JSON key, such as
 * itemId as "ItemId". Callers fill the fields directly. Fields left null are dropped from the JSON
 * under Gson's default settings.
 */
package com.brideno.core.api.modules.body;

import com.google.gson.annotations.SerializedName;

/**
 * The body of a favourites or watchlist add/delete call.
 */
public class BrowseBody {
    @SerializedName("ItemId")
    public String itemId;
    @SerializedName("ItemType")
    public String itemType;
    @SerializedName("DataSource")
    public String dataSource;
    @SerializedName("SourceItemId")
    public String sourceItemId;
    @SerializedName("VideoId")
    public String videoId;
    @SerializedName("SourceVideoId")
    public String sourceVideoId;
    @SerializedName("CustomWatchlistURL")
    public String customWatchlistURL;
    @SerializedName("CustomFavoritesURL")
    public String customFavoritesURL;
    @SerializedName("AccessToken")
    public String accessToken;
}
