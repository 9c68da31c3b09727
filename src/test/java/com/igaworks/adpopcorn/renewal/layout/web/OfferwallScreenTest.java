/*
 * Checks the offerwall screen: the list URL and bridge it loads, the progress dialog, the
 * once-a-day splash reward, stored consent, embedded view mode, in-app browsers and back handling.
 * Each test shares one Offerwall whose stored app key, usn and adid come from its constructor.
 * open can be called more than once, and each call starts a new offerwall activity from the
 * launcher.
 */
package com.igaworks.adpopcorn.renewal.layout.web;

import static com.igaworks.adpopcorn.renewal.layout.web.Offerwall.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.igaworks.adpopcorn.DialogStyle;
import com.igaworks.adpopcorn.SplashRewardDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OfferwallScreenTest {
    private final Offerwall offerwall = new Offerwall();

    /**
     * ShadowDialog keeps every dialog shown in the test, so this counts splash dialogs across all
     * opens.
     */
    private static int splashDialogs() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog instanceof SplashRewardDialog) count++;
        return count;
    }

    /** Records whether remote debugging of WebViews was turned on. */
    @Implements(WebView.class)
    public static class DebuggingWebView extends ShadowWebView {
        /**
         * Stays null unless the static method is called, so asserting false proves the call was
         * made with false.
         */
        static Boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    @Test
    @Config(shadows = DebuggingWebView.class)
    public void openLoadsTheListAndShowsProgressUntilThePageLoads() {
        offerwall.open();
        assertEquals(false, DebuggingWebView.debugging);
        assertTrue(offerwall.webView.getSettings().getJavaScriptEnabled());
        assertNotNull(shadowOf(offerwall.webView).getJavascriptInterface("APRewardOfferwall"));
        // The list URL carries the stored media key and agreement=false until consent is given.
        assertEquals("https://offerwall.adpopcorn.com/SDK/list?mediakey=key1&agreement=false&isRewardVideoIntegrated=true"
                + "&platform=android&offerwallTitle=Offerwall&primaryColor=2196F3FF&startTabIndex=0&isViewType=false&isLandscape=false",
                offerwall.url());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof DialogStyle.LoadingDialog && progress.isShowing());
        assertEquals(0, splashDialogs());

        // The page-load callback dismisses the progress dialog.
        offerwall.layout.onOfferwallLoadSuccess();
        assertFalse(progress.isShowing());

        // The event body holds the stored usn and adid as JSON.
        offerwall.layout.getParameter();
        assertTrue(Offerwall.lastEvent(), Offerwall.lastEvent().matches(
                "\\{Result:true, EventName:'getParameter', EventBody:'\\{.*\"usn\":\"user1\".*\"adid\":\"ad1\".*'\\}"));
    }

    @Test
    public void splashRewardShowsOnceADay() {
        offerwall.open();
        offerwall.layout.setRewardCurrency("coin");
        offerwall.layout.setTotalReward(500);
        // The first screen is finished, so the next open starts fresh and reads the stored total.
        offerwall.activity.finish();

        offerwall.open();
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash instanceof SplashRewardDialog);
        // The splash text is the amount, a space and the currency: 500 and "coin" give "500 coin".
        assertEquals("500 coin", ((TextView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());

        offerwall.open();
        // A third open on the same day shows no new splash, so the count stays 1.
        assertEquals(1, splashDialogs());
    }

    @Test
    public void consentIsStoredAndSentWithTheNextList() {
        offerwall.open().layout.onOfferwallLoadSuccess();
        // Consent given from the page thread shows the loading dialog, and the next open's list
        // URL carries agreement=true.
        Offerwall.fromPage(offerwall.layout::onAgreePrivacy);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogStyle.LoadingDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(offerwall.open().url().contains("&agreement=true&"));

        // Disagreeing stores false under check_user_agreement and reports the withdrawal.
        offerwall.layout.onDisagreePrivacy(true);
        assertFalse(offerwall.launcher.getSharedPreferences("adpopcorn_parameter", 0).getBoolean("check_user_agreement", true));
        assertTrue(Offerwall.logged("OfferwallManager", "onPrivacyWithdrawn"));
    }

    @Test
    public void embeddedViewModeReportsLoadAndHeightToItsHost() {
        List<Object> reported = new ArrayList<>();
        ApRewardWebOfferWallLayout layout = new ApRewardWebOfferWallLayout(offerwall.launcher);
        layout.setViewTypeEventListener(new ApRewardWebOfferWallLayout.IViewTypeEventListener() {
            public void OnLoadedOfferwall() { reported.add("loaded"); }
            public void OnMeasuredOfferwallHeight(int height) { reported.add(height); }
        });
        ((ViewGroup) offerwall.launcher.findViewById(android.R.id.content)).addView(layout);
        // Mode 1 with no activity embeds the list: no progress dialog, and the URL has
        // isViewType=true.
        layout.initOfferwallLayout(1, null);
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(shadowOf(com.torsavio.ssat.StartTest.findWebView(layout)).getLastLoadedUrl().contains("&isViewType=true&"));

        layout.onOfferwallLoadSuccess();
        layout.viewModeWebViewHeight(100);
        layout.viewModeWebViewHeight(0);
        float density = offerwall.launcher.getResources().getDisplayMetrics().density;
        // Heights are reported in pixels: 100 times the density, cast to int, while 0 stays 0.
        assertEquals(List.of("loaded", (int) (100 * density), 0), reported);
    }

    @Test
    public void inAppBrowsersOpenTheirUrlAndClose() {
        // A second Offerwall is used only to start the new browser activity from the captured
        // intent.
        Offerwall browser = new Offerwall();
        offerwall.open().layout.openNewInAppBrowser("https://offerwall.adpopcorn.com/page");
        Intent intent = shadowOf(offerwall.activity).getNextStartedActivity();
        // The new browser is opened with page type 2.
        assertEquals(2, intent.getIntExtra("offerwallWebPageType", 0));
        assertEquals("https://offerwall.adpopcorn.com/page", browser.start(intent).url());

        // Closing the new browser finishes only its own activity.
        browser.layout.closeNewInAppBrowser();
        assertTrue(browser.activity.isFinishing());
        assertFalse(offerwall.activity.isFinishing());

        // An offerwall host URL loads in the same WebView.
        offerwall.layout.openInAppBrowser("https://offerwall.adpopcorn.com/other");
        idle();
        assertEquals("https://offerwall.adpopcorn.com/other", offerwall.url());

        // Other sites don't get the page's bridge: they open in the browser
        offerwall.layout.openNewInAppBrowser("https://example.com/page");
        assertEquals(Intent.ACTION_VIEW, shadowOf(offerwall.activity).getNextStartedActivity().getAction());
        offerwall.layout.openInAppBrowser("https://example.com/other");
        idle();
        assertEquals("https://example.com/other", shadowOf(offerwall.activity).getNextStartedActivity().getDataString());
        // The external URL opened a view intent, and the WebView kept the offerwall page.
        assertEquals("https://offerwall.adpopcorn.com/other", offerwall.url());
    }

    @Test
    public void backGoesBackInThePageThenCloses() {
        offerwall.open();
        // With history, back goes back once and the activity stays; without history it finishes.
        shadowOf(offerwall.webView).setCanGoBack(true);
        offerwall.activity.onBackPressed();
        assertEquals(1, shadowOf(offerwall.webView).getGoBackInvocations());
        assertFalse(offerwall.activity.isFinishing());

        shadowOf(offerwall.webView).setCanGoBack(false);
        offerwall.activity.onBackPressed();
        assertTrue(offerwall.activity.isFinishing());

        // closeOfferwall finishes the screen and logs "close null" to the manager.
        offerwall.open().layout.closeOfferwall();
        assertTrue(offerwall.activity.isFinishing());
        assertTrue(Offerwall.logged("OfferwallManager", "close null"));
    }
}
