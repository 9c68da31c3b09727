/*
 * Drives the offerwall layout's page-callable methods for campaign check, join, completion, reward
 * video, package lists and links, with AdServer answering the API calls. The server and the opened
 * offerwall are built in field initializers, so the server property is set before the offerwall
 * sends anything; stopServer clears it and the video fill afterwards. step sets one endpoint's
 * answer, clears the log, runs a call and waits for the layout's logged event. Assertions then
 * read what the server recorded, which activity was started, or which message an event carries.
 */
package com.igaworks.adpopcorn.renewal.layout.web;

import static com.igaworks.adpopcorn.renewal.layout.web.Offerwall.await;
import static com.igaworks.adpopcorn.renewal.layout.web.Offerwall.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

import com.igaworks.adpopcorn.ApiUtil;
import com.igaworks.adpopcorn.CampaignDialog;
import com.igaworks.adpopcorn.MessageStrings;
import com.igaworks.adpopcorn.DialogStyle;
import com.igaworks.ssp.AdPopcornSSP;
import com.igaworks.ssp.part.video.AdPopcornSSPRewardVideoAd;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CampaignTest {
    static final String OWN = "com.torsavio.ssat";
    /**
     * The closing brace is left off so tests can append fields such as RedirectURL before closing
     * it.
     */
    static final String JOINED = "{Result:true,ResultCode:0,ResultMsg:'ok',Auth:'sa',Tid:'t9',MinViewSec:3";
    final AdServer server = new AdServer();
    final Offerwall offerwall = new Offerwall().open();
    final ApRewardWebOfferWallLayout layout = offerwall.layout;
    final MessageStrings messages = MessageStrings.getInstance();

    public CampaignTest() throws Exception {
    }

    @After
    public void stopServer() {
        server.close();
        AdPopcornSSPRewardVideoAd.setFillForTest(false);
    }

    /**
     * more is inserted before the closing brace, so it must begin with a comma or be empty.
     */
    static String campaign(int type, String more) {
        return "{participationType:" + type + ",auth:'a1',campaignKey:'ck',packageName:'" + OWN
                + "',landingUrl:'https://land.example/c',contentsId:'c7',placementId:'p1',rcpcParam:'r1'" + more + "}";
    }

    /** Sets the endpoint's answer, runs the page's call and waits for the event that holds expected. */
    String step(String endpoint, String answer, Runnable call, String expected) {
        server.answers.put(endpoint, answer);
        // Clearing the log lets await match only events produced by this call.
        ShadowLog.clear();
        call.run();
        // With a null expected value it returns at once, for calls whose outcome the test reads
        // elsewhere.
        return expected == null ? "" : await(expected);
    }

    @Test
    public void checkCampaignPostsTheAuthAndShowsTheDetailPageOrTheReward() {
        step("checkcampaign", "{Result:true,ResultCode:0,Status:0,Auth:'sa'}", () -> layout.checkCampaign(campaign(1, "")), "EventName:'showDetailPage'");
        // Expects a post to the production host carrying the campaign's auth and a network word.
        // server.last() is the failure message.
        assertTrue(server.last(), server.last().matches("/apapi.adpopcorn.com/ap/v1/sdk/media/checkcampaign \\{\"auth\":\"a1\",\"network\":\"\\w+\"\\}"));

        // After test mode is switched on, the same call goes to the staging host, and status 10 on
        // type 2 gives rewardSuccess instead of the detail page.
        layout.isTestMode(true);
        step("checkcampaign", "{Result:true,ResultCode:0,Status:10,Auth:'sa'}", () -> layout.checkCampaign(campaign(2, "")), "EventName:'rewardSuccess'");
        assertTrue(server.last().startsWith("/apapi-staging.adpopcorn.com/ap/v1/sdk/media/checkcampaign "));
    }

    @Test
    public void checkCampaignFailuresGiveTheirMessages() {
        // Each row holds a checkcampaign answer and the message expected in the normalDialog
        // event. A null answer makes the server reply 500, an empty one gives 200 with no body,
        // and text that isn't JSON gives a parse error.
        String[][] cases = {
                {"{Result:false,ResultCode:2000,Status:0}", messages.rewardErrorMessage},
                {"{Result:false,ResultCode:1,Status:0}", messages.rewardUnavailableMessage},
                {null, messages.errorMessage},
                {"", messages.emptyResponseMessage},
                {"not json", messages.parseErrorMessage}};
        for (String[] c : cases) {
            step("checkcampaign", c[0], () -> layout.checkCampaign(campaign(1, "")), "EventName:'normalDialog', ResultMessage:'" + c[1]);
        }
        // A campaign string that can't be parsed must fail before any request, so the recorded
        // count stays the same.
        int sent = server.received.size();
        step("checkcampaign", "", () -> layout.checkCampaign("{participationType:"), messages.parseErrorMessage);
        assertEquals(sent, server.received.size());
    }

    @Test
    public void packageCheckedCampaignsGoByTypeStatusAndInstall() {
        // Rows: participation type, status in the answer, package name, expected event text. OWN
        // is the running app, so it counts as installed; "missing.app" does not.
        Object[][] cases = {
                {6, 0, OWN, "ResultMessage:'" + messages.notInstalledMessage},
                {6, 50, OWN, "EventName:'showDetailPage'"},
                {23, 50, OWN, "EventName:'executeAppAndReward'"},
                {63, 0, "missing.app", "EventName:'showDetailPage'"},
                {7, 125, OWN, "EventName:'requestJoinCampaign'"}};
        for (Object[] c : cases) {
            // These campaigns carry only type, auth, key and package, without a landing URL or
            // ids.
            String campaign = "{participationType:" + c[0] + ",auth:'a1',campaignKey:'ck',packageName:'" + c[2] + "'}";
            step("checkcampaign", "{Result:true,ResultCode:0,Status:" + c[1] + ",Auth:'sa'}", () -> layout.checkCampaign(campaign), (String) c[3]);
        }
        server.answers.put("join", JOINED + "}");
        layout.joinCampaign(campaign(7, ""));
        // Joining a type-7 campaign is expected to end with a conversion complete post.
        until(() -> server.last().startsWith("/apapi.adpopcorn.com/ap/v2/common/conversion/complete "));

        server.answers.put("checkcampaign", "{Result:true,ResultCode:0,Status:50,Auth:'sa'}");
        layout.checkCampaign(campaign(7, ""));
        // Status 50 on the type-7 campaign is expected to go on to a complete post; the count of
        // nine and the last path confirm it.
        until(() -> server.received.size() == 9 && server.last().contains("/complete "));
    }

    @Test
    public void joinPostsTheUserAndOpensTheLandingWithTheTid() throws Exception {
        // The tracking URL points at the local server, so the hit is recorded as "/track1 ".
        String track = server.base + "/track1";
        step("join", JOINED + "}", () -> layout.joinCampaign(campaign(43, ",integrationType:16,point:30,customParam:'cp',trackingUrls:['" + track + "']")), null);
        Intent view = offerwall.started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The tid from the join answer, t9, is appended to the landing URL as percent-encoded JSON
        // in a custom parameter.
        assertEquals("https://land.example/c&custom=%7B%22tid%22%3A%22t9%22%7D", view.getDataString());
        until(() -> server.last().equals("/track1 "));
        // The server is fresh for this test, so the join is its first request.
        String join = server.received.get(0);
        assertTrue(join, join.startsWith("/apapi.adpopcorn.com/ap/v2/sdk/media/join {"));
        // These fields come from the campaign (type 43, auth, integrationType 16, point 30,
        // contents id, custom param) and from the preferences Offerwall stores (app key, usn,
        // adid).
        for (String field : new String[]{"\"participation_type_no\":43", "\"auth\":\"a1\"", "\"network\":", "\"app_key\":\"key1\"",
                "\"integration_type_no\":16", "\"usn\":\"user1\"", "\"adid\":\"ad1\"", "\"point\":30", "\"contents_id\":\"c7\"", "\"custom_param\":\"cp\""}) {
            assertTrue(field, join.contains(field));
        }
    }

    @Test
    public void joinOutcomesByType() {
        // Integration type 40 is expected to open the bare landing URL and post completion.
        step("join", JOINED + "}", () -> layout.joinCampaign(campaign(43, ",integrationType:40")), null);
        assertEquals("https://land.example/c", offerwall.started().getDataString());
        assertTrue(server.last().contains("/complete "));

        // No step here: the JOINED answer set above is still in place. Type 46 with
        // externalBrowser opens the landing URL with the join's auth sa, MinViewSec 3 and a sign
        // of key and auth. The network value varies, so it is blanked before comparing.
        layout.joinCampaign(campaign(46, ",externalBrowser:true"));
        assertEquals("https://land.example/c?auth=sa&minViewSec=3&scrollTH=0&sign=" + signOf("ck", "sa") + "&network=",
                offerwall.started().getDataString().replaceAll("network=\\w+", "network="));

        step("join", JOINED + "}", () -> layout.joinCampaign(campaign(74, "")), "EventName:'showRewardVideo'");

        // A campaign whose executePackageName is the app's own package launches its launcher
        // activity.
        layout.joinCampaign(campaign(10, ",executePackageName:'" + OWN + "'"));
        assertEquals(UnityPlayerActivity.class.getName(), offerwall.started().getComponent().getClassName());

        // Type 48 completes at once with the campaign key as EventParam and hits its tracking URL.
        step("join", JOINED + "}", () -> layout.joinCampaign(campaign(48, ",trackingUrls:['" + server.base + "/track2']")), "EventName:'campaignCompleted', EventParam:'ck'");
        until(() -> server.last().equals("/track2 "));

        // Earlier started intents are cleared, so started() returns the one for the redirect.
        shadowOf(offerwall.activity).clearNextStartedActivities();
        server.answers.put("join", JOINED + ",RedirectURL:'https://redirect.example/r'}");
        layout.joinCampaign(campaign(1, ""));
        assertEquals("https://redirect.example/r", offerwall.started().getDataString());

        // With checkActivities on, starting an intent that nothing resolves fails, so the same
        // redirect now gives openFailedMessage.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        step("join", JOINED + ",RedirectURL:'https://redirect.example/r'}", () -> layout.joinCampaign(campaign(1, "")), messages.openFailedMessage);
        // Code 999 gives the fixed join-limit message whatever ResultMsg says; for code 5 the
        // server's ResultMsg is passed through in double quotes.
        step("join", "{Result:false,ResultCode:999,ResultMsg:'x'}", () -> layout.joinCampaign(campaign(1, "")), messages.joinLimitMessage);
        step("join", "{Result:false,ResultCode:5,ResultMsg:'Closed'}", () -> layout.joinCampaign(campaign(1, "")), "ResultMessage:\"Closed\"");
    }

    @Test
    public void campaignDialogCompletesAfterTheMinimumViewTime() {
        // The complete answer is set beforehand because the post follows the dialog's timer, not a
        // step call.
        server.answers.put("complete", "{Result:true,ResultCode:0,ResultMsg:'ok'}");
        step("join", JOINED + "}", () -> layout.joinCampaign(campaign(53, "")), null);
        until(() -> ShadowDialog.getLatestDialog() instanceof CampaignDialog);
        // The count is taken once the dialog shows, so only the post caused by the timer is
        // counted.
        int sent = server.received.size();
        // Three seconds of main-looper time match the MinViewSec of 3 in the join answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await("EventName:'webtoonCampaignCompleted', EventParam:'c7'");
        // The sign is computed from the campaign key and the server auth sa given by the join.
        until(() -> server.received.size() == sent + 1 && server.last().contains("\"sign\":\"" + signOf("ck", "sa") + "\""));
    }

    /**
     * Wraps the checked exception, so the sign can be built inside expressions.
     */
    static String signOf(String key, String auth) {
        try {
            return ApiUtil.sign(key, auth);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void completePostsTheSignatureAndSendsTheCompletedEventForTheType() {
        // Rows: type and the tail of the expected event. Each listed type has its own event name,
        // with the parameter taken from contentsId, placementId, rcpcParam or campaignKey; type 1
        // gets the generic campaignCompleted with the campaign key.
        Object[][] cases = {{43, "cpmCampaignCompleted', EventParam:'c7"}, {46, "newsCampaignCompleted', EventParam:'c7"},
                {53, "webtoonCampaignCompleted', EventParam:'c7"}, {74, "rewardVideoCampaignCompleted', EventParam:'p1"},
                {75, "rcpcCampaignCompleted', EventParam:'r1"}, {1, "campaignCompleted', EventParam:'ck"}};
        for (Object[] c : cases) {
            step("complete", "{Result:true,ResultCode:0,ResultMsg:'ok'}", () -> layout.completeCampaign(campaign((int) c[0], "")), "EventName:'" + c[1]);
            // Each completion is also reported to the manager log as onRewardCompleted.
            assertTrue(Offerwall.logged("OfferwallManager", "onRewardCompleted"));
        }
        // The last body comes from the type-1 row. No check ran, so it carries the campaign's own
        // auth a1 and a sign built from it; installer is optional.
        String body = server.last();
        assertTrue(body, body.matches("/apapi.adpopcorn.com/ap/v2/common/conversion/complete \\{\"participation_type_no\":1,\"auth\":\"a1\",\"sign\":\""
                + signOf("ck", "a1") + "\",\"network\":\"\\w+\"(,\"installer\":.*)?\\}"));

        // Code 2000 still sends the completed event, carrying the reward error message.
        assertTrue(step("complete", "{Result:false,ResultCode:2000,ResultMsg:'x'}", () -> layout.completeCampaign(campaign(46, "")),
                "newsCampaignCompleted").contains(messages.rewardErrorMessage));
        // Code 2050 asks the page to refresh its campaign list.
        step("complete", "{Result:false,ResultCode:2050,ResultMsg:'x'}", () -> layout.completeCampaign(campaign(1, "")), "EventName:'refreshCampaignList'");
        step("complete", "{Result:false,ResultCode:5,ResultMsg:'Ended'}", () -> layout.completeCampaign(campaign(1, "")), "ResultMessage:\"Ended\"");
        // For type 23, success carries the reward success message, and failure sends no
        // normalDialog event.
        assertTrue(step("complete", "{Result:true,ResultCode:0,ResultMsg:'ok'}", () -> layout.completeCampaign(campaign(23, "")),
                "EventName:'campaignCompleted'").contains(messages.rewardSuccessMessage));
        assertFalse(step("complete", "{Result:false,ResultCode:5,ResultMsg:'Ended'}", () -> layout.completeCampaign(campaign(23, "")),
                "EventName:'campaignCompleted'").contains("normalDialog"));

        // Status 9 on type 2 with auth sb stores that auth, so executeAppAndReward completes with
        // sb and a sign built from it.
        step("checkcampaign", "{Result:true,ResultCode:0,Status:9,Auth:'sb'}", () -> layout.checkCampaign(campaign(2, "")), "rewardSuccess");
        step("complete", "{Result:true,ResultCode:0,ResultMsg:'ok'}", layout::executeAppAndReward, "EventName:'campaignCompleted'");
        assertTrue(server.last().contains("\"auth\":\"sb\",\"sign\":\"" + signOf("ck", "sb")));
    }

    @Test
    public void packageListsAnswerFromWhatIsInstalled() {
        // In these cases the list answers true when at least one listed package is installed.
        layout.isInstalledPackageList(new String[]{"missing.app", OWN});
        assertTrue(Offerwall.lastEvent().startsWith("{Result:true, EventName:'isInstalledPackageList'"));
        layout.isInstalledPackageList(new String[]{"missing.app"});
        assertTrue(Offerwall.lastEvent().startsWith("{Result:false"));
        // True when the target is installed and the excluded package is not; false when the
        // excluded package is installed or the target is missing.
        layout.checkCampaignPackageTargetList(new String[]{OWN}, new String[]{"missing.app"});
        assertTrue(Offerwall.lastEvent().startsWith("{Result:true, EventName:'checkCampaignPackageTargetList'"));
        layout.checkCampaignPackageTargetList(new String[]{OWN}, new String[]{OWN});
        assertTrue(Offerwall.lastEvent().startsWith("{Result:false"));
        layout.checkCampaignPackageTargetList(new String[]{"missing.app"}, null);
        assertTrue(Offerwall.lastEvent().startsWith("{Result:false"));

        // The page can pass only numbers, booleans, strings and arrays of them
        for (Method method : ApRewardWebOfferWallLayout.class.getMethods()) {
            // Only methods the page can call through the bridge are checked.
            if (!method.isAnnotationPresent(JavascriptInterface.class)) continue;
            for (Class<?> type : method.getParameterTypes()) {
                assertTrue(method.getName(), type.isPrimitive() || type == String.class || type == String[].class);
            }
        }
    }

    @Test
    public void linksAppsTrackingAndLogging() {
        layout.openWebBrowser("https://web.example/");
        assertEquals("https://web.example/", offerwall.started().getDataString());
        layout.executeApplication(OWN);
        assertEquals(UnityPlayerActivity.class.getName(), offerwall.started().getComponent().getClassName());

        WebViewClient client = shadowOf(offerwall.webView).getWebViewClient();
        long now = SystemClock.uptimeMillis();
        // A down then an up touch are dispatched, so the loads below follow a user tap.
        offerwall.webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        offerwall.webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 30, 20, 0));
        // Non-offerwall URLs go out as view intents and return true; offerwall host pages load in
        // the WebView itself.
        assertTrue(client.shouldOverrideUrlLoading(offerwall.webView, "https://link.example/"));
        assertEquals("https://link.example/", offerwall.started().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(offerwall.webView, "https://offerwall.adpopcorn.com/page"));
        assertEquals("https://offerwall.adpopcorn.com/page", offerwall.url());
        assertTrue(client.shouldOverrideUrlLoading(offerwall.webView, "https://page.example/"));
        assertEquals("https://page.example/", offerwall.started().getDataString());
        // The external link left the WebView on the offerwall page.
        assertEquals("https://offerwall.adpopcorn.com/page", offerwall.url());

        // tracking sends a bodiless request to the given URL.
        layout.tracking(server.base + "/track3");
        until(() -> !server.received.isEmpty() && server.last().equals("/track3 "));
        layout.logging("title", "param");
        assertTrue(Offerwall.logged("OfferwallManager", "logging title : param"));
    }

    @Test
    public void rewardVideoWithNoFillFailsToLoadAndToOpen() {
        // fromPage runs the load on its own thread, as the bridge does. With no fill, the load
        // reports failure with the placement id.
        step("join", JOINED + "}", () -> Offerwall.fromPage(() -> layout.loadRewardVideo("app1", "p1", true)),
                "{Result:false, EventName:'OnRewardVideoAdLoadFailed', EventParam:'p1', ResultMessage:'No ad filled'}");
        assertTrue(AdPopcornSSP.isInitialized(offerwall.activity));
        // The loading dialog was created for the load and dismissed after the failure.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogStyle.LoadingDialog && !ShadowDialog.getLatestDialog().isShowing());
        // A second load for the same placement is not recreated, only logged.
        layout.loadRewardVideo("app1", "p1", false);
        assertTrue(Offerwall.logged("ApRewardWebOfferWallLayout", "Offerwall RewardVideo already created : p1"));

        step("join", JOINED + "}", () -> layout.joinCampaign(campaign(74, "")), "EventName:'showRewardVideo'");
        layout.showRewardVideo();
        // Showing without a filled ad reports an open failure for the placement.
        assertEquals("{Result:false, EventName:'OnRewardVideoAdOpenFalied', EventParam:'p1'}", Offerwall.lastEvent());
    }

    @Test
    public void filledRewardVideoPlaysAndCompletesTheCampaign() {
        // Forces the ad to fill; stopServer turns this off again.
        AdPopcornSSPRewardVideoAd.setFillForTest(true);
        step("join", JOINED + "}", () -> layout.loadRewardVideo("app1", "p1", true), "EventName:'OnRewardVideoAdLoaded', EventParam:'p1'");
        step("join", JOINED + "}", () -> layout.joinCampaign(campaign(74, "")), "EventName:'showRewardVideo'");
        step("complete", "{Result:true,ResultCode:0,ResultMsg:'ok'}", layout::showRewardVideo, "EventName:'rewardVideoCampaignCompleted', EventParam:'p1'");
        assertTrue(Offerwall.events().contains("{Result:true, EventName:'OnRewardVideoPlayCompleted', EventParam:'p1'}"));
        // The completion posts type 74 with the join's auth sa.
        assertTrue(server.last().contains("/complete {\"participation_type_no\":74,\"auth\":\"sa\""));
    }
}
