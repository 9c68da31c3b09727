/*
 * Exercises the runtime-permission helpers against a Robolectric launcher activity.
 * CheckPermission is read against the shadow's granted permissions, RequestPermission is driven
 * through the fragment it adds, and OpenSettings is checked through the intent it starts.
 * startLauncher gives each test a fresh activity. received keeps whatever the lambda receiver was
 * last handed, so one test can check two answers in a row.
 */
package com.dorvitix.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RuntimePermissionsTest {
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    private Activity activity;
    private String received;

    @Before
    public void startLauncher() {
        activity = Robolectric.setupActivity(UnityPlayerActivity.class);
    }

    @Test
    public void checkGivesOneCharacterPerPermissionInOrder() {
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        // Only CAMERA is granted, so the two-permission array gives "1" then "0". An empty array
        // gives an empty string, one character per permission.
        assertEquals("10", RuntimePermissions.CheckPermission(PERMISSIONS, activity));
        assertEquals("", RuntimePermissions.CheckPermission(new String[0], activity));
    }

    private Fragment request() {
        RuntimePermissions.RequestPermission(PERMISSIONS, activity, result -> received = result, "Game");
        // Idling runs the pending fragment transaction, so the fragment's onCreate asks for the
        // permissions.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the permission request as a started activity whose extra lists the
        // names, which proves that both permissions reached the fragment in order.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertArrayEquals(PERMISSIONS, asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        return activity.getFragmentManager().getFragments().get(0);
    }

    @Test
    public void requestSendsTheAnswerToTheReceiverAndRemovesTheFragment() {
        Fragment fragment = request();
        // 15887 matches the fragment's request code; with any other code the fragment would return
        // without answering.
        fragment.onRequestPermissionsResult(15887, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10", received);
        // The fragment removes itself after answering, so the manager holds none.
        assertEquals(0, activity.getFragmentManager().getFragments().size());

        // The first fragment is gone, so get(0) in request() is the new one. The receiver is
        // called directly inside onRequestPermissionsResult, so received can be read without
        // idling.
        request().onRequestPermissionsResult(15887, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("00", received);
    }

    @Test
    public void openSettingsShowsThisAppsDetails() {
        RuntimePermissions.OpenSettings(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        // The settings screen is opened for the app's own package.
        assertEquals(Uri.parse("package:com.torsavio.ssat"), started.getData());
    }
}
