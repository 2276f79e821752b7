/*
 * Appends a matching video to the tab named by the "today" alias as a video TabItem, keyed by
 * video id and changed in place in that Tab's item map. Today's date is fixed when an instance is
 * created, so an instance kept past midnight still matches the earlier day.
 * LVATabUtilities.vidAppTabs must be loaded before any match can be added.
 */
package com.brideno.refactor.todayTab;

import android.text.TextUtils;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Video;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Puts videos uploaded today ("yyyy-MM-dd ..." in SourceDateUploaded) into the tab that the "today"
 * entry of LVATabUtilities.vidAppTabs names, when that tab's Tag is empty or among the video's tags.
 */
public class TodayVideoHandler {

    /**
     * Formatted in the device's default time zone and compared as a prefix of SourceDateUploaded.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

    public void setupTodayTabItem(String tag, String sourceDateUploaded, Video video) {
        if (TextUtils.isEmpty(sourceDateUploaded) || !sourceDateUploaded.startsWith(today)
                || LVATabUtilities.vidAppTabs == null) return;
        Tab marker = LVATabUtilities.vidAppTabs.get("today");
        Tab tab = marker == null ? null : LVATabUtilities.vidAppTabs.get(marker.getTabId());
        if (tab == null || tab.getTabItems() == null) return;
        // Wrapping the list as ", tags," makes a match need a whole entry: tag "a, b" becomes ",
        // a, b,", which contains ", b," but not ", ab,". Entries must be separated by ", ".
        if (!TextUtils.isEmpty(tab.getTag()) && !(", " + tag + ",").contains(", " + tab.getTag() + ",")) return;

        TabItem tabItem = new TabItem();
        tabItem.setTabId(tab.getTabId());
        tabItem.setChildId(video.getVideoId());
        tabItem.setType("video");
        // Position is the item count plus one, taken before the put; put replaces any entry with
        // the same video id.
        tabItem.setPosition(String.valueOf(tab.getTabItems().size() + 1));
        tabItem.setDataSource(video.getDataSource());
        tab.getTabItems().put(video.getVideoId(), tabItem);
    }
}
