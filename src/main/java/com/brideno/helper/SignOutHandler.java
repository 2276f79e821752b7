/*
 * Ends the signed-in session in one pass. It starts a background request to remove this device
 * from the customer's logged-in devices, then blanks or removes stored customer identity, purchase
 * records, unlock lists and browse caches, and finally refreshes the UI so screens show the
 * signed-out state. Everything it touches is shared static state, mainly in LVATabUtilities,
 * SharedPreferences storage and the browse repository singleton. The device-removal result is only
 * logged and never awaited, so local clearing happens whatever the server answers.
 */
package com.brideno.helper;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Utilities;
import com.brideno.notifications.AlarmHandler;
import com.brideno.notifications.ScheduleReceiver;
import com.brideno.refactor.navigator.TabLayoutNavigator;
import com.brideno.usecase.RemoveLoggedInDeviceUseCase;
import com.brideno.watchlistAndFavorites.BrowseRepository;
import com.brideno.watchlistAndFavorites.CacheBrowseRepository;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignOutHandler {

    /**
     * Steps run in a fixed order: server request, stored data, in-memory data, then UI refreshes
     * and broadcasts. By the time screens are told to refresh, the customer data they read is
     * already empty.
     */
    public static void signOut() {

        Utilities.resetStaticVariable();

        // Started before any stored customer data is cleared; the request is asynchronous, so
        // execution continues immediately.
        removeLoggedInDeviceForCustomer(LVATabUtilities.mainActivity);

        //Clear the customer id and email
        LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), Context.MODE_PRIVATE).edit().putString("VHXCustomerID", "").apply();
        LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), Context.MODE_PRIVATE).edit().putString("VHXCustomerEmail", "").apply();

        //USER email
        Utilities.saveCustomerEmail("");
        Utilities.saveExternalCustomerID("");

        //USER name
        SharedPreferences.saveUserName(LVATabUtilities.context, "");
        SharedPreferences.saveUserAvatar(LVATabUtilities.context, "");

        //reset unlock products once signed out
        if (LVATabUtilities.getDataSource().equals("Pivotshare")) {
            LVATabUtilities.clearUnlockProductsForPivotshare();
        } else {
            LVATabUtilities.clearUnlockProducts();
        }

        // Purchase markers are removed outright rather than set to empty, so later reads see the
        // key as absent.
        LVATabUtilities.mainActivity.getSharedPreferences(LVATabUtilities.mainActivity.getPackageName(), Context.MODE_PRIVATE).edit().remove("PurchasesAlreadyMade").apply();
        LVATabUtilities.mainActivity.getSharedPreferences(LVATabUtilities.mainActivity.getPackageName(), Context.MODE_PRIVATE).edit().remove("AlreadyMadeAPurchase").apply();
        LVATabUtilities.mainActivity.getSharedPreferences(LVATabUtilities.mainActivity.getPackageName(), Context.MODE_PRIVATE).edit().remove("DateInAppPurchasesLastUpdated").apply();

        //customer name
        LVATabUtilities.mainActivity.getSharedPreferences(LVATabUtilities.mainActivity.getPackageName(), Context.MODE_PRIVATE).edit().putString("CustomerName", "").apply();

        DataProvider.getProvider().clear();

        //Reset some custom args on logout
        SharedPreferences.setCustomTermAccepted(false);
        SharedPreferences.setShowedOnBoardScreenFirstTime(false);

        // Only the caching repository implementation has a cache to drop; any other implementation
        // is left as is.
        if (BrowseRepository.getInstance() instanceof CacheBrowseRepository) {
            CacheBrowseRepository repository = (CacheBrowseRepository) BrowseRepository.getInstance();
            repository.resetCache();
        }

        //show the subscription button
        LVATabUtilities.mainActivity.showSubscriptionBtn();

        //Remove password from shared preferences
        SharedPreferences.storePassword(LVATabUtilities.mainActivity, null);

        //Notify current fragment to set up again
        Fragment fragment = TabLayoutNavigator.getCurrentFragment();
        // Only LVAFragment instances are re-notified; when there is no current fragment or it is
        // another type, this step is skipped.
        if (fragment != null && fragment instanceof LVAFragment) {
            TabLayoutNavigator.getCurrentFragment().setUserVisibleHint(true);
        }

        Utilities.sendActionRefreshBrowse();

        if (LVATabUtilities.context != null) {
            //update trailer webview
            LVATabUtilities.context.sendBroadcast(new Intent("com.brideno.core.AUTOLOGINWV"));
        }

        //lock videos again
        Utilities.sendActionLockVideos();
        // The pending alarm is cancelled after the videos are locked again.
        AlarmHandler.cancelAlarm(LVATabUtilities.mainActivity, ScheduleReceiver.class);

        // Rebuilt after the stored identity is blank, so the button reflects the signed-out state.
        LVATabUtilities.mainActivity.setupSignInAndSignOutButton();

        //clear calendar events
        if (LVATabUtilities.currentMonthEvents != null) {
            LVATabUtilities.currentMonthEvents.clear();
        }
    }

    /**
     * Remove logged in device for the customer
     */
    private static void removeLoggedInDeviceForCustomer(Context context) {
        // Params come from the passed context; both callbacks only log, so a failed removal
        // neither stops nor undoes sign-out.
        RemoveLoggedInDeviceUseCase useCase = new RemoveLoggedInDeviceUseCase(RemoveLoggedInDeviceUseCase.getDefaultParams(context));
        useCase.execute(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                Log.e("BRIDENO1", "onResponse: " + response);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Log.e("BRIDENO1", "onFailure: " + t);
            }
        });
    }
}
