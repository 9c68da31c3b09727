// Stand-in for the Unity engine's UnityPlayerActivity, the game's launcher activity. It only makes
// itself UnityPlayer.currentActivity, as the engine does; no game runs in it.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
