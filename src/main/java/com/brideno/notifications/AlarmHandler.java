/*
 * Schedules one broadcast alarm at a time through AlarmManager, delivering the stored title list
 * to a receiver class. The three addAlarm overloads each reduce their input to an absolute
 * epoch-millisecond time and pass it to addTimeAlarm, which builds the PendingIntent. Before each
 * new intent is built, the previous alarm is cancelled using the action string saved in
 * SharedPreferences. A fresh action is then saved so the next call, or cancelAlarm, can rebuild a
 * matching intent. The static isDeviceWakeup flag is shared by every instance and chooses between
 * RTC_WAKEUP and RTC.
 */
package com.brideno.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.brideno.helper.SharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AlarmHandler {

    /**
     * Static, so changing it affects alarms scheduled later by any instance; getAlarmType reads it
     * each time an alarm is set.
     */
    public static boolean isDeviceWakeup = true;

    public ArrayList<String> titles;

    public AlarmHandler(ArrayList<String> titles) {
        this.titles = titles;
    }


    /**
     * timeForAlarm is a delay from now, not a clock time: 60000 schedules the alarm one minute
     * after this call.
     */
    public void addAlarm(Context context, Class targetClass, long timeForAlarm) {
        Log.e("VIDAPP","addAlarm time"+timeForAlarm);
        addTimeAlarm(context, targetClass, System.currentTimeMillis() + timeForAlarm);
    }

    /**
     * A null time schedules nothing.
     */
    public void addAlarm(Context context, Class targetClass, Date time) {

        if (null != time) {
            addTimeAlarm(context, targetClass, time.getTime());
        }
    }

    public void addAlarm(Context context, Class targetClass, Calendar time){
        if(null != time){
            addTimeAlarm(context, targetClass,time.getTimeInMillis());
        }

    }

    private void addTimeAlarm(Context context, Class targetClass, long timeForAlarm) {
        Object systemService = context.getSystemService(Context.ALARM_SERVICE);
        // If the service is not an AlarmManager, the request is dropped without any signal to the
        // caller.
        if (systemService instanceof AlarmManager) {
            AlarmManager alarmManager = (AlarmManager) systemService;
            alarmManager.set(getAlarmType(), timeForAlarm, getPendingAlarmIntent(context, targetClass));
        }
    }

    private PendingIntent getPendingAlarmIntent(Context context, Class targetClass) {

        Intent intent = new Intent(context, targetClass);
        // This must run before the new action is saved, because cancelAlarm looks up the last
        // saved action; in the other order it would target the alarm about to be created. It
        // always targets ScheduleReceiver, whatever targetClass is.
        AlarmHandler.cancelAlarm(context, ScheduleReceiver.class);
        // The current time in millis as text gives each scheduled intent its own action, so
        // intents for different alarms do not match each other.
        String action = Long.toString(System.currentTimeMillis());
        SharedPreferences.setLatestActionAlarm(context, action);
        intent.setAction(action);
        intent.setPackage(context.getPackageName());
        int flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_IMMUTABLE;
        } else {
            flag = PendingIntent.FLAG_CANCEL_CURRENT;
        }
        intent.putStringArrayListExtra("title", titles);
        // Request code is always 0, so only the action tells these PendingIntents apart.
        return PendingIntent.getBroadcast(context, 0, intent, flag);
    }
    private int getAlarmType() {
        if(isDeviceWakeup){
            return AlarmManager.RTC_WAKEUP;
        }
        return AlarmManager.RTC;
    }


    /**
     * Rebuilds an intent with the same class, action and package as the one scheduled, so the
     * PendingIntent lookup matches it; with no saved action it returns at once.
     */
    public static void cancelAlarm(Context context, Class targetClass){

        String action = SharedPreferences.getLatestActionAlarm(context);
        if (TextUtils.isEmpty(action)) {
            return;
        }
        Object systemService = context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, targetClass);
        intent.setAction(action);
        intent.setPackage(context.getPackageName());
        int flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_IMMUTABLE;
        } else {
            flag = PendingIntent.FLAG_NO_CREATE;
        }

        if(systemService instanceof AlarmManager){

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                    intent, flag);
            // getBroadcast can return null here when no matching PendingIntent exists, as with
            // FLAG_NO_CREATE below API 23.
            if (null != pendingIntent) {
                ((AlarmManager) systemService).cancel(pendingIntent);
            }
        }

    }
}
