/*
 * Drives MyFirebaseMessagingService.onMessageReceived with data-only RemoteMessages and inspects
 * what it posts through the shadowed NotificationManager. The receive helper builds the data
 * bundle from alternating keys and values and always reads back notification 3. For that reason
 * the tests send id 3 unless they look other ids up themselves. The cases cover style values 0, 1
 * and 2, HTML markup stripped from the title and body, the tap intent back to UnityPlayerActivity,
 * a picture fetched from a local HTTP server, and malformed messages that must post nothing.
 */
package com.torsavio.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private MyFirebaseMessagingService service;
    private ShadowNotificationManager notifications;

    @Before
    public void createService() {
        // create() runs the service's onCreate without binding it. The service then serves as its
        // own Context for system services.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        notifications = shadowOf(service.getSystemService(NotificationManager.class));
    }

    /**
     * keyValues alternate key and value. An odd count throws ArrayIndexOutOfBoundsException at the
     * value lookup. The result is null when nothing was posted under id 3.
     */
    private Notification receive(String... keyValues) {
        Bundle data = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) data.putString(keyValues[i], keyValues[i + 1]);
        service.onMessageReceived(new RemoteMessage(data));
        return notifications.getNotification(3);
    }

    @Test
    public void plainStyleOpensTheLauncherWithItsOwnNotificationId() {
        // The title "<b>Hi</b>" must show as "Hi", so markup is expected to be removed before
        // display.
        Notification notification = receive("id", "3", "style", "0", "title", "<b>Hi</b>", "body", "Text");
        assertEquals("dorvitix_channel_1", notification.getChannelId());
        assertNotNull(service.getSystemService(NotificationManager.class).getNotificationChannel("dorvitix_channel_1"));
        assertEquals("Hi", shadowOf(notification).getContentTitle().toString());
        assertEquals("Text", shadowOf(notification).getContentText().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), tap.getComponent().getClassName());
        // The tap intent carries the notification's own id. The default of 0 makes a missing extra
        // fail.
        assertEquals(3, tap.getIntExtra("notificationId", 0));

        // Posting id 4 must not change the extra in id 3's tap intent. The loop checks that each
        // notification's intent still holds its own id, 3 and 4.
        receive("id", "4", "style", "0", "title", "Hi", "body", "Text");
        for (int id = 3; id <= 4; id++) {
            tap = shadowOf(notifications.getNotification(id).contentIntent).getSavedIntent();
            assertEquals(id, tap.getIntExtra("notificationId", 0));
        }
    }

    @Test
    public void bigTextStyleHasTheLargeIcon() {
        Notification notification = receive("id", "3", "style", "1", "title", "Hi", "body", "Long <i>text</i>");
        // The body "Long <i>text</i>" must come out as "Long text" in the big-text style.
        assertEquals("Long text", shadowOf(notification).getBigText().toString());
        assertNotNull(notification.getLargeIcon());
    }

    @Test
    public void bigPictureStyleFetchesTheImageAndStillPostsWhenTheFetchFails() throws Exception {
        // A 4x4 PNG is encoded in memory, so the width assertion can prove the downloaded bitmap
        // was decoded.
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler sends status 200 with the exact PNG length, then the bytes.
        server.createContext("/image.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/image.png";
            Notification notification = receive("id", "3", "style", "2", "title", "Hi", "body", "B", "image", url);
            assertEquals(4, shadowOf(notification).getBigPicture().getWidth());

            // replace turns ".../image.png" into ".../none.png". No context matches that path, so
            // the server answers 404. The notification must still be posted, with no picture and
            // the title as the big content title.
            notification = receive("id", "3", "style", "2", "title", "Hi", "body", "B", "image", url.replace("image", "none"));
            assertNull(shadowOf(notification).getBigPicture());
            assertEquals("Hi", shadowOf(notification).getBigContentTitle().toString());
        } finally {
            // stop(0) closes the server at once, even when an assertion has failed.
            server.stop(0);
        }
    }

    @Test
    public void incompleteOrNonNumericMessagesPostNothing() {
        // The three messages lack a body, have a non-numeric id, and have a non-numeric style, in
        // that order. None of them may post a notification.
        receive("id", "3", "style", "0", "title", "Hi");
        receive("id", "x", "style", "0", "title", "Hi", "body", "B");
        receive("id", "3", "style", "one", "title", "Hi", "body", "B");
        assertEquals(0, notifications.size());
    }
}
