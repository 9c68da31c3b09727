// Stand-in for the reward-video ad SDK (an ad service, not rebuilt). Initialisation only records
// that it happened; no ad network is reached.
package com.igaworks.ssp;

import android.content.Context;

public class AdPopcornSSP {
    private static boolean initialized;

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static void init(Context context, String appKey, SdkInitListener listener) {
        initialized = true;
        listener.onInitializationFinished();
    }
}
