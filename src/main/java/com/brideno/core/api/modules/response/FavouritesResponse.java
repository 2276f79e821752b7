/*
 * Gson target whose "Responses" array is parsed into BrowseResponse entries.
 */
package com.brideno.core.api.modules.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A customer's favourites.
 */
public class FavouritesResponse {
    @SerializedName("Responses")
    public List<BrowseResponse> responses;
}
