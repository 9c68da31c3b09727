/*
 * Tests under Robolectric how LocalNotificationManager schedules, delivers and clears local
 * notifications. SetNotification must leave one RTC_WAKEUP alarm per id, and that alarm's
 * immutable PendingIntent must carry the broadcast extras. Handing that saved broadcast to
 * onReceive must post the notification. ClearShowingNotifications must then remove what was
 * posted, and CancelPendingNotification must drop only the alarm with the given id. Each test
 * first launches a UnityPlayerActivity, and its context, package name and AlarmManager are what
 * the assertions read through shadows.
 */
package com.torsavio.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationManagerTest {
    private Activity activity;
    private AlarmManager alarmManager;

    @Before
    public void startLauncher() {
        // setupActivity takes the launcher through create, start and resume before any
        // notification call is made.
        activity = Robolectric.setupActivity(UnityPlayerActivity.class);
        alarmManager = activity.getSystemService(AlarmManager.class);
    }

    @Test
    public void scheduledAlarmPostsTheNotificationAndClearRemovesIt() {
        // The time is read before scheduling, so the trigger-time check below can allow a 5000 ms
        // margin around now plus the 60000 ms delay.
        long now = System.currentTimeMillis();
        // Both calls use id 7. The test expects only one alarm, and that alarm carries the second
        // title, so a repeated id must replace the earlier alarm rather than add a second one.
        LocalNotificationManager.SetNotification(7, 60000, "Old", "Old message", "other.package");
        LocalNotificationManager.SetNotification(7, 60000, "Title", "Message", activity.getPackageName());

        List<ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        assertEquals(1, alarms.size());
        ScheduledAlarm alarm = alarms.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The delay is in milliseconds. With now at 1000000, the trigger must fall strictly
        // between 1055000 and 1065000.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 60000) < 5000);
        assertTrue((shadowOf(alarm.operation).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
        // The saved intent is the broadcast the alarm would fire. The test hands it to onReceive
        // itself instead of waiting for the alarm to go off.
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("Title", broadcast.getStringExtra("title"));

        new LocalNotificationManager().onReceive(activity.getApplicationContext(), broadcast);

        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // The channel must exist once onReceive has run, and the posted notification must use it.
        assertNotNull(manager.getNotificationChannel("dorvitix_channel_2"));
        ShadowNotificationManager notifications = shadowOf(manager);
        // The notification is looked up by the same id 7 that was given to SetNotification.
        Notification notification = notifications.getNotification(7);
        assertEquals("dorvitix_channel_2", notification.getChannelId());
        assertEquals("Title", shadowOf(notification).getContentTitle().toString());
        // The message is expected as the big text, and a large icon must be set as well.
        assertEquals("Message", shadowOf(notification).getBigText().toString());
        assertNotEquals(0, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        // Tapping the notification must open the launcher activity.
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        LocalNotificationManager.ClearShowingNotifications();
        assertEquals(0, notifications.size());
    }

    @Test
    public void cancelRemovesOnlyThatAlarm() {
        // The two alarms differ in id and in delay (1000 ms and 2000 ms), so cancelling id 1 can
        // be told apart from cancelling everything.
        LocalNotificationManager.SetNotification(1, 1000, "One", "1", activity.getPackageName());
        LocalNotificationManager.SetNotification(2, 2000, "Two", "2", activity.getPackageName());

        LocalNotificationManager.CancelPendingNotification(1);

        List<ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        assertEquals(1, alarms.size());
        // The default of 0 makes the check fail if the remaining intent lacks an id extra.
        assertEquals(2, shadowOf(alarms.get(0).operation).getSavedIntent().getIntExtra("id", 0));
    }
}
