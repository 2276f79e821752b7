package com.brideno.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brideno.refactor.navigator.MainActivity;
import com.brideno.scheduleAndTrack.ScheduleAndTrackHandler;

import java.util.ArrayList;

/**
 * Receives the schedule reminder alarms that AlarmHandler sets: posts the notification with the
 * titles the alarm carries (title, then text), opening MainActivity, and sets the next reminder.
 */
public class ScheduleReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ArrayList<String> titles = intent.getStringArrayListExtra("title");
        if (titles != null && !titles.isEmpty()) {
            // Each alarm's action is unique (the time it was set), so is each reminder's id.
            Intent open = new Intent(context, MainActivity.class);
            open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            NotificationHandler.showNotification(titles.get(0), titles.size() > 1 ? titles.get(1) : null,
                    context, open, null, String.valueOf(intent.getAction()).hashCode());
        }
        ScheduleAndTrackHandler.setAlarmForNextEvent(context);
    }
}
