/*
 * Drives MainActivity through TestApp under Robolectric and checks what the app shows after it
 * starts: the main tab titles, catalogue data loaded into LVATabUtilities and BillingHandler, the
 * toolbar, the left menu, a tab's item pages and the React screens. Each test assigns the activity
 * from TestApp.start or TestApp.launch, and tearDown stops it again. Navigation is read back
 * through the static TabLayoutNavigator and FullScreenNavigator after the main looper is idled,
 * because tab selections and clicks only queue their fragment changes. Network state is switched
 * through the shadow ConnectivityManager, and the first real NetworkInfo is kept so it can be
 * restored.
 */
package com.brideno.refactor.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.brideno.browse.BrowseTab;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.details_video.views.LVATabLayout;
import com.brideno.react.CalendarFragment;
import com.brideno.react.CircuitFragment;
import com.brideno.react.NotificationFragment;
import com.brideno.react.ReactFragment;
import com.brideno.react.SearchReactFragment;
import com.brideno.react.nativeModule.NativeComponent;
import com.brideno.refactor.adapter.TabScreenFragment;
import com.brideno.refactor.billing.BillingHandler;
import com.brideno.testing.TestApp;
import com.facebook.react.ReactRootView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;

/**
 * The app's start and where its first screen leads: main tabs, toolbar, left menu, a tab's pages
 * and the React screens, all from MainActivity against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Holds the NetworkInfo that was active on the first setOnline call. It is static, so it
     * outlives the per-test instance JUnit creates, and setOnline(true) hands this same object
     * back to the shadow manager.
     */
    private static NetworkInfo network;
    /**
     * Assigned by every test from TestApp.start or launch; the helpers read views from it, so they
     * only work after that assignment.
     */
    private MainActivity activity;

    @After
    public void tearDown() {
        // Runs after every test, including one whose assertion failed, so the next test starts
        // from a stopped app.
        TestApp.stop();
    }

    /**
     * Appends each tab's text plus a trailing '|'. Three tabs Home, Schedule and New Today give
     * "Home|Schedule|New Today|", and an empty tab layout gives "".
     */
    private String tabTitles() {
        LVATabLayout tabs = activity.findViewById(R.id.main_tab_layout);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.append(tabs.getTabAt(i).getText()).append('|');
        return titles.toString();
    }

    private void selectMainTab(int position) {
        ((LVATabLayout) activity.findViewById(R.id.main_tab_layout)).getTabAt(position).select();
        // select() only queues the fragment switch; idling runs it so
        // TabLayoutNavigator.getCurrentFragment reflects the new tab.
        shadowOf(activity.getMainLooper()).idle();
    }

    private void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Captured only while still null and before the override below, so even a first call with
        // online false records the real network rather than null.
        if (network == null) network = manager.getActiveNetworkInfo();
        // Offline is modelled as having no active network at all.
        shadowOf(manager).setActiveNetworkInfo(online ? network : null);
    }

    /**
     * Draws frames so the drawer's slide animation runs to its end.
     */
    static boolean drawerOpenAfterAnimation(MainActivity activity) {
        // Twenty rounds of 50 ms advance the looper a full second. Drawing the decor view on a
        // fresh bitmap each round lets the drawer step its slide, which is what moves it to fully
        // open.
        for (int i = 0; i < 20; i++) {
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
        }
        // isDrawerOpen on the start edge is true only once the drawer has finished opening, so a
        // half-finished slide returns false.
        return ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START);
    }

    static ReactRootView reactView(Fragment fragment) {
        View view = fragment.getView();
        // The root is used when it is itself a ReactRootView; otherwise the last child of the root
        // ViewGroup is cast. A screen that wraps its React view, for example beneath a toolbar,
        // must keep it as the last child, or the cast throws ClassCastException.
        return view instanceof ReactRootView ? (ReactRootView) view : (ReactRootView) ((android.view.ViewGroup) view).getChildAt(((android.view.ViewGroup) view).getChildCount() - 1);
    }

    @Test
    public void startLoadsTheCatalogueAndShowsTheMainTabsToolbarAndLeftMenu() throws Exception {
        activity = TestApp.start();
        assertEquals("Home|Schedule|New Today|", tabTitles());
        assertEquals("Brideno Demo", LVATabUtilities.getAppProperty("NavBarTitleText"));
        assertEquals("Brideno Demo", LVATabUtilities.basicInformation.get("AppName"));
        // A product under "demo.monthly" in the billing singleton shows that the product list was
        // loaded during start.
        assertNotNull(BillingHandler.getInstance().getVidAppProducts().get("demo.monthly"));
        assertEquals("Morning Flow", LVATabUtilities.vidAppVideos.get("v1").getTitle());
        // After start the first main tab is current and is shown as a TabScreenFragment.
        assertTrue(TabLayoutNavigator.getCurrentFragment() instanceof TabScreenFragment);
        assertEquals("Home", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.favourites).getVisibility());
        // The React instance must have the NativeComponent module registered under that name.
        assertTrue(activity.getCurrentReactInstanceManager().getNativeModule("NativeComponent") instanceof NativeComponent);

        // A main tab's template picks its screen: "Schedule" is the calendar.
        selectMainTab(1);
        // Position 1 is "Schedule" in the titles asserted above.
        assertTrue(TabLayoutNavigator.getCurrentFragment() instanceof CalendarFragment);
    }

    @Test
    public void offlineTheStartShowsTheCachedCatalogueAndWithoutCacheItStillStarts() throws Exception {
        // First round: no network and no tabs in memory, so the start has nothing to show; it must
        // still finish setup with an empty tab bar.
        setOnline(false);
        LVATabUtilities.vidAppTabs = null;
        activity = TestApp.start();
        assertEquals("", tabTitles());
        assertTrue(activity.isDoneSetup);
        TestApp.stop();

        // Second round: an online start fills the cached copies, then an offline launch with
        // cleared tabs must rebuild the same three tabs from those copies.
        setOnline(true);
        activity = TestApp.start();
        TestApp.stop();
        setOnline(false);
        LVATabUtilities.vidAppTabs = null;
        activity = TestApp.launch();
        assertEquals("Home|Schedule|New Today|", tabTitles());
        // Puts the network back once the offline checks are done.
        setOnline(true);
    }

    @Test
    public void toolbarOpensTheDrawerSearchAndNotificationsAndBackCloses() throws Exception {
        activity = TestApp.start();
        // t3 is the tab at position 2. Its title and properties are changed before it is selected
        // because its toolbar is built at selection from these values.
        Tab today = LVATabUtilities.vidAppTabs.get("t3");
        today.setNavBarTitleText("");
        today.setProperties(new HashMap<String, String>());
        today.getProperties().put("DisplayNotification", "1");
        selectMainTab(2);
        View main = activity.findViewById(R.id.main_container);
        // No nav bar title of its own: the app's NavBarTitleText and the hamburger.
        assertEquals("Brideno Demo", ((TextView) main.findViewById(R.id.title_text)).getText().toString());
        // The hamburger appears because the tab has no title of its own; clicking it must open the
        // drawer fully.
        main.findViewById(R.id.menu_button).performClick();
        assertTrue(drawerOpenAfterAnimation(activity));

        // DisplayNotification "1" adds the notification button, which opens a full-screen
        // NotificationFragment running the "Notification" module.
        main.findViewById(R.id.notifi).performClick();
        shadowOf(activity.getMainLooper()).idle();
        Fragment notifications = FullScreenNavigator.getCurrentFragment();
        assertTrue(notifications instanceof NotificationFragment);
        assertEquals("Notification", reactView(notifications).getJSModuleName());
        // The expand control inside the notification screen closes it, leaving no full-screen
        // fragment.
        notifications.getView().findViewById(R.id.im_expand).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertNull(FullScreenNavigator.getCurrentFragment());

        // t1 now shares t3's properties map object, so the DisplaySearch entry put into today's
        // map is also seen by t1 when tab 0 is selected and its toolbar is built.
        LVATabUtilities.vidAppTabs.get("t1").setProperties(today.getProperties());
        today.getProperties().put("DisplaySearch", "1");
        selectMainTab(0);
        activity.findViewById(R.id.main_container).findViewById(R.id.search_button).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(FullScreenNavigator.getCurrentFragment() instanceof SearchReactFragment);
    }

    @Test
    public void leftMenuEntriesOpenTheirScreens() throws Exception {
        activity = TestApp.start();
        activity.openDrawerLayout();
        assertTrue(drawerOpenAfterAnimation(activity));
        // The downloads entry opens the library full screen on page index 2 of its pager.
        activity.findViewById(R.id.downloads).performClick();
        shadowOf(activity.getMainLooper()).idle();
        Fragment browse = FullScreenNavigator.getCurrentFragment();
        assertTrue(browse instanceof BrowseTab);
        assertEquals(2, ((ViewPager) browse.getView().findViewById(R.id.view_pager)).getCurrentItem());

        activity.findViewById(R.id.support).performClick();
        // The support entry starts an external activity whose data is the support address; the
        // shadow's next started activity shows it without idling.
        assertEquals("https://example.com/support", shadowOf(activity).getNextStartedActivity().getDataString());

        // Back closes the library screen opened from the menu.
        activity.onBackPressed();
        shadowOf(activity.getMainLooper()).idle();
        assertNull(FullScreenNavigator.getCurrentFragment());
    }

    @Test
    public void aTabsPagesShowItemsAndOpenDetailsOrCollectionsWithTheClickThrottle() throws Exception {
        activity = TestApp.start();
        // c1 is marked locked before switching to tab 2 and back to 0, so tab 0's screen is
        // rebuilt and reads the new property.
        LVATabUtilities.vidAppTabs.get("c1").getProperties().put("LockedUntilSignIn", "1");
        selectMainTab(2);
        selectMainTab(0);
        ViewPager pager = activity.findViewById(R.id.tab_items_pager);
        // Keeping four pages alive lets findViewWithTag reach the pages for v1, v2 and c1 even
        // when they are off screen.
        pager.setOffscreenPageLimit(4);
        shadowOf(activity.getMainLooper()).idle();
        View page = pager.findViewWithTag("v1");
        assertEquals("Morning Flow", ((TextView) page.findViewById(R.id.txt_feature_title)).getText().toString());
        // The running time shows as minutes and seconds, "10:00" for the v1 video.
        assertEquals("10:00", ((TextView) page.findViewById(R.id.labelRunningTime)).getText().toString());
        ImageView thumbnail = page.findViewById(R.id.img_feature);
        // The thumbnail is loaded asynchronously, so the test waits until a drawable has been set.
        TestApp.idleUntil(() -> thumbnail.getDrawable() != null);
        // Lock icons: a free video none, a video for sale and a collection locked until sign-in one.
        assertEquals(View.GONE, page.findViewById(R.id.symbolLock).getVisibility());
        assertEquals(View.VISIBLE, pager.findViewWithTag("v2").findViewById(R.id.symbolLock).getVisibility());
        assertEquals(View.VISIBLE, pager.findViewWithTag("c1").findViewById(R.id.symbolLock).getVisibility());

        // Clicks within 2 s of the screen's creation, or of the last accepted click, are ignored.
        page.performClick();
        // This click falls within 2 s of the screen's creation, so nothing opens.
        assertNull(FullScreenNavigator.getCurrentFragment());
        // A real two-second sleep, not a looper idle, moves past the throttle window.
        Thread.sleep(2000);
        page.performClick();
        // The v1 click was accepted and opened details, which starts a new window, so this c1
        // click is ignored; hence one back stack entry tagged "DetailsScreen".
        pager.findViewWithTag("c1").performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("DetailsScreen", FullScreenNavigator.getCurrentFragment().getTag());
        activity.onBackPressed();
        shadowOf(activity.getMainLooper()).idle();
        Thread.sleep(2000);
        // After back and another two-second wait, c1 is accepted and opens the screen tagged
        // "newInstanceNotBoardCast".
        pager.findViewWithTag("c1").performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("newInstanceNotBoardCast", FullScreenNavigator.getCurrentFragment().getTag());
    }

    @Test
    public void reactScreensStartTheirComponentAndBackGoesToReactFirst() throws Exception {
        activity = TestApp.start();
        selectMainTab(1);
        ReactFragment calendar = (ReactFragment) TabLayoutNavigator.getCurrentFragment();
        // The Schedule tab runs the "CalendarView" module and keeps the tab's name in its own
        // toolbar.
        assertEquals("CalendarView", reactView(calendar).getJSModuleName());
        assertEquals("Schedule", ((TextView) calendar.getView().findViewById(R.id.title_text)).getText().toString());

        FullScreenNavigator.open(CircuitFragment.newInstance("t1"), "Circuit");
        shadowOf(activity.getMainLooper()).idle();
        ReactRootView circuit = reactView(FullScreenNavigator.getCurrentFragment());
        assertEquals("Circuit", circuit.getJSModuleName());
        // Circuit receives the tab id it was created with as the TabId prop when no app property
        // overrides it.
        assertEquals("t1", circuit.getAppProperties().getString("TabId"));
        activity.onBackPressed();
        shadowOf(activity.getMainLooper()).idle();
        // Back is first emitted to React as "hardwareBackPress", and the circuit screen is then
        // closed.
        assertEquals("hardwareBackPress", activity.getCurrentReactInstanceManager().getEmittedEvents().get(0).first);
        assertNull(FullScreenNavigator.getCurrentFragment());
    }
}
