package com.brideno.react.nativeModule;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.brideno.core.R;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.navigator.MainActivity;
import com.brideno.testing.ApiCalls;
import com.brideno.testing.TestApp;
import com.brideno.watchlistAndFavorites.BrowseRepository;
import com.brideno.watchlistAndFavorites.CacheBrowseRepository;

import org.junit.After;
import org.junit.Before;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * Starts the app and finds NativeComponent the way JS does: by name, in the modules MainActivity
 * registered with its ReactInstanceManager. Arguments are built as JS objects and arrays; answers
 * are read from the Callback or Promise.
 */
public abstract class BridgeTestBase {
    MainActivity activity;
    NativeComponent bridge;

    @Before
    public void startApp() throws Exception {
        activity = TestApp.start();
        bridge = (NativeComponent) activity.getCurrentReactInstanceManager().getNativeModule("NativeComponent");
    }

    @After
    public void stopApp() {
        TestApp.stop();
    }

    /**
     * Signs a customer in on an empty favourites / watchlist cache: the app keeps that cache until
     * sign-out, and it outlives a test.
     */
    static void signIn() throws Exception {
        BrowseRepository repository = BrowseRepository.getInstance();
        if (repository instanceof CacheBrowseRepository) ((CacheBrowseRepository) repository).resetCache();
        ApiCalls.signIn("ana@example.com", "demo-pass-1", "device-1");
    }

    /** The arguments the method calls its Callback with. */
    static Object[] callback(Consumer<Callback> call) throws Exception {
        Object[][] got = new Object[1][];
        call.accept(args -> got[0] = args);
        TestApp.idleUntil(() -> got[0] != null);
        return got[0];
    }

    /** The value the Promise resolves with, or the Throwable it is rejected with. */
    static Object promise(Consumer<Promise> call) throws Exception {
        List<Object> got = new ArrayList<>();
        call.accept(new Promise() {
            @Override public void resolve(Object value) { got.add(value); }
            @Override public void reject(Throwable throwable) { got.add(throwable); }
        });
        TestApp.idleUntil(() -> !got.isEmpty());
        return got.get(0);
    }

    /** A JS object from key, value pairs; JS numbers arrive as doubles. */
    static WritableMap map(Object... pairs) {
        WritableMap map = new WritableNativeMap();
        for (int i = 0; i < pairs.length; i += 2) {
            String key = (String) pairs[i];
            Object value = pairs[i + 1];
            if (value instanceof Number) map.putDouble(key, ((Number) value).doubleValue());
            else if (value instanceof ReadableArray) map.putArray(key, (ReadableArray) value);
            else map.putString(key, (String) value);
        }
        return map;
    }

    static WritableArray array(Object... values) {
        WritableArray array = new WritableNativeArray();
        for (Object value : values) {
            if (value instanceof ReadableMap) array.pushMap((ReadableMap) value);
            else array.pushString((String) value);
        }
        return array;
    }

    static List<String> ids(ReadableArray array, String key) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) ids.add(array.getMap(i).getString(key));
        return ids;
    }

    static List<String> rowTitles(Fragment list) {
        RecyclerView rows = list.getView().findViewById(R.id.list_filter_videos);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++)
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.txt_filter_video_title)).getText().toString());
        Collections.sort(titles);
        return titles;
    }

    Object downloadStatus(String videoId, String collectionId) throws Exception {
        return promise(p -> bridge.getDownloadStatus(videoId, collectionId, null, p));
    }

    static Fragment front() throws Exception {
        TestApp.idleFor(200);
        return FullScreenNavigator.getCurrentFragment();
    }
}
