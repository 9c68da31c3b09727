/*
 * Hosts the web offerwall in a WebView and serves as its native bridge. The page calls the
 * @JavascriptInterface methods registered under APRewardOfferwall, and the layout answers by
 * dispatching NativeEvent custom events back into the page through callEvent. Campaign actions
 * form a request chain: check, join and complete calls post JSON through NetworkClient, and
 * onNetResponseListener routes each reply by request code to a handler. That handler may open a
 * browser, a campaign dialog or an app, send a further request, or raise another event. These
 * steps share currentCampaign, its server auth, campaignStatus and joinRequested.
 * initOfferwallLayout has to run first, because it creates the WebView, network client and manager
 * that the bridge uses.
 */
package com.igaworks.adpopcorn.renewal.layout.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.igaworks.adpopcorn.Adpopcorn;
import com.igaworks.adpopcorn.ApiUtil;
import com.igaworks.adpopcorn.Campaign;
import com.igaworks.adpopcorn.CampaignCallback;
import com.igaworks.adpopcorn.CampaignDialog;
import com.igaworks.adpopcorn.CampaignParser;
import com.igaworks.adpopcorn.ColorUtil;
import com.igaworks.adpopcorn.DialogStyle;
import com.igaworks.adpopcorn.Logger;
import com.igaworks.adpopcorn.MessageStrings;
import com.igaworks.adpopcorn.NetworkClient;
import com.igaworks.adpopcorn.NetworkResponse;
import com.igaworks.adpopcorn.OfferwallManager;
import com.igaworks.adpopcorn.OfferwallWebView;
import com.igaworks.adpopcorn.PreferenceStore;
import com.igaworks.adpopcorn.SplashRewardDialog;
import com.igaworks.adpopcorn.renewal.ApRewardStyle;
import com.igaworks.adpopcorn.renewal.ApRewardWebOfferWallActivity;
import com.igaworks.adpopcorn.style.StyleOptions;
import com.igaworks.ssp.AdPopcornSSP;
import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.SdkInitListener;
import com.igaworks.ssp.part.video.AdPopcornSSPRewardVideoAd;
import com.igaworks.ssp.part.video.listener.IRewardVideoAdEventCallbackListener;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout is its own response listener, so every apiClient request that passes this gets its
 * reply in onNetResponseListener, keyed by the request code it was sent with.
 */
public class ApRewardWebOfferWallLayout extends FrameLayout implements NetworkClient.ResponseListener{

    private final String logTag = "ApRewardWebOfferWallLayout";
    /**
     * Looked up only by name in isRewardVideoSdkIntegrated, so the check can run whether or not
     * the reward video SDK classes are present.
     */
    private final String sspClassName = "com.igaworks.ssp.AdPopcornSSP";
    private Context context;
    private NetworkClient apiClient;
    private MessageStrings messageStrings;
    /**
     * Passed to each new AdPopcornSSPRewardVideoAd. It stays null until setOfferwallActivity
     * supplies it, so that call should come before the page asks for a reward video.
     */
    private Activity rewardVideoActivity;
    /**
     * Finished by closeNewInAppBrowser and closeOfferwall without an exit animation, and only when
     * setOfferwallActivity has supplied one.
     */
    private Activity inAppBrowserActivity;
    private OfferwallManager offerwallManager;
    /**
     * Replaced by each parse in checkCampaign, completeCampaign and joinCampaign. The network
     * result handlers, completeSelectedCampaign and showRewardVideo all read this latest value and
     * do not check it for null before use.
     */
    private Campaign currentCampaign;
    /**
     * At most one loading dialog is tracked: showProgressDialog dismisses the current one before
     * creating the next, and dismissProgress clears the field.
     */
    private DialogStyle.LoadingDialog progressDialog;
    /**
     * Holds the dialog opened for types 46, 51 and 53 after a join succeeds. A later join replaces
     * the reference.
     */
    private CampaignDialog campaignDialog;

    /**
     * Callbacks for the embedded view-type use of the offerwall, where the host sizes and reveals
     * the layout itself.
     */
    public interface IViewTypeEventListener{
        /**
         * Fired the same way on load success and on load failure, so the host only learns that
         * loading ended.
         */
        void OnLoadedOfferwall();
        /**
         * Receives pixels that viewModeWebViewHeight converted from the page's dp value. Zero or
         * negative values arrive unchanged.
         */
        void OnMeasuredOfferwallHeight(int height);
    }

    /**
     * The name under which addJavascriptInterface exposes this object to page scripts, so the page
     * calls these methods as window.APRewardOfferwall.
     */
    private final String jsInterfaceName = "APRewardOfferwall";

    /**
     * Set by the touch listener when a tap ends. While it is true, handleUrlLoading sends the next
     * navigation to an external app. It is cleared on page finish, by that redirect, and at the
     * start of openInAppBrowser and loadOfferwall.
     */
    private boolean linkClicked = false;
    /**
     * True once the splash reward dialog has been shown today, or for view type 1, which never
     * shows it. When it is true, view type 0 goes straight to the loading dialog.
     */
    private boolean splashShownToday = false;
    /**
     * Set when the page reports load success or failure. The splash dialog's dismiss listener
     * reads it so it does not raise a loading dialog over a list that is already shown.
     */
    private boolean offerwallLoaded = false;
    /**
     * Reward quantity saved by setTotalReward on an earlier run and read back in
     * loadSplashRewardSettings. The splash dialog appears only when it is above zero.
     */
    private long splashReward = 0;
    /**
     * Theme index from DialogStyle.getTheme, shared by the loading, splash and campaign dialogs.
     */
    private int dialogTheme = 0;
    /**
     * Toggled by the page through isTestMode. getServerUrl reads it on each request, so it selects
     * the staging or production host for requests sent after the toggle.
     */
    private boolean testMode = false;

    /**
     * Filled from ParticipatedTid in a join reply and passed to passParticipateEvent. A later
     * reply without that field leaves the previous value in place.
     */
    private String participationId = "";
    /**
     * The Status field of the latest check reply. onCheckPackageNameResult reads it, so a check
     * reply must arrive before the package-check reply that follows it.
     */
    private int campaignStatus = 0;
    /**
     * Set when the package check asks the page to join. The next successful generic join reply
     * then completes the reward at once instead of opening the redirect URL, and clears the flag.
     */
    private boolean joinRequested = false;

    /**
     * Computed in loadOfferwall and false before it runs. loadRewardVideo and showRewardVideo
     * report failure until the list has been loaded once.
     */
    private boolean rewardVideoIntegrated = false;
    /**
     * One reward video ad per placement id. An ad is created on first load and reused by later
     * loads and by showRewardVideo, which can show only placements loaded earlier.
     */
    private Map<String, AdPopcornSSPRewardVideoAd> rewardVideoAds = new HashMap<>();

    /**
     * The mediaUrl given to initOfferwallLayout. reloadOfferwall loads it for view type 2.
     */
    private String offerwallUrl = "";
    /**
     * View type from initOfferwallLayout. Value 1 makes showProgressDialog and dismissProgress
     * return at once, so the embedded list never shows a loading dialog.
     */
    private int offerwallType = 0;
    /**
     * Sent as isLandscape in the list URL. It must be set through setApOfferWallOrientation before
     * initOfferwallLayout loads the page.
     */
    private boolean landscape = false;

    private IViewTypeEventListener viewTypeListener;
    private OfferwallWebView webView;

    /**
     * Code-created constructor. It fills the parent and starts with no splash shown, and it builds
     * no content until initOfferwallLayout runs.
     */
    public ApRewardWebOfferWallLayout(Context context) {
        super(context);
        this.context = context;
        splashShownToday = false;
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Inflation constructor. Layout params come from the XML attributes, and splashShownToday
     * keeps its default of false.
     */
    public ApRewardWebOfferWallLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setViewTypeEventListener(IViewTypeEventListener listener){
        this.viewTypeListener = listener;
    }

    /**
     * Maps request codes to endpoints: 0 is the campaign check, 35 the join, and 36 the conversion
     * completion. testMode picks the staging host over the production host, and any other code
     * gives an empty string.
     */
    private String getServerUrl(int code) {
        String url = "";

        if (testMode) {
            if (code == 0) {
                url = "https://apapi-staging.adpopcorn.com/ap/v1/sdk/media/checkcampaign";
            } else if (code == 35) {
                url = "https://apapi-staging.adpopcorn.com/ap/v2/sdk/media/join";
            } else if (code == 36) {
                url = "https://apapi-staging.adpopcorn.com/ap/v2/common/conversion/complete";
            }
        } else {
            if (code == 0) {
                url = "https://apapi.adpopcorn.com/ap/v1/sdk/media/checkcampaign";
            } else if (code == 35) {
                url = "https://apapi.adpopcorn.com/ap/v2/sdk/media/join";
            } else if (code == 36) {
                url = "https://apapi.adpopcorn.com/ap/v2/common/conversion/complete";
            }
        }
        return url;
    }

    /**
     * Builds a script that raises a CustomEvent on window, with param placed under detail.data.
     * For example, key NativeEvent and param {Result:true} produce window.dispatchEvent(new
     * CustomEvent("NativeEvent", {detail: {data: {Result:true}}})), spread over several lines.
     */
    private String buildNativeEvent(String key, String param) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("window.dispatchEvent(\n");
        buffer.append("   new CustomEvent(\"" + key + "\", {\n");
        buffer.append("           detail: {\n");
        // param is written as a raw JavaScript expression, not a quoted string, so callers pass
        // object-literal text. A null param becomes data: null.
        buffer.append("               data: " + param + "\n");
        buffer.append("           }\n");
        buffer.append("       }\n");
        buffer.append("   )\n");
        buffer.append(");");
        return buffer.toString();
    }

    /**
     * Delivers param to the page as a NativeEvent. Every result reported to the page goes through
     * here, whatever thread the result came from.
     */
    public void callEvent(final String param) {
        Logger.log(this.context, this.logTag, "callEvent : " + param, Log.DEBUG);
        // Bridge methods run on a WebView background thread, while evaluateJavascript must be
        // called on the UI thread, so the script is posted to the view.
        webView.post(() -> {
            String eventParam = param;
            if (eventParam != null) {
                // A raw line break inside one of the single-quoted message values would end that
                // JavaScript string literal and break the script, so line breaks become <br>
                // before embedding.
                eventParam = eventParam.replace("\n", "<br>");
            }
            webView.evaluateJavascript(buildNativeEvent("NativeEvent", eventParam)
                , result ->  {});
        });
    }

    /**
     * Returns the media parameters as a string and also pushes them to the page as a getParameter
     * event. Any failure, such as the manager not yet being set by initOfferwallLayout, returns
     * null and sends no event.
     */
    @JavascriptInterface
    public Object getParameter() { // 네이티브의 User 정보 전달

        Object params = null;
        try {
            params = offerwallManager.getMediaInfo().getParameters(context).toString();
            Logger.log(context, this.logTag, "getParameter : " + params, Log.DEBUG);
            callEvent("{Result:true, EventName:'getParameter', EventBody:'" + params + "'}");
        } catch(Exception ex) {
            params = null;
        }
        return params;
    }

    @JavascriptInterface
    public void setRewardCurrency(String currencyUnit) { // 네이티브의 해당 적용된 통화단위 전달

        try {
            Logger.log(context, this.logTag, "setRewardCurrency : " + currencyUnit, Log.DEBUG);
            PreferenceStore.getInstance().putString(this.context, "adpopcorn_splash_reward_sp", "adpopcorn_splash_reward_currency", currencyUnit);
        } catch (Exception e) { }
    }

    @JavascriptInterface
    public void setTotalReward(long rewardQuantity) { // 네이티브의 해당 적용된 보상 수량 전달

        try {
            Logger.log(context, this.logTag, "setTotalReward : " + rewardQuantity, Log.DEBUG);
            PreferenceStore.getInstance().putLong(this.context, "adpopcorn_splash_reward_sp", "adpopcorn_splash_reward_quantity", rewardQuantity);
        } catch (Exception e) { }
    }

    @JavascriptInterface
    public void isInstalledPackageList(String[] pkgList) { // 해당 pkg에 대한 설치여부

        boolean chkIsInstal = false;
        try {
            Logger.log(context, this.logTag, "isInstalledPackageList", Log.DEBUG);
            // Starts at true so an empty list passes. Each package then overwrites the value until
            // one is found installed.
            chkIsInstal = true;
            for (int i = 0; i < pkgList.length; i++) {
                String pkg = pkgList[i];
                chkIsInstal = isPackageInstalled(context, pkg);
                if (chkIsInstal) {
                    break;
                }
            }
        } catch (Exception e) {
            chkIsInstal = false;
        }
        callEvent("{Result:" + chkIsInstal + ", EventName:'isInstalledPackageList', ResultMessage:'check success'}");
    }

    @JavascriptInterface
    public void checkCampaignPackageTargetList(String[] packageName, String[] nonPakageName) {

        boolean chkIsInstal = false;
        try {
            Logger.log(context, this.logTag, "checkCampaignPackageTargetList", Log.DEBUG);
            chkIsInstal = true;
            if(packageName != null) {
                for(int i = 0; i < packageName.length; i++) {
                    String pkg = packageName[i];
                    // A hit breaks with true. If none is installed the value stays false, and the
                    // second loop is skipped.
                    chkIsInstal = isPackageInstalled(context, pkg);

                    if (chkIsInstal)
                        break;
                }
            }
            if(nonPakageName != null && chkIsInstal) {
                // Runs only when the first check passed. For nonPakageName ["y","z"] with only z
                // installed, y sets true, then z sets false and breaks, so the page gets false.
                for(int i = 0; i < nonPakageName.length; i++) {
                    String pkg = nonPakageName[i];
                    chkIsInstal = isPackageInstalled(context, pkg);
                    if (chkIsInstal) {
                        chkIsInstal = false;
                        break;
                    } else {
                        chkIsInstal = true;
                    }
                }
            }
        } catch (Exception e) {
            chkIsInstal = false;
        }
        callEvent("{Result:" + chkIsInstal + ", EventName:'checkCampaignPackageTargetList', ResultMessage:'check success'}");
    }

    @JavascriptInterface
    public void checkCampaign(String data) {

        if (data == null) {
            Logger.log(context, this.logTag, "checkCampaign jsonParameter is null", Log.DEBUG);
            return;
        }
        Logger.log(context, this.logTag, "checkCampaign = " + data, Log.DEBUG);
        try {
            currentCampaign = CampaignParser.parse(data);
            // The loading dialog stays up until the result handler dismisses it, which can be
            // after a second package-check round trip.
            showProgressDialog(true);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("auth", currentCampaign.getAuth());
            jsonObject.put("network", ApiUtil.getNetworkType(context));
            apiClient.sendRequest(0, this.getServerUrl(0), jsonObject, this);
        } catch (Exception e) {
            dismissProgress();
            callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + messageStrings.parseErrorMessage + "'}");
        }
    }

    // JS에서 호출해야할때
    public void callJavascript(final String script) {

        try {
            Logger.log(context, this.logTag, "callJavascript = " + script, Log.DEBUG);
            if (webView == null) return;
            webView.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null) {
                            webView.evaluateJavascript(script, null);
                        }
                    }
                }
            );
        } catch (Exception e){
        }
    }

    @JavascriptInterface
    public void completeCampaign(final String data) {

        if(data == null) {
            Logger.log(context, this.logTag, "completeCampaign jsonParameter is null", Log.DEBUG);
            return;
        }
        Logger.log(context, this.logTag, "completeCampaign = " + data, Log.DEBUG);
        try {
            currentCampaign = CampaignParser.parse(data);
            showProgressDialog(true);
            String installer = null;
            try {
                String packageName = currentCampaign.getPackageName();
                // The installer is looked up only for a non-empty package name. A lookup failure
                // leaves it null, and JSONObject.put drops a key whose value is null, so the
                // request then carries no installer field.
                if (packageName != null && packageName.length() > 0) {
                    installer = context.getPackageManager().getInstallerPackageName(packageName);
                }
            } catch(Exception e) {}

            showProgressDialog(true);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("participation_type_no", currentCampaign.getParticipationType());
            jsonObject.put("auth", currentCampaign.getAuth());
            // The sign is computed from the campaign key and the same auth value sent alongside
            // it, so both must come from the same source.
            jsonObject.put("sign", ApiUtil.sign(currentCampaign.getCampaignKey(), currentCampaign.getAuth()));
            jsonObject.put("network", ApiUtil.getNetworkType(context));
            jsonObject.put("installer", installer);
            // Request 36 is answered in onCompleteRewardResult, which dismisses the loading dialog
            // first.
            apiClient.sendRequest(36, this.getServerUrl(36), jsonObject, this);
        } catch(Exception e) {
            dismissProgress();
            callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + messageStrings.parseErrorMessage + "'}");
        }
    }

    /**
     * Completes the campaign already held in currentCampaign, using the server auth set by the
     * latest check or join reply. It is called from the package-check, join, campaign dialog and
     * reward video flows rather than from the page.
     */
    public void completeSelectedCampaign() {

        try {
            showProgressDialog(true);
            String installer = null;
            try {
                String packageName = currentCampaign.getPackageName();
                if (packageName != null && packageName.length() > 0) {
                    installer = context.getPackageManager().getInstallerPackageName(packageName);
                }
            } catch(Exception e) {}

            showProgressDialog(true);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("participation_type_no", currentCampaign.getParticipationType());
            jsonObject.put("auth", currentCampaign.getServerAuth());
            jsonObject.put("sign", ApiUtil.sign(currentCampaign.getCampaignKey(), currentCampaign.getServerAuth()));
            jsonObject.put("network", ApiUtil.getNetworkType(context));
            jsonObject.put("installer", installer);
            apiClient.sendRequest(36, this.getServerUrl(36), jsonObject, this);
        } catch(Exception e) {
            e.printStackTrace();
            dismissProgress();
            callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + messageStrings.errorMessage + "'}");
        }
    }

    @JavascriptInterface
    public void executeAppAndReward() {

        try {
            Logger.log(context, this.logTag, "executeAppAndReward", Log.DEBUG);
            String installer = null;
            try {
                // When the package has no launch intent, setFlags throws on the null intent. The
                // inner catch skips the launch and the installer lookup, and the completion
                // request is still sent with no installer.
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(currentCampaign.getPackageName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                String packageName = currentCampaign.getPackageName();
                if (packageName != null && packageName.length() > 0) {
                    installer = context.getPackageManager().getInstallerPackageName(packageName);
                }
            } catch(Exception e) {}

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("participation_type_no", currentCampaign.getParticipationType());
            jsonObject.put("auth", currentCampaign.getServerAuth());
            jsonObject.put("sign", ApiUtil.sign(currentCampaign.getCampaignKey(), currentCampaign.getServerAuth()));
            jsonObject.put("network", ApiUtil.getNetworkType(context));
            jsonObject.put("installer", installer);
            apiClient.sendRequest(36, this.getServerUrl(36), jsonObject, this);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void executeApplication(final String pkgName) {

        try {
            Logger.log(context, this.logTag, "executeApplication", Log.DEBUG);
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch(Exception e) {
        }
    }

    @JavascriptInterface
    public void openWebBrowser(final String _promotionURL) {

        try {
            Logger.log(context, this.logTag, "openWebBrowser = " + _promotionURL, Log.DEBUG);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(_promotionURL));
            context.startActivity(i);
        } catch(Exception e) {
        }
    }

    @JavascriptInterface
    public void openInAppBrowser(final String url) {

        try {
            // Cleared first so that a tap recorded just before this call does not make
            // handleUrlLoading push this load or its redirects out to an external app.
            linkClicked = false;
            Logger.log(context, this.logTag, "openInAppBrowser = " + url, Log.DEBUG);
            if (!isOfferwallPage(url)) {
                openWebBrowser(url);
                return;
            }
            if (webView != null) {
                webView.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(url);
                        }
                    }
                );
            }
        } catch(Exception e) {
        }
    }

    @JavascriptInterface
    public void joinCampaign(String data) {

        if (data == null) {
            Logger.log(context, this.logTag, "joinCampaign jsonParameter is null", Log.DEBUG);
            return;
        }
        Logger.log(context, this.logTag, "joinCampaign = " + data, Log.DEBUG);
        try {
            currentCampaign = CampaignParser.parse(data);
            showProgressDialog(true);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("participation_type_no", currentCampaign.getParticipationType());
            jsonObject.put("auth", currentCampaign.getAuth());
            jsonObject.put("network", ApiUtil.getNetworkType(context));
            jsonObject.put("app_key", offerwallManager.getMediaInfo().getAppKey());
            jsonObject.put("integration_type_no", currentCampaign.getIntegrationType());
            jsonObject.put("usn", offerwallManager.getMediaInfo().getUsn());
            jsonObject.put("adid", offerwallManager.getMediaInfo().getAdid());
            jsonObject.put("point", currentCampaign.getPoint());
            jsonObject.put("contents_id", currentCampaign.getContentsId());
            jsonObject.put("custom_param", currentCampaign.getCustomParam());
            // Join identity fields (app key, usn, adid) come from the manager's media info, while
            // the point, contents id and custom param come from the page's campaign data.
            apiClient.sendRequest(35, this.getServerUrl(35), jsonObject, this);
        } catch(Exception e) {
            e.printStackTrace();
            dismissProgress();
            callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'" + messageStrings.parseErrorMessage + "'}");
        }
    }

    @JavascriptInterface
    public void closeNewInAppBrowser() {

        try {
            Logger.log(context, this.logTag, "closeNewInAppBrowser", Log.DEBUG);
            if (inAppBrowserActivity != null) {
                inAppBrowserActivity.finish();
                inAppBrowserActivity.overridePendingTransition(0, 0);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void closeOfferwall() {

        try {
            Logger.log(context, this.logTag, "closeOfferwall", Log.DEBUG);
            if (offerwallManager != null) {
                offerwallManager.close(null);
            }
            if (inAppBrowserActivity != null) {
                inAppBrowserActivity.finish();
                inAppBrowserActivity.overridePendingTransition(0, 0);
            }
        } catch(Exception e) {

        }
    }

    @JavascriptInterface
    public void onAgreePrivacy() {

        try {
            Logger.log(context, this.logTag, "onAgreePrivacy", Log.DEBUG);
            PreferenceStore.getInstance().putBoolean(context, "adpopcorn_parameter", "check_user_agreement", true);
            if(offerwallManager != null) {
                offerwallManager.onPrivacyAgreed();
            }
            showProgressDialog(true);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void onDisagreePrivacy(boolean withdraw) {

        try {
            Logger.log(context, this.logTag, "onDisagreePrivacy", Log.DEBUG);
            PreferenceStore.getInstance().putBoolean(context, "adpopcorn_parameter", "check_user_agreement", false);

            if (withdraw && offerwallManager != null) {
                offerwallManager.onPrivacyWithdrawn();
            }
        } catch(Exception e) {
        }
    }

    @JavascriptInterface
    public void openNewInAppBrowser(String data) {
        try{
            Logger.log(context, this.logTag, "openNewInAppBrowser : " + data, Log.DEBUG);
            if (!isOfferwallPage(data)) {
                openWebBrowser(data);
                return;
            }
            Intent intent = new Intent(context, ApRewardWebOfferWallActivity.class);
            // The value 2 matches the view type for which initOfferwallLayout loads the given URL
            // as is through reloadOfferwall.
            intent.putExtra("offerwallWebPageType", 2);
            intent.putExtra("offerwallOpenURL", data);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            if (context instanceof Activity) {
                ((Activity)context).overridePendingTransition(0, 0);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void openOfferwall() {
        try {
            Logger.log(context, this.logTag, "JavascriptInterface openOfferwall", Log.DEBUG);
            Adpopcorn.openOfferwall(context);
        } catch(Exception e) {
        }
    }

    @JavascriptInterface
    public void isTestMode(boolean enable) {
        testMode = enable;
    }

    @JavascriptInterface
    public void tracking(String _link) {

        try {
            Logger.log(context, this.logTag, "tracking = " + _link, Log.DEBUG);
            if (apiClient == null) {
                apiClient = new NetworkClient(context);
            }

            apiClient.sendSimpleRequest(14, _link, "", new NetworkClient.ResponseListener() {
                public void onNetResponseListener(int eventcode, NetworkResponse netResponse) {
                }
            });
        } catch (Exception e){
        }
    }

    @JavascriptInterface
    public void viewModeWebViewHeight(final int height) {
        try {
            int calHeight;

            if (height > 0) {
                calHeight = (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, height, context.getResources().getDisplayMetrics() );
            } else {
                calHeight = height;
            }

            Logger.log(context, this.logTag, "viewModeWebViewHeight : " + height + ", convertedHeight : " + calHeight, Log.DEBUG);
            if(viewTypeListener != null){
                viewTypeListener.OnMeasuredOfferwallHeight(calHeight);
            }
        } catch(Exception e) {
        }
    }

    @JavascriptInterface
    public void logging(String title, String param) {

        OfferwallManager.getInstance(context).logging(title, param);
    }

    @JavascriptInterface
    public void onOfferwallLoadSuccess() {

        try {
            Logger.log(context, this.logTag, "onOfferwallLoadSuccess", Log.DEBUG);
            offerwallLoaded = true;
            dismissProgress();
            if(this.viewTypeListener != null){
                this.viewTypeListener.OnLoadedOfferwall();
            }
        } catch(Exception e) {

        }
    }

    @JavascriptInterface
    public void onOfferwallLoadFailed() {

        try {
            Logger.log(context, this.logTag, "onOfferwallLoadFailed", Log.DEBUG);
            offerwallLoaded = true;
            dismissProgress();
            if(this.viewTypeListener != null){
                this.viewTypeListener.OnLoadedOfferwall();
            }
        } catch(Exception e) {

        }
    }

    @JavascriptInterface
    public void loadRewardVideo(final String appKey, final String placementId, final boolean isRefresh) {
        try {
            Logger.log(context, this.logTag, "Offerwall RewardVideo isRVIntegrated : " + rewardVideoIntegrated, Log.DEBUG);
            Logger.log(context, this.logTag, "Offerwall RewardVideo loadRewardVideo : " + appKey + "/" + placementId, Log.DEBUG);
            // Recreated if null so the cache lookups below cannot fail on a missing map.
            if(rewardVideoAds == null) {
                rewardVideoAds = new HashMap<>();
            }
            // rewardVideoIntegrated comes from loadOfferwall. Without it the page gets
            // OnRewardVideoAdLoadFailed with RV initialize failed and no SDK call is made.
            if (rewardVideoIntegrated) {
                if (isRefresh) {
                    showProgressDialog(true);
                }
                if (AdPopcornSSP.isInitialized(context)) {
                    AdPopcornSSPRewardVideoAd rewardVideoAd;
                    // Reuses the cached ad for this placement so a refresh does not create a
                    // second instance. A new ad is bound to rewardVideoActivity, which must
                    // already be set.
                    if(rewardVideoAds.containsKey(placementId)) {
                        Logger.log(context, this.logTag, "Offerwall RewardVideo already created : " + placementId, Log.DEBUG);
                        rewardVideoAd = rewardVideoAds.get(placementId);
                    } else {
                        Logger.log(context, this.logTag, "Offerwall RewardVideo create : " + placementId, Log.DEBUG);
                        rewardVideoAd = new AdPopcornSSPRewardVideoAd(rewardVideoActivity);
                        rewardVideoAds.put(placementId, rewardVideoAd);
                    }
                    // The app key and placement are reapplied on each load, so a cached ad picks
                    // up the values the page passes now.
                    rewardVideoAd.setPlacementAppKey(appKey);
                    rewardVideoAd.setPlacementId(placementId);
                    // Each load replaces the listener. showRewardVideo later replaces it again
                    // with one that also completes the campaign.
                    rewardVideoAd.setRewardVideoAdEventCallbackListener(new IRewardVideoAdEventCallbackListener() {
                        @Override
                        public void OnRewardVideoAdLoaded() {
                            dismissProgress();
                            callEvent("{Result:true, EventName:'OnRewardVideoAdLoaded', EventParam:'" + placementId + "'}");
                        }

                        @Override
                        public void OnRewardVideoAdLoadFailed(SSPErrorCode errorCode) {
                            dismissProgress();
                            callEvent("{Result:false, EventName:'OnRewardVideoAdLoadFailed', EventParam:'" + placementId + "', ResultMessage:'"
                                    + errorCode.getErrorMessage() + "'}");
                        }

                        @Override
                        public void OnRewardVideoAdOpened() {
                            callEvent("{Result:true, EventName:'OnRewardVideoAdOpened', EventParam:'" + placementId + "'}");
                        }

                        @Override
                        public void OnRewardVideoAdClicked() {
                            callEvent("{Result:true, EventName:'OnRewardVideoAdClicked', EventParam:'" + placementId + "'}");
                        }

                        @Override
                        public void OnRewardVideoAdClosed() {
                            callEvent("{Result:true, EventName:'OnRewardVideoAdClosed', EventParam:'" + placementId + "'}");
                        }

                        @Override
                        public void OnRewardVideoAdOpenFalied() {
                            callEvent("{Result:false, EventName:'OnRewardVideoAdOpenFalied', EventParam:'" + placementId + "'}");
                        }

                        @Override
                        public void OnRewardVideoPlayCompleted(int rewardQuantity, boolean isRewardItem) {
                            // Only a completion flagged as a reward item is reported. Other
                            // completions send nothing to the page.
                            if(isRewardItem) {
                                callEvent("{Result:true, EventName:'OnRewardVideoPlayCompleted', EventParam:'" + placementId + "'}");
                            }
                        }
                    });
                    rewardVideoAd.loadAd();
                } else {
                    // If the SDK is not initialized yet, it is initialized with the given app key,
                    // and the same cache, configure and load steps run once initialization
                    // finishes.
                    AdPopcornSSP.init(context, appKey, new SdkInitListener() {
                        @Override
                        public void onInitializationFinished() {
                            AdPopcornSSPRewardVideoAd rewardVideoAd;
                            if (rewardVideoAds.containsKey(placementId)) {
                                Logger.log(context, logTag, "Offerwall RewardVideo already created : " + placementId, Log.DEBUG);
                                rewardVideoAd = rewardVideoAds.get(placementId);
                            } else {
                                Logger.log(context, logTag, "Offerwall RewardVideo create : " + placementId, Log.DEBUG);
                                rewardVideoAd = new AdPopcornSSPRewardVideoAd(rewardVideoActivity);
                                rewardVideoAds.put(placementId, rewardVideoAd);
                            }
                            rewardVideoAd.setPlacementAppKey(appKey);
                            rewardVideoAd.setPlacementId(placementId);
                            rewardVideoAd.setRewardVideoAdEventCallbackListener(new IRewardVideoAdEventCallbackListener() {
                                @Override
                                public void OnRewardVideoAdLoaded() {
                                    dismissProgress();
                                    callEvent("{Result:true, EventName:'OnRewardVideoAdLoaded', EventParam:'" + placementId + "'}");
                                }

                                @Override
                                public void OnRewardVideoAdLoadFailed(SSPErrorCode errorCode) {
                                    dismissProgress();
                                    callEvent("{Result:false, EventName:'OnRewardVideoAdLoadFailed', EventParam:'" + placementId + "', ResultMessage:'"
                                            + errorCode.getErrorMessage() + "'}");
                                }

                                @Override
                                public void OnRewardVideoAdOpened() {
                                    callEvent("{Result:true, EventName:'OnRewardVideoAdOpened', EventParam:'" + placementId + "'}");
                                }

                                @Override
                                public void OnRewardVideoAdClicked() {
                                    callEvent("{Result:true, EventName:'OnRewardVideoAdClicked', EventParam:'" + placementId + "'}");
                                }

                                @Override
                                public void OnRewardVideoAdClosed() {
                                    callEvent("{Result:true, EventName:'OnRewardVideoAdClosed', EventParam:'" + placementId + "'}");
                                }

                                @Override
                                public void OnRewardVideoAdOpenFalied() {
                                    callEvent("{Result:false, EventName:'OnRewardVideoAdOpenFalied', EventParam:'" + placementId + "'}");
                                }

                                @Override
                                public void OnRewardVideoPlayCompleted(int rewardQuantity, boolean isRewardItem) {
                                    if(isRewardItem) {
                                        callEvent("{Result:true, EventName:'OnRewardVideoPlayCompleted', EventParam:'" + placementId + "'}");
                                    }
                                }
                            });
                            rewardVideoAd.loadAd();
                        }
                    });
                }
            } else {
                callEvent("{Result:false, EventName:'OnRewardVideoAdLoadFailed', ResultMessage:'RV initialize failed', EventParam:'" + placementId + "'}");
            }
            // The normal path ends here. The failure event and dismissal below run only after one
            // of the catches.
            return;
        } catch (NoClassDefFoundError | NoSuchMethodError ne) {
            // RV SDK 설치 되지 않은 상황
        } catch (Exception e) {
            e.printStackTrace();
        }
        callEvent("{Result:false, EventName:'OnRewardVideoAdLoadFailed', ResultMessage:'RV load failed', EventParam:'" + placementId + "'}");
        dismissProgress();
    }

    @JavascriptInterface
    public void showRewardVideo() {
        try {
            // Any loading dialog is removed before the ad can open over it.
            dismissProgress();
            String placementId = currentCampaign.getPlacementId();
            Logger.log(context, this.logTag, "Offerwall RewardVideo show : " + placementId, Log.DEBUG);
            if(rewardVideoIntegrated) {
                AdPopcornSSPRewardVideoAd rewardVideoAd = null;
                if(rewardVideoAds.containsKey(placementId)) {
                    Logger.log(context, this.logTag, "Offerwall RewardVideo already created : " + placementId, Log.DEBUG);
                    rewardVideoAd = rewardVideoAds.get(placementId);
                } else {
                    Logger.log(context, this.logTag, "Offerwall RewardVideo is not created : " + placementId, Log.DEBUG);
                }
                if(rewardVideoAd == null)
                    return;
                // Replaces the load-time listener so that a rewarded completion also sends the
                // campaign completion request.
                rewardVideoAd.setRewardVideoAdEventCallbackListener(new IRewardVideoAdEventCallbackListener() {
                    @Override
                    public void OnRewardVideoAdLoaded() {
                        callEvent("{Result:true, EventName:'OnRewardVideoAdLoaded', EventParam:'" + placementId + "'}");
                    }

                    @Override
                    public void OnRewardVideoAdLoadFailed(SSPErrorCode errorCode) {
                        callEvent("{Result:false, EventName:'OnRewardVideoAdLoadFailed', EventParam:'" + placementId + "', ResultMessage:'"
                                + errorCode.getErrorMessage() + "'}");
                    }

                    @Override
                    public void OnRewardVideoAdOpened() {
                        callEvent("{Result:true, EventName:'OnRewardVideoAdOpened', EventParam:'" + placementId + "'}");
                    }

                    @Override
                    public void OnRewardVideoAdClicked() {
                        callEvent("{Result:true, EventName:'OnRewardVideoAdClicked', EventParam:'" + placementId + "'}");
                    }

                    @Override
                    public void OnRewardVideoAdClosed() {
                        callEvent("{Result:true, EventName:'OnRewardVideoAdClosed', EventParam:'" + placementId + "'}");
                    }

                    @Override
                    public void OnRewardVideoAdOpenFalied() {
                        callEvent("{Result:false, EventName:'OnRewardVideoAdOpenFalied', EventParam:'" + placementId + "'}");
                    }

                    @Override
                    public void OnRewardVideoPlayCompleted(int rewardQuantity, boolean isRewardItem) {
                        if(isRewardItem) {
                            callEvent("{Result:true, EventName:'OnRewardVideoPlayCompleted', EventParam:'" + placementId + "'}");
                            // The completion request uses the server auth from the join reply that
                            // asked the page to show the video.
                            completeSelectedCampaign();
                        }
                    }
                });
                // A video that is not ready yet is reported as OnRewardVideoAdOpenFalied rather
                // than waited for.
                if(rewardVideoAd.isReady() && currentCampaign != null) {
                    rewardVideoAd.showAd();
                } else {
                    callEvent("{Result:false, EventName:'OnRewardVideoAdOpenFalied', EventParam:'" + placementId + "'}");
                }
            } else {
                callEvent("{Result:false, EventName:'OnRewardVideoAdOpenFalied', ResultMessage:'RV is not integrated', EventParam:'" + placementId + "'}");
            }
        } catch (NoClassDefFoundError | NoSuchMethodError ne) {
            // RV SDK 설치 되지 않은 상황
        } catch (Exception e) {
        }
    }

    public void initOfferwallLayout(final int viewType, String mediaUrl) {
        // Sets up the layout for one view type: 0 is the full offerwall with the daily splash, 1
        // is the embedded list without dialogs, and 2 loads mediaUrl directly. It must run before
        // the bridge methods that use apiClient, offerwallManager or messageStrings.
        offerwallLoaded = false;
        this.offerwallUrl = mediaUrl;
        this.offerwallType = viewType;

        try {
            messageStrings = MessageStrings.getInstance();
            apiClient = new NetworkClient(context);
            offerwallManager = OfferwallManager.getInstance(context);

            // Runs before the branch because it sets splashShownToday and dialogTheme, which the
            // view-type 0 path and every dialog read.
            loadSplashRewardSettings();
            // createLayout creates the WebView, which loadOfferwall and reloadOfferwall then post
            // to.
            addView(createLayout());

            if(viewType == 0) {
                // The splash dialog, or the loading dialog when the splash was already shown
                // today, comes up before the list load is posted, so it covers the page while it
                // loads.
                if(!splashShownToday) {
                    showSplashRewardDialog();
                } else {
                    showProgressDialog(true);
                }
                loadOfferwall(viewType);
            } else if(viewType == 1){
                // View type 1 marks the splash as shown so it never appears. Its loading dialog
                // call returns at once because showProgressDialog skips type 1.
                splashShownToday = true;
                showProgressDialog(true);
                loadOfferwall(viewType);
            } else if(viewType == 2){
                // View type 2 skips the splash, the loading dialog and the URL building, and loads
                // offerwallUrl as given. Any other value adds only the empty WebView.
                reloadOfferwall();
            }
        } catch(Exception e) {
            Logger.log(context, this.logTag, "onCreate Exception", Log.DEBUG);
        }
    }

    /**
     * Reports whether the reward video SDK can be found by class name. The result becomes
     * rewardVideoIntegrated and the isRewardVideoIntegrated query value.
     */
    private boolean isRewardVideoSdkIntegrated() {
        try {
            // A missing class throws ClassNotFoundException, which the Exception catch turns into
            // false, while linkage errors are caught separately with the same result.
            Class<?> clazz  = Class.forName(sspClassName);
            Logger.log(this.context, this.logTag, "AdPopcornSSP RewardVideo integrated : " + clazz, Log.DEBUG);
            return true;
        } catch (NoClassDefFoundError | NoSuchMethodError ne) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    // The splash day is stored and compared as year * 1000 + day of year, read from one clock reading
    private int currentDay() {
        Calendar now = Calendar.getInstance();
        // Day of year never exceeds 366, so the value is unique per day and changes at each year
        // boundary. For example, the 45th day of year Y gives Y*1000+45.
        return now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Loads the splash reward quantity, compares the stored splash day with today, and reads the
     * dialog theme. It only sets splashShownToday and never clears it.
     */
    private void loadSplashRewardSettings() {
        int currentDay = currentDay();
        splashReward = PreferenceStore.getInstance().getLong(this.context, "adpopcorn_splash_reward_sp", "adpopcorn_splash_reward_quantity", 0);
        // A stored day of 0 from a fresh install never matches a real day value, so the first run
        // counts as not shown.
        if (currentDay == PreferenceStore.getInstance().getInt(this.context, "adpopcorn_splash_reward_sp", "adpopcorn_splash_reward_imp_day", 0)) {
            splashShownToday = true;
        }
        dialogTheme = DialogStyle.getTheme(this.context);
    }

    /**
     * Shows the splash reward dialog at most once per day and only when a positive reward is
     * stored. Without a reward it only raises the loading dialog while the list is still loading.
     */
    private void showSplashRewardDialog() {
        try {
            if (!splashShownToday) {
                if (splashReward > 0) {
                    String rewardUnit = PreferenceStore.getInstance().getString(context, "adpopcorn_splash_reward_sp", "adpopcorn_splash_reward_currency", "");
                    Dialog dialog = new SplashRewardDialog(this.context, splashReward, rewardUnit, dialogTheme);
                    dialog.show();
                    // Once the splash closes, the loading dialog replaces it only if the page has
                    // not yet reported a load result.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if(!offerwallLoaded) {
                                showProgressDialog(true);
                            }
                        }
                    });
                    int currentDay = currentDay();
                    // Today is saved right after showing, so the next initOfferwallLayout today
                    // sees splashShownToday and skips the splash.
                    PreferenceStore.getInstance().putInt(this.context, "adpopcorn_splash_reward_sp", "adpopcorn_splash_reward_imp_day", currentDay);
                } else {
                    if(!offerwallLoaded) {
                        showProgressDialog(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNetResponseListener(int type, NetworkResponse respInfo) {

        switch (type) {
            case 0: onCheckCampaignResult(respInfo); break;
            case 36: onCompleteRewardResult(respInfo); break;
            case 35: onJoinCampaignResult(respInfo); break;
            case 3: onCheckPackageNameResult(respInfo); break;
            default: break;
        }
    }

    private void dismissProgress() { // 로딩창

        try {
            // View type 1 never shows a loading dialog, so there is nothing to remove.
            if(this.offerwallType == 1) {
                return;
            }
            // Bridge calls come on the page's thread; the dialog is handled on the main thread, in call order
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // Called from a bridge or network thread, it posts itself to the main looper and
                // returns. The posted run passes this check and dismisses in the order the calls
                // were made.
                new Handler(Looper.getMainLooper()).post(this::dismissProgress);
                return;
            }
            // A context that is not an Activity makes this cast throw. The catch then leaves the
            // dialog as it is.
            Activity activity = (Activity) this.context;
            if (progressDialog != null && !activity.isFinishing()) {
                progressDialog.dismiss();
                // Cleared so that the next showProgressDialog starts from no dialog and a repeated
                // dismiss does nothing.
                progressDialog = null;
            }
        } catch(Exception e) {}
    }

    // Check Campaign
    private void onCheckCampaignResult(NetworkResponse respInfo) {

        // Decides the next step after a campaign check. A transport error is handled before the
        // body is read, and a null or empty body gets the empty-response message.
        if(respInfo != null && respInfo.hasError()) {
            dismissProgress();
            callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'"+ messageStrings.errorMessage + "'}");
            return;
        }

        if(respInfo != null && respInfo.getBody().length() > 0) {
            try {
                Logger.log(context, this.logTag, "callbackCheckCampaign result = " + respInfo.getBody(), Log.DEBUG);
                JSONObject data = new JSONObject(respInfo.getBody());
                // ResultCode, Result and Status are required. A missing field throws JSONException
                // and leads to the parse-error dialog.
                int resultCode = data.getInt("ResultCode");
                boolean isSuccess = data.getBoolean("Result");
                // Stored before Result is tested, so the package-check handler reads the status of
                // this same reply.
                this.campaignStatus = data.getInt("Status");
                if(isSuccess) {
                    // Auth is required only on success. The returned value becomes the server auth
                    // that completeSelectedCampaign and executeAppAndReward sign with.
                    String authValue = data.getString("Auth");
                    if(authValue != null && currentCampaign != null) {
                        currentCampaign.setServerAuth(authValue);
                    }

                    int typeNo = currentCampaign.getParticipationType();
                    // Types 1 and 2 are decided here. Types 6, 7, 23 and 63 send request 3 with
                    // the package name and keep the loading dialog for onCheckPackageNameResult.
                    // Every other type goes straight to the detail page.
                    if(typeNo == 1 || typeNo == 2) {

                        dismissProgress();

                        // Status 0, 50 or 125 opens the detail page. Any other status is reported
                        // as rewardSuccess.
                        if(this.campaignStatus == 0 || this.campaignStatus == 50 || this.campaignStatus == 125) {
                            callEvent("{Result:true, EventName:'showDetailPage', ResultMessage:'success'}");
                        } else {
                            callEvent("{Result:true, EventName:'rewardSuccess', ResultMessage:'"+ messageStrings.rewardSuccessMessage + "'}");
                        }
                    } else if(typeNo == 6
                        || typeNo == 7
                        || typeNo == 23
                        || typeNo == 63) {

                        // 패키지 설치 체크
                        apiClient.sendSimpleRequest(3, currentCampaign.getPackageName(), "", this);
                    } else {
                        // Types not listed above skip both the status test and the package check.
                        dismissProgress();
                        callEvent("{Result:true, EventName:'showDetailPage', ResultMessage:'success'}");
                    }
                } else {
                    dismissProgress();
                    // A failed check with code 2000 shows the reward error text. Any other code
                    // shows the reward-unavailable text.
                    if(resultCode == 2000) {
                        callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'"+ messageStrings.rewardErrorMessage + "'}");
                    } else {
                        callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'"+ messageStrings.rewardUnavailableMessage + "'}");
                    }
                }
            } catch(JSONException e) {
                // Only JSONException is caught here. Other exceptions, such as currentCampaign
                // being null when Auth is applied, are not handled in this method.
                dismissProgress();
                callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'"+ messageStrings.parseErrorMessage + "'}");
            }
        } else {
            dismissProgress();
            callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'"+ messageStrings.emptyResponseMessage + "'}");
        }
    }

    // Package 설치 여부
    private void onCheckPackageNameResult(NetworkResponse respInfo) {

        try {
            // Default event, sent as is for unlisted types and for the failure cases that do not
            // return early.
            String param = "{Result:true, EventName:'showDetailPage', ResultMessage:'success'}";
            // On a successful package check, the reply body is only logged. The outcome comes from
            // the participation type and the campaignStatus of the earlier check reply.
            if(respInfo != null && respInfo.isSuccess()) {
                Logger.log(context, this.logTag, "callbackCheckPackageName result = " + respInfo.getBody(), Log.DEBUG);

                // Type 6: status 0 shows the not-installed dialog, 50 and 125 open the detail
                // page, and any other status ends with the loading dialog removed and no event.
                if(currentCampaign.getParticipationType() == 6) {

                    dismissProgress();

                    if(campaignStatus == 0) {
                        param = "{Result:false, EventName:'normalDialog', ResultMessage:'"+ messageStrings.notInstalledMessage + "'}";
                    } else if(campaignStatus == 50) {
                        param = "{Result:true, EventName:'showDetailPage', ResultMessage:'success'}";
                    } else if(campaignStatus == 125) {
                        param = "{Result:true, EventName:'showDetailPage', ResultMessage:'success'}";
                    } else {
                        return;
                    }
                } else if(currentCampaign.getParticipationType() == 7
                    || currentCampaign.getParticipationType() == 23) {

                    // Types 7 and 23 share this table. Status 0 shows the not-installed dialog, 50
                    // depends on the type, and 125 asks the page to join. Any other status returns
                    // with no event.
                    if(campaignStatus == 0) {
                        dismissProgress();
                        param = "{Result:false, EventName:'normalDialog', ResultMessage:'"+ messageStrings.notInstalledMessage + "'}";
                    } else if(campaignStatus == 50) {
                        // For example, type 7 with status 50 completes at once and sends its event
                        // later from onCompleteRewardResult, while type 23 with status 50 asks the
                        // page to run executeAppAndReward.
                        if(currentCampaign.getParticipationType() != 23) {
                            completeSelectedCampaign();
                            return;
                        } else {
                            dismissProgress();
                            param = "{Result:true, EventName:'executeAppAndReward', ResultMessage:'"+ messageStrings.executeAppMessage + "'}";
                        }
                    } else if(campaignStatus == 125) {
                        // The loading dialog stays up, and the join reply that follows completes
                        // the reward because joinRequested is set.
                        joinRequested = true;
                        param = "{Result:true, EventName:'requestJoinCampaign', ResultMessage:'success'}";
                    } else {
                        return;
                    }
                } else if(currentCampaign.getParticipationType() == 63) {

                    // Type 63: status 0 shows the not-installed dialog, 50 asks for
                    // executeAppAndReward, 75 opens the detail page, and every other status asks
                    // the page to join.
                    if(campaignStatus == 0) {
                        dismissProgress();
                        param = "{Result:false, EventName:'normalDialog', ResultMessage:'"+ messageStrings.notInstalledMessage + "'}";
                    } else if(campaignStatus == 50) {
                        dismissProgress();
                        param = "{Result:true, EventName:'executeAppAndReward', ResultMessage:'"+ messageStrings.executeAppMessage + "'}";
                    } else if(campaignStatus == 75) {
                        dismissProgress();
                    } else {
                        joinRequested = true;
                        param = "{Result:true, EventName:'requestJoinCampaign', ResultMessage:'success'}";
                    }
                } else {
                    // Types outside 6, 7, 23 and 63 are not expected here. They remove the dialog
                    // and get the default detail-page event.
                    dismissProgress();
                }
            } else {
                // A failed package check removes the dialog. For types 6, 7 and 23, statuses 0, 50
                // and 125 still open the detail page and others send nothing, while type 63 always
                // gets the detail page.
                dismissProgress();

                if(currentCampaign.getParticipationType() == 6) {
                    if(campaignStatus != 0 && campaignStatus != 50 && campaignStatus != 125) {
                        return;
                    }
                } else if(currentCampaign.getParticipationType() == 7
                    || currentCampaign.getParticipationType() == 23) {
                    if(campaignStatus != 0 && campaignStatus != 50 && campaignStatus != 125) {
                        return;
                    }
                }
            }
            // Every path that reaches this point sends exactly one event. The early returns above
            // send none.
            callEvent(param);
        } catch(Exception e) {
            // Any exception, such as currentCampaign being null, ends with the loading dialog
            // removed and no event.
            dismissProgress();
        }
    }

    // Join Campaign
    private void onJoinCampaignResult(NetworkResponse respInfo) {

        // Opens the campaign after a join, by participation type. As in the check handler, a
        // transport error, a null reply and an empty body each end with a dialog event.
        if(respInfo != null && respInfo.hasError()) {
            dismissProgress();
            callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'"+ messageStrings.errorMessage + "'}");
            return;
        }

        if(respInfo != null && respInfo.getBody().length() > 0) {
            try {
                Logger.log(context, this.logTag, "callbackJoinCampaign result = " + respInfo.getBody(), Log.DEBUG);
                JSONObject data = new JSONObject(respInfo.getBody());
                boolean isSuccess = data.getBoolean("Result");
                // Result, ResultMsg and ResultCode are required on every reply, and Auth is
                // required on success. Any missing field goes to the generic error dialog in the
                // catch below.
                String resultMsg = data.getString("ResultMsg");
                int resultCode = data.getInt("ResultCode");

                if(isSuccess) {
                    dismissProgress();

                    // The returned auth replaces the server auth, so later completion requests and
                    // the URLs built below sign with it.
                    String authValue = data.getString("Auth");
                    if(authValue != null && currentCampaign != null) {
                        currentCampaign.setServerAuth(authValue);
                    }

                    try {
                        // Optional view limits are applied only when they are present, non-null
                        // and positive. A bad value is ignored by the surrounding catch and leaves
                        // the campaign's own values.
                        if (data.has("MinViewSec") && !data.isNull("MinViewSec")) {
                            int timeSec = data.getInt("MinViewSec");
                            if(timeSec > 0) {
                                currentCampaign.setMinViewSec(timeSec);
                            }
                        }
                        if (data.has("ScrollTH") && !data.isNull("ScrollTH")) {
                            int scrollRange = data.getInt("ScrollTH");
                            if(scrollRange > 0) {
                                currentCampaign.setScrollThreshold(scrollRange);
                            }
                        }
                    } catch (Exception e) {

                    }

                    // Type 43 builds a landing URL, completes integration type 40 once, and then
                    // opens the browser. It is the only success branch that continues to the
                    // tracking loop at the end of this method.
                    if (currentCampaign.getParticipationType() == 43) {
                        // Tid is required for type 43, and a missing value throws into the generic
                        // error dialog.
                        String tid = data.getString("Tid");
                        String url = "";

                        // Integration type 16 appends the transaction id as URL-encoded JSON. For
                        // example, tid T1 adds &custom=%7B%22tid%22%3A%22T1%22%7D. If encoding
                        // fails, the raw JSON text is appended instead.
                        if (currentCampaign.getIntegrationType() == 16) {
                            JSONObject userInfo = new JSONObject();
                            userInfo.put("tid", tid);
                            String customStr = userInfo.toString();
                            try {
                                customStr = URLEncoder.encode(userInfo.toString(), "utf-8");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            url = currentCampaign.getLandingUrl() + "&custom=" + customStr;
                        } else {
                            // Integration type 40 completes on the first join only.
                            // setCompleted(true) makes later joins of the same campaign object
                            // skip the completion.
                            if (currentCampaign.getIntegrationType() == 40) {
                                // completeReward
                                if (!currentCampaign.isCompleted()) {
                                    completeSelectedCampaign();
                                    currentCampaign.setCompleted(true);
                                } else {
                                    Logger.log(context, this.logTag, "callbackJoinCPMCampaign already completed", Log.DEBUG);
                                }
                            }
                            url = currentCampaign.getLandingUrl();
                        }
                        openWebBrowser(url);
                    } else if (currentCampaign.getParticipationType() == 53) {
                        // Type 53 either opens an external browser with a signed URL or shows a
                        // CampaignDialog, then returns before the tracking loop.
                        String url = currentCampaign.getLandingUrl();
                        if(currentCampaign.isExternalBrowser()) {
                            // The query is appended with a leading ?. For example, landing L, auth
                            // A, 10 seconds and threshold 300 give
                            // L?auth=A&minViewSec=10&scrollTH=300&sign=…&network=…, signed with
                            // the auth just received.
                            url = String.format(
                                    "%s?auth=%s&minViewSec=%d&scrollTH=%d&sign=%s&network=%s",
                                    currentCampaign.getLandingUrl(),
                                    authValue,
                                    currentCampaign.getMinViewSec(),
                                    currentCampaign.getScrollThreshold(),
                                    ApiUtil.sign(currentCampaign.getCampaignKey(), authValue),
                                    ApiUtil.getNetworkType(context)
                            );
                            openWebBrowser(url);
                        } else {
                            // When the dialog reports completion, the reward is completed and the
                            // page is notified once. The completed flag blocks a second
                            // completion.
                            campaignDialog = new CampaignDialog(context, dialogTheme, currentCampaign, messageStrings, new CampaignCallback() {
                                @Override
                                public void onComplete() {
                                    super.onComplete();
                                    if(!currentCampaign.isCompleted()) {
                                        completeSelectedCampaign();
                                        callEvent("{Result:true, EventName:'webtoonCampaignCompleted', EventParam:'" + currentCampaign.getContentsId() + "', ResultMessage:'success'}");
                                        currentCampaign.setCompleted(true);
                                    }
                                }
                            });
                            campaignDialog.show();
                            campaignDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) { }
                            });
                        }
                        return;
                    } else if (currentCampaign.getParticipationType() == 46) {
                        // Type 46 follows the same browser-or-dialog split as 53. It reads the
                        // server auth set above, which matches authValue unless Auth was null, and
                        // its dialog completion sends no page event.
                        if (currentCampaign.isExternalBrowser()) {
                            String url = String.format(
                                    "%s?auth=%s&minViewSec=%d&scrollTH=%d&sign=%s&network=%s",
                                    currentCampaign.getLandingUrl(),
                                    currentCampaign.getServerAuth(),
                                    currentCampaign.getMinViewSec(),
                                    currentCampaign.getScrollThreshold(),
                                    ApiUtil.sign(currentCampaign.getCampaignKey(), currentCampaign.getServerAuth()),
                                    ApiUtil.getNetworkType(context)
                            );
                            openWebBrowser(url);
                        } else {
                            campaignDialog = new CampaignDialog(context, dialogTheme, currentCampaign, messageStrings, new CampaignCallback() {
                                @Override
                                public void onComplete() {
                                    super.onComplete();
                                    if(!currentCampaign.isCompleted()) {
                                        completeSelectedCampaign();
                                        currentCampaign.setCompleted(true);
                                    }
                                }
                            });
                            campaignDialog.show();
                            campaignDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) { }
                            });
                        }
                        return;
                    } else if(currentCampaign.getParticipationType() == 74) {
                        // Type 74 only tells the page to show the reward video. Completion follows
                        // later from showRewardVideo's rewarded callback.
                        dismissProgress();
                        callEvent("{Result:true, EventName:'showRewardVideo', ResultMessage:'success'}");
                        return;
                    }
                    else {
                        // Every other type: it records the redirect URL and participation id, then
                        // completes, launches, shows a dialog or opens the URL, and returns before
                        // the trailing tracking loop.
                        String url = "";

                        // An absent or null RedirectURL leaves the empty string, which is still
                        // stored as the redirect URL.
                        if (data.has("RedirectURL") && !data.isNull("RedirectURL")) {
                            url = data.getString("RedirectURL");
                        }

                        if(url != null && currentCampaign != null) {
                            currentCampaign.setRedirectUrl(url);
                        }

                        // ParticipatedTid
                        if (data.has("ParticipatedTid") && !data.isNull("ParticipatedTid")) {
                            // The numeric id is kept as text for passParticipateEvent.
                            participationId = "" + data.getLong("ParticipatedTid");
                        }

                        Logger.log(context, this.logTag, "callbackJoinCampaign success, joinRedirectURL = " + url, Log.DEBUG);

                        // A join that the package check asked for completes right away and skips
                        // the launch and redirect steps, and the flag is reset for the next
                        // campaign.
                        if (joinRequested) {
                            completeSelectedCampaign();
                            joinRequested = false; return;
                        }

                        // Direct mobile application execution
                        if (currentCampaign.getParticipationType() == 10) {
                            // Type 10 launches the campaign's execute package directly. It does
                            // not complete the campaign here.
                            dismissProgress();
                            executeApplication(currentCampaign.getExecutePackageName());
                        }
                        else if (currentCampaign.getParticipationType() == 51) {
                            // Type 51 shows a CampaignDialog pointed at the execute package name.
                            // Completing it sends the completion request and clears the manager's
                            // participating flag, with no guard against a repeat.
                            dismissProgress();
                            currentCampaign.setRedirectUrl(currentCampaign.getExecutePackageName());
                            campaignDialog = new CampaignDialog(context, dialogTheme, currentCampaign, messageStrings, new CampaignCallback() {
                                @Override
                                public void onComplete() {
                                    super.onComplete();
                                    completeSelectedCampaign();
                                    if (offerwallManager != null) {
                                        offerwallManager.setParticipating(false);
                                    }
                                }
                            });
                            campaignDialog.show();
                            campaignDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) { }
                            });
                        } else {
                            // The remaining types open the redirect URL. The loading dialog is
                            // removed first so a failed launch can show its own dialog.
                            dismissProgress();

                            if (currentCampaign.getParticipationType() == 48) {
                                // Type 48 counts as done at join time: the page is told at once
                                // and each tracking URL gets a fire-and-forget hit as request 14.
                                currentCampaign.setCompleted(true);
                                callEvent("{Result:true, EventName:'campaignCompleted', EventParam:'" + currentCampaign.getCampaignKey() + "', ResultMessage:'success'}");

                                try {
                                    for (String trackingUrl : currentCampaign.getTrackingUrls()) {
                                        apiClient.sendSimpleRequest(14, trackingUrl, "", new NetworkClient.ResponseListener() {
                                            @Override
                                            public void onNetResponseListener(int eventcode, NetworkResponse netResponse) { }
                                        });
                                    }
                                } catch (Exception e) {
                                }
                            }

                            // With the PASS_PARTICIPATE_EVENT style option enabled, the manager
                            // receives the URL, campaign key and participation id instead of a
                            // system intent being started.
                            if (StyleOptions.getInstance().isEnabled("PASS_PARTICIPATE_EVENT")) {
                                offerwallManager.passParticipateEvent(url, currentCampaign.getCampaignKey(), participationId, null);
                            } else {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                try {
                                    context.startActivity(i);
                                } catch (Exception e) {
                                    callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'"+ messageStrings.openFailedMessage + "'}");// app not found error
                                    e.printStackTrace();
                                    // A failed start gets the open-failed dialog. Returning here
                                    // also skips the tracking loop, which this branch would not
                                    // reach anyway.
                                    return;
                                }
                            }
                        }
                        // Ends every generic join path, so only type 43 reaches the tracking loop
                        // after the try.
                        return;
                    }
                } else {
                    // Codes 999 and 1000 show the join-limit text. Any other failure shows the
                    // server's own message.
                    dismissProgress();
                    if (resultCode == 999 || resultCode == 1000) {
                        callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'"+ messageStrings.joinLimitMessage + "'}");
                    } else {
                        // JSONObject.quote wraps the message in double quotes with quotes and line
                        // breaks escaped, so server text cannot break the event literal, unlike
                        // the single-quoted local messages.
                        callEvent("{Result:false, EventName:'normalDialog', ResultMessage:"+ JSONObject.quote(resultMsg) + "}");
                    }
                    return;
                }
            } catch(Exception e) {
                // Covers missing required fields and failures in the type branches. The page gets
                // the generic error text.
                e.printStackTrace();
                dismissProgress();
                callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'"+ messageStrings.errorMessage + "'}");
                return;
            }

            try {
                // Reached only after a successful type 43 join. Each campaign tracking URL gets a
                // request 14 hit, and failures are ignored.
                for (String trackingUrl : currentCampaign.getTrackingUrls()) {
                    apiClient.sendSimpleRequest(14, trackingUrl, "", new NetworkClient.ResponseListener() {
                        @Override
                        public void onNetResponseListener(int eventcode, NetworkResponse netResponse) { }
                    });
                }
            } catch (Exception e) {}
        } else {
            dismissProgress();
            callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'"+ messageStrings.emptyResponseMessage + "'}");
        }
    }

    // Complete Reward
    private void onCompleteRewardResult(NetworkResponse respInfo) {

        // Handles completion replies. The loading dialog is removed before anything else, so every
        // outcome, including the silent type 23 ones, leaves no dialog.
        dismissProgress();

        if(respInfo != null && respInfo.hasError()) {
            // For type 23, a transport error, a parse error and an empty body all end quietly,
            // with no event.
            if(currentCampaign.getParticipationType() == 23) return;
            callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'"+ messageStrings.errorMessage + "'}");
            return;
        }

        if(respInfo != null && respInfo.getBody().length() > 0) {
            try {
                Logger.log(context, this.logTag, "callbackCompleteReward result = " + respInfo.getBody(), Log.DEBUG);
                JSONObject data = new JSONObject(respInfo.getBody());
                boolean isSuccess = data.getBoolean("Result");
                // Result, ResultCode and ResultMsg are all required, and a missing one goes to the
                // parse-error branch.
                int resultCode = data.getInt("ResultCode");
                String resultMsg = data.getString("ResultMsg");

                // ScriptId is optional and stored only when the campaign exists.
                if (data.has("ScriptId")) {
                    if(currentCampaign != null) {
                        currentCampaign.setScriptId(data.getString("ScriptId"));
                    }
                }

                if(isSuccess) {
                    // callback 완료 ui
                    if(currentCampaign.getParticipationType() == 23) {
                        // Type 23 gets both the reward message and campaignCompleted. Unlike the
                        // other types, it leaves the manager's participating flag unchanged.
                        callEvent("{Result:true, EventName:'rewardSuccess', ResultMessage:'"+ messageStrings.rewardSuccessMessage + "'}");
                        callEvent("{Result:true, EventName:'campaignCompleted', EventParam:'"+ currentCampaign.getCampaignKey() + "', ResultMessage:'success'}");
                    } else {
                        // reward success campaignCompleted
                        if (currentCampaign.getParticipationType() == 43) {
                            // The event name depends on the type: 43, 46 and 53 send their
                            // contents id, 74 its placement id, 75 its rcpc param, and the rest
                            // the campaign key.
                            callEvent("{Result:true, EventName:'cpmCampaignCompleted', EventParam:'"
                                + currentCampaign.getContentsId() + "', ResultMessage:'success'}");
                        } else if (currentCampaign.getParticipationType() == 46) {
                            callEvent("{Result:true, EventName:'newsCampaignCompleted', EventParam:'" + currentCampaign.getContentsId() + "', ResultMessage:'success'}");
                        } else if (currentCampaign.getParticipationType() == 53) {
                            callEvent("{Result:true, EventName:'webtoonCampaignCompleted', EventParam:'" + currentCampaign.getContentsId() + "', ResultMessage:'success'}");
                        } else if (currentCampaign.getParticipationType() == 74) {
                            callEvent("{Result:true, EventName:'rewardVideoCampaignCompleted', EventParam:'" + currentCampaign.getPlacementId() + "', ResultMessage:'success'}");
                        } else if (currentCampaign.getParticipationType() == 75) {
                            callEvent("{Result:true, EventName:'rcpcCampaignCompleted', EventParam:'" + currentCampaign.getRcpcParam() + "', ResultMessage:'success'}");
                        } else {
                            callEvent("{Result:true, EventName:'campaignCompleted', EventParam:'"+ currentCampaign.getCampaignKey() + "', ResultMessage:'success'}");
                        }
                        // Participation ends for every successful non-23 type before the manager
                        // hears of the reward.
                        if (offerwallManager != null) {
                            offerwallManager.setParticipating(false);
                        }
                    }

                    // The manager is notified of each successful completion, type 23 included.
                    if(offerwallManager != null) {
                        offerwallManager.onRewardCompleted();
                    }
                } else {
                    // A failed type 23 completion still reports campaignCompleted, so its page
                    // flow always closes.
                    if(currentCampaign.getParticipationType() == 23) {
                        callEvent("{Result:true, EventName:'campaignCompleted', EventParam:'"+ currentCampaign.getCampaignKey() + "', ResultMessage:'success'}");
                    } else {
                        // Code 2000 shows the reward error and then also sends the type-specific
                        // completed event, so the page closes the campaign as with a success.
                        if(resultCode == 2000) {
                            callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'"+ messageStrings.rewardErrorMessage + "'}");

                            if (currentCampaign.getParticipationType() == 43) {
                                callEvent("{Result:true, EventName:'cpmCampaignCompleted', EventParam:'"
                                    + currentCampaign.getContentsId()
                                    + "', ResultMessage:'success'}");
                            } else if (currentCampaign.getParticipationType() == 46) {
                                callEvent("{Result:true, EventName:'newsCampaignCompleted', EventParam:'" + currentCampaign.getContentsId() + "', ResultMessage:'success'}");
                            } else if (currentCampaign.getParticipationType() == 53) {
                                callEvent("{Result:true, EventName:'webtoonCampaignCompleted', EventParam:'" + currentCampaign.getContentsId() + "', ResultMessage:'success'}");
                            } else if (currentCampaign.getParticipationType() == 74) {
                                callEvent("{Result:true, EventName:'rewardVideoCampaignCompleted', EventParam:'" + currentCampaign.getPlacementId() + "', ResultMessage:'success'}");
                            } else if (currentCampaign.getParticipationType() == 75) {
                                callEvent("{Result:true, EventName:'rcpcCampaignCompleted', EventParam:'" + currentCampaign.getRcpcParam() + "', ResultMessage:'success'}");
                            } else{
                                callEvent("{Result:true, EventName:'campaignCompleted', EventParam:'"+ currentCampaign.getCampaignKey() + "', ResultMessage:'success'}");
                            }
                        } else if(resultCode == 2050) {
                            // Code 2050 asks the page to refresh its list instead of showing an
                            // error.
                            callEvent("{Result:true, EventName:'refreshCampaignList', ResultMessage:'success'}");// refresh offerwall
                        } else {
                            callEvent("{Result:false, EventName:'normalDialog', ResultMessage:"+ JSONObject.quote(resultMsg) + "}");
                        }
                    }
                }
            } catch(JSONException e) {
                // Only JSONException is caught. A null currentCampaign on this path throws out of
                // the handler.
                if(currentCampaign.getParticipationType() == 23) return;
                callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'"+ messageStrings.parseErrorMessage + "'}");
            }
        } else {
            // A null reply or empty body shows the empty-response text, except for type 23.
            if(currentCampaign.getParticipationType() == 23) return;
            callEvent("{Result:false, EventName:'normalDialog', ResultMessage:'"+ messageStrings.emptyResponseMessage + "'}");
        }
    }

    // WebView Client
    private WebViewClient webViewClient = new WebViewClient() {

        // Sends the URL to an external app with a new-task intent when it follows a tap or is not
        // an offerwall page. Otherwise it loads the URL in this view. Either way the WebView's own
        // handling is cancelled.
        private boolean handleUrlLoading(WebView view, final String _url) {

            Logger.log(context, logTag, "linkClicked : " + linkClicked + ", urlLoading : " + _url, Log.DEBUG);

            // For example, after a tap even an offerwall link opens externally, while a scripted
            // redirect to an offerwall page with no tap stays in the view.
            if(_url != null && (linkClicked || !isOfferwallPage(_url))) {
                linkClicked = false;
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }

            // Loading here explicitly, instead of returning false, keeps in-view navigations on
            // the same path as openInAppBrowser.
            view.loadUrl(_url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.log(context, logTag, "onPageFinished : " + url, Log.DEBUG);
            // A finished page clears any leftover tap so that later scripted navigations stay in
            // the view.
            linkClicked = false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            try {
                final String _url = request.getUrl().toString();
                Logger.log(context, logTag, "shouldOverrideUrlLoading : " + _url, Log.DEBUG);
                return handleUrlLoading(view, _url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String _url) {

            try {
                Logger.log(context, logTag, "shouldOverrideUrlLoading : " + _url, Log.DEBUG);
                return handleUrlLoading(view, _url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

    };

    /**
     * Builds the offerwall list URL from the app key, stored consent, reward video support and
     * style values, then posts its load to the WebView. This is also where rewardVideoIntegrated
     * is set for the reward video bridge methods.
     */
    private void loadOfferwall(int type) {
        try {

            String url;
            linkClicked = false;
            // Reads the key that onAgreePrivacy and onDisagreePrivacy write. It is false before
            // either has run.
            boolean isConsent = PreferenceStore.getInstance().getBoolean(context, "adpopcorn_parameter", "check_user_agreement", false);
            String appKey = offerwallManager.getMediaInfo().getAppKey();

            rewardVideoIntegrated = isRewardVideoSdkIntegrated();

            // For example, app key k, no consent, the SDK present, type 1 and portrait give
            // mediakey=k&agreement=false&isRewardVideoIntegrated=true&…&isViewType=true&isLandscape=false,
            // with the title, color and tab index from ApRewardStyle in between.
            url = "https://offerwall.adpopcorn.com/SDK/list?mediakey=%s&agreement=%b&isRewardVideoIntegrated=%b&platform=android&offerwallTitle=%s&primaryColor=%s&startTabIndex=%d&isViewType=%b&isLandscape=%b";
            url = String.format(
                    url,
                    appKey,
                    isConsent,
                    rewardVideoIntegrated,
                    ApRewardStyle.offerwallTitle,
                    ColorUtil.toColorString(ApRewardStyle.mainOfferwallColor, 100),
                    ApRewardStyle.startTabIndex,
                    type == 1,
                    landscape
                    );

            Logger.log(context, logTag, "loadOfferwall : " + url, Log.DEBUG);

            final String offerwallUrl = url;
            // Posted to the view, so the load runs on the UI thread after the WebView is set up
            // and attached to the layout.
            webView.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (webView != null) {
                                webView.loadUrl(offerwallUrl);
                            }
                        }
                    }
            );


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the stored offerwallUrl unchanged, with no consent or style parameters added. View
     * type 2 uses this for a URL passed in by another screen.
     */
    private void reloadOfferwall() {
        try {
            webView.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null) {
                            webView.loadUrl(offerwallUrl);
                        }
                    }
                }
            );
        } catch (Exception e) {

        }
    }

    // A touch whose up position stays close to its down position counts as a tap on a link
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        private float downX;
        private float downY;
        // Maximum movement in pixels between down and up for a touch to count as a tap. It is much
        // larger than a typical system touch slop, so short drags also count.
        private int mTouchSlop = 200;
        // For example, down at (100,100) and up at (250,180) moves 150 and 80, both within 200, so
        // it is a tap. Up at (350,100) moves 250 on x, so it is not.
        private boolean isTapGesture(float upX,float downX,float upY,float downY){
            return !(Math.abs(upX-downX) > mTouchSlop) && !(Math.abs(upY-downY) > mTouchSlop);
        }
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    float upX = event.getX();
                    float upY = event.getY();
                    if(isTapGesture(upX,downX,upY,downY)) {
                        linkClicked = true;
                    }
                    break;
            }
            // Returning false lets the WebView handle every touch normally. The listener only
            // observes touches to set linkClicked.
            return false;
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    private View createLayout() {

        FrameLayout frameLayout = new FrameLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        );
        frameLayout.setLayoutParams(params);

        LinearLayout baseLayout = new LinearLayout(context);
        baseLayout.setOrientation(LinearLayout.VERTICAL);
        baseLayout.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        ));
        frameLayout.addView(baseLayout);

        // Built on the application context, so the WebView does not hold the Activity. Dialogs and
        // activity starts still go through the layout's own context.
        webView = new OfferwallWebView(context.getApplicationContext());
        webView.setLayoutParams(new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ));

        // Remote debugging of the page is enabled only when the host app is marked debuggable.
        WebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);
        webView.setVerticalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(false);
        webView.setBackgroundColor(Color.WHITE);
        webView.setOnTouchListener(touchListener);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setAllowFileAccess(true);
        // Lets page scripts open windows without a user gesture. Such navigations still pass
        // through the WebViewClient above.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // DOM storage and database support are on for the page's own client-side storage.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // No cache mode plus clearCache makes each load fetch the offerwall fresh.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);
        // Exposes every @JavascriptInterface method of this layout to page scripts under
        // jsInterfaceName.
        webView.addJavascriptInterface(this, this.jsInterfaceName);
        WebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // Fixed text zoom keeps the page layout independent of the system font scale.
        webView.getSettings().setTextZoom(100);

        baseLayout.addView(webView);

        return frameLayout;
    }

    /**
     * Resumes the WebView's script timers when the host resumes. The host must forward its resume
     * call for this to run.
     */
    public void onResume() {
        try {
            if(webView != null) {
                webView.resumeTimers();
            }
        } catch(Exception e) {}
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        try {
            Logger.log(context, this.logTag, "onDetachedFromWindow", Log.DEBUG);
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(webView != null) {
                            webView.loadUrl("about:blank");
                            webView.clearDisappearingChildren();
                            webView.removeAllViews();
                            if (webView.getParent() != null) {
                                ((ViewGroup)webView.getParent()).removeView(webView);
                            }
                        }
                    } catch (Exception e) {
                        Logger.log(context, logTag, "onDetachedFromWindow" +e, Log.DEBUG);
                    }
                }
            });
        } catch(Exception e) {
            Logger.log(context, this.logTag, "onDetachedFromWindow" +e, Log.DEBUG);
        }
    }

    /**
     * Replaces any current loading dialog with a new one on the main thread. It does nothing for
     * view type 1, or when the context is not a live Activity.
     */
    public void showProgressDialog(boolean isCancelable) { // 로딩창 시작

        try {
            if(this.offerwallType == 1) {
                return;
            }
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // Off the main thread, the call reposts itself with the same argument and returns.
                new Handler(Looper.getMainLooper()).post(() -> showProgressDialog(isCancelable));
                return;
            }

            // Removing the old dialog first keeps at most one loading dialog open.
            dismissProgress();

            Activity activity = (Activity) context;
            // A finishing Activity cannot show a dialog, so none is created and progressDialog
            // stays null.
            if (activity != null && !activity.isFinishing()) {
                progressDialog = new DialogStyle.LoadingDialog(context, dialogTheme);
                progressDialog.setCancelable(isCancelable);
                progressDialog.show();
            }
        } catch(Exception e) { }
    }

    /**
     * Read only by loadOfferwall, so it must be called before initOfferwallLayout to affect the
     * list URL.
     */
    public void setApOfferWallOrientation(boolean landscape) {
        this.landscape = landscape;
    }

    /**
     * Each argument replaces the stored activity only when it is non-null, so one can be set
     * without clearing the other.
     */
    public void setOfferwallActivity(Activity inAppBrowser, Activity rvActivity){
        if(inAppBrowser != null){
            inAppBrowserActivity = inAppBrowser;
        }
        if(rvActivity != null){
            rewardVideoActivity = rvActivity;
        }
    }

    /**
     * Returns false when it went back in WebView history and true when the host should handle the
     * back press itself, including when the WebView is missing or going back throws.
     */
    public boolean onBackPressed() {
        try {
            if(webView != null && webView.canGoBack()) {
                Logger.log(context, this.logTag, "onBackPressed : webview canGoBack", Log.DEBUG);
                webView.goBack();
                return false;
            }
        } catch(Exception e) {
        }
        return true;
    }

    // Only the offerwall's own https pages are loaded where the APRewardOfferwall bridge is; others open in the browser
    private boolean isOfferwallPage(String url) {
        // For example, a subdomain of the offerwall's domain over https passes, the same host over
        // http fails, and a host whose name only ends with the domain's letters with no dot before
        // them fails.
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        // The scheme check is case-sensitive and the host must not be null, so URLs without a
        // host, such as intent or market links, go to the external browser.
        return "https".equals(uri.getScheme()) && host != null && (host.equals("adpopcorn.com") || host.endsWith(".adpopcorn.com"));
    }

    /**
     * An app counts as installed when its ApplicationInfo can be read. A not-found package or any
     * other exception gives false.
     */
    private boolean isPackageInstalled(Context ctx, String pkgName) {
        try {
            ctx.getPackageManager().getApplicationInfo(pkgName, 0);
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
