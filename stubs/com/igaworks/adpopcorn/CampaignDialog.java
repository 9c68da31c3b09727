// Stand-in for the offerwall SDK's CampaignDialog: shows the campaign's page (its redirect URL, else
// its landing URL) in a WebView, and after the campaign's minimum view seconds calls onComplete().
package com.igaworks.adpopcorn;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CampaignDialog extends Dialog {
    private final Campaign campaign;
    private final CampaignCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable complete = new Runnable() {
        @Override
        public void run() {
            callback.onComplete();
        }
    };

    public CampaignDialog(Context context, int theme, Campaign campaign, MessageStrings messageStrings, CampaignCallback callback) {
        super(context, theme);
        this.campaign = campaign;
        this.callback = callback;
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = campaign.getRedirectUrl();
        webView.loadUrl(url != null && url.length() > 0 ? url : campaign.getLandingUrl());
        setContentView(webView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        handler.postDelayed(complete, campaign.getMinViewSec() * 1000L);
    }

    @Override
    protected void onStop() {
        handler.removeCallbacks(complete);
        super.onStop();
    }
}
