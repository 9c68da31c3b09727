/*
 * Tests the path from the Unity launcher into the offerwall. Launching UnityPlayerActivity must
 * make it UnityPlayer.currentActivity, and Adpopcorn.openOfferwall must start
 * ApRewardWebOfferWallActivity. That activity must then hold a WebView with the APRewardOfferwall
 * JavaScript interface, loading the offerwall list URL. findWebView walks the window's view tree
 * to find that WebView.
 */
package com.torsavio.ssat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.igaworks.adpopcorn.Adpopcorn;
import com.igaworks.adpopcorn.renewal.ApRewardWebOfferWallActivity;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** The first WebView under view, depth first. */
    public static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        // Children are searched in index order, so a match deeper in an earlier child's subtree
        // wins over any later sibling. A WebView's own children are never searched.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void launcherBecomesCurrentActivityAndOpensTheOfferwall() {
        Activity launcher = Robolectric.setupActivity(UnityPlayerActivity.class);
        assertSame(launcher, UnityPlayer.currentActivity);

        Adpopcorn.openOfferwall(launcher);
        // The launcher only records the started intent. The test builds the offerwall activity
        // from that intent itself.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ApRewardWebOfferWallActivity.class.getName(), started.getComponent().getClassName());

        Activity offerwall = Robolectric.buildActivity(ApRewardWebOfferWallActivity.class, started).setup().get();
        // Idling the main looper runs work the activity posted during setup, before the view tree
        // is searched and the loaded URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = findWebView(offerwall.getWindow().getDecorView());
        assertNotNull(shadowOf(webView).getJavascriptInterface("APRewardOfferwall"));
        // The loaded URL is the failure message, so a mismatch shows the actual address.
        assertTrue(shadowOf(webView).getLastLoadedUrl(),
                shadowOf(webView).getLastLoadedUrl().startsWith("https://offerwall.adpopcorn.com/SDK/list?mediakey="));
    }
}
