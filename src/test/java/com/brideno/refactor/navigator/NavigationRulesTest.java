/*
 * Checks the rules MainActivity's navigation follows: which left-menu handler BaseLeftMenuHandler
 * picks, how sign-in state changes the menu buttons, how ToolBarPresenter picks a title, how
 * library positions map to pages and which props each React screen receives. setUp starts the app
 * for every test and tearDown stops it. Tests change the shared LVATabUtilities.appProperties and
 * tab objects in place, and the helpers open fragments through FullScreenNavigator under the tag
 * "Rules", then read back whatever the navigator reports as current. The private static dataSource
 * field is written by reflection and restored within the same test.
 */
package com.brideno.refactor.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.brideno.browse.BrowseTab;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.details_video.views.LVATabLayout;
import com.brideno.helper.CheckoutApp;
import com.brideno.react.CalendarFragment;
import com.brideno.react.CircuitFragment;
import com.brideno.react.FilterTab;
import com.brideno.react.MyLibraryFullScreen;
import com.brideno.refactor.leftmenu.BaseLeftMenuHandler;
import com.brideno.refactor.leftmenu.LeftMenuHandlerImpl;
import com.brideno.refactor.leftmenu.NewLeftMenuHandlerImpl;
import com.brideno.refactor.leftmenu.PivotshareLeftMenuHandler;
import com.brideno.refactor.toolbar.ToolBarPresenter;
import com.brideno.testing.ApiCalls;
import com.brideno.testing.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * The rules of the start's navigation: left-menu variant and button states, toolbar title
 * precedence, library page positions and the props each React screen gets.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationRulesTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = TestApp.start();
    }

    @After
    public void tearDown() {
        TestApp.stop();
    }

    /**
     * Returns the navigator's current fragment rather than the argument, so a test sees the screen
     * that was actually shown after idling.
     */
    private Fragment open(Fragment fragment) {
        FullScreenNavigator.open(fragment, "Rules");
        shadowOf(activity.getMainLooper()).idle();
        return FullScreenNavigator.getCurrentFragment();
    }

    private Bundle props(Fragment fragment) {
        // The screen must have its React view as its root or as its root's last child, as
        // reactView requires.
        return MainActivityTest.reactView(open(fragment)).getAppProperties();
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The field is static, so the target passed to set is null. A renamed field makes
     * getDeclaredField throw NoSuchFieldException, which fails the calling test.
     */
    private static void setDataSource(String dataSource) throws Exception {
        Field field = LVATabUtilities.class.getDeclaredField("dataSource");
        field.setAccessible(true);
        field.set(null, dataSource);
    }

    private BaseLeftMenuHandler menu(DrawerLayout drawer) {
        // The handler class is chosen for the drawer passed in, so each check inflates a fresh
        // activity_main and the chosen variant binds to those new views.
        return BaseLeftMenuHandler.getInstance(drawer, activity);
    }

    @Test
    public void leftMenuVariantFollowsDataSourceAndPropertyAndButtonsFollowSignIn() throws Exception {
        DrawerLayout drawer = (DrawerLayout) activity.getLayoutInflater().inflate(R.layout.activity_main, null);
        // With the default data source and no playlist property, the menu uses LeftMenuHandlerImpl
        // and shows favourites.
        assertTrue(menu(drawer) instanceof LeftMenuHandlerImpl);
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.favourites).getVisibility());

        // ShowMyLibraryCustomPlaylists "1" switches to NewLeftMenuHandlerImpl, whose layout has no
        // favourites view at all, so the lookup returns null.
        LVATabUtilities.appProperties.put("ShowMyLibraryCustomPlaylists", "1");
        drawer = (DrawerLayout) activity.getLayoutInflater().inflate(R.layout.activity_main, null);
        assertTrue(menu(drawer) instanceof NewLeftMenuHandlerImpl);
        assertNull(drawer.findViewById(R.id.favourites));
        drawer.findViewById(R.id.library).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // A library opened from this menu gets IsPushFromNavigation true; opened directly in
        // eachReactScreenGetsItsProps it is false.
        assertTrue(MainActivityTest.reactView(FullScreenNavigator.getCurrentFragment()).getAppProperties().getBoolean("IsPushFromNavigation"));

        String dataSource = LVATabUtilities.getDataSource();
        // PIVOTSHARE wins even while the playlist property is still "1", giving
        // PivotshareLeftMenuHandler with the about entry shown. The original source is restored
        // right after so the remaining checks use the normal variant.
        setDataSource("PIVOTSHARE");
        drawer = (DrawerLayout) activity.getLayoutInflater().inflate(R.layout.activity_main, null);
        assertTrue(menu(drawer) instanceof PivotshareLeftMenuHandler);
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.about).getVisibility());
        setDataSource(dataSource);

        // Signed out: the button offers the trial next to the sign-in link, no subscription entry.
        assertEquals("7 days free", text(activity.getWindow().getDecorView(), R.id.sign_out));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_sign_in).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.subscription).getVisibility());
        ApiCalls.signIn("ana@example.com", "demo-pass-1", null);
        // Signing in does not refresh the buttons on its own; these two calls re-read the sign-in
        // state and update the label, the sign-in link and the subscription entry.
        activity.setupSignInAndSignOutButton();
        activity.showSubscriptionBtn();
        assertEquals("Sign Out", text(activity.getWindow().getDecorView(), R.id.sign_out));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_sign_in).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.subscription).getVisibility());
        // Clicking the button while signed in signs out and returns the label to the trial offer.
        activity.findViewById(R.id.sign_out).performClick();
        assertFalse(CheckoutApp.loggedIn());
        assertEquals("7 days free", text(activity.getWindow().getDecorView(), R.id.sign_out));
    }

    private View toolbar(String isMainTab, String navBarTitle) {
        // Builds a fresh Tab named "Tab name" with the given main-tab flag ("1" or "0") and title,
        // and a fresh unattached toolbar, so no view state carries over between calls.
        Tab tab = new Tab();
        tab.setName("Tab name");
        tab.setIsMainTab(isMainTab);
        tab.setNavBarTitleText(navBarTitle);
        View toolbar = activity.getLayoutInflater().inflate(R.layout.layout_toolbar, null);
        new ToolBarPresenter(toolbar, tab).setupToolbarView();
        return toolbar;
    }

    @Test
    public void toolbarTitleIsTheTabsOwnThenTheAppsImageThenTheAppsTextThenTheTabName() {
        // A main tab with its own title shows it aligned to the start and vertically centred, with
        // no menu button.
        View toolbar = toolbar("1", "Own title");
        assertEquals("Own title", text(toolbar, R.id.title_text));
        assertEquals(Gravity.START | Gravity.CENTER_VERTICAL, ((TextView) toolbar.findViewById(R.id.title_text)).getGravity());
        assertEquals(View.GONE, toolbar.findViewById(R.id.menu_button).getVisibility());

        // Without its own title, a main tab uses the app's NavBarTitleImage when it is non-empty:
        // the image replaces the text and the menu button appears.
        LVATabUtilities.appProperties.put("NavBarTitleImage", "ic_menu.png");
        toolbar = toolbar("1", "");
        assertEquals(View.VISIBLE, toolbar.findViewById(R.id.title_image).getVisibility());
        assertEquals(View.GONE, toolbar.findViewById(R.id.title_text).getVisibility());
        assertEquals(View.VISIBLE, toolbar.findViewById(R.id.menu_button).getVisibility());

        LVATabUtilities.appProperties.put("NavBarTitleImage", "");
        // With an empty image the app's NavBarTitleText is used; once that key is removed the
        // tab's name is the last fallback.
        assertEquals("Brideno Demo", text(toolbar("1", ""), R.id.title_text));
        LVATabUtilities.appProperties.remove("NavBarTitleText");
        assertEquals("Tab name", text(toolbar("1", ""), R.id.title_text));

        // A tab that is not a main tab always shows its name, even with its own title, and gets a
        // back button instead of the menu button.
        toolbar = toolbar("0", "Own title");
        assertEquals("Tab name", text(toolbar, R.id.title_text));
        assertEquals(View.VISIBLE, toolbar.findViewById(R.id.back_button).getVisibility());
        assertEquals(View.GONE, toolbar.findViewById(R.id.menu_button).getVisibility());
    }

    @Test
    public void libraryPositionsMapOntoTheEnabledPages() {
        // ShowFavorites "0" removes the favourites page, leaving three pages.
        LVATabUtilities.appProperties.put("ShowFavorites", "0");
        View browse = open(BrowseTab.newInstanceFullScreen(2)).getView();
        LVATabLayout tabs = browse.findViewById(R.id.tab_layout);
        // Requested position 2 lands on index 1, titled "Downloads", in both the tab layout and
        // the pager, which must agree.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Downloads", tabs.getTabAt(1).getText().toString());
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(1, ((ViewPager) browse.findViewById(R.id.view_pager)).getCurrentItem());
        ((ViewPager) open(BrowseTab.newInstanceFullScreen(3)).getView().findViewById(R.id.view_pager)).setCurrentItem(0);
        tabs = FullScreenNavigator.getCurrentFragment().getView().findViewById(R.id.tab_layout);
        assertEquals(0, tabs.getSelectedTabPosition());
    }

    @Test
    public void eachReactScreenGetsItsProps() {
        // An app property named TabId overrides the tab id passed to the circuit screen, so "from
        // properties" is sent instead of "t1".
        LVATabUtilities.appProperties.put("TabId", "from properties");
        Bundle circuit = props(CircuitFragment.newInstance("t1"));
        assertEquals("from properties", circuit.getString("TabId"));
        assertEquals("Brideno Demo", circuit.getString("NavBarTitleText"));
        assertEquals("Circuit", circuit.getString("ReactView"));

        Bundle library = props(MyLibraryFullScreen.newInstance("t1"));
        assertFalse(library.getBoolean("IsPushFromNavigation"));
        // The library receives a navigation bar height of 45 and the tab name "My Library".
        assertEquals(45, library.getInt("NavigationBarHeight"));
        assertEquals("My Library", library.getString("TAB_NAME"));

        // Filter: ShowFilter from the tab's NavBarFilterView; full screen hides the main tab bar.
        LVATabUtilities.vidAppTabs.get("t1").setProperties(new HashMap<String, String>());
        LVATabUtilities.vidAppTabs.get("t1").getProperties().put("NavBarFilterView", "1");
        Fragment filter = open(FilterTab.newInstanceFullScreen("grid", "t1"));
        Bundle filterProps = MainActivityTest.reactView(filter).getAppProperties();
        assertTrue(filterProps.getBoolean("ShowFilter"));
        assertEquals("grid", filterProps.getString("FilterTemplate"));
        assertEquals("Search", text(filter.getView(), R.id.title_text));
        // Opening the filter full screen hides the main tab bar.
        assertEquals(View.GONE, activity.findViewById(R.id.main_tab_layout).getVisibility());
        // t2 lacks NavBarFilterView, so ShowFilter is false in the tab-layout variant.
        assertFalse(props(FilterTab.newInstanceInTabLayout("", "t2")).getBoolean("ShowFilter"));
        // The nested variant's root view is a NestedScrollView.
        assertTrue(open(FilterTab.newInstanceInsideNestedScrollView("", "t1")).getView() instanceof NestedScrollView);

        CalendarFragment calendar = (CalendarFragment) open(CalendarFragment.newInstance("t2"));
        // The calendar starts with scheduledViewVisible false; clicking the schedule list sets the
        // prop to true on the same React view.
        assertFalse(MainActivityTest.reactView(calendar).getAppProperties().getBoolean("scheduledViewVisible"));
        calendar.getView().findViewById(R.id.schedule_list).performClick();
        assertTrue(MainActivityTest.reactView(calendar).getAppProperties().getBoolean("scheduledViewVisible"));
    }

    @Test
    public void aReactFullScreenRebuiltInPlaceStillHidesTheTabBarUntilClosed() {
        View tabBar = activity.findViewById(R.id.main_tab_layout);
        // Opening the library full screen hides the main tab bar.
        Fragment library = open(MyLibraryFullScreen.newInstance(null));
        assertEquals(View.GONE, tabBar.getVisibility());
        library.setUserVisibleHint(true); // told it is shown again: its view is rebuilt, it stays attached
        shadowOf(activity.getMainLooper()).idle();
        // The view rebuilt by the visible hint must not bring the tab bar back while the screen is
        // still open.
        assertEquals(View.GONE, tabBar.getVisibility());
        // Only closing the screen through back restores the tab bar.
        activity.onBackPressed(true);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tabBar.getVisibility());
    }
}
