/*
 * Hosts the library screen: a tab strip and a view pager whose pages are favourites, watchlist,
 * video downloads and audio downloads, each included only when its feature flag is on.
 * setupContentView adds tabs and pages under the same four checks in the same order, so tab and
 * page indexes match, and it maps the requested position onto that shortened list. Listeners in
 * both directions keep tabs and pages in step. The pager adapter is attached only in setupView,
 * which onCreateAnimation runs either at once or after an entering animation ends.
 */
package com.brideno.browse;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.details_video.views.LVATabLayout;
import com.brideno.helper.ConditionUsingFeature;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.navigator.BaseFixScreenFragment;
import com.brideno.refactor.toolbar.ToolBarPresenter;

public class BrowseTab extends BaseFixScreenFragment implements View.OnClickListener {

    private final static String POSITION = "position";
    private final static String IS_FIX_SCREEN = "is_fix_screen";
    private ViewPager viewPager;
    PagerAdapter pagerAdapter;
    private LVATabLayout tabLayout;
    private ToolBarPresenter toolBarPresenter;
    private int numberItemTab;
    private int currentItem;

    /**
     * Full-screen use has no tab id, so the toolbar falls back to the default library tab.
     */
    public static BrowseTab newInstanceFullScreen(int position) {
        return newInstance("", position, true);
    }

    public static BrowseTab newInstanceInTabLayout(String tabId, int position) {
        return newInstance(tabId, position, false);
    }

    /**
     * The arguments hold the requested page, the tab id and whether the fragment is shown as a
     * fixed screen.
     */
    private static BrowseTab newInstance(String tabId, int position, boolean isFixScreen) {
        Bundle bundle = new Bundle();
        bundle.putInt(POSITION, position);
        bundle.putString("tabId", tabId);
        bundle.putBoolean(IS_FIX_SCREEN, isFixScreen);

        BrowseTab fragment = new BrowseTab();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_browse, container, false);
        contentView.setBackgroundColor(GetPropertiesApp.getColorScheme());
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupContentView(view);

        // set up the toolbar
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            setupToolbar(toolbar);
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = super.onCreateAnimation(transit, enter, nextAnim);
        // Falls back to loading the resource directly when the superclass gives no animation but
        // one was requested.
        if (animation == null && nextAnim != 0) {
            animation = AnimationUtils.loadAnimation(getContext(), nextAnim);
        }

        // For an entering animation, pager setup waits until the animation ends plus 100 ms, and
        // is skipped when the app's tab map is null or empty. In every other case, including exit
        // animations and no animation, setupView runs straight away.
        if (animation != null && enter) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    new Handler().postDelayed(() -> {
                        if (LVATabUtilities.vidAppTabs != null && LVATabUtilities.vidAppTabs.size() != 0) {
                            setupView();
                        }
                    }, 100L);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            setupView();
        }

        return animation;
    }

    /**
     * Depends on setupContentView having set viewPager, pagerAdapter, currentItem and
     * numberItemTab. The offscreen limit equals the page count, so every page besides the current
     * one stays retained.
     */
    protected void setupView() {
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentItem);
        viewPager.setOffscreenPageLimit(numberItemTab);
    }

    private void addTab(String title) {
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText(title);
        tabLayout.addTab(tab);
    }

    protected void setupContentView(View view) {
        viewPager = view.findViewById(R.id.view_pager);
        tabLayout = view.findViewById(R.id.tab_layout);
        // The requested position is read as a fixed slot: 0 favourites, 1 watchlist, 2 downloads,
        // 3 audio. Each enabled tab below rewrites it to that tab's real index. Example: with
        // favourites off and watchlist and downloads on, position 2 works like this. Watchlist
        // makes numberItemTab 1 and leaves 2; downloads makes it 2 and sets currentItem to 1,
        // which is the downloads tab.
        numberItemTab = 0;
        currentItem = 0;
        if (getArguments() != null) {
            currentItem = getArguments().getInt(POSITION, 0);
        }

        if (ConditionUsingFeature.isShowFavoriteIconInSideDetailVideoScreen()) {
            addTab(GetPropertiesApp.getFavoritesLabel());
            numberItemTab += 1;
            if (currentItem == 0) {
                currentItem = numberItemTab - 1;
            }
        }

        if (ConditionUsingFeature.isShowWatchListIconInSideDetailVideoScreen()) {
            addTab(GetPropertiesApp.getWatchlistLabel());
            numberItemTab += 1;
            if (currentItem == 1) {
                currentItem = numberItemTab - 1;
            }
        }

        if (ConditionUsingFeature.isShowSidebarDownloads()) {
            addTab(GetPropertiesApp.getDownloadsLabel());
            numberItemTab += 1;
            if (currentItem == 2) {
                currentItem = numberItemTab - 1;
            }
        }

        if (ConditionUsingFeature.isDisplayAudioTabInsideBrowseFragment()) {
            addTab(GetPropertiesApp.getAudioDownloadLabel());
            numberItemTab += 1;
            if (currentItem == 3) {
                currentItem = numberItemTab - 1;
            }
        }
        // No tab is selected here when currentItem falls outside the tabs that were added.
        TabLayout.Tab tab = tabLayout.getTabAt(currentItem);
        if (tab != null) {
            tab.select();
        }

        // Tapping a tab moves the pager with a smooth scroll. The page listener below selects the
        // matching tab when the user swipes, keeping both in step.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int currentViewPagerPosition = tab.getPosition();
                viewPager.setCurrentItem(currentViewPagerPosition, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                TabLayout.Tab tab = tabLayout.getTabAt(position);
                if (tab != null) {
                    tab.select();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Pages use the child fragment manager and are added under the same conditions and order
        // as the tabs above, which the index mapping relies on.
        pagerAdapter = new PagerAdapter(getChildFragmentManager());

        if (ConditionUsingFeature.isShowFavoriteIconInSideDetailVideoScreen()) {
            pagerAdapter.add(FavouritesFragment.newInstance());
        }

        if (ConditionUsingFeature.isShowWatchListIconInSideDetailVideoScreen()) {
            pagerAdapter.add(WatchlistFragment.newInstance());
        }

        if (ConditionUsingFeature.isShowSidebarDownloads()) {
            pagerAdapter.add(VideoDownloadTab.newInstance());
        }

        if (ConditionUsingFeature.isDisplayAudioTabInsideBrowseFragment()) {
            pagerAdapter.add(AudioDownloadedTab.newInstance());
        }
    }

    @Override
    public String getTabId() {
        // Falls back to an empty id when the arguments or the tabId entry are missing.
        if (getArguments() != null) {
            String tabId = getArguments().getString("tabId");
            if (tabId != null)
                return tabId;
        }
        return "";
    }

    @Override
    public boolean isFixScreenFragment() {
        // The superclass result is dropped. Only the stored flag decides, and the result is false
        // without arguments.
        super.isFixScreenFragment();
        if (getArguments() != null) {
            return getArguments().getBoolean(IS_FIX_SCREEN);
        }

        return false;
    }


    private void setupToolbar(View view) {
        // Looks up the toolbar's tab by this fragment's id. When none matches, a fallback tab with
        // the localized library name and an empty main-tab flag is used.
        Tab tab = LVATabUtilities.vidAppTabs.get(getTabId());
        if (tab == null) {
            tab = new Tab();
            tab.setIsMainTab("");
            tab.setName(LVATabUtilities.getLocalizedString(getString(R.string.my_library)));
        }

        toolBarPresenter = new ToolBarPresenter(view, tab);
        toolBarPresenter.setupToolbarView();
    }

    @Override
    public void onClick(View view) {
        // The menu button opens the main activity's drawer when one exists, and the expand button
        // acts as back.
        int id = view.getId();
        if (id == R.id.menu_button) {
            if (LVATabUtilities.mainActivity != null) {
                LVATabUtilities.mainActivity.openDrawerLayout();
            }
        } else if (id == R.id.im_expand) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The presenter is disposed and cleared, so a later view builds a new one in setupToolbar.
        if (toolBarPresenter != null) {
            toolBarPresenter.dispose();
            toolBarPresenter = null;
        }
        super.onDestroyView();
    }
}
