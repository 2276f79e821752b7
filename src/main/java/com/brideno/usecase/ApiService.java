/*
 * Declares the Retrofit endpoints for files, watchlists, favourites, device removal, saved
 * purchases and comments. Each method returns a Call that the caller enqueues or executes; the
 * base URL and body conversion come from the Retrofit instance that builds this interface. Every
 * call that takes a customer id also takes an access token, in the query or, for the custom
 * watchlist, in headers.
 */
package com.brideno.usecase;

import com.brideno.core.File;
import com.brideno.core.api.modules.body.BrowseBody;
import com.brideno.core.api.modules.response.Comment;
import com.brideno.core.api.modules.response.WatchlistResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The API calls made through Retrofit; paths are relative to IntegrationVidApp.appBaseURL.
 */
public interface ApiService {

    @GET("api2_get_files.php")
    Call<List<File>> getFiles(@Query("appId") String appId, @Query("sourceId") String sourceId,
                              @Query("source") String source);

    /**
     * The standard watchlist endpoint, with all four values as query parameters; the overload
     * below sends the same values as headers.
     */
    @GET("api2_get_watchlist.php")
    Call<WatchlistResponse> getWatchlist(@Query("appId") String appId, @Query("customerId") String customerId,
                                         @Query("dataSource") String dataSource,
                                         @Query("accessToken") String accessToken);

    /**
     * customUrl is the CustomWatchlistURL app property, absolute or relative to the base URL. The
     * customer goes in headers, since Retrofit allows no @Path after a @Query.
     */
    @GET("{customUrl}")
    Call<WatchlistResponse> getWatchlist(@Header("appId") String appId, @Header("customerId") String customerId,
                                         @Header("dataSource") String dataSource,
                                         @Header("accessToken") String accessToken,
                                         @Path(value = "customUrl", encoded = true) String customUrl);

    /**
     * Both deletes send the items to remove as a BrowseBody in the request body and accept any
     * reply as Object.
     */
    @POST("api2_delete_favourite.php")
    Call<Object> deleteFavourites(@Query("appId") String appId, @Query("customerId") String customerId,
                                  @Query("accessToken") String accessToken, @Body BrowseBody body);

    @POST("api2_delete_watchlist.php")
    Call<Object> deleteWatchlist(@Query("appId") String appId, @Query("customerId") String customerId,
                                 @Query("accessToken") String accessToken, @Body BrowseBody body);

    /**
     * The caller builds every query parameter, including the app id.
     */
    @POST("api2_remove_device.php")
    Call<Object> removeLoggedInDevice(@QueryMap Map<String, String> params);

    /**
     * Takes only the app id and order id, with no customer or token.
     */
    @GET("api2_get_saved_purchase.php")
    Call<List<Object>> getSavedPurchase(@Query("appId") String appId, @Query("orderId") String orderId);

    /**
     * Returns the whole comment list for one item; CommentInboxHandler refills its adapter from
     * it.
     */
    @GET("api2_get_comments.php")
    Call<List<Comment>> getComments(@Query("appId") String appId, @Query("itemId") String itemId);

    /**
     * The map (ItemId, Text and ParentId in CommentInboxHandler) is the body, and the reply is
     * read as a Comment.
     */
    @POST("api2_add_comment.php")
    Call<Comment> addComment(@Query("appId") String appId, @Query("customerId") String customerId,
                             @Query("accessToken") String accessToken, @Body Map<String, String> body);
}
