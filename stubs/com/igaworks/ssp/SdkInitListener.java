// Stand-in for the reward-video ad SDK's init listener.
package com.igaworks.ssp;

public interface SdkInitListener {
    void onInitializationFinished();
}
