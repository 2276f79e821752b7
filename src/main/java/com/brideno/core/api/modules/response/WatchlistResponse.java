/*
 * Gson target whose "Responses" array is parsed into BrowseResponse entries.
 */
package com.brideno.core.api.modules.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A customer's watchlist.
 */
public class WatchlistResponse {
    @SerializedName("Responses")
    public List<BrowseResponse> responses;
}
