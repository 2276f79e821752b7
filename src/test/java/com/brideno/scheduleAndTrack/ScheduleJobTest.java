package com.brideno.scheduleAndTrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.helper.SharedPreferences;
import com.brideno.notifications.AlarmHandler;
import com.brideno.notifications.NotificationHandler;
import com.brideno.notifications.ScheduleReceiver;
import com.brideno.react.CalendarFragment;
import com.brideno.refactor.navigator.MainActivity;
import com.brideno.refactor.navigator.TabLayoutNavigator;
import com.brideno.testing.ApiCalls;
import com.brideno.testing.TestApp;
import com.facebook.react.ReactRootView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Job 27: scheduled events from the API to the calendar, the reminder alarm and its notification.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobTest {

    private Context context;
    private ShadowAlarmManager alarms;
    /**
     * Truncated to whole seconds because `at` formats only to seconds, so the alarm parsed back
     * from the string lands exactly here; e.g. now = 1,000,500 ms gives (1000 + 3600) * 1000 =
     * 4,600,000 ms.
     */
    private final long inAnHour = (System.currentTimeMillis() / 1000 + 3600) * 1000;

    @Before
    public void setUp() throws Exception {
        TestApp.start();
        ApiCalls.signIn("ana@example.com", "demo-pass-1", null);
        context = LVATabUtilities.context;
        // The shadow records every alarm the app sets on this `AlarmManager`, so later tests can
        // read and fire them without real time passing.
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void tearDown() {
        TestApp.stop();
    }

    /**
     * Formats in the default time zone; `Locale.US` keeps the digits ASCII so the API and the app
     * parse the same text.
     */
    private static String at(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /**
     * What the React side does when the customer schedules or completes a video.
     */
    private static void addEvent(String videoId, String type, String date) throws Exception {
        ApiCalls.call("api2_add_event.php?" + ApiCalls.auth(),
                new JSONObject().put("VideoId", videoId).put("Type", type).put("Date", date).toString());
    }

    private void fetchEvents() throws Exception {
        // Clears the stored events first, so the wait below ends only on this fetch's answer and
        // not on events left by an earlier one.
        SharedPreferences.setEventsVideo("", context);
        ScheduleAndTrackHandler.getWatchedAndScheduledEvents();
        TestApp.idleUntil(() -> !SharedPreferences.getEventVideo(context).isEmpty());
    }

    private static ReactRootView reactRoot(View view) {
        // Depth-first search of the view tree, giving the first `ReactRootView` found or null when
        // there is none.
        if (view instanceof ReactRootView) return (ReactRootView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ReactRootView root = reactRoot(((ViewGroup) view).getChildAt(i));
            if (root != null) return root;
        }
        return null;
    }

    @Test
    public void scheduledEventPostsAReminderThatOpensTheApp() throws Exception {
        // Showing tab t2 makes the calendar the current fragment, which the cast further down
        // relies on.
        TabLayoutNavigator.show(LVATabUtilities.vidAppTabs.get("t2"));
        TestApp.idleFor(100);
        addEvent("v1", "scheduled", at(inAnHour));
        addEvent("v3", "watched", at(System.currentTimeMillis() - 1000));
        fetchEvents();
        CalendarFragment calendar = (CalendarFragment) TabLayoutNavigator.getCurrentFragment();
        // The fetched events reach the React calendar as the `updateEvents` property of its root
        // view.
        assertTrue(reactRoot(calendar.getView()).getAppProperties().containsKey("updateEvents"));
        assertTrue(LVATabUtilities.currentMonthEvents.toString().contains("\"watched\""));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Only the scheduled event sets an alarm; the watched one, in the past, shows up just in
        // the month's events.
        assertEquals(inAnHour, alarm.triggerAtTime);

        // Delivers the alarm's pending intent as if its time had come; the idle lets the receiver
        // post its notification.
        alarms.fireAlarm(alarm);
        TestApp.idleFor(200);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Morning Flow", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(context.getString(R.string.schedule_reminder_text), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        String channel = context.getString(R.string.default_notification_channel_id);
        assertEquals(channel, notification.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel(channel).getImportance());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aNewReminderCancelsThePreviousOne() throws Exception {
        // The first reminder is two hours out and the second one hour out; after both fetches
        // exactly one alarm is left, at the nearer time.
        addEvent("v1", "scheduled", at(inAnHour + 3600000));
        fetchEvents();
        addEvent("v3", "scheduled", at(inAnHour));
        fetchEvents();
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(inAnHour, alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void noDateSetsNoAlarm() throws Exception {
        AlarmHandler handler = new AlarmHandler(new ArrayList<String>());
        // The casts pick the `Date` and `Calendar` overloads; neither null, nor the unparseable
        // date "soon" below, may set an alarm.
        handler.addAlarm(context, ScheduleReceiver.class, (Date) null);
        handler.addAlarm(context, ScheduleReceiver.class, (Calendar) null);
        addEvent("v1", "scheduled", "soon");
        fetchEvents();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void aPastCompletionIsRecordedOnTheApi() throws Exception {
        SharedPreferences.setEventsVideo("", context);
        // 86,400,000 ms is one day, so the completion lies in the past.
        ScheduleAndTrackHandler.getInstance().onCompletePreviously("v3", at(System.currentTimeMillis() - 86400000L));
        TestApp.idleUntil(() -> SharedPreferences.getEventVideo(context).contains("v3"));
        assertEquals("watched", new JSONArray(ApiCalls.call("api2_get_events.php?" + ApiCalls.auth(), null)).getJSONObject(0).getString("Type"));
    }

    @Test
    public void eachNotificationOpensTheIntentItWasPostedWith() throws Exception {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Ids 1, 2, 2: the third post replaces the second, and the check on id 2 shows its content
        // intent carries the replacement's extras (v3), not those of the earlier intent to the
        // same activity.
        for (String[] post : new String[][]{{"1", "v1"}, {"2", "v2"}, {"2", "v3"}}) {
            Intent open = new Intent(context, MainActivity.class).putExtra("VideoId", post[1]);
            NotificationHandler.showNotification("Reminder", null, context, open, null, Integer.parseInt(post[0]));
        }
        assertEquals("v1", shadowOf(shadowOf(manager).getNotification(1).contentIntent).getSavedIntent().getStringExtra("VideoId"));
        assertEquals("v3", shadowOf(shadowOf(manager).getNotification(2).contentIntent).getSavedIntent().getStringExtra("VideoId"));
    }
}
