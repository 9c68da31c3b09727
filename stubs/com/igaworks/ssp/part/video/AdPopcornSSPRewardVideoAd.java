// Stand-in for the reward-video ad SDK's ad (an ad service, not rebuilt). No ad network is here:
// a load reports that no ad was filled, unless a test has called setFillForTest(true). A filled ad
// plays at once to its end and rewards.
package com.igaworks.ssp.part.video;

import android.app.Activity;

import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.part.video.listener.IRewardVideoAdEventCallbackListener;

public class AdPopcornSSPRewardVideoAd {
    private static boolean fillForTest;
    private boolean ready;
    private IRewardVideoAdEventCallbackListener listener;

    public AdPopcornSSPRewardVideoAd(Activity activity) {
    }

    /** For tests only: makes every later load fill. */
    public static void setFillForTest(boolean fill) {
        fillForTest = fill;
    }

    public void setPlacementAppKey(String appKey) {
    }

    public void setPlacementId(String placementId) {
    }

    public void setRewardVideoAdEventCallbackListener(IRewardVideoAdEventCallbackListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        ready = fillForTest;
        if (ready) {
            listener.OnRewardVideoAdLoaded();
        } else {
            listener.OnRewardVideoAdLoadFailed(new SSPErrorCode("No ad filled"));
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) {
            listener.OnRewardVideoAdOpenFalied();
            return;
        }
        ready = false;
        listener.OnRewardVideoAdOpened();
        listener.OnRewardVideoPlayCompleted(1, true);
        listener.OnRewardVideoAdClosed();
    }
}
