package com.dorvitix.utility;

/**
 * Implemented by the game's script side and handed in to RuntimePermissions.RequestPermission.
 */
public interface RuntimePermissionsReceiver
{
    /**
     * The outcome in CheckPermission's form: "1" if granted, "0" if not, one character per
     * permission in request order.
     */
    void OnPermissionResult(String result);
}
