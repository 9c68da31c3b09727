package com.dorvitix.utility;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Added without a view by RuntimePermissions.RequestPermission. It asks the system for the
 * permissions in its "RTP_Permissions" argument, hands the outcome to the receiver and removes
 * itself.
 */
public class RuntimePermissionsFragment extends Fragment
{
    private static final int PERMISSIONS_REQUEST_CODE = 15887;
    private final RuntimePermissionsReceiver receiver;

    public RuntimePermissionsFragment(RuntimePermissionsReceiver receiver)
    {
        this.receiver = receiver;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestPermissions(getArguments().getStringArray("RTP_Permissions"), PERMISSIONS_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode != PERMISSIONS_REQUEST_CODE)
            return;

        String result = "";
        for (int i = 0; i < grantResults.length; i++)
            result = result + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? 1 : 0);

        Log.d("UNITY", "OnPermissionResult: " + result);
        receiver.OnPermissionResult(result);
        getFragmentManager().beginTransaction().remove(this).commit();
    }
}
