/*
 * Helpers for Android runtime permissions: one reports each permission's grant state as a digit
 * string, one opens this app's system settings page, and one hands the permission list to a
 * view-less RuntimePermissionsFragment that reports back through the given receiver.
 */
package com.dorvitix.utility;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

public class RuntimePermissions
{
    public static String CheckPermission(String[] permissions, Context activity)
    {
        String permissionGranted = "";
        // Appends one character per permission in input order, 1 if granted and 0 if not; for
        // {CAMERA, RECORD_AUDIO} with only CAMERA granted the result is "10", and an empty array
        // gives an empty string.
        for (int i = 0; i < permissions.length; i++)
            permissionGranted = permissionGranted + (activity.checkSelfPermission(permissions[i]) == PackageManager.PERMISSION_GRANTED ? 1 : 0);

        return permissionGranted;
    }

    public static void OpenSettings(Context activity)
    {
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    public static void RequestPermission(String[] permissions, Context activity, RuntimePermissionsReceiver receiver, String callObject)
    {
        Log.d("UNITY", "RequestPermission: " + CheckPermission(permissions, activity));
        Bundle args = new Bundle();
        args.putStringArray("RTP_Permissions", permissions);
        Fragment permissionFragment = new RuntimePermissionsFragment(receiver);
        permissionFragment.setArguments(args);
        android.app.FragmentManager fragMgr = ((Activity)activity).getFragmentManager();
        // Container id 0 adds the fragment without any view.
        fragMgr.beginTransaction().add(0, permissionFragment).commit();
    }

}
