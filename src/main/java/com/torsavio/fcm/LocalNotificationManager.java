/*
 * Schedules and shows local notifications for a Unity app. SetNotification stores title, message,
 * id and a package name as extras on a broadcast aimed at this receiver and arms an exact
 * wall-clock alarm; when the alarm fires, onReceive turns those extras into a notification on the
 * "dorvitix_channel_2" channel whose tap launches that package. The id links the steps: it is both
 * the PendingIntent request code and the notification id, so CancelPendingNotification can drop a
 * pending alarm by id and a later schedule with the same id replaces the earlier one. The static
 * methods act on UnityPlayer.currentActivity, so a live Unity activity is required.
 */
package com.torsavio.fcm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.unity3d.player.UnityPlayer;

public class LocalNotificationManager extends BroadcastReceiver
{
    private static final String TAG = "NotificationManager";
    private static final String drawableFolderName = "drawable";
    private static final String smallIconName = "notification_icon_small";
    private static final String largeIconName = "notification_icon_large";

    public static void CancelPendingNotification(int _pendingID) {
        Activity context = UnityPlayer.currentActivity;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Extras are not part of PendingIntent identity, so an intent naming only this class with
        // request code _pendingID matches the one SetNotification armed with that id.
        Intent intent = new Intent(context, LocalNotificationManager.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                _pendingID, intent, PendingIntent.FLAG_IMMUTABLE);
        am.cancel(pendingIntent);

        Log.d(TAG, "CancelPendingNotification - " + _pendingID);
    }

    public static void ClearShowingNotifications() {
        Activity context = UnityPlayer.currentActivity;
        // remove all notifications from status bar.
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the notifications this app is currently showing but leaves scheduled alarms in
        // place.
        notificationManager.cancelAll();
    }

    public static void SetNotification(int id, long millis, String title,
                                       String message, String bundle) {
        Activity context = UnityPlayer.currentActivity;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, LocalNotificationManager.class);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("id", id);
        intent.putExtra("bundle", bundle);
        // FLAG_UPDATE_CURRENT makes a reschedule with an existing id overwrite the stored extras
        // instead of keeping the old ones.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // absolute time at which the notification will pop up
        long futureInMillis = System.currentTimeMillis() + millis;
        // millis is a delay from now, not a timestamp: 60000 fires one minute after this call;
        // RTC_WAKEUP wakes a sleeping device and setExact avoids the delivery batching of plain
        // set.
        am.setExact(AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent);

        Log.d(TAG, "SetNotification Success - " + id);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");
        String runBundle = intent.getStringExtra("bundle");
        // A missing id falls back to 0, which notify then uses.
        int id = intent.getIntExtra("id", 0);

        // Launch intent of the given package, started when the notification is clicked.
        PackageManager pm = context.getPackageManager();
        // runBundle is the package name passed at scheduling time; its launcher intent becomes the
        // tap action.
        Intent openIntent = pm.getLaunchIntentForPackage(runBundle);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(openIntent);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_IMMUTABLE);
        boolean isUpdateChannel = false;
        // Android O and newer need a channel; re-creating one with the same id keeps its existing
        // user settings, and isUpdateChannel records that the channel now governs vibration and
        // lights.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel =
                    new NotificationChannel("dorvitix_channel_2",
                            "alarm",
                            NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Alarm Channel");
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);
            channel.setVibrationPattern(new long[]{1000, 1000});
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
            isUpdateChannel = true;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "dorvitix_channel_2");
        // The collapsed view shows the message as raw text, while the expanded big-text view
        // renders title and message as HTML.
        builder
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(Html.fromHtml(title)).bigText(Html.fromHtml(message)))
                .setContentText(message);
        // Icons are looked up by name in the app's drawable resources at runtime, so drawables
        // named notification_icon_small and notification_icon_large must be packaged with the app.
        builder.setSmallIcon(context.getResources().getIdentifier(smallIconName,
                drawableFolderName, context.getPackageName()));
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                context.getResources().getIdentifier(largeIconName, drawableFolderName, context.getPackageName())));
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // Before O there are no channels, so vibration and lights are set per notification, using
        // the same pattern and color as the channel.
        if(!isUpdateChannel) {
            builder.setVibrate(new long[]{1000, 1000});
        }
        if(!isUpdateChannel) {
            builder.setLights(Color.BLUE, 3000, 3000);
        }
        // Posting with an id that is already shown replaces that notification.
        notificationManager.notify(id, builder.build());
    }
}
