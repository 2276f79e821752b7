/*
 * Posts a high-importance notification that opens a given Intent when tapped. showNotification
 * builds the tap PendingIntent, decodes the launcher image for the large icon, gets the
 * NotificationManager through createNotificationChannel, then builds and posts the notification
 * under the caller's id. Channel creation and the builder both read the same channel id string
 * resource, so the notification lands in the channel configured here.
 */
package com.brideno.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.brideno.core.R;
import com.brideno.helper.GetPropertiesApp;

public class NotificationHandler {

    /**
     * On API 26 and up the channel is created on every call; re-creating a channel with an
     * existing id does not reset settings the user already changed. Below API 26 it only returns
     * the manager.
     */
    private static NotificationManager createNotificationChannel(Context context) {

        String id = context.getString(R.string.default_notification_channel_id);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String title = context.getString(R.string.cast_notification_default_channel_name);
            NotificationChannel channel = new NotificationChannel(id, title, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(GetPropertiesApp.getHighlightHEX());
            channel.enableVibration(true);
            // Values alternate wait and vibrate durations in milliseconds, starting with a 100 ms
            // wait.
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);
        }
        return notificationManager;

    }

    /**
     * id is both the PendingIntent request code and the notification id; posting again with the
     * same id replaces the shown notification, and FLAG_UPDATE_CURRENT refreshes the extras of the
     * stored tap intent.
     */
    public static void showNotification(String title, String description, Context context, Intent intent,
                                        NotificationCompat.Style style, int id) {

        PendingIntent contentIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            contentIntent = PendingIntent.getActivity(context, id, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // Below API 23 FLAG_ONE_SHOT lets the tap intent fire only once.
            contentIntent = PendingIntent.getActivity(context, id, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888 and drops alpha, halving the
        // bitmap's memory.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.launcher512, options);
        NotificationManager notificationManager = createNotificationChannel(context);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, context.getString(R.string.default_notification_channel_id))
                        .setLargeIcon(bitmap)
                        .setSmallIcon(R.drawable.launcher512)
                        .setAutoCancel(true)
                        .setSound(sound)
                        .setContentIntent(contentIntent);

        // Empty or null title and description are left unset rather than shown as blank text.
        if (!TextUtils.isEmpty(title)) {
            builder.setContentTitle(title);
        }
        if (!TextUtils.isEmpty(description)) {
            // The description is parsed as HTML, so markup in it is rendered as formatting.
            builder.setContentText(Html.fromHtml(description));
        }
        // Without a caller style, BigTextStyle lets long description text expand instead of being
        // cut to one line.
        if (null != style) {
            builder.setStyle(style);
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle());
        }

        notificationManager.notify(id, builder.build());
        Log.e("notification", "sendNotification: ");
    }

}
