// Stand-in for the Unity engine's UnityPlayer, which the engine provides at run time. Only the
// member that the plug-ins read is here.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
