// Stand-in for the reward-video ad SDK's event listener.
package com.igaworks.ssp.part.video.listener;

import com.igaworks.ssp.SSPErrorCode;

public interface IRewardVideoAdEventCallbackListener {
    void OnRewardVideoAdLoaded();
    void OnRewardVideoAdLoadFailed(SSPErrorCode errorCode);
    void OnRewardVideoAdOpened();
    void OnRewardVideoAdOpenFalied();
    void OnRewardVideoAdClosed();
    void OnRewardVideoAdClicked();
    void OnRewardVideoPlayCompleted(int rewardQuantity, boolean isRewardItem);
}
