package com.igaworks.adpopcorn.renewal.layout.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.igaworks.adpopcorn.Adpopcorn;
import com.igaworks.adpopcorn.renewal.ApRewardWebOfferWallActivity;
import com.torsavio.ssat.StartTest;
import com.unity3d.player.UnityPlayerActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Opens the offerwall screen as the game does, and reads what the layout did. */
class Offerwall {
    final Activity launcher = Robolectric.setupActivity(UnityPlayerActivity.class);
    Activity activity;
    ApRewardWebOfferWallLayout layout;
    WebView webView;

    Offerwall() {
        launcher.getSharedPreferences("adpopcorn_parameter", 0).edit()
                .putString("app_key", "key1").putString("usn", "user1").putString("adid", "ad1").commit();
    }

    Offerwall open() {
        Adpopcorn.openOfferwall(launcher);
        return start(shadowOf(launcher).getNextStartedActivity());
    }

    Offerwall start(Intent intent) {
        activity = Robolectric.buildActivity(ApRewardWebOfferWallActivity.class, intent).setup().get();
        layout = (ApRewardWebOfferWallLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        webView = StartTest.findWebView(layout);
        idle();
        return this;
    }

    String url() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every NativeEvent parameter that the layout sent to the page, in order. */
    static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ApRewardWebOfferWallLayout")) {
            if (item.msg.startsWith("callEvent : ")) events.add(item.msg.substring(12));
        }
        return events;
    }

    /** Makes the page's call as the WebView does, on a thread of its own, then runs what it posted. */
    static void fromPage(Runnable call) {
        Thread page = new Thread(call);
        page.start();
        try {
            page.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** Idles the main looper until condition holds, for at most five seconds. */
    static void until(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 250) throw new AssertionError("timed out; events: " + events());
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** Waits for an event that holds fragment and returns all the events. */
    static String await(String fragment) {
        until(() -> String.join("\n", events()).contains(fragment));
        return String.join("\n", events());
    }

    Intent started() {
        Intent[] intent = new Intent[1];
        until(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return intent[0];
    }

    static String lastEvent() {
        List<String> events = events();
        return events.isEmpty() ? "" : events.get(events.size() - 1);
    }

    static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) return true;
        }
        return false;
    }
}
