/*
 * Bridges a React Native JS layer to the app's native catalog, screens, settings, downloads and
 * server-side lists; each @ReactMethod is a call JS can make on the module registered under the
 * constructor's name. Catalog lookups go through the static maps LVATabUtilities.vidAppVideos and
 * vidAppTabs, and NativeComponentHelper turns a found video, tab or resource into the WritableMap
 * sent back. Methods that open or close screens post their work to LVATabUtilities.mainActivity
 * with runOnUiThread, while lookups and settings reads run on the calling bridge thread and answer
 * through a Callback or Promise. Settings are stored through SharedPreferences with
 * LVATabUtilities.context, favourites and the watchlist go through BrowseRepository, and download
 * changes are reported back to JS as LVARNEventEmitter events or local broadcasts.
 */
package com.brideno.react.nativeModule;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.brideno.core.IItem;
import com.brideno.core.LVADetailsWebViewFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Resource;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.core.api.modules.response.BrowseResponse;
import com.brideno.core.api.modules.response.FavouritesResponse;
import com.brideno.core.api.modules.response.WatchlistResponse;
import com.brideno.core.purchase_screen.OptionPurchaseFragment;
import com.brideno.helper.ConditionUsingFeature;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.helper.GetUrlPropertiesApp;
import com.brideno.helper.SharedPreferences;
import com.brideno.helper.ShowDialogMessage;
import com.brideno.helper.SignOutHandler;
import com.brideno.helper.WatchlistAndFavoriteHelper;
import com.brideno.react.DayFragment;
import com.brideno.refactor.billing.BillingHandler;
import com.brideno.refactor.customView.AddedToPlayListToast;
import com.brideno.refactor.customView.LVADialog;
import com.brideno.refactor.download.collection.CollectionDownloadHelper;
import com.brideno.refactor.download.collection.CollectionDownloader;
import com.brideno.refactor.download.data.DownloadStatus;
import com.brideno.refactor.download.mp3.Mp3Downloader;
import com.brideno.refactor.download.usecase.GettingAllAudioDownloadItemUseCase;
import com.brideno.refactor.download.usecase.GettingAllDownloadItemUseCase;
import com.brideno.refactor.download.video.VideoDownloader;
import com.brideno.refactor.download.video.VideoHelper;
import com.brideno.refactor.fragment.ShowListVideosFilterFragment;
import com.brideno.refactor.handler.download.WorkoutDownloadConfig;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.search.SearchHelper;
import com.brideno.refactor.search.SearchParam;
import com.brideno.scheduleAndTrack.ScheduleAndTrackHandler;
import com.brideno.utilities.SendBroadcast;
import com.brideno.watchlistAndFavorites.BrowseRepository;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Most methods take ids from JS and resolve them against the shared static catalogs; an id missing
 * from a catalog usually makes the method return quietly or answer with an empty value, and only
 * the promise-based methods that say so reject instead.
 */
public class NativeComponent extends ReactContextBaseJavaModule {

    /**
     * Returned by getName, which React Native uses as the JS-side module name, so the same class
     * can be registered more than once under different names.
     */
    private final String name;

    public NativeComponent(ReactApplicationContext reactContext, String name) {
        super(reactContext);
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Volley success listener shared by addVideoToFavorites and addTabToFavorites; it ignores the
     * response body and only broadcasts a favourites refresh, so listeners elsewhere in the app
     * reload their lists.
     */
    private final com.android.volley.Response.Listener<FavouritesResponse> favouritesResponseListener = response -> {
        SendBroadcast.refreshFavourite();
    };

    /**
     * Retrofit callback shared by the two remove-from-favourites methods. onResponse broadcasts
     * the refresh for any HTTP response, because it does not check isSuccessful; onFailure sends
     * nothing, so a failed network call leaves the lists as they were.
     */
    private final Callback<Object> favouriteCall = new Callback<Object>() {
        @Override
        public void onResponse(Call<Object> call, Response<Object> response) {
            SendBroadcast.refreshFavourite();
        }

        @Override
        public void onFailure(Call<Object> call, Throwable t) {
            //not handle
        }
    };

    /**
     * A new empty map is built on each call, so JS sees no constants on this module.
     */
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();

        return constants;
    }

    /**
     * Answers (null, path) for a known video; for an id not in vidAppVideos the path is the empty
     * string, never null, so JS can test it for emptiness.
     */
    @ReactMethod
    public void getDownloadedVideoPath(String videoId, com.facebook.react.bridge.Callback callback) {
        Log.e("VIDAPP", "getDownloadedVideoPath" + videoId);
        Video video = LVATabUtilities.vidAppVideos.get(videoId);
        callback.invoke(null, video != null ? VideoHelper.getUrlDownloadVideo(video) : "");
    }

    /**
     * Maps each {ItemType, ItemId} entry to a full object, keeping input order and silently
     * dropping entries whose type is null or whose id is not found, so the result can be shorter
     * than items.
     */
    @ReactMethod
    public void getVideoObjectsForItems(ReadableArray items, boolean includeNestedItems, com.facebook.react.bridge.Callback callback) {
        Log.e("VIDAPP", "getVideoObjectsForItems");
        WritableArray result = new WritableNativeArray();
        for (int i = 0; i < items.size(); i++) {
            ReadableMap item = items.getMap(i);
            String itemType = item.getString("ItemType");
            if (itemType == null) continue;
            String itemId = "";

            // ItemId may arrive as a JS number or a string; numbers cross the bridge as doubles,
            // so the double is cast to int and turned into text, e.g. 42.0 becomes "42". Only ids
            // within int range convert exactly.
            ReadableType type = item.getType("ItemId");
            if (type == ReadableType.Number) {
                try {
                    itemId = "" + (int) item.getDouble("ItemId");
                } catch (ClassCastException classCastException) {
                    // Fallback read for a value that getDouble would not accept; any other
                    // exception is printed and leaves itemId as the empty string, which then finds
                    // nothing.
                    itemId = String.valueOf(item.getInt("ItemId"));
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else {
                itemId = item.getString("ItemId");
            }

            // matches tests the whole lowercased string, so "Collection" and "TAB" take the tab
            // path, while "collections" or "video" fall through to the video lookup.
            if (itemType.toLowerCase().matches("collection|tab")) {
                Tab tab = LVATabUtilities.vidAppTabs.get(itemId);
                // The tab is checked in vidAppTabs first, and NativeComponentHelper.getTab then
                // builds the map, with child items only when includeNestedItems is true.
                if (tab != null) {
                    WritableMap videoObject = NativeComponentHelper.getTab(itemId, includeNestedItems);
                    if (videoObject != null)
                        result.pushMap(videoObject);
                }
            } else {
                WritableMap videoObject = NativeComponentHelper.getVideo(itemId);
                if (videoObject != null)
                    result.pushMap(videoObject);
            }
        }
        // This method and getVideoObjectsForIds pass the empty string as the first callback
        // argument, where most other methods in this module pass null.
        callback.invoke("", result);
    }

    /**
     * Builds a slim four-field map per video here instead of the full
     * NativeComponentHelper.getVideo map used by getVideoObjectsForIdsNew; the thumbnail is the
     * "medium" variant.
     */
    @ReactMethod
    public void getVideoObjectsForIds(ReadableArray ids, com.facebook.react.bridge.Callback callback) {
        Log.e("VIDAPP", "getVideoObjectsForIds");
        WritableArray result = new WritableNativeArray();
        for (int i = 0; i < ids.size(); i++) {
            Log.e("VIDAPP", "Video ID - " + ids.getString(i));
            Video video = LVATabUtilities.vidAppVideos.get(ids.getString(i));
            // Unknown ids are skipped, so the result can be shorter than ids.
            if (video == null) continue;
            WritableMap videoObject = new WritableNativeMap();
            videoObject.putString("VideoId", video.getVideoId());
            videoObject.putString("Title", video.getTitle());
            videoObject.putString("SourceId", video.getSourceId());
            videoObject.putString("ThumbnailURL", video.getThumbnailURI("medium"));
            result.pushMap(videoObject);
        }
        callback.invoke("", result);
    }

    /**
     * A new Tab with a fixed id is passed as the owning tab of the details screen; the catalog
     * lookup result, possibly null for an unknown id, goes straight to showDetailsScreen, while
     * loadWorkoutDetailsVC skips unknown ids.
     */
    @ReactMethod
    public void loadVideoDetailsVC(String videoId) {
        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Tab tabFake = new Tab();
                tabFake.setTabId("2222222222222222");
                Utilities.showDetailsScreen(LVATabUtilities.vidAppVideos.get(videoId), tabFake);
            }
        });
    }

    /**
     * Both arguments are passed to DayFragment as the strings JS sent, without parsing here; the
     * fragment is opened full screen under the tag "DayFragment".
     */
    @ReactMethod
    public void loadDayVC(final String day, final String dayEvents) {
        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("VIDAPP", "loadDayVC");
                Log.e("VIDAPP", "day - " + day);
                Log.e("VIDAPP", "dayEvents - " + dayEvents.toString());

                DayFragment dayFragment = new DayFragment();
                dayFragment.setDate(day);
                dayFragment.setEvents(dayEvents);

                FullScreenNavigator.open(dayFragment, "DayFragment");
            }
        });
    }

    //Reload data in React Native
    @ReactMethod
    public void reloadReact () {
        // Posted to the UI thread so Utilities.reloadReact runs on the main thread rather than the
        // bridge thread that received the call.
        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                Utilities.reloadReact();
            }
        });
    }

    /**
     * Narrows the whole catalog by tag. Each key of selectedForFiltering is a category holding an
     * array of {Tag} maps; tags within one category are ORed, and each non-empty category then
     * narrows the result of the previous ones, so categories are ANDed.
     */
    @ReactMethod
    public void loadFilterVC(ReadableMap selectedForFiltering) {
        Log.e("LVAVidapp", "loadFilterVC: "+selectedForFiltering);
        // Starts from the live values view of the catalog; it is only read, and the variable is
        // replaced by a new list after each category.
        Collection<Video> filteredVideos = LVATabUtilities.vidAppVideos.values();
        ReadableMapKeySetIterator filters = selectedForFiltering.keySetIterator();
        while (filters.hasNextKey()) {
            String filterName = filters.nextKey();
            Log.e("VIDAPP", "Processing category - " + filterName);
            ReadableArray selectedFilters = selectedForFiltering.getArray(filterName);
            // A category with no selected tags is skipped, so it does not narrow anything; if
            // every category is empty, all catalog videos go on to the access check below.
            if (selectedFilters.size() == 0) {
                continue;
            }
            Collection<Video> newFilteredVideos = new ArrayList<Video>();
            for (int j = 0; j < selectedFilters.size(); j++) {
                ReadableMap selectedFilter = selectedFilters.getMap(j);
                // Matching is a case-insensitive substring test on the video's tag text. Example:
                // filters {Level:[{Tag:"Beginner"}], Type:[{Tag:"yoga"},{Tag:"hiit"}]} first keep
                // videos whose tag contains "beginner", then of those keep ones containing "yoga"
                // or "hiit"; a tag "power yoga" also matches "yoga".
                String selectedFilterName = selectedFilter.getString("Tag").toLowerCase();
                Log.e("VIDAPP", "Found selected tag - " + selectedFilterName);
                for (Video video : filteredVideos) {
                    // The contains check stops a video that matches two tags of the same category
                    // from being added twice; it is a linear scan of the list built so far.
                    if (video.getTag().toLowerCase().contains(selectedFilterName) && !newFilteredVideos.contains(video)) {
                        Log.e("VIDAPP", "Video matches tag! - " + video.getTitle());
                        newFilteredVideos.add(video);
                    }
                }
            }
            filteredVideos = newFilteredVideos;
        }

        ArrayList<String> filteredVideoIds = new ArrayList<String>();

        // After tag filtering, videos not accessible in the app and section headers are removed,
        // and only their ids are passed on to the list screen.
        for (Video video : filteredVideos) {
            if (video.isAccessibleInApp() && !video.isSectionHeader()) {
                filteredVideoIds.add(video.getId());
            }
        }

        // The screen change is posted to the UI thread: an empty result shows the no-search
        // dialog, otherwise the id list opens in a full-screen list tagged "SearchView".
        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (filteredVideoIds.size() == 0) {
                    ShowDialogMessage.showNoSearch();
                } else {
                    ShowListVideosFilterFragment showListVideosFilterFragment = ShowListVideosFilterFragment.newInstance(filteredVideoIds);
                    FullScreenNavigator.open(showListVideosFilterFragment, "SearchView");
                }
            }
        });
    }

    /**
     * Performs a single back press on the main activity, the same as popCurrentVC below; JS gets
     * no signal when it has run.
     */
    @ReactMethod
    public void dismissModalVCWithoutPromise() {
        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LVATabUtilities.mainActivity.onBackPressed();
            }
        });
    }

    @ReactMethod
    public void popCurrentVC() {
        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LVATabUtilities.mainActivity.onBackPressed();
            }
        });
    }

    /**
     * Calls the activity's boolean onBackPressed overload with true, unlike the plain back press
     * used by the neighbouring dismiss methods.
     */
    @ReactMethod
    public void dismissModalEndStack() {
        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LVATabUtilities.mainActivity.onBackPressed(true);
            }
        });
    }

    /**
     * The promise is resolved inside the UI runnable, after onBackPressed returns, so JS awaiting
     * it continues only once the back press has been handled.
     */
    @ReactMethod
    public void dismissModalVC(Promise promise) {
        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LVATabUtilities.mainActivity.onBackPressed();
                promise.resolve(null);
            }
        });
    }

    /**
     * Sign-out runs on the UI thread through SignOutHandler.
     */
    @ReactMethod
    public void logoutUser() {
        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SignOutHandler.signOut();
            }
        });
    }

    /**
     * Copies every entry of LVATabUtilities.appProperties into a string map; each call builds a
     * fresh copy, so JS changes to it do not reach the native map.
     */
    @ReactMethod
    public void getAppProperties(com.facebook.react.bridge.Callback callback) {
        Log.e("VIDAPP", "getAppProperties");
        WritableMap appProperties = new WritableNativeMap();
        for (HashMap.Entry<String, String> entry : LVATabUtilities.appProperties.entrySet()) {
            appProperties.putString(entry.getKey(), entry.getValue());
        }
        callback.invoke("", appProperties);
    }

    /**
     * saveSchedule and deleteSchedule below make the same single call and take no arguments, so
     * from JS both only trigger ScheduleAndTrackHandler.getWatchedAndScheduledEvents.
     */
    @ReactMethod
    public void saveSchedule() {
        ScheduleAndTrackHandler.getWatchedAndScheduledEvents();
    }

    @ReactMethod
    public void deleteSchedule() {
        ScheduleAndTrackHandler.getWatchedAndScheduledEvents();
    }

    /**
     * Answers (null, {User: …}). For a signed-in user the map holds email, name and imageUrl, each
     * null when its stored value is empty; when signed out the User key is present with a null
     * value, so JS can test User for null either way.
     */
    @ReactMethod
    public void fetchUser(com.facebook.react.bridge.Callback callback) {
        WritableMap params = new WritableNativeMap();
        WritableMap user = new WritableNativeMap();
        if (Utilities.userIsSignedIn()) {
            String email = Utilities.getCustomerEmail();
            String name = SharedPreferences.getUserName(LVATabUtilities.context);
            String imageUrl = SharedPreferences.getAvatar(LVATabUtilities.context);

            // Empty strings from storage are turned into null so JS sees a missing value as null
            // rather than "".
            name = TextUtils.isEmpty(name)? null: name;
            imageUrl = TextUtils.isEmpty(imageUrl)? null : imageUrl;
            email = TextUtils.isEmpty(email) ? null : email;

            user.putString("email", email);
            user.putString("name", name);
            user.putString("imageUrl", imageUrl);

            params.putMap("User",user);
        } else {
            params.putMap("User",null);
        }
        callback.invoke(null, params);
    }

    /**
     * Opens the same purchase screen, under the same fragment tag, as loadLoginPurchaseVC.
     */
    @ReactMethod
    public void signInUser() {
        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FullScreenNavigator.open(OptionPurchaseFragment.newInstance(), "newInstanceNotBoardCast");
            }
        });
    }

    /**
     * Returns at once without calling back when there is no main activity. Otherwise a
     * confirmation dialog is shown, and each of its two buttons invokes the callback exactly once
     * with no arguments, so JS learns the dialog closed but not which choice was made.
     */
    @ReactMethod
    public void deleteAllDownloads(final com.facebook.react.bridge.Callback callback) {
        if (LVATabUtilities.mainActivity == null) return;
        // Title and message are resource strings run through getLocalizedString, so
        // server-provided translations can replace the bundled text.
        ShowDialogMessage.showDialogDeleteAllDownload(LVATabUtilities.mainActivity,
                LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.delete_all_download)),
                LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.are_you_sure_delete_all_delete)),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After deleting all downloads, two local broadcasts are sent, one for
                        // "action_download" and one for "action_download_audio", so receivers
                        // registered for either action refresh; the callback follows them.
                        Utilities.deleteAllDownload();

                        if (LVATabUtilities.context != null) {
                            LocalBroadcastManager.getInstance(LVATabUtilities.context).sendBroadcast(new Intent("action_download"));
                            LocalBroadcastManager.getInstance(LVATabUtilities.context).sendBroadcast(new Intent("action_download_audio"));
                        }

                        callback.invoke();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.invoke();
                    }
                });
    }

    @ReactMethod
    public void onTermsAndConditions(com.facebook.react.bridge.Callback callback) {
        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The terms link comes from app URL properties and opens in the external browser.
                LVATabUtilities.openBrowser(GetUrlPropertiesApp.getTermsAndConditionsLink());
            }
        });
    }

    @ReactMethod
    public void onPrivacyPolicy(com.facebook.react.bridge.Callback callback) {
        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LVATabUtilities.openBrowser(GetUrlPropertiesApp.getPrivacyPolicy());
            }
        });
    }

    @ReactMethod
    public void onSupport(com.facebook.react.bridge.Callback callback) {
        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The support URL opens in the external browser when the feature flag says so,
                // otherwise in an in-app full-screen web view fragment.
                String url = GetUrlPropertiesApp.getUrlSupport();
                if (ConditionUsingFeature.isOpenSupportOrFAQViaBrowser()) {
                    LVATabUtilities.openBrowser(url);
                } else {
                    FullScreenNavigator.open(LVADetailsWebViewFragment.newInstance(url));
                }
            }
        });
    }

    /**
     * Runs on the calling bridge thread and hands off to the BillingHandler singleton's
     * subscription management.
     */
    @ReactMethod
    public void onCancelMyAccount(com.facebook.react.bridge.Callback callback) {
        BillingHandler.getInstance().manageMySubscription();
    }

    /**
     * The three getters below each read one boolean setting from SharedPreferences and answer
     * (null, value).
     */
    @ReactMethod
    public void getDownloadViaWifi(com.facebook.react.bridge.Callback callback) {
        boolean value = SharedPreferences.getDownloadViaWifiSetting(LVATabUtilities.context);
        callback.invoke(null, value);
    }

    @ReactMethod
    public void getContinueVideoInBackground(com.facebook.react.bridge.Callback callback) {
        boolean value = SharedPreferences.getContinueVideoInBackgroundSetting(LVATabUtilities.context);
        callback.invoke(null, value);
    }

    @ReactMethod
    public void getAllowBackgroundAudio(com.facebook.react.bridge.Callback callback) {
        boolean value = SharedPreferences.getAllowBackgroundAudioSetting(LVATabUtilities.context);
        callback.invoke(null, value);
    }

    /**
     * The three change methods below write one boolean setting each; they give JS no answer and do
     * not post to the UI thread.
     */
    @ReactMethod
    public void changeContinueVideoInBackground(boolean value) {
        SharedPreferences.saveContinueVideoInBackgroundSetting(LVATabUtilities.context, value);
    }

    @ReactMethod
    public void changeAllowBackgroundAudio(boolean value) {
        SharedPreferences.saveAllowBackgroundAudioSetting(LVATabUtilities.context, value);
    }

    @ReactMethod
    public void changeDownloadViaWifi(boolean value) {
        SharedPreferences.saveDownloadViaWifiSetting(LVATabUtilities.context, value);
    }

    /**
     * The callback always gets three arguments: an error string or null, then two arrays. When the
     * search term can't be parsed or no result comes back, both arrays are empty and the error is
     * "error", so JS can read all three arguments in every case.
     */
    @ReactMethod
    public void getFilteredItems(ReadableMap searchTerm, final com.facebook.react.bridge.Callback callback) {
        SearchParam searchParam = SearchHelper.getSearchParam(searchTerm);
        if (searchParam == null) {
            callback.invoke("error", new WritableNativeArray(), new WritableNativeArray());

            return;
        }
        WritableArray[] result = SearchHelper.getResult(searchParam);

        if (result == null) {
            callback.invoke("error", new WritableNativeArray(), new WritableNativeArray());
        } else {
            // The two arrays come straight from SearchHelper.getResult in index order 0 then 1.
            callback.invoke(null, result[0], result[1]);
        }
    }

    //load workout detail Video
    @ReactMethod
    public void loadWorkoutDetailsVC(String videoId) {
        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike loadVideoDetailsVC, an id missing from the catalog opens nothing.
                Video video = LVATabUtilities.vidAppVideos.get(videoId);
                if (video != null) {
                    Tab tabFake = new Tab();
                    tabFake.setTabId("2222222222222222");
                    Utilities.showDetailsScreen(video, tabFake);
                }
            }
        });
    }

    /**
     * type is compared case-sensitively with "video"; any other value, including "Video", is
     * looked up as a tab without nested items. An unknown id sends null to JS, whereas getTab and
     * getVideo send an empty map.
     */
    @ReactMethod
    public void getItem(final String id, final String type, final com.facebook.react.bridge.Callback callback) {
        WritableMap item;
        if (type.equals("video")) {
            item = NativeComponentHelper.getVideo(id);
        } else {
            item = NativeComponentHelper.getTab(id, false);
        }
        callback.invoke(null, item);
    }

    @ReactMethod
    public void loadCollectionVC(final String collectionId) {
        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty or null id opens nothing; a non-empty id is passed on with null as the
                // second argument.
                if (!TextUtils.isEmpty(collectionId)) {
                    Utilities.openCollectionDetials(collectionId, null);
                }
            }
        });
    }

    /**
     * Answers an empty map rather than null for an unknown tab, so JS always receives an object.
     */
    @ReactMethod
    public void getTab(final String id, final com.facebook.react.bridge.Callback callback) {
        WritableMap tab = NativeComponentHelper.getTab(id, false);
        if (tab == null) {
            tab = new WritableNativeMap();
        }
        callback.invoke(null, tab);
    }

    /**
     * Same empty-map rule as getTab, for videos.
     */
    @ReactMethod
    public void getVideo(final String id, final com.facebook.react.bridge.Callback callback) {
        WritableMap item = NativeComponentHelper.getVideo(id);
        if (item == null) {
            item = new WritableNativeMap();
        }
        callback.invoke(null, item);
    }

    /**
     * Full-object variant of getVideoObjectsForIds: empty ids and unknown ids are skipped, input
     * order is kept, and the first callback argument is null.
     */
    @ReactMethod
    public void getVideoObjectsForIdsNew(ReadableArray ids, final com.facebook.react.bridge.Callback callback) {
        WritableArray result = new WritableNativeArray();
        for (int i = 0; i < ids.size(); i++) {
            String id = ids.getString(i);
            if (!TextUtils.isEmpty(id)) {
                WritableMap video = NativeComponentHelper.getVideo(id);
                if (video != null) {
                    result.pushMap(video);
                }
            }
        }
        callback.invoke(null, result);
    }

    /**
     * Same shape as getVideoObjectsForIdsNew, for tabs without nested items.
     */
    @ReactMethod
    public void getTabObjectsForIds(ReadableArray ids, final com.facebook.react.bridge.Callback callback) {
        WritableArray result = new WritableNativeArray();
        for (int i = 0; i < ids.size(); i++) {
            String id = ids.getString(i);
            if (!TextUtils.isEmpty(id)) {
                WritableMap tab = NativeComponentHelper.getTab(id, false);
                if (tab != null) {
                    result.pushMap(tab);
                }
            }
        }
        callback.invoke(null, result);
    }

    @ReactMethod
    public void openSettings() {
        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens this app's system details page; the package: URI built from the activity's
                // package name picks which app the settings screen shows.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", LVATabUtilities.mainActivity.getPackageName(), null));
                LVATabUtilities.mainActivity.startActivity(intent);
            }
        });
    }

    @ReactMethod
    public void loadLoginPurchaseVC() {
        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FullScreenNavigator.open(OptionPurchaseFragment.newInstance(), "newInstanceNotBoardCast");
            }
        });
    }

    /**
     * Answers the stored file path of a video inside a downloaded collection. Both ids must be in
     * the catalogs and WorkoutDownloadConfig.getInstance must return a config; in any other case
     * the path is the empty string.
     */
    @ReactMethod
    public void getVideoPathInDownloadedCollection(String collectionId, String videoId, com.facebook.react.bridge.Callback callback) {
        Tab tab = LVATabUtilities.vidAppTabs.get(collectionId);
        Video video = LVATabUtilities.vidAppVideos.get(videoId);
        String url = "";
        if (tab != null && video != null) {
            WorkoutDownloadConfig downloadConfig = WorkoutDownloadConfig.getInstance(tab, video);
            if (downloadConfig != null) {
                url = downloadConfig.getRealPath();
            }
        }

        callback.invoke(null, url);
    }

    @ReactMethod
    public void getLocalization(com.facebook.react.bridge.Callback callback) {
        WritableMap localization = new WritableNativeMap();
        // A null or empty localization table answers an empty map straight away instead of
        // iterating.
        if (LVATabUtilities.localizedStrings == null || LVATabUtilities.localizedStrings.size() == 0) {
            callback.invoke(null, localization);
            return;
        }

        for (HashMap.Entry<String, String> entry : LVATabUtilities.localizedStrings.entrySet()) {
            localization.putString(entry.getKey(), entry.getValue());
        }
        callback.invoke(null, localization);
    }

    /**
     * Reads the auto-play flag; setAutoPlay below writes the same setting.
     */
    @ReactMethod
    public void getAutoPlayValue(com.facebook.react.bridge.Callback callback) {
        boolean value = SharedPreferences.getAutoPlayValue(LVATabUtilities.context);
        callback.invoke(null, value);
    }

    @ReactMethod
    public void loadAudioPlayer(ReadableMap item) {
        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the VideoId field of the map is used; it opens the same details screen as
                // loadVideoDetailsVC, with the same fixed owning tab.
                if (item != null) {
                    String videoId = item.getString("VideoId");
                    Tab tabFake = new Tab();
                    tabFake.setTabId("2222222222222222");
                    Utilities.showDetailsScreen(LVATabUtilities.vidAppVideos.get(videoId), tabFake);
                }
            }
        });

    }

    /**
     * The four favourites methods below resolve the id in the video or tab catalog and return with
     * no feedback when it is missing; removals report through favouriteCall and additions through
     * favouritesResponseListener with no error listener.
     */
    @ReactMethod
    public void removeVideoFromFavorites(String id) {
        IItem item = LVATabUtilities.vidAppVideos.get(id);
        if (item == null) return;
        BrowseRepository.getInstance(item).deleteFavourites(favouriteCall);
    }

    @ReactMethod
    public void addVideoToFavorites(String id) {
        IItem item = LVATabUtilities.vidAppVideos.get(id);
        if (item == null) return;
        BrowseRepository.getInstance(item).putFavourites(item, favouritesResponseListener, null);
    }

    @ReactMethod
    public void removeTabFromFavorites(String id) {
        IItem item = LVATabUtilities.vidAppTabs.get(id);
        if (item == null) return;
        BrowseRepository.getInstance(item).deleteFavourites(favouriteCall);
    }

    @ReactMethod
    public void addTabToFavorites(String id) {
        IItem item = LVATabUtilities.vidAppTabs.get(id);
        if (item == null) return;
        BrowseRepository.getInstance(item).putFavourites(item, favouritesResponseListener, null);
    }

    /**
     * The callback and the download-list event are both sent even when the id is unknown or
     * nothing was deleted; the callback comes first, then the LVARNEventEmitter event.
     */
    @ReactMethod
    public void deleteDownloadedVideo(String id, com.facebook.react.bridge.Callback callback) {
        Video video = LVATabUtilities.vidAppVideos.get(id);
        if (video != null) {
            VideoHelper.delete(video);
        }

        callback.invoke();
        LVARNEventEmitter.getInstance().sendVideoDownloadListChanged();
    }

    /**
     * ResourceId is required. The same resource id is then searched under the video named by
     * VideoId and, separately, under the tab named by TabId, so when both are given a match in
     * each is deleted.
     */
    @ReactMethod
    public void deleteDownloadedAudio(ReadableMap audio) {
        String resourceId = audio.getString("ResourceId");
        if (!TextUtils.isEmpty(resourceId)) {
            String videoId = audio.getString("VideoId");
            if (!TextUtils.isEmpty(videoId)) {
                Video video = LVATabUtilities.vidAppVideos.get(videoId);
                if (video != null) {
                    Resource resource = video.getResourceFromId(resourceId);
                    if (resource != null) {
                        Mp3Downloader.getInstance().deleteDownloaded(resource);
                    }
                }
            }

            String tabId = audio.getString("TabId");
            if (!TextUtils.isEmpty(tabId)) {
                Tab tab = LVATabUtilities.vidAppTabs.get(tabId);
                if (tab != null) {
                    Resource resource = tab.getResourceFromId(resourceId);
                    if (resource != null) {
                        Mp3Downloader.getInstance().deleteDownloaded(resource);
                    }
                }
            }
        }

        // The audio-download event is sent on every call, including when ResourceId was empty and
        // nothing was looked up.
        LVARNEventEmitter.getInstance().sendAudioDownloadListChanged();
    }

    @ReactMethod
    public void setAutoPlay(boolean value) {
        SharedPreferences.setAutoPlay(LVATabUtilities.context, value);
    }

    /**
     * Download quality is stored as an int; changeDownloadQuality below writes the same setting.
     */
    @ReactMethod
    public void getDownloadQuality(com.facebook.react.bridge.Callback callback) {
        callback.invoke(null, SharedPreferences.getDefaultQuality(LVATabUtilities.context));
    }

    @ReactMethod
    public void changeDownloadQuality(int value) {
        SharedPreferences.saveDefaultQuality(LVATabUtilities.context, value);
    }

    @ReactMethod
    public void showAddedToPlayListPopUp(String message) {

        // The toast is built and shown on the calling bridge thread, not through runOnUiThread as
        // presentAlert does; it is shown only while the activity exists and is neither finishing
        // nor destroyed, and a failure while showing is only printed.
        AddedToPlayListToast addedToPlayListToast = new AddedToPlayListToast(LVATabUtilities.mainActivity, message);
        if (LVATabUtilities.mainActivity != null && !LVATabUtilities.mainActivity.isFinishing() && !LVATabUtilities.mainActivity.isDestroyed()) {
            try {
                addedToPlayListToast.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empty id or type returns at once. The type test is case-insensitive, so "Video" or "VIDEO"
     * reads the video catalog and anything else reads the tab catalog.
     */
    @ReactMethod
    public void addToWatchlist(String id, String type) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(type)) return;
        IItem item;
        if (type.toLowerCase().equals("video")) {
            item = LVATabUtilities.vidAppVideos.get(id);
        } else {
            item = LVATabUtilities.vidAppTabs.get(id);
        }
        if (item != null) {
            // Both listeners are null, so the watchlist-changed event is sent right after
            // putWatchList returns rather than after the server answers.
            BrowseRepository.getInstance(item).putWatchList(item, null, null);
            LVARNEventEmitter.getInstance().sendWatchListChanged();
        }
    }

    @ReactMethod
    public void removeFromWatchlist(String id, String type) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(type)) return;
        IItem item;
        if (type.toLowerCase().equals("video")) {
            item = LVATabUtilities.vidAppVideos.get(id);
        } else {
            item = LVATabUtilities.vidAppTabs.get(id);
        }
        if (item != null) {
            // As in addToWatchlist, the event is sent right after deleteWatchList returns, since
            // no callback is given.
            BrowseRepository.getInstance(item).deleteWatchList(null);
            LVARNEventEmitter.getInstance().sendWatchListChanged();
        }
    }

    @ReactMethod
    public void presentAlert(final String title, final String content) {
        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built and shown inside the UI runnable; it is shown only while the activity is
                // still alive, and an exception from show is printed and dropped.
                LVADialog dialog = new LVADialog(LVATabUtilities.mainActivity, title, content);
                if (LVATabUtilities.mainActivity != null && !LVATabUtilities.mainActivity.isFinishing() && !LVATabUtilities.mainActivity.isDestroyed()) {
                    try {
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Dispatches on the exact, case-sensitive list name: "favorites", "watchList", "downloads" or
     * "audioDownloads"; any other name resolves an empty array. No branch rejects the promise;
     * failures and empty data resolve an empty array.
     */
    @ReactMethod
    public void getDataList(String dataList, final Promise promise) {
        if (dataList.equals("favorites")) {
            // With an empty or missing video catalog, an empty array is resolved and no network
            // request is made.
            if (LVATabUtilities.vidAppVideos == null || LVATabUtilities.vidAppVideos.isEmpty()) {
                promise.resolve(new WritableNativeArray());
                return;
            }
            BrowseRepository.getInstance().getFavourites(new com.android.volley.Response.Listener<FavouritesResponse>() {
                @Override
                public void onResponse(FavouritesResponse response) {
                    if (response.responses != null && response.responses.size() > 0) {
                        WritableArray resultResponse = new WritableNativeArray();
                        for (BrowseResponse item : response.responses) {
                            // Server entries with no matching item are dropped, so the result can
                            // be shorter than the server list.
                            IItem iItem = WatchlistAndFavoriteHelper.getItem(item);
                            if (iItem != null) {
                                WritableMap params = NativeComponentHelper.getItem(iItem);
                                if (params != null) {
                                    // Sets, or replaces, the Id field with the numeric id of the
                                    // server entry, as a double.
                                    params.putDouble("Id", item.id);
                                    resultResponse.pushMap(params);
                                }
                            }
                        }

                        promise.resolve(resultResponse);
                    } else {
                        promise.resolve(new WritableNativeArray());
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    promise.resolve(new WritableNativeArray());
                }
            });
        } else if (dataList.equals("watchList")) {
            if (LVATabUtilities.vidAppVideos == null || LVATabUtilities.vidAppVideos.isEmpty()) {
                promise.resolve(new WritableNativeArray());
                return;
            }
            BrowseRepository.getInstance().getWatchList(new com.android.volley.Response.Listener<WatchlistResponse>() {
                @Override
                public void onResponse(WatchlistResponse response) {

                    // Same mapping as the favourites branch: entries with no matching item are
                    // dropped and Id carries the server entry's numeric id.
                    if (response.responses != null && response.responses.size() > 0) {
                        WritableArray resultResponse = new WritableNativeArray();
                        for (BrowseResponse item : response.responses) {
                            IItem iItem = WatchlistAndFavoriteHelper.getItem(item);
                            if (iItem != null) {
                                WritableMap params = NativeComponentHelper.getItem(iItem);
                                if (params != null) {
                                    params.putDouble("Id", item.id);
                                    resultResponse.pushMap(params);
                                }
                            }
                        }

                        promise.resolve(resultResponse);
                    } else {
                        promise.resolve(new WritableNativeArray());
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    promise.resolve(new WritableNativeArray());
                }
            });
        } else if (dataList.equals("downloads")) {
            GettingAllDownloadItemUseCase downloadItemUseCase = new GettingAllDownloadItemUseCase();
            // onComplete disposes the downloadItemUseCase declared just above, so each request
            // disposes only its own use case. The audio branch below does the same.
            downloadItemUseCase.execute(new DisposableObserver<List<TabItem>>() {
                @Override
                public void onNext(List<TabItem> tabItems) {
                    WritableArray resultResponse = new WritableNativeArray();
                    for (TabItem tabItem : tabItems) {
                        // Only download entries with a non-empty child id are included; each gets
                        // its DownloadTime as an int.
                        if (!TextUtils.isEmpty(tabItem.getChildId())) {
                            WritableMap params = NativeComponentHelper.getItem(tabItem.getItem());
                            if (params != null) {
                                params.putInt("DownloadTime", tabItem.getTime());
                                resultResponse.pushMap(params);
                            }
                        }
                    }

                    promise.resolve(resultResponse);
                    // Disposes the use case right after the first list is resolved; a React Native
                    // promise settles only once, so any later list could not reach JS anyway.
                    onComplete();
                }

                @Override
                public void onError(Throwable e) {
                    promise.resolve(new WritableNativeArray());
                    onComplete();
                }

                @Override
                public void onComplete() {
                    if (downloadItemUseCase != null) {
                        downloadItemUseCase.dispose();
                    }
                }
            }, null);
        } else if (dataList.equals("audioDownloads")) {
            GettingAllAudioDownloadItemUseCase audioDownloadUseCase = new GettingAllAudioDownloadItemUseCase();
            audioDownloadUseCase.execute(new DisposableObserver<List<TabItem>>() {
                @Override
                public void onNext(List<TabItem> tabItems) {
                    WritableArray resultResponse = new WritableNativeArray();
                    for (TabItem tabItem : tabItems) {
                        // Only AudioTabItem entries are mapped, through getResource; any other
                        // TabItem in the list is skipped.
                        if (tabItem instanceof GettingAllAudioDownloadItemUseCase.AudioTabItem) {
                            WritableMap params = NativeComponentHelper.getResource((GettingAllAudioDownloadItemUseCase.AudioTabItem) tabItem);
                            if (params != null) {
                                resultResponse.pushMap(params);
                            }
                        }
                    }

                    promise.resolve(resultResponse);
                    onComplete();
                }

                @Override
                public void onError(Throwable e) {
                    promise.resolve(new WritableNativeArray());
                    onComplete();
                }

                @Override
                public void onComplete() {
                    if (audioDownloadUseCase != null) {
                        audioDownloadUseCase.dispose();
                    }
                }
            }, null);
        } else {
            promise.resolve(new WritableNativeArray());
        }
    }

    /**
     * Fetches the whole watchlist and scans it for the id; an empty id or type, a null response
     * list or a request error all resolve false.
     */
    @ReactMethod
    public void isAddedToWatchlist(String id, String type, final Promise promise) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(type)) {
            promise.resolve(false);
            return;
        }
        // type is compared case-sensitively. For "video" the id may match itemId, sourceItemId,
        // videoId or sourceVideoId; for any other type only itemId or sourceItemId. Example: id
        // "123" against an entry with videoId "123" and itemId "999" resolves true only when type
        // is "video".
        if (type.equals("video")) {
            BrowseRepository.getInstance().getWatchList(new com.android.volley.Response.Listener<WatchlistResponse>() {
                        @Override
                        public void onResponse(WatchlistResponse response) {
                            boolean inWatchlist = false;
                            if (response.responses == null) {
                                promise.resolve(false);
                                return;
                            }
                            for (BrowseResponse item : response.responses) {
                                if (id.equals(item.itemId) || id.equals(item.sourceItemId)
                                        || id.equals(item.videoId) || id.equals(item.sourceVideoId))
                                {
                                    inWatchlist = true;
                                    break;
                                }
                            }
                            promise.resolve(inWatchlist);
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("Handler", "onErrorResponse: " + error);
                            promise.resolve(false);
                        }
                    });
        } else {
            BrowseRepository.getInstance().getWatchList(new com.android.volley.Response.Listener<WatchlistResponse>() {
                        @Override
                        public void onResponse(WatchlistResponse response) {
                            boolean inWatchlist = false;
                            if (response.responses == null) {
                                promise.resolve(false);
                                return;
                            }
                            for (BrowseResponse item : response.responses) {
                                if (id.equals(item.itemId) || id.equals(item.sourceItemId)) {
                                    inWatchlist = true;
                                    break;
                                }
                            }
                            promise.resolve(inWatchlist);
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("Handler", "onErrorResponse: " + error);
                            promise.resolve(false);
                        }
                    });
        }
    }

    @ReactMethod
    public void getTotalCollectionItemsCount(String collectionId, Promise promise) {
        Tab tab = LVATabUtilities.vidAppTabs.get(collectionId);
        if (tab != null) {
            // The count comes from CollectionDownloadHelper.getNumberItemTab for the tab found in
            // the catalog.
            int quantity = CollectionDownloadHelper.getNumberItemTab(tab);
            promise.resolve(quantity);
        } else {
            // Unknown collection ids reject, as in getDownloadStatus.
            promise.reject(new IllegalArgumentException("collection not found"));
        }
    }

    /**
     * The download methods below look up the id and do nothing, and tell JS nothing, when the
     * collection or video is unknown.
     */
    @ReactMethod
    public void cancelDownloadingCollection(String collectionId) {
        Tab tab = LVATabUtilities.vidAppTabs.get(collectionId);
        if (tab != null) {
            CollectionDownloader.getInstance().cancelDownload(tab);
        }
    }

    @ReactMethod
    public void downloadCollection(String collectionId) {
        Tab tab = LVATabUtilities.vidAppTabs.get(collectionId);
        if (tab != null) {
            CollectionDownloader.getInstance().executeDownload(tab);
        }
    }

    @ReactMethod
    public void downloadVideo(String videoId) {
        Video video = LVATabUtilities.vidAppVideos.get(videoId);
        if (video != null) {
            // Starts the download through VideoHelper with null as its second argument.
            VideoHelper.download(video, null);
        }
    }

    @ReactMethod
    public void deleteDownloadedCollection(String collectionId) {
        // An empty collection id returns before the catalog lookup.
        if (TextUtils.isEmpty(collectionId)) return;
        Tab tab = LVATabUtilities.vidAppTabs.get(collectionId);
        if (tab != null) {
            CollectionDownloader.getInstance().deleteDownloaded(tab);
        }
    }

    /**
     * videoId takes precedence: collectionId is only consulted when videoId is null, so an empty
     * videoId string is still looked up as a video. A collection's status is computed recursively
     * over its contents.
     */
    @ReactMethod
    public void getDownloadStatus(String videoId, String collectionId, String playlistId, Promise promise) {
        DownloadStatus status = null;
        if (videoId != null) {
            Video video = LVATabUtilities.vidAppVideos.get(videoId);
            if (video != null) {
                status = VideoHelper.getStatusDownload(video);
            }
        } else if (collectionId != null) {
            Tab tab = LVATabUtilities.vidAppTabs.get(collectionId);
            if (tab != null) {
                status = CollectionDownloadHelper.getCollectionStatusRecursive(tab);
            }
        }

        // A null status, whether from null ids or ids not found in the catalogs, rejects with the
        // same "id is null" message.
        if (status == null) {
            promise.reject(new IllegalArgumentException("id is null"));
            return;
        }

        // Maps the status to a numeric code: DOWNLOADED to 3, DOWNLOADING to 2, and any other
        // status to 1. Example: a video still downloading resolves 2.
        switch (status) {
            case DOWNLOADED:
                promise.resolve(downloadedValue);
                break;
            case DOWNLOADING:
                promise.resolve(downloadingValue);
                break;
            default:
                promise.resolve(failedValue);
                break;
        }
    }
    // status
    private static final int downloadedValue = 3;
    private static final int failedValue = 1;
    private static final int downloadingValue = 2;


    @ReactMethod
    public void cancelDownloadingVideo(String videoId) {
        // An unknown video id is ignored; a known one is cancelled through VideoHelper.
        Video video = LVATabUtilities.vidAppVideos.get(videoId);
        if (video != null) {
            VideoHelper.cancel(video);
        }
    }

    @ReactMethod
    public void removeFromWatchlistWithPromise(final String itemId, String type, final Promise promise) {
        // Resolves with itemId when the delete returns a successful HTTP status, rejects with an
        // exception carrying no message on any other status, and rejects with the network error on
        // failure. An item not in the catalogs rejects at once with "item not found".
        IItem item;
        // The type comparison is case-sensitive here, unlike removeFromWatchlist, which lowercases
        // the type first.
        if (type.equals("video")) {
            item = LVATabUtilities.vidAppVideos.get(itemId);
        } else {
            item = LVATabUtilities.vidAppTabs.get(itemId);
        }

        if (item != null) {
            BrowseRepository.getInstance(item).deleteWatchList(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    if (response.isSuccessful()) {
                        promise.resolve(itemId);
                    } else {
                        promise.reject(new NullPointerException());
                    }
                    // The watchlist refresh broadcast follows any HTTP response, successful or
                    // not, but not a network failure.
                    SendBroadcast.refreshWatchList();
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    promise.reject(t);
                }
            });
        } else {
            promise.reject(new IllegalArgumentException("item not found"));
        }
    }

    @ReactMethod
    public void dismissModalVCAndCompletePastVideo(final String videoId, final String date) {
        // Nothing happens without a main activity; otherwise, on the UI thread, the screen is
        // dismissed first and then the video is recorded as completed for the given date.
        if (LVATabUtilities.mainActivity != null) {
            LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LVATabUtilities.mainActivity.onBackPressed();
                    ScheduleAndTrackHandler.getInstance().onCompletePreviously(videoId, date);
                }
            });
        }
    }

    @ReactMethod
    public void addObserversWorkoutScreen() {

    }

    @ReactMethod
    public void isUsingNewMyLibrary(Promise promise) {
        // Resolves true as soon as any main tab has template id "33"; no main tabs, or none with
        // that id, resolves false.
        if (LVATabUtilities.mainTabs != null) {
            for (Tab tab : LVATabUtilities.mainTabs) {
                if (tab.getTemplateId().equals("33")) {
                    promise.resolve(true);
                    return;
                }
            }
        }
        promise.resolve(false);
    }

    @ReactMethod
    public void removeFromWatched(String videoId) {

    }

    @ReactMethod
    public void downloadVideoWithNotification(String videoId, boolean showNotification) {
        // Starts the download through the VideoDownloader singleton directly rather than through
        // VideoHelper.download as downloadVideo does; unknown ids are ignored.
        Video video = LVATabUtilities.vidAppVideos.get(videoId);
        if (video != null) {
            VideoDownloader.getInstance().download(video);
        }
    }

    @ReactMethod
    public void getAppInfo(com.facebook.react.bridge.Callback callback) {
        WritableMap result = new WritableNativeMap();
        Context context = getReactApplicationContext();

        // Without a React application context the method returns without calling back.
        if (context == null) return;

        // The version name goes under CFBundleShortVersionString and the integer from
        // getCurrentVersionApp under CFBundleVersion; the remaining keys are read from string
        // resources built into the app.
        result.putString("CFBundleShortVersionString", GetPropertiesApp.getVersionName());
        result.putInt("CFBundleVersion", GetPropertiesApp.getCurrentVersionApp());
        result.putString("APP_BUILD_DATE", context.getString(R.string.APP_BUILD_DATE));
        result.putString("AND_BRANCH", context.getString(R.string.ANDROID_BRANCH));
        result.putString("AND_COMMIT_HASH", context.getString(R.string.ANDROID_COMMIT_HASH));
        result.putString("AND_MERGE_DATE", context.getString(R.string.ANDROID_MERGE_DATE));
        result.putString("RN_BRANCH", context.getString(R.string.RN_BRANCH));
        result.putString("RN_COMMIT_HASH", context.getString(R.string.RN_COMMIT_HASH));
        result.putString("RN_MERGE_DATE", context.getString(R.string.RN_MERGE_DATE));

        callback.invoke(null, result);
    }
}
