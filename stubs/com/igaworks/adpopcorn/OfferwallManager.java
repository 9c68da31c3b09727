// Stand-in for the offerwall SDK's OfferwallManager. The SDK would pass these events on to the
// game's listeners and its own server; here each is written to the log, tag "OfferwallManager".
package com.igaworks.adpopcorn;

import android.content.Context;
import android.util.Log;

public class OfferwallManager {
    private static final String TAG = "OfferwallManager";
    private static OfferwallManager instance;
    private final Context context;
    private final MediaInfo mediaInfo;

    private OfferwallManager(Context context) {
        this.context = context;
        this.mediaInfo = new MediaInfo(context);
    }

    /** One manager per application. */
    public static synchronized OfferwallManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new OfferwallManager(context.getApplicationContext());
        }
        return instance;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    private void log(String message) {
        Logger.log(context, TAG, message, Log.DEBUG);
    }

    public void close(String reason) {
        log("close " + reason);
    }

    public void onPrivacyAgreed() {
        log("onPrivacyAgreed");
    }

    public void onPrivacyWithdrawn() {
        log("onPrivacyWithdrawn");
    }

    public void logging(String title, String param) {
        log("logging " + title + " : " + param);
    }

    public void setParticipating(boolean participating) {
        log("setParticipating " + participating);
    }

    public void passParticipateEvent(String url, String campaignKey, String participationId, Object extra) {
        log("passParticipateEvent " + url + " " + campaignKey + " " + participationId);
    }

    public void onRewardCompleted() {
        log("onRewardCompleted");
    }
}
