package com.brideno.watchlistAndFavorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brideno.browse.BaseBrowseFragment;
import com.brideno.core.IItem;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.api.modules.response.BrowseResponse;
import com.brideno.core.api.modules.response.FavouritesResponse;
import com.brideno.core.api.modules.response.WatchlistResponse;
import com.brideno.helper.SharedPreferences;
import com.brideno.testing.ApiCalls;
import com.brideno.testing.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Jobs 7 and 8 on the repository side: favourites and watchlist through BrowseRepository /
 * CacheBrowseRepository against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseRepositoryTest {

    private IItem v1;
    private IItem c1;
    /**
     * An array, because lambdas cannot assign a local; it holds a response, a `VolleyError`, an
     * HTTP status or a `Throwable`.
     */
    private final Object[] answer = new Object[1];

    @Before
    public void setUp() throws Exception {
        TestApp.start();
        // the repository is an app-wide singleton, so its copies outlive a test as they outlive a customer
        ((CacheBrowseRepository) BrowseRepository.getInstance()).resetCache();
        ApiCalls.signIn("ana@example.com", "demo-pass-1", null);
        // Both items come from the catalog that `TestApp.start` loaded.
        v1 = LVATabUtilities.vidAppVideos.get("v1");
        c1 = LVATabUtilities.vidAppTabs.get("c1");
    }

    @After
    public void tearDown() {
        TestApp.stop();
    }

    private static List<String> ids(List<BrowseResponse> responses) {
        List<String> ids = new ArrayList<>();
        for (BrowseResponse response : responses) ids.add(response.itemId);
        return ids;
    }

    private List<String> favourites() throws Exception {
        answer[0] = null;
        BrowseRepository.getInstance().getFavourites(r -> answer[0] = r, e -> answer[0] = e);
        TestApp.idleUntil(() -> answer[0] != null);
        // An error lands in the same slot, so this cast fails with a `ClassCastException` whenever
        // the request did not succeed.
        return ids(((FavouritesResponse) answer[0]).responses);
    }

    private Object watchlist() throws Exception {
        answer[0] = null;
        BrowseRepository.getInstance().getWatchList(r -> answer[0] = r, e -> answer[0] = e);
        TestApp.idleUntil(() -> answer[0] != null);
        // Either a `WatchlistResponse` or a `VolleyError`; callers cast to what they expect.
        return answer[0];
    }

    private final Callback<Object> deleted = new Callback<Object>() {
        @Override
        public void onResponse(Call<Object> call, Response<Object> response) {
            answer[0] = response.code();
        }

        @Override
        public void onFailure(Call<Object> call, Throwable t) {
            answer[0] = t;
        }
    };

    @Test
    public void favouritesAreAddedListedAndDeletedOnTheApi() throws Exception {
        BrowseRepository repository = BrowseRepository.getInstance(v1);
        // `getInstance(item)` binds the item but hands out the same singleton.
        assertSame(repository, BrowseRepository.getInstance());
        assertTrue(repository instanceof CacheBrowseRepository);

        repository.putFavourites(v1, r -> answer[0] = r, null);
        TestApp.idleUntil(() -> answer[0] != null);
        // No callbacks here, so completion is awaited by polling the API itself until c1 appears.
        BrowseRepository.getInstance(c1).putFavourites(c1, null, null);
        TestApp.idleUntil(() -> ApiCalls.call("api2_get_favourites.php?" + ApiCalls.auth(), null).contains("c1"));
        assertEquals(2, favourites().size());

        answer[0] = null;
        // No item is passed, so the item bound by `getInstance(v1)` is the one deleted; the checks
        // confirm v1 left the API and one favourite remains.
        BrowseRepository.getInstance(v1).deleteFavourites(deleted);
        TestApp.idleUntil(() -> answer[0] != null);
        assertEquals(200, answer[0]);
        assertFalse(ApiCalls.call("api2_get_favourites.php?" + ApiCalls.auth(), null).contains("v1"));
        assertEquals(1, favourites().size());
    }

    @Test
    public void watchlistIsPerCustomerAndNeedsTheAccessToken() throws Exception {
        BrowseRepository.getInstance(v1).putWatchList(v1, null, null);
        TestApp.idleUntil(() -> ApiCalls.call("api2_get_watchlist.php?" + ApiCalls.auth(), null).contains("v1"));
        assertEquals("v1", ((WatchlistResponse) watchlist()).responses.get(0).itemId);

        CacheBrowseRepository repository = (CacheBrowseRepository) BrowseRepository.getInstance();
        // Dropped before switching customer so the next answer comes from the API and not from the
        // first customer's cached list.
        repository.resetCache();
        ApiCalls.signIn("ben@example.com", "demo-pass-2", null);
        assertTrue(((WatchlistResponse) watchlist()).responses.isEmpty());

        LVATabUtilities.appProperties.put("CustomWatchlistURL", TestApp.server.baseUrl() + "custom_watchlist.php");
        assertEquals("HTTP 404", ((VolleyError) watchlist()).getMessage());
        LVATabUtilities.appProperties.remove("CustomWatchlistURL");
        SharedPreferences.saveAccessToken("not-a-token");
        assertEquals("HTTP 401", ((VolleyError) watchlist()).getMessage());

        ApiCalls.signIn("ana@example.com", "demo-pass-1", null);
        BrowseRepository.getInstance(v1).deleteWatchList(null);
        TestApp.idleUntil(() -> !ApiCalls.call("api2_get_watchlist.php?" + ApiCalls.auth(), null).contains("v1"));
    }

    @Test
    public void listsAreCachedOnlyAfterANonEmptyAnswer() throws Exception {
        CacheBrowseRepository repository = (CacheBrowseRepository) BrowseRepository.getInstance();
        // An empty answer leaves nothing cached.
        assertTrue(favourites().isEmpty());
        assertFalse(repository.isCachedFavorite());

        String added = "{\"ItemId\":\"v2\",\"ItemType\":\"video\"}";
        ApiCalls.call("api2_add_favourite.php?" + ApiCalls.auth(), added);
        assertEquals(1, favourites().size());
        // Once a non-empty list is cached, later reads come from it: v3, added directly on the
        // API, is not seen and the count stays 1.
        assertTrue(repository.isCachedFavorite());
        ApiCalls.call("api2_add_favourite.php?" + ApiCalls.auth(), added.replace("v2", "v3"));
        assertEquals(1, favourites().size());
    }

    @Test
    public void optimisticChangesAreUndoneWhenTheRequestFails() throws Exception {
        ApiCalls.call("api2_add_favourite.php?" + ApiCalls.auth(), "{\"ItemId\":\"v1\",\"ItemType\":\"video\"}");
        // This non-empty answer fills the cache, so once the server is stopped reads still come
        // from the cache instead of failing.
        assertEquals(1, favourites().size());
        TestApp.server.stop();

        final VolleyError[] error = new VolleyError[1];
        BrowseRepository.getInstance(c1).putFavourites(c1, null, e -> error[0] = e);
        // The cached list gains c1 at once, before the request has failed.
        assertTrue(ids(((FavouritesResponse) answerOfCache()).responses).contains("c1"));
        TestApp.idleUntil(() -> error[0] != null);
        assertFalse(favourites().contains("c1"));
        // The rollback also clears the app-wide changed flag.
        assertFalse(LVATabUtilities.isChangedFavourites);

        answer[0] = null;
        BrowseRepository.getInstance(v1).deleteFavourites(deleted);
        List<String> during = ids(((FavouritesResponse) answerOfCache()).responses);
        TestApp.idleUntil(() -> answer[0] instanceof Throwable);
        // The deletion is applied to the cache at once and undone when the request fails.
        assertFalse(during.contains("v1"));
        assertTrue(favourites().contains("v1"));
    }

    /**
     * The cached list, read without idling, so no answer can land in between.
     */
    private Object answerOfCache() {
        final Object[] cached = new Object[1];
        // A cached list is handed to the callback synchronously, so `cached[0]` is set by return;
        // with nothing cached the result stays null.
        BrowseRepository.getInstance().getFavourites(r -> cached[0] = r, null);
        return cached[0];
    }

    @Test
    public void removalsTheApiRefusesShowTheItemAsStillAdded() throws Exception {
        // The VideoId field is there for the watchlist call, which sends the same body.
        String added = "{\"ItemId\":\"v1\",\"ItemType\":\"video\",\"VideoId\":\"v1\"}";
        ApiCalls.call("api2_add_favourite.php?" + ApiCalls.auth(), added);
        ApiCalls.call("api2_add_watchlist.php?" + ApiCalls.auth(), added);
        BaseBrowseFragment.goToDetailVideo("v1", null);
        TestApp.idleFor(300);
        View screen = TestApp.controller.get().getSupportFragmentManager().findFragmentByTag("DetailsScreen").getView();
        TextView favourite = screen.findViewById(R.id.tx_favourite);
        TextView watchlist = screen.findViewById(R.id.tx_watchlist);
        // Both labels read "Remove" once the screen has loaded the item's state.
        TestApp.idleUntil(() -> favourite.getText().toString().equals("Remove from Favourites")
                && watchlist.getText().toString().equals("Remove from Watchlist"));

        // Every request from here on is refused with 401.
        SharedPreferences.saveAccessToken("not-a-token");
        screen.findViewById(R.id.content_favourite).performClick();
        screen.findViewById(R.id.content_watchlist).performClick();
        // Checked right after the click: the label flips optimistically before the API answers.
        assertEquals("Add to Favourites", favourite.getText().toString());
        TestApp.idleUntil(() -> favourite.getText().toString().equals("Remove from Favourites")
                && watchlist.getText().toString().equals("Remove from Watchlist"));
        // the cached lists keep the item too, so the screen opened again shows it as added
        BaseBrowseFragment.goToDetailVideo("v1", null);
        TestApp.idleFor(300);
        View again = TestApp.controller.get().getSupportFragmentManager().findFragmentByTag("DetailsScreen").getView();
        assertEquals("Remove from Favourites", ((TextView) again.findViewById(R.id.tx_favourite)).getText().toString());
        assertEquals("Remove from Watchlist", ((TextView) again.findViewById(R.id.tx_watchlist)).getText().toString());
    }

    @Test
    public void aFavouritesAnswerLandingAfterTheButtonsViewWasCollectedIsDropped() throws Exception {
        ApiCalls.call("api2_add_favourite.php?" + ApiCalls.auth(), "{\"ItemId\":\"v1\",\"ItemType\":\"video\"}");
        FrameLayout favourite = new FrameLayout(TestApp.controller.get());
        WatchlistAndFavoritesHandler handler = WatchlistAndFavoritesHandler.getInstance(v1,
                new FrameLayout(TestApp.controller.get()), favourite);
        // what the collector does to the weak reference once the screen is gone
        Field field = WatchlistAndFavoritesHandler.class.getDeclaredField("favoritesButton");
        field.setAccessible(true);
        ((WeakReference<?>) field.get(handler)).clear();
        // Ends once the favourites answer is cached; if handling it touched the cleared button and
        // threw, the exception would surface while `idleUntil` idles the looper.
        TestApp.idleUntil(() -> ((CacheBrowseRepository) BrowseRepository.getInstance()).isCachedFavorite());
    }
}
