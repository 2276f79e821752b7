/*
 * Tests the request use cases that fetch tabs, videos, products, app properties and basic
 * information from IntegrationVidApp.appBaseURL, and the cached copies in the Volley cache that
 * they fall back on. Each use case is run by load, which subscribes an observer, waits on the
 * looper until onNext or onError has delivered something, and returns that value. setUp starts the
 * app so LVATabUtilities holds the request queue whose cache the tests read and overwrite. Offline
 * runs are simulated by clearing the shadow network, and one test serves responses from a local
 * HttpServer to check how the response charset is handled.
 */
package com.brideno.refactor.usecase.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.android.volley.Cache;
import com.android.volley.VolleyError;
import com.brideno.core.IntegrationVidApp;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Product;
import com.brideno.core.Tab;
import com.brideno.core.Video;
import com.brideno.refactor.billing.BillingHandler;
import com.brideno.refactor.usecase.base.UseCase;
import com.brideno.refactor.usecase.data.GettingTabData;
import com.brideno.refactor.usecase.data.GettingVideoData;
import com.brideno.testing.TestApp;
import com.sun.net.httpserver.HttpServer;

import io.reactivex.observers.DisposableObserver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Jobs 1 and 2: the catalogue loading use cases against the API stand-in and its cached copies.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingTest {

    /**
     * Taken from the running app's request queue, so entries put here are the same ones the use
     * cases read.
     */
    private Cache cache;

    @Before
    public void setUp() throws Exception {
        TestApp.start();
        cache = LVATabUtilities.volleyRequestQueue.getCache();
    }

    @After
    public void tearDown() {
        TestApp.stop();
        // Clears the app id a test may have changed, such as the FaceYogaForYourBusyLife id.
        LVATabUtilities.appId = null;
    }

    /**
     * Runs the use case on the API path and returns what it emitted first: the data or the error.
     */
    private static Object load(UseCase<?, String> useCase, String api) throws Exception {
        // A one-slot array lets the anonymous observer store a value the enclosing method can
        // read.
        final Object[] result = new Object[1];
        @SuppressWarnings("unchecked")
        UseCase<Object, String> uc = (UseCase<Object, String>) useCase;
        uc.execute(new DisposableObserver<Object>() {
            @Override
            public void onNext(Object data) {
                result[0] = data;
            }

            @Override
            public void onError(Throwable e) {
                result[0] = e;
            }

            @Override
            public void onComplete() {
            }
        }, IntegrationVidApp.appBaseURL + api + "?appId=" + LVATabUtilities.getAppId() + "&prod=1");
        // The wait ends as soon as onNext or onError has stored a non-null value.
        TestApp.idleUntil(() -> result[0] != null);
        return result[0];
    }

    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) LVATabUtilities.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only switches the network off; online is the state the app starts in, so setOnline(true)
        // changes nothing.
        if (!online) shadowOf(cm).setActiveNetworkInfo(null);
    }

    private void putCache(String key, String data) {
        Cache.Entry entry = new Cache.Entry();
        entry.data = data.getBytes(StandardCharsets.UTF_8);
        // Maximum ttl and softTtl make Volley treat the entry as fresh, so it is neither expired
        // nor due a refresh.
        entry.ttl = entry.softTtl = Long.MAX_VALUE;
        cache.put(key, entry);
    }

    private String cached(String key) {
        // Throws NullPointerException if the key has no entry.
        return new String(cache.get(key).data, StandardCharsets.UTF_8);
    }

    @Test
    public void catalogueLoadsOnlineAndOfflineFromTheCachedCopies() throws Exception {
        // The online round runs first and refreshes the cached copies that the offline round then
        // has to read.
        for (boolean online : new boolean[]{true, false}) {
            setOnline(online);
            Map<String, Tab> tabs = ((GettingTabData) load(new GettingTabDataUseCase(), "api2_get_tab.php")).getVidAppTabs();
            assertEquals("Deep Stretch", tabs.get("c2").getName());
            assertTrue(tabs.get("c1").getTabItems().containsKey("c2"));
            assertEquals("epub", tabs.get("c2").getResources().get(0).getType());
            // The key "today" maps to the tab whose id is t3, and a SearchScreen entry is also
            // present.
            assertEquals("t3", tabs.get("today").getTabId());
            assertNotNull(tabs.get("SearchScreen"));

            GettingVideoData videos = (GettingVideoData) load(new GettingVideoDataUseCase(), "api2_get_video.php");
            Video v1 = videos.getVidAppVideos().get("v1");
            assertEquals(3, v1.getFiles().size());
            assertEquals(4, v1.getResources().size());
            assertEquals(Arrays.asList("v1"), videos.getPreviewItems());

            @SuppressWarnings("unchecked")
            Map<String, Product> products = (Map<String, Product>) load(new GettingProductDataUseCase(), "api2_get_product.php");
            // The three product ids must match exactly, with no extra keys.
            assertEquals(new HashSet<>(Arrays.asList("demo.monthly", "demo.pdfguide", "demo.studio")), products.keySet());
            assertEquals("Brideno Demo", ((Map<?, ?>) load(new GettingAppPropertiesUseCase(), "api2_get_properties.php")).get("NavBarTitleText"));
            Map<?, ?> information = (Map<?, ?>) load(new GettingBasicInformationUseCase(), "api2_get_information.php");
            assertEquals("support@example.com", information.get("SupportEmail"));
            assertEquals("Brideno Demo", information.get("AppName"));
        }
    }

    @Test
    public void reloadRefreshesProductsTabsAndVideosInTheSharedState() throws Exception {
        // The existing tabs map is kept; after the reload it must be the same object, with the
        // stale entry removed and the catalogue refilled.
        final Map<String, Tab> tabs = LVATabUtilities.vidAppTabs;
        tabs.put("stale", new Tab());
        final Map<String, Video> videos = new HashMap<>();
        videos.put("kept", new Video());
        // The new videos map keeps its "kept" entry and gains v1, so videos are added into the
        // existing map rather than replacing it.
        LVATabUtilities.vidAppVideos = videos;
        BillingHandler.getInstance().setVidAppProducts(new HashMap<String, Product>());

        // Reload runs asynchronously, so the test waits until tabs, videos and products all show
        // new data.
        new ReLoadAllAPIs().reloadAPIs();
        TestApp.idleUntil(() -> !tabs.containsKey("stale") && videos.containsKey("v1")
                && BillingHandler.getInstance().getVidAppProducts().containsKey("demo.monthly"));

        assertSame(tabs, LVATabUtilities.vidAppTabs);
        assertTrue(tabs.containsKey("c2"));
        assertTrue(videos.containsKey("kept"));
        assertTrue(LVATabUtilities.previewItems.contains("t1"));
    }

    @Test
    public void failedRequestServesTheCopyMovedAsideOrElseFails() throws Exception {
        // The missing endpoint fails, and the tabs come from the "Tab" copy; afterwards "Tab" is
        // still cached and no "Tab_temp" entry is left.
        Object fromCache = load(new GettingTabDataUseCase(), "api2_missing.php");
        assertTrue(((GettingTabData) fromCache).getVidAppTabs().containsKey("c1"));
        assertNotNull(cache.get("Tab"));
        assertNull(cache.get("Tab_temp"));

        cache.remove("Tab");
        // With no cached copy, the failure reaches the observer as a VolleyError.
        assertTrue(load(new GettingTabDataUseCase(), "api2_missing.php") instanceof VolleyError);
    }

    @Test
    public void offlineMissingOrUnreadableCacheIsAnError() throws Exception {
        setOnline(false);
        cache.remove("Videos");
        // Offline with no "Videos" entry fails with the message "no cache".
        assertEquals("no cache", ((VolleyError) load(new GettingVideoDataUseCase(), "api2_get_video.php")).getMessage());
        // A cached copy that is not JSON also fails with a VolleyError.
        putCache("properties", "not json");
        assertTrue(load(new GettingAppPropertiesUseCase(), "api2_get_properties.php") instanceof VolleyError);
    }

    @Test
    public void requiredKeyMissingFailsTheWholeListOptionalKeysDefault() throws Exception {
        setOnline(false);
        JSONArray tabs = new JSONArray(cached("Tab"));
        JSONObject c2 = null;
        for (int i = 0; i < tabs.length(); i++) {
            // c2 keeps a reference into the parsed array, so removing keys from it changes what
            // tabs.toString() writes back.
            if (tabs.getJSONObject(i).getString("TabId").equals("c2")) c2 = tabs.getJSONObject(i);
        }
        for (String optional : new String[]{"ModularViewDisplayLimit", "Published", "NavBarTitleText", "AccessibleInApp", "DripDays", "Tag", "Resources"}) {
            c2.remove(optional);
        }
        putCache("Tab", tabs.toString());
        Tab tab = ((GettingTabData) load(new GettingTabDataUseCase(), "api2_get_tab.php")).getVidAppTabs().get("c2");
        // Missing optional keys give defaults: an empty title, accessible in app and null
        // resources.
        assertEquals("", tab.getNavBarTitleText());
        assertTrue(tab.isAccessibleInApp());
        assertNull(tab.getResources());

        c2.remove("Name");
        putCache("Tab", tabs.toString());
        // Without the required Name the whole tab list fails, reaching onError as a
        // NullPointerException with message "try/catch".
        assertEquals("try/catch", ((NullPointerException) load(new GettingTabDataUseCase(), "api2_get_tab.php")).getMessage());
    }

    @Test
    public void faceYogaIdsGetSuffixesAndPricesOver400AreNotForSale() throws Exception {
        // With this app id, every product id gets the suffix ".1".
        LVATabUtilities.appId = "FaceYogaForYourBusyLife";
        @SuppressWarnings("unchecked")
        Map<String, Product> products = (Map<String, Product>) load(new GettingProductDataUseCase(), "api2_get_product.php");
        assertEquals(new HashSet<>(Arrays.asList("demo.monthly.1", "demo.pdfguide.1", "demo.studio.1")), products.keySet());
        assertTrue(products.get("demo.monthly.1").isReadyForSale());
        // demo.monthly.1 is ready for sale while demo.studio.1 is not.
        assertFalse(products.get("demo.studio.1").isReadyForSale());

        Map<String, Video> videos = ((GettingVideoData) load(new GettingVideoDataUseCase(), "api2_get_video.php")).getVidAppVideos();
        assertEquals("demo.studio.1", videos.get("v2").getProductId());
        // A video's product id carries the same suffix, while "0" stays unchanged.
        assertEquals("0", videos.get("v1").getProductId());
    }

    @Test
    public void jsonWithoutACharsetIsReadAsUtf8AndADeclaredCharsetIsKept() throws Exception {
        // Port 0 makes the system choose a free port, read back below for the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Paths with "array" return a JSON array and others an object; "latin" bodies are
            // encoded as ISO-8859-1 and declare that charset, while the others are UTF-8 with no
            // charset.
            boolean latin = path.contains("latin");
            byte[] body = (path.contains("array") ? "[{\"AppName\":\"Caf\u00e9\"}]" : "{\"NavBarTitleText\":\"Caf\u00e9\"}")
                    .getBytes(latin ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", latin ? "application/json; charset=ISO-8859-1" : "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        IntegrationVidApp.appBaseURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            // é is two bytes in UTF-8 and one in ISO-8859-1, so "Café" only comes back intact if
            // each body is decoded with its own charset.
            assertEquals("Caf\u00e9", ((Map<?, ?>) load(new GettingBasicInformationUseCase(), "array")).get("AppName"));
            assertEquals("Caf\u00e9", ((Map<?, ?>) load(new GettingAppPropertiesUseCase(), "object")).get("NavBarTitleText"));
            assertEquals("Caf\u00e9", ((Map<?, ?>) load(new GettingAppPropertiesUseCase(), "latin")).get("NavBarTitleText"));
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            server.stop(0);
        }
    }
}
