/*
 * Fetches the customer's events, stores the raw JSON, rebuilds the current-month list, refreshes
 * the calendar if it is the visible screen, and then reschedules the reminder. Recording a past
 * completion posts a watched event and, on success, runs the same fetch chain.
 * setAlarmForNextEvent reads only the stored JSON, so it reflects the last successful fetch. Both
 * requests go through the shared Volley queue, and their failures are only logged.
 */
package com.brideno.scheduleAndTrack;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.brideno.core.IntegrationVidApp;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.helper.SharedPreferences;
import com.brideno.notifications.AlarmHandler;
import com.brideno.notifications.ScheduleReceiver;
import com.brideno.react.CalendarFragment;
import com.brideno.refactor.navigator.TabLayoutNavigator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The customer's watched and scheduled events from the API ("Date" as yyyy-MM-dd HH:mm:ss, local
 * time). They are kept in SharedPreferences and, for the current month, in
 * LVATabUtilities.currentMonthEvents; the next scheduled one gets the reminder alarm.
 */
public class ScheduleAndTrackHandler {

    private static final String TAG = "BRIDENO";
    /**
     * Created eagerly; only onCompletePreviously needs an instance, and everything else is static.
     */
    private static final ScheduleAndTrackHandler instance = new ScheduleAndTrackHandler();

    public static ScheduleAndTrackHandler getInstance() {
        return instance;
    }

    public static void getWatchedAndScheduledEvents() {
        // Volley delivers responses on the main thread, so onEvents can touch the visible
        // fragment.
        LVATabUtilities.volleyRequestQueue.add(new JsonArrayRequest(Request.Method.GET, url("api2_get_events.php"), null,
                response -> onEvents(LVATabUtilities.context, response),
                error -> Log.e(TAG, "getWatchedAndScheduledEvents failed: " + error)));
    }

    /**
     * Records that the video was completed on the given past date, then refetches the events.
     */
    public void onCompletePreviously(String videoId, String date) {
        JSONObject event = new JSONObject();
        try {
            event.put("VideoId", videoId).put("Type", "watched").put("Date", date);
        } catch (JSONException e) {
            return;
        }
        // Only a successful post triggers the refetch; a failure leaves the stored events
        // unchanged.
        LVATabUtilities.volleyRequestQueue.add(new JsonObjectRequest(Request.Method.POST, url("api2_add_event.php"), event,
                response -> getWatchedAndScheduledEvents(),
                error -> Log.e(TAG, "onCompletePreviously failed: " + error)));
    }

    private static void onEvents(Context context, JSONArray events) {
        // Stored before the month filter, so the alarm scan sees every event and not only this
        // month's.
        SharedPreferences.setEventsVideo(events.toString(), context);
        // Only events whose Date starts with the current local year and month are kept; other
        // months are skipped, even scheduled ones.
        String month = new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date());
        if (LVATabUtilities.currentMonthEvents == null) LVATabUtilities.currentMonthEvents = new ArrayList<>();
        // The shared list is cleared and refilled in place, so anything holding the same list
        // object sees the new contents.
        LVATabUtilities.currentMonthEvents.clear();
        for (int i = 0; i < events.length(); i++) {
            // optJSONObject returns null for entries that are not objects, so they are skipped
            // instead of throwing.
            JSONObject event = events.optJSONObject(i);
            if (event != null && event.optString("Date").startsWith(month)) LVATabUtilities.currentMonthEvents.add(event);
        }
        Fragment fragment = TabLayoutNavigator.getCurrentFragment();
        if (fragment instanceof CalendarFragment) {
            ((CalendarFragment) fragment).updateEventForCalendar();
        }
        // Runs last, after the preferences write, because it rereads the stored JSON.
        setAlarmForNextEvent(context);
    }

    /**
     * Sets the reminder for the earliest scheduled event still to come, from the stored events.
     * With none, the last reminder is cancelled.
     */
    public static void setAlarmForNextEvent(Context context) {
        JSONObject next = null;
        Date nextDate = null;
        Date now = new Date();
        try {
            // A missing or malformed stored string means no event is found and the reminder is
            // cancelled; a bad entry partway through keeps any event found before it.
            JSONArray events = new JSONArray(SharedPreferences.getEventVideo(context));
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                Date date = parse(event.optString("Date"));
                // Keeps the earliest future scheduled event: it must be strictly after now, and a
                // tie keeps the first one found. Dates that cannot be parsed are skipped.
                if ("scheduled".equals(event.optString("Type")) && date != null && date.after(now)
                        && (nextDate == null || date.before(nextDate))) {
                    next = event;
                    nextDate = date;
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "no stored events");
        }
        if (next == null) {
            AlarmHandler.cancelAlarm(context, ScheduleReceiver.class);
            return;
        }
        ArrayList<String> titles = new ArrayList<>();
        // The titles list holds the event title first and the reminder text second.
        titles.add(next.optString("Title"));
        titles.add(context.getString(R.string.schedule_reminder_text));
        new AlarmHandler(titles).addAlarm(context, ScheduleReceiver.class, nextDate);
    }

    private static Date parse(String date) {
        try {
            // A new format is built per call; it parses in the default time zone and ignores text
            // after the seconds.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String url(String path) {
        // The shared query used by both endpoints; the values are appended as they are.
        return IntegrationVidApp.appBaseURL + path + "?appId=" + LVATabUtilities.getAppId()
                + "&customerId=" + Utilities.getExternalCustomerID()
                + "&accessToken=" + SharedPreferences.getAccessToken();
    }
}
