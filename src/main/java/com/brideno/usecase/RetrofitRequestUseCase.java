package com.brideno.usecase;

import android.os.Handler;
import android.os.Looper;

import com.brideno.core.IntegrationVidApp;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * A Retrofit request against the API base URL. The subclass builds the Call; execute enqueues it
 * and the callback runs on the main thread.
 */
public abstract class RetrofitRequestUseCase<T, P> {

    private static String serviceBaseUrl;
    private static ApiService service;

    private final P params;
    private Call<T> call;

    public RetrofitRequestUseCase(P params) {
        this.params = params;
    }

    protected abstract Call<T> request(Callback<T> callback);

    protected P getParams() {
        return params;
    }

    /**
     * One service per base URL; a changed base URL builds a new one.
     */
    protected static synchronized ApiService getService() {
        if (service == null || !IntegrationVidApp.appBaseURL.equals(serviceBaseUrl)) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            service = new Retrofit.Builder()
                    .baseUrl(IntegrationVidApp.appBaseURL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainHandler::post)
                    .build()
                    .create(ApiService.class);
            serviceBaseUrl = IntegrationVidApp.appBaseURL;
        }
        return service;
    }

    public void execute(Callback<T> callback) {
        call = request(callback);
        call.enqueue(callback);
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
