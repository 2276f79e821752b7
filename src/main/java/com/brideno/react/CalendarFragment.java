/*
 * Hosts the "CalendarView" React component under a native toolbar whose list button toggles
 * between calendar and scheduled-list modes. The toggle state lives in scheduledViewVisible and
 * reaches React only through the bundle built by getInitialProperties; refreshCalender and
 * updateEventForCalendar push a newly built bundle to reactRootView. Toolbar setup happens in
 * onViewCreated and the presenter is disposed in onDestroyView.
 */
package com.brideno.react;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.Utilities;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.toolbar.ToolBarPresenter;

public class CalendarFragment extends ReactFragment
    implements View.OnClickListener {

    private ToolBarPresenter toolBarPresenter;

    private ImageView scheduleListButton;
    /**
     * Starts false, so the first render shows the calendar mode; its value is copied into every
     * props bundle.
     */
    private boolean scheduledViewVisible = false;

    /**
     * The tab id is stored in the arguments under "tabId".
     */
    public static CalendarFragment newInstance(String tabID) {
        Bundle bundle = new Bundle();
        bundle.putString("tabId", tabID);
        CalendarFragment calendarFragment = new CalendarFragment();
        calendarFragment.setArguments(bundle);
        return calendarFragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // A layout without a toolbar leaves the list button unset and no presenter created.
        if (toolbar != null) {
            setupToolbar(toolbar);
        }
    }

    private void setupToolbar(Toolbar toolbar) {
        toolbar.setBackgroundColor(GetPropertiesApp.getBackgroundNavBar());
        String tabID = getTabId();
        // An unknown tab id gets a placeholder Tab with empty name and main-tab values, so the
        // presenter always receives a non-null tab.
        Tab tab = LVATabUtilities.vidAppTabs.get(tabID);
        if (tab == null) {
            tab = new Tab();
            tab.setName("");
            tab.setIsMainTab("");
        }

        toolBarPresenter = new ToolBarPresenter(toolbar, tab);
        toolBarPresenter.setupToolbarView();

        setupListModeCalendar(toolbar);
    }

    private void setupListModeCalendar(Toolbar toolbar) {

        // Requires the toolbar to contain a schedule_list view; it is made visible and tinted
        // here.
        scheduleListButton = toolbar.findViewById(R.id.schedule_list);
        scheduleListButton.setVisibility(View.VISIBLE);
        scheduleListButton.setColorFilter(GetPropertiesApp.getNavBarHighlight());
        scheduleListButton.setOnClickListener(this);
    }


    @Override
    protected int getLayout() {
        return R.layout.fragment_calendar;
    }

    @Override
    public String getMainComponentName() {
        return "CalendarView";
    }

    @Override
    public Bundle getInitialProperties() {
        Log.e("VIDAPP","getInitialProperties CalendarFragment");
        // A new bundle is built on each call, so keys added by a caller, such as updateEvents, do
        // not carry into later calls.
        Bundle initialProps = new Bundle();
        initialProps.putBoolean("scheduledViewVisible", scheduledViewVisible);
        initialProps.putString("ReactView", getMainComponentName());
        initialProps.putString("AppId", LVATabUtilities.appId);
        initialProps.putString("CustomerId",
                Utilities.getExternalCustomerID());
        initialProps.putBoolean("DarkMode", GetPropertiesApp.isDark);

        return  initialProps;
    }

    /**
     * Sends two props updates back to back, first updateEvents true then false, so React sees the
     * flag as a one-off signal and later refreshes do not repeat it.
     */
    public void updateEventForCalendar(){

        Bundle initialPropsUpdate = getInitialProperties();
        initialPropsUpdate.putBoolean("updateEvents", true);

        // reactRootView is null until the React view exists; the update is then dropped.
        if(reactRootView != null){
            reactRootView.setAppProperties(initialPropsUpdate);
        }

        Bundle initialPropsCancel = getInitialProperties();
        initialPropsCancel.putBoolean("updateEvents", false);
        if(reactRootView != null){
            reactRootView.setAppProperties(initialPropsCancel);
        }
    }

    public void setScheduledViewVisible(boolean scheduledViewVisible) {
        this.scheduledViewVisible = scheduledViewVisible;
    }

    public boolean isScheduledViewVisible() {
        return scheduledViewVisible;
    }

    /**
     * Re-sends the current props, for example after the list toggle changes scheduledViewVisible.
     */
    public void refreshCalender(){
        Bundle initialPropsUpdate = getInitialProperties();

        if(reactRootView != null){
            reactRootView.setAppProperties(initialPropsUpdate);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // While the tab is visible the window resizes for the keyboard; on leaving it goes back to
        // unspecified. Nothing changes if the main activity or its window is missing.
        if(LVATabUtilities.mainActivity!= null && LVATabUtilities.mainActivity.getWindow() !=null) {
            if (isVisibleToUser) {
                LVATabUtilities.mainActivity.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            } else {
                LVATabUtilities.mainActivity.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.schedule_list) {
            // Toggles the mode: true becomes false with the plain list icon, false becomes true
            // with the highlighted icon; the tint is re-applied because the image changes.
            if (isScheduledViewVisible()) {
                scheduleListButton.setImageResource(R.drawable.ic_list);
                scheduleListButton.setColorFilter(GetPropertiesApp.getNavBarHighlight());
                setScheduledViewVisible(false);
                refreshCalender();
            } else {
                scheduleListButton.setImageResource(R.drawable.ic_list_hightlight);
                scheduleListButton.setColorFilter(GetPropertiesApp.getNavBarHighlight());
                setScheduledViewVisible(true);
                refreshCalender();
            }
        }

    }

    @Override
    public void onDestroyView() {
        // Clearing the field after dispose makes a second call skip disposal.
        if (toolBarPresenter != null) {
            toolBarPresenter.dispose();
            toolBarPresenter = null;
        }

        super.onDestroyView();
    }
}
