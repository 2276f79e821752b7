package com.brideno.usecase;

import android.content.Context;
import android.provider.Settings;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.Utilities;
import com.brideno.helper.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Unregisters this device from the signed-in customer's devices.
 */
public class RemoveLoggedInDeviceUseCase extends RetrofitRequestUseCase<Object, Map<String, String>> {

    public RemoveLoggedInDeviceUseCase(Map<String, String> params) {
        super(params);
    }

    /**
     * Read from the stored customer values at once, so it must run before sign-out blanks them.
     */
    public static Map<String, String> getDefaultParams(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("appId", LVATabUtilities.getAppId());
        params.put("customerId", Utilities.getExternalCustomerID());
        params.put("accessToken", SharedPreferences.getAccessToken());
        params.put("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        return params;
    }

    @Override
    protected Call<Object> request(Callback<Object> callback) {
        return getService().removeLoggedInDevice(getParams());
    }
}
