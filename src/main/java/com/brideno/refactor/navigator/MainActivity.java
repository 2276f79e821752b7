/*
 * The app's entry screen. onCreate publishes the context, the activity and a Volley queue in
 * LVATabUtilities statics, then starts five loads against appBaseURL. The loads fetch properties,
 * basic information, products, tabs and videos, and each result is stored in its static or
 * handler. A shared counter is decremented by each load, whether it succeeded or failed, and the
 * last one calls onLoadingDone. That builds the main tabs, the left menu and billing, and sets
 * isDoneSetup. Back presses go first to a React screen in front, and status tracks whether the
 * activity is resumed.
 */
package com.brideno.refactor.navigator;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.toolbox.Volley;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.google.android.material.tabs.TabLayout;
import com.brideno.browse.BrowseTab;
import com.brideno.core.IntegrationVidApp;
import com.brideno.core.LVADetailsWebViewFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.details_video.views.LVATabLayout;
import com.brideno.core.purchase_screen.OptionPurchaseFragment;
import com.brideno.helper.CheckoutApp;
import com.brideno.helper.ConditionUsingFeature;
import com.brideno.helper.GetUrlPropertiesApp;
import com.brideno.helper.SignOutHandler;
import com.brideno.react.AppReactPackage;
import com.brideno.react.MyLibraryFullScreen;
import com.brideno.react.ProfileScreen;
import com.brideno.react.ReactFragment;
import com.brideno.refactor.billing.BillingHandler;
import com.brideno.refactor.leftmenu.BaseLeftMenuHandler;
import com.brideno.refactor.usecase.base.UseCase;
import com.brideno.refactor.usecase.data.GettingTabData;
import com.brideno.refactor.usecase.data.GettingVideoData;
import com.brideno.refactor.usecase.request.GettingAppPropertiesUseCase;
import com.brideno.refactor.usecase.request.GettingBasicInformationUseCase;
import com.brideno.refactor.usecase.request.GettingProductDataUseCase;
import com.brideno.refactor.usecase.request.GettingTabDataUseCase;
import com.brideno.refactor.usecase.request.GettingVideoDataUseCase;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's start: loads the catalogue, then shows the main tabs, the left menu and any full screen
 * opened over them.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, DefaultHardwareBackBtnHandler {

    private static final String TAG = "BRIDENO";

    /**
     * Dialogs are shown only while the activity is in front (PLAY).
     */
    public enum Status { PLAY, PAUSE }

    /**
     * PLAY between onResume and onPause, otherwise PAUSE; it starts as PAUSE.
     */
    public Status status = Status.PAUSE;
    /**
     * volatile because other threads may read it. It becomes true only at the end of
     * onLoadingDone, after billing began connecting.
     */
    public volatile boolean isDoneSetup;

    private IntegrationVidApp integrationVidApp;
    private ReactInstanceManager reactInstanceManager;
    private BaseLeftMenuHandler leftMenuHandler;
    /**
     * The number of loads still running; it reaches zero exactly once.
     */
    private int pendingLoads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        LVATabUtilities.context = getApplicationContext();
        LVATabUtilities.mainActivity = this;
        LVATabUtilities.volleyRequestQueue = Volley.newRequestQueue(this);
        // Read the disk cache now: offline, the use cases read it at once, before the queue's thread would.
        LVATabUtilities.volleyRequestQueue.getCache().initialize();
        IntegrationVidApp.loadSettings(this);
        integrationVidApp = new IntegrationVidApp();
        reactInstanceManager = new ReactInstanceManager(this, Collections.<ReactPackage>singletonList(new AppReactPackage()));
        // Each endpoint gets the same query, for example "?appId=12&prod=1" when the app id is 12
        // and PROD is 1.
        String query = "?appId=" + LVATabUtilities.getAppId() + "&prod=" + IntegrationVidApp.PROD;
        // Must match the number of load calls below: fewer would start the app early, more would
        // never start it.
        pendingLoads = 5;
        // Each callback only stores its data. Nothing reads the tab or video maps until
        // onLoadingDone, after all five loads have reported.
        load(new GettingAppPropertiesUseCase(), "api2_get_properties.php" + query, properties -> LVATabUtilities.appProperties = properties);
        load(new GettingBasicInformationUseCase(), "api2_get_information.php" + query, information -> LVATabUtilities.basicInformation = information);
        load(new GettingProductDataUseCase(), "api2_get_product.php" + query, products -> BillingHandler.getInstance().setVidAppProducts(products));
        load(new GettingTabDataUseCase(), "api2_get_tab.php" + query, (GettingTabData data) -> {
            LVATabUtilities.vidAppTabs = data.getVidAppTabs();
            LVATabUtilities.previewItems = data.getPreviewItems();
        });
        load(new GettingVideoDataUseCase(), "api2_get_video.php" + query, (GettingVideoData data) -> LVATabUtilities.vidAppVideos = data.getVidAppVideos());
    }

    /**
     * Receives a load's data only on success.
     */
    private interface Loaded<T> {
        void onLoaded(T data);
    }

    /**
     * Runs one loading use case; a failure (no network and no cache, or a parse error) is logged and
     * the start goes on without that part.
     */
    private <T> void load(final UseCase<T, String> useCase, String api, final Loaded<T> loaded) {
        useCase.execute(new DisposableObserver<T>() {
            @Override
            public void onNext(T data) {
                loaded.onLoaded(data);
                // onNext counts the load itself. The stream's own later onComplete then hits the
                // isDisposed guard.
                onComplete();
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "loading failed: " + api, e);
                // A failed load still counts down, so start-up continues and that load's static
                // keeps its previous value.
                onComplete();
            }

            @Override
            public void onComplete() {
                // onNext or onError plus the stream's onComplete can both reach here; disposing
                // first makes each load count once.
                if (isDisposed()) return;
                dispose();
                useCase.dispose();
                // The last load to finish, in any order, triggers onLoadingDone.
                if (--pendingLoads == 0) onLoadingDone();
            }
        }, IntegrationVidApp.appBaseURL + api);
    }

    private void onLoadingDone() {
        // The tabs come first. Billing is initialised before it connects, and isDoneSetup is set
        // last so onDestroy disconnects only after startConnect.
        showMainTabs();
        leftMenuHandler = BaseLeftMenuHandler.getInstance((DrawerLayout) findViewById(R.id.drawer_layout), this);
        leftMenuHandler.updateSubscriptionView();
        BillingHandler.getInstance().init(this);
        BillingHandler.getInstance().startConnect();
        isDoneSetup = true;
    }

    /**
     * The main tabs (IsMainTab "1") in the order of their Position, each showing its screen when
     * selected.
     */
    private void showMainTabs() {
        final List<Tab> mainTabs = new ArrayList<>();
        if (LVATabUtilities.vidAppTabs != null) {
            for (Tab tab : LVATabUtilities.vidAppTabs.values()) {
                if (tab.isMainTab()) mainTabs.add(tab);
            }
        }
        // Position strings are compared as integers, so "2" sorts before "10", whereas a string
        // comparison would reverse them. A non-numeric position throws NumberFormatException.
        Collections.sort(mainTabs, (a, b) -> Integer.compare(Integer.parseInt(a.getPosition()), Integer.parseInt(b.getPosition())));
        LVATabUtilities.mainTabs = mainTabs;
        LVATabLayout tabLayout = findViewById(R.id.main_tab_layout);
        // The listener is added before the tabs. TabLayout selects the first tab added to an empty
        // layout, so that selection already shows the first main tab.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab index equals the mainTabs index because the tabs are added in the same
                // order.
                TabLayoutNavigator.show(mainTabs.get(tab.getPosition()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        for (Tab tab : mainTabs) {
            tabLayout.addTab(tabLayout.newTab().setText(LVATabUtilities.getLocalizedString(tab.getName())));
        }
    }

    /**
     * Left-menu entries: each opens its screen over the tabs and closes the drawer.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Favourites, watchlist, downloads and audio open the same Browse screen at pages 0 to 3,
        // all under the tag "Browse".
        if (id == R.id.favourites) {
            FullScreenNavigator.open(BrowseTab.newInstanceFullScreen(0), "Browse");
        } else if (id == R.id.watchlist) {
            FullScreenNavigator.open(BrowseTab.newInstanceFullScreen(1), "Browse");
        } else if (id == R.id.downloads) {
            FullScreenNavigator.open(BrowseTab.newInstanceFullScreen(2), "Browse");
        } else if (id == R.id.audio) {
            FullScreenNavigator.open(BrowseTab.newInstanceFullScreen(3), "Browse");
        } else if (id == R.id.library) {
            FullScreenNavigator.open(MyLibraryFullScreen.newInstance(null), "Library");
        } else if (id == R.id.profile) {
            FullScreenNavigator.open(new ProfileScreen(), "Profile");
        } else if (id == R.id.support) {
            openLink(GetUrlPropertiesApp.getUrlSupport());
        } else if (id == R.id.faqs) {
            openLink(GetUrlPropertiesApp.getUrlFAQ());
        } else if (id == R.id.about) {
            openLink(GetUrlPropertiesApp.getUrlAbout());
        } else if (id == R.id.subscription) {
            BillingHandler.getInstance().manageMySubscription();
        } else if (id == R.id.sign_out && CheckoutApp.loggedIn()) {
            SignOutHandler.signOut();
        } else if (id == R.id.sign_out || id == R.id.tv_sign_in) {
            FullScreenNavigator.open(OptionPurchaseFragment.newInstance(), "newInstanceNotBoardCast");
        }
        // Runs for every click, matched or not, and relies on leftMenuHandler, which exists only
        // after loading finished.
        leftMenuHandler.closeDrawerLayout();
    }

    private void openLink(String url) {
        // A feature condition chooses between the external browser and an in-app web view.
        if (ConditionUsingFeature.isOpenSupportOrFAQViaBrowser()) {
            LVATabUtilities.openBrowser(url);
        } else {
            FullScreenNavigator.open(LVADetailsWebViewFragment.newInstance(url));
        }
    }

    public IntegrationVidApp getIntegrationVidApp() {
        return integrationVidApp;
    }

    public ReactInstanceManager getCurrentReactInstanceManager() {
        return reactInstanceManager;
    }

    public void openDrawerLayout() {
        // These guards cover calls made before loading finished, when there is no menu handler
        // yet.
        if (leftMenuHandler != null) leftMenuHandler.openDrawerLayout();
    }

    public void showSubscriptionBtn() {
        if (leftMenuHandler != null) leftMenuHandler.updateSubscriptionView();
    }

    public void setupSignInAndSignOutButton() {
        if (leftMenuHandler != null) leftMenuHandler.setupSignInAndSignOutButton();
    }

    /**
     * Back goes to the React screen in front first, then closes the top full screen.
     */
    @Override
    public void onBackPressed() {
        Fragment front = FullScreenNavigator.getCurrentFragment();
        // With no full screen open, the current tab's screen is checked instead.
        if (front == null) front = TabLayoutNavigator.getCurrentFragment();
        // A React screen returning true has handled back itself.
        if (front instanceof ReactFragment && ((ReactFragment) front).onBackPressed()) return;
        invokeDefaultOnBackPressed();
    }

    /**
     * With true, closes every full screen at once.
     */
    public void onBackPressed(boolean isDismissAll) {
        if (isDismissAll) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, closing all
            // full screens.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            onBackPressed();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Also invoked by React Native through DefaultHardwareBackBtnHandler when JavaScript does
        // not handle back.
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        status = Status.PLAY;
    }

    @Override
    protected void onPause() {
        // Set before super.onPause, so code running during the pause already sees PAUSE.
        status = Status.PAUSE;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Billing is disconnected only if loading finished, since only onLoadingDone starts its
        // connection.
        if (isDoneSetup) BillingHandler.getInstance().disconnect();
        super.onDestroy();
    }
}
