/*
 * Requests the file list for the current app id through Retrofit, passing the use case's params
 * and a fixed source label to the service's getFiles method.
 */
package com.brideno.refactor.usecase.request;

import com.brideno.core.File;
import com.brideno.core.LVATabUtilities;
import com.brideno.usecase.RetrofitRequestUseCase;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

public class GettingFilesVHXUseCase extends RetrofitRequestUseCase<List<File>, String> {

    public GettingFilesVHXUseCase(String tag) {
        super(tag);
    }

    @Override
    protected Call<List<File>> request(Callback<List<File>> callback) {

        String appId = LVATabUtilities.getAppId();
        return getService().getFiles(appId, getParams(), "VHX");
    }
}
