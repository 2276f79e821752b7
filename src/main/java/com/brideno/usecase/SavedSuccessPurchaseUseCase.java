package com.brideno.usecase;

import com.brideno.core.LVATabUtilities;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the API whether a purchase with this order id is already saved.
 */
public class SavedSuccessPurchaseUseCase extends RetrofitRequestUseCase<List<Object>, String> {

    public interface EmptyResponse {
        /**
         * isEmptyResponse is true when the server holds no record of the order.
         */
        void onCallBack(boolean isEmptyResponse);
    }

    public SavedSuccessPurchaseUseCase(String orderId) {
        super(orderId);
    }

    @Override
    protected Call<List<Object>> request(Callback<List<Object>> callback) {
        return getService().getSavedPurchase(LVATabUtilities.getAppId(), getParams());
    }

    /**
     * A failed request answers false: without an answer the order is not saved again.
     */
    public static void isSaveSuccessPurchase(String orderId, final EmptyResponse callback) {
        new SavedSuccessPurchaseUseCase(orderId).execute(new Callback<List<Object>>() {
            @Override
            public void onResponse(Call<List<Object>> call, Response<List<Object>> response) {
                callback.onCallBack(response.isSuccessful() && (response.body() == null || response.body().isEmpty()));
            }

            @Override
            public void onFailure(Call<List<Object>> call, Throwable t) {
                callback.onCallBack(false);
            }
        });
    }
}
