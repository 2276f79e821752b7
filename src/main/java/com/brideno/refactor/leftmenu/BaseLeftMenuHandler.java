/*
 * Builds and manages the side navigation drawer. A static factory picks one of three concrete
 * handlers from the data source and a properties flag. The base constructor then inflates the
 * subclass layout into the drawer, reads the colours, and wires the version label and the
 * sign-in/sign-out controls before the subclass constructor adds its own entries. Each setup
 * method looks its view up in the drawer, returns null when the view is absent or its feature is
 * off, and otherwise styles the view, attaches the shared click listener and shows it. One
 * listener serves every entry, so it receives each clicked view to tell them apart.
 */
package com.brideno.refactor.leftmenu;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.helper.CheckoutApp;
import com.brideno.helper.ConditionUsingFeature;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.font.FontHandler;

import org.jetbrains.annotations.NotNull;

public abstract class BaseLeftMenuHandler {

    /**
     * Chooses the handler: a data source equal to the literal below, ignoring case, takes priority
     * over the playlists flag. Otherwise the flag picks the new layout with a single library entry
     * or the classic layout with separate library entries. getDataSource is dereferenced directly,
     * so it must not return null here.
     */
    public static BaseLeftMenuHandler getInstance(DrawerLayout drawerLayout, View.OnClickListener onClickListener) {
        if (LVATabUtilities.getDataSource().equalsIgnoreCase("Pivotshare")) {
           return new PivotshareLeftMenuHandler(drawerLayout,onClickListener);
        } else {
            if (GetPropertiesApp.isShowMyLibraryCustomPlaylists()) {
                return new NewLeftMenuHandlerImpl(drawerLayout, onClickListener);
            } else {
                return new LeftMenuHandlerImpl(drawerLayout, onClickListener);
            }
        }
    }

    /**
     * Root for every findViewById lookup; when it is null, every setup method returns null and
     * nothing is styled.
     */
    private DrawerLayout drawerLayout;
    private Button signOutButton;
    private TextView signIn;

    /**
     * Kept so updateSubscriptionView can toggle the entry after setup; it stays null until
     * setupSubscriptionView finds the view.
     */
    protected TextView btnSubscription;

    /**
     * Order matters here. The layout must be inflated before any lookup can find the menu views,
     * and the colours must be set before the sign-in link and the other entries read
     * subtitleColour. getLayoutId runs before the subclass constructor body, so overrides must not
     * depend on subclass fields. Locking the drawer closed blocks swipe gestures, but
     * openDrawerLayout still opens it in code.
     */
    protected BaseLeftMenuHandler(DrawerLayout drawerLayout, View.OnClickListener onClickListener) {
        this.drawerLayout = drawerLayout;
        if (this.drawerLayout != null) {
            this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        setupNavigationView();
        highlightColour = GetPropertiesApp.getHighlightHEX();
        subtitleColour = GetPropertiesApp.getTextNormal();
        colorIcon = GetPropertiesApp.getTextNormal();
        setupDisplayVersionApp();
        setupSignInButton(onClickListener);
        setupSignOutButton(onClickListener);
        setupSignInAndSignOutButton();
    }

    /**
     * Layout inflated into the drawer's frame container; called during base construction.
     */
    @LayoutRes
    abstract int getLayoutId();

    /**
     * Font style id for group headings, passed to FontHandler.setupFont.
     */
    abstract int getStyleFontTitleGroup();

    abstract int getStyleFontTitleSubItem();

    /**
     * Refreshes the subscription entry after setup; every shown subclass shows it only when the
     * user is logged in.
     */
    public abstract void updateSubscriptionView();

    /**
     * Joins two localized strings into HTML with the second underlined and a period appended, for
     * example "A <u>B</u>.", and renders it through Html.fromHtml. Font style 6 is fixed here
     * instead of coming from getStyleFontTitleSubItem. The view is stored so
     * setupSignInAndSignOutButton can later hide or show it.
     */
    public TextView setupSignInButton(View.OnClickListener onClickListener) {
        String textSignIn = LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.already_have_an_account))
                + " <u>"
                + LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.sign_in_here)) + "</u>.";
        signIn = findViewById(R.id.tv_sign_in);
        if (signIn == null) {
            return null;
        }
        signIn.setText(Html.fromHtml(textSignIn));
        signIn.setTextColor(subtitleColour);
        FontHandler.setupFont(signIn, 6);
        signIn.setOnClickListener(onClickListener);
        signIn.setVisibility(View.VISIBLE);
        return signIn;
    }

    /**
     * Stores the button for setupSignInAndSignOutButton, which sets its text and background; this
     * method only wires and shows it.
     */
    public TextView setupSignOutButton(View.OnClickListener onClickListener) {
        signOutButton = findViewById(R.id.sign_out);
        if (signOutButton == null) {
            return null;
        }
        signOutButton.setOnClickListener(onClickListener);
        FontHandler.setupFont(signOutButton, 6);
        signOutButton.setVisibility(View.VISIBLE);
        return signOutButton;
    }

    public TextView setupAboutView(View.OnClickListener onClickListener) {
        TextView aboutView = findViewById(R.id.about);
        if (aboutView == null) {
            return null;
        }
        aboutView.setTextColor(subtitleColour);
        aboutView.setOnClickListener(onClickListener);
        FontHandler.setupFont(aboutView, getStyleFontTitleSubItem());
        aboutView.setVisibility(View.VISIBLE);
        return aboutView;
    }

    /**
     * Hidden only when the property is exactly "1"; a missing property or any other value shows
     * the entry. The label comes from app properties, not a string resource.
     */
    public TextView setupSupportView(View.OnClickListener onClickListener) {
        String hideSupport = LVATabUtilities.getAppProperty("HideSidebarSupport");
        if (hideSupport != null && hideSupport.equals("1")) {
            return null;
        }
        TextView supportView = findViewById(R.id.support);

        if (supportView == null) {
            return null;
        }
        supportView.setTextColor(subtitleColour);
        supportView.setOnClickListener(onClickListener);
        FontHandler.setupFont(supportView, getStyleFontTitleSubItem());
        supportView.setText(GetPropertiesApp.getSupportLabel());
        supportView.setVisibility(View.VISIBLE);
        return supportView;
    }

    /**
     * Same rule as setupSupportView, read from the FAQ property.
     */
    public TextView setupFaqsView(View.OnClickListener onClickListener) {
        String hideFaq = LVATabUtilities.getAppProperty("HideSidebarFAQ");
        if (hideFaq != null && hideFaq.equals("1")) {
            return null;
        }
        TextView faqsView = findViewById(R.id.faqs);
        if (faqsView == null) {
            return null;
        }
        faqsView.setTextColor(subtitleColour);
        faqsView.setOnClickListener(onClickListener);
        FontHandler.setupFont(faqsView, getStyleFontTitleSubItem());
        faqsView.setText(GetPropertiesApp.getFAQLabel());
        faqsView.setVisibility(View.VISIBLE);
        return faqsView;
    }

    /**
     * Unlike the other entries, the text comes from a string resource through getString, so it is
     * empty when no context is set. The view is kept in btnSubscription for later visibility
     * updates.
     */
    public TextView setupSubscriptionView(View.OnClickListener onClickListener) {
        btnSubscription = findViewById(R.id.subscription);
        if (btnSubscription == null) {
            return null;
        }
        btnSubscription.setText(LVATabUtilities.getLocalizedString(getString(R.string.manage_my_subscription)));
        btnSubscription.setTextColor(subtitleColour);
        btnSubscription.setOnClickListener(onClickListener);
        FontHandler.setupFont(btnSubscription, getStyleFontTitleSubItem());
        btnSubscription.setVisibility(View.VISIBLE);
        return btnSubscription;
    }

    /**
     * When the feature condition is false the view is left untouched, so it keeps whatever
     * visibility the layout gives it; the same holds for the other feature-gated entries below.
     */
    public TextView setupProfileView(View.OnClickListener onClickListener) {
        if (!ConditionUsingFeature.isShowProfileIconInSideDetailVideoScreen()) {
            return null;
        }
        TextView profileView = findViewById(R.id.profile);
        if (profileView == null) {
            return null;
        }
        profileView.setTextColor(subtitleColour);
        profileView.setOnClickListener(onClickListener);
        FontHandler.setupFont(profileView, getStyleFontTitleSubItem());
        profileView.setText(GetPropertiesApp.getProfileLabel());
        profileView.setVisibility(View.VISIBLE);
        return profileView;
    }

    public TextView setupAudioDownloadView(View.OnClickListener onClickListener) {
        if (!ConditionUsingFeature.isDisplayAudioTabInsideBrowseFragment()) {
            return null;
        }
        TextView audioDownloadsView = findViewById(R.id.audio);
        if (audioDownloadsView == null) {
            return null;
        }
        audioDownloadsView.setText(GetPropertiesApp.getAudioDownloadLabel());
        audioDownloadsView.setTextColor(subtitleColour);
        audioDownloadsView.setOnClickListener(onClickListener);
        FontHandler.setupFont(audioDownloadsView, getStyleFontTitleSubItem());
        audioDownloadsView.setText(GetPropertiesApp.getAudioDownloadLabel());
        audioDownloadsView.setVisibility(View.VISIBLE);
        return audioDownloadsView;
    }

    public TextView setupVideoDownloadView(View.OnClickListener onClickListener) {
        if (!ConditionUsingFeature.isShowSidebarDownloads()) {
            return null;
        }
        TextView videoDownloadsView = findViewById(R.id.downloads);
        if (videoDownloadsView == null) {
            return null;
        }
        videoDownloadsView.setTextColor(subtitleColour);
        videoDownloadsView.setOnClickListener(onClickListener);
        FontHandler.setupFont(videoDownloadsView, getStyleFontTitleSubItem());
        videoDownloadsView.setText(GetPropertiesApp.getDownloadsLabel());
        videoDownloadsView.setVisibility(View.VISIBLE);
        return videoDownloadsView;
    }

    public TextView setupWatchlistView(View.OnClickListener onClickListener) {
        if (!ConditionUsingFeature.isShowWatchListIconInSideDetailVideoScreen()) {
            return null;
        }

        TextView watchlistView = findViewById(R.id.watchlist);
        if (watchlistView == null) {
            return null;
        }
        watchlistView.setTextColor(subtitleColour);
        watchlistView.setOnClickListener(onClickListener);
        FontHandler.setupFont(watchlistView, getStyleFontTitleSubItem());
        watchlistView.setVisibility(View.VISIBLE);
        watchlistView.setText(GetPropertiesApp.getWatchlistLabel());
        return watchlistView;
    }

    /**
     * Read from app properties in the constructor; colorIcon starts equal to the normal text
     * colour and a subclass may replace it.
     */
    protected int highlightColour;
    protected int subtitleColour;
    protected int colorIcon;

    public TextView setupFavoriteView(View.OnClickListener onClickListener) {
        if (!ConditionUsingFeature.isShowFavoriteIconInSideDetailVideoScreen()) {
            return null;
        }
        TextView favoriteView = findViewById(R.id.favourites);
        if (favoriteView == null) {
            return null;
        }
        favoriteView.setTextColor(subtitleColour);
        favoriteView.setOnClickListener(onClickListener);
        FontHandler.setupFont(favoriteView, getStyleFontTitleSubItem());
        favoriteView.setText(GetPropertiesApp.getFavoritesLabel());
        favoriteView.setVisibility(View.VISIBLE);
        return favoriteView;
    }

    /**
     * The view is inflated with attachToRoot false and then added to the frame container. If the
     * container is absent, the inflated menu is dropped, while the progress bar and background are
     * still handled. This runs from the constructor before the colour fields are assigned, so it
     * must not read them.
     */
    public ViewGroup setupNavigationView() {
        int resolvedBackgroundLeftMenu = GetPropertiesApp.getBackgroundLeftMenu();
        ViewGroup navigationView = findViewById(R.id.nav_view);
        if (navigationView == null) {
            return null;
        }
        LayoutInflater inflater = LayoutInflater.from(navigationView.getContext());
        View view = inflater.inflate(getLayoutId(), navigationView, false);
        FrameLayout container = navigationView.findViewById(R.id.framelayout_leftmenu);
        if (container != null) {
            container.addView(view);
        }

        ProgressBar progressBar = navigationView.findViewById(R.id.progress_leftmenu);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        navigationView.setBackgroundColor(resolvedBackgroundLeftMenu);

        return navigationView;
    }

    /***
     * Displays the app version on the left menu if it is not shown yet.
     */
    public View setupDisplayVersionApp() {
        // Returning early when the label is already visible makes the repeated calls from
        // openDrawerLayout do no work.
        TextView txAppVersion = findViewById(R.id.tx_app_version);
        if (txAppVersion == null || txAppVersion.getVisibility() == View.VISIBLE) return txAppVersion;

        // For a version value of 5 the label reads "v 5"; an empty value hides the label instead.
        String appVersion = String.valueOf(GetPropertiesApp.getCurrentVersionApp());
        if (!TextUtils.isEmpty(appVersion)) {
            FontHandler.setupFont(txAppVersion, 9);
            txAppVersion.setTextColor(Color.parseColor("#CECECE"));
            appVersion = String.format("v %s", appVersion);
            txAppVersion.setText(appVersion);
            txAppVersion.setVisibility(View.VISIBLE);
        } else {
            txAppVersion.setVisibility(View.GONE);
        }

        return txAppVersion;
    }

    /**
     * Searches the whole drawer hierarchy, not only the navigation view, and returns the first
     * view with the id; with no drawer it returns null.
     */
    @Nullable
    protected <T extends View> T findViewById(@IdRes int id) {
        if (drawerLayout != null) {
            return drawerLayout.findViewById(id);
        }
        return null;
    }

    /**
     * Falls back to an empty string when no context is set, so callers never get null.
     */
    @NotNull
    protected String getString(@StringRes int id) {
        if (LVATabUtilities.context != null) {
            return LVATabUtilities.context.getString(id);
        } else {
            return "";
        }
    }

    /**
     * Both the button and the link must exist, or nothing changes. One button plays three roles.
     * When logged in, it is an outlined sign-out button and the link is hidden. When logged out,
     * it is a filled button reading either the free-trial text, with the sign-in link shown beside
     * it, or plain sign-in with the link hidden. The shared click listener gets the same view in
     * every role.
     */
    public void setupSignInAndSignOutButton() {
        int highlightColor = GetPropertiesApp.getHighlightHEX();

        if (signOutButton == null || signIn == null) {
            return;
        }

        // Outlined style: a 2 dp stroke and 4 dp corners in the highlight colour over a
        // transparent fill.
        if (CheckoutApp.loggedIn()) {
            signOutButton.setTextColor(highlightColor);
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.RECTANGLE);
            bg.setStroke(LVATabUtilities.dpToPx(2.0F), highlightColor);
            bg.setColor(Color.TRANSPARENT);
            bg.setCornerRadius(LVATabUtilities.dpToPx(4.0F));
            signOutButton.setBackground(bg);
            signOutButton.setTextSize(14);
            signOutButton.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.sign_out)));
            signIn.setVisibility(View.GONE);
            signOutButton.setVisibility(View.VISIBLE);
        } else {

            signOutButton.setTextColor(Color.parseColor("#FEFEFE"));
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.RECTANGLE);
            bg.setColor(highlightColor);
            bg.setStroke(LVATabUtilities.dpToPx(2.0F), highlightColor);
            bg.setCornerRadius(LVATabUtilities.dpToPx(4.0F));
            signOutButton.setBackground(bg);
            FontHandler.setupFont(signOutButton, 6);

            // With bundles on offer, the button invites a trial and the link stays available for
            // existing accounts.
            boolean checkBundles = Utilities.subscriptionBundlesOnOffer();

            if (checkBundles) {
                signOutButton.setText(Utilities.getStartFreeTrialButtonText());
                signOutButton.setVisibility(View.VISIBLE);
                signIn.setVisibility(View.VISIBLE);
            } else {
                signOutButton.setVisibility(View.VISIBLE);
                signOutButton.setText(LVATabUtilities.getLocalizedString(getString(R.string.sign_in)));
                signIn.setVisibility(View.GONE);
            }
        }
    }

    public void closeDrawerLayout() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Refreshes the version label before opening; does nothing if the start drawer is already
     * open.
     */
    public void openDrawerLayout() {
        if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
            setupDisplayVersionApp();
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * The subscription entry is hidden right after setup; only updateSubscriptionView shows it
     * again, for a logged-in user.
     */
    protected void setupGroupAccount(View.OnClickListener onClickListener) {
        setupProfileView(onClickListener);
        TextView subscriptionView = setupSubscriptionView(onClickListener);
        if (subscriptionView != null) {
            subscriptionView.setVisibility(View.GONE);
        }
    }
}
