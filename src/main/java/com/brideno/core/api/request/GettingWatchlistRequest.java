/*
 * Fetches the signed-in user's watchlist through Retrofit. It sends the app id, external customer
 * id, data source and stored access token, plus a custom URL when the CustomWatchlistURL app
 * property is set.
 */
package com.brideno.core.api.request;

import android.text.TextUtils;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.Utilities;
import com.brideno.core.api.modules.response.WatchlistResponse;
import com.brideno.helper.SharedPreferences;
import com.brideno.usecase.RetrofitRequestUseCase;

import retrofit2.Call;
import retrofit2.Callback;

public class GettingWatchlistRequest extends RetrofitRequestUseCase<WatchlistResponse, Void> {

    public GettingWatchlistRequest() {
        // Takes no input, so the base class gets null for its Void parameter.
        super(null);
    }
    @Override
    protected Call<WatchlistResponse> request(Callback<WatchlistResponse> callback) {
        String accessToken = SharedPreferences.getAccessToken();
        String customUrl = LVATabUtilities.getAppProperty("CustomWatchlistURL");
        Call<WatchlistResponse> watchlist;
        // A null or empty property selects the service overload without a URL.
        if (!TextUtils.isEmpty(customUrl)){
            watchlist = getService().getWatchlist(LVATabUtilities.getAppId(),
                    Utilities.getExternalCustomerID(),
                    LVATabUtilities.getDataSource(),
                    accessToken,
                    customUrl);
        }else {
            watchlist = getService().getWatchlist(LVATabUtilities.getAppId(),
                    Utilities.getExternalCustomerID(),
                    LVATabUtilities.getDataSource(),
                    accessToken);
        }

        // The Call is returned without being executed here.
        return watchlist;
    }
}
