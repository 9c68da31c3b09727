/*
 * onMessageReceived checks an incoming data payload for id, style, title and body, parses id and
 * style as integers and passes them, plus an optional image URL, to SendNotification.
 * SendNotification ensures the channel exists on Android O and newer, builds a plain, big-text or
 * big-picture notification chosen by style, and posts it while holding a screen wake lock.
 * getBitmapFromURL downloads the picture for the big-picture style on the calling thread.
 * Exceptions raised along this path end in a catch that logs them, so a bad message yields no
 * notification rather than crashing the service.
 */
package com.torsavio.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.PowerManager;
import android.text.Html;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Turns FCM data messages into notifications on the "dorvitix_channel_1" channel.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFCMService";
    private static final String drawableFolderName = "drawable";
    private static final String smallIconName = "notification_icon_small";
    private static final String largeIconName = "notification_icon_large";

    /**
     * id is both the notification id and the PendingIntent request code, so each id gets its own
     * tap intent and a repeated id replaces the shown notification; style 0 is plain, 1 big text,
     * 2 big picture, and any other value sets nothing on the builder.
     */
    public void SendNotification(int id, int style, String title, String message, String fileUri) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Calling this on every message is harmless: for an existing channel id Android keeps the
        // user's settings and updates only name and description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel =
                    new NotificationChannel("dorvitix_channel_1",
                            "common",
                            NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Common Channel");
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);
            channel.setVibrationPattern(new long[]{1000, 1000});
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }

        Intent notifyIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Carries the notification id to the activity started by a tap.
        notifyIntent.putExtra("notificationId", id);
        // Because extras are ignored when PendingIntents are matched, using id as the request code
        // is what keeps tap intents for different ids distinct.
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, id, notifyIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "dorvitix_channel_1");
        try {
            switch (style) {
                case 1: {
                    // The vibration and light settings on the builder apply only below Android O;
                    // on newer versions the channel's settings are used.
                    mBuilder
                            .setContentTitle(Html.fromHtml(title))
                            .setContentText(Html.fromHtml(message))
                    .setSmallIcon(this.getResources().getIdentifier(smallIconName, drawableFolderName, getPackageName()))
                            .setDefaults(Notification.DEFAULT_SOUND)
                            .setVibrate(new long[]{1000, 1000})
                            .setLights(Color.BLUE, 3000, 3000)
                            .setAutoCancel(true)
                            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), this.getResources().getIdentifier(largeIconName, drawableFolderName, getPackageName())))
                            .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(Html.fromHtml(title)).bigText(Html.fromHtml(message)))
                            .setContentIntent(mPendingIntent);
                }
                break;
                case 2: {
                    // The download blocks before the builder is filled; a failed fetch yields a
                    // null bitmap.
                    Bitmap image = getBitmapFromURL(fileUri);
                    mBuilder
                            .setContentTitle(Html.fromHtml(title))
                            .setContentText(Html.fromHtml(message))
                    .setSmallIcon(this.getResources().getIdentifier(smallIconName, drawableFolderName, getPackageName()))
                            .setDefaults(Notification.DEFAULT_SOUND)
                            .setVibrate(new long[]{1000, 1000})
                            .setLights(Color.BLUE, 3000, 3000)
                            .setAutoCancel(true)
                            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), this.getResources().getIdentifier(largeIconName, drawableFolderName, getPackageName())))
                            .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image).setBigContentTitle(Html.fromHtml(title)).setSummaryText(Html.fromHtml(message)))
                            .setContentIntent(mPendingIntent);
                }
                break;
                // Style 0 has no large icon and no expanded style, only title, text and the tap
                // action.
                case 0: {
                    mBuilder
                            .setContentTitle(Html.fromHtml(title))
                            .setContentText(Html.fromHtml(message))
                    .setSmallIcon(this.getResources().getIdentifier(smallIconName, drawableFolderName, getPackageName()))
                            .setDefaults(Notification.DEFAULT_SOUND)
                            .setVibrate(new long[]{1000, 1000})
                            .setLights(Color.BLUE, 3000, 3000)
                            .setAutoCancel(true)
                            .setContentIntent(mPendingIntent);
                }
            }
        } catch (Exception ex) {
            // A builder failure is only logged; posting still goes ahead with whatever was set
            // before the exception.
            Log.d(TAG, "mBuilder Setting Exception.");
        }

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on as the
        // notification arrives; the lock is held only around notify and released in finally, so a
        // failed post does not keep the screen held on.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "AppName:TAG");
        wakeLock.acquire();

        try {
            notificationManager.notify(id, mBuilder.build());
        } catch (Exception ex) {
            Log.d(TAG, "SendNotification Error : " + ex);
        } finally {
            if (wakeLock != null) {
                wakeLock.release();
            }
        }
    }

    /**
     * Fetches strURL over a blocking HttpURLConnection and decodes the body as an image; it
     * returns null for a malformed URL, a network error or data BitmapFactory cannot decode, so
     * callers must accept null.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        Bitmap myBitmap = null;
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myBitmap;
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        try {
            // These early returns drop any message that has no data payload or lacks one of the
            // four required keys, before anything is parsed.
            if (message == null) return;
            if (message.getData() == null) return;
            if (message.getData().size() == 0) return;

            if (message.getData().containsKey("id") == false)
                return;

            if (message.getData().containsKey("style") == false)
                return;

            if (message.getData().containsKey("title") == false)
                return;

            if (message.getData().containsKey("body") == false)
                return;

            // A non-numeric id or style throws NumberFormatException here, which the outer catch
            // logs, so no notification is shown.
            int id = Integer.parseInt(message.getData().get("id"));
            int style = Integer.parseInt(message.getData().get("style"));
            String title = message.getData().get("title");
            String body = message.getData().get("body");
            String image = "";
            // image is optional; without it the value stays empty, and only style 2 uses it.
            if(message.getData().containsKey("image")) {
                image = message.getData().get("image");
            }
            Log.d(TAG, "FCM id: " + id);
            Log.d(TAG, "FCM style: " + style);
            Log.d(TAG, "FCM title: " + title);
            Log.d(TAG, "FCM body: " + body);
            Log.d(TAG, "FCM image: " + image);

            if (message.getData().size() > 0) {
                SendNotification(id, style, title, body, image);
            } else {
                Log.d(TAG, "onMessageReceived Data is empty.");
            }
        } catch (Exception ex) {
            Log.d(TAG, "FCM onMessageReceived Exception: " + ex.getMessage());
        }
    }
}
