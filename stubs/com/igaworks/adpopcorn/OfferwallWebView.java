// Stand-in for the offerwall SDK's OfferwallWebView: the WebView that shows the offerwall page.
package com.igaworks.adpopcorn;

import android.content.Context;
import android.webkit.WebView;

public class OfferwallWebView extends WebView {
    public OfferwallWebView(Context context) {
        super(context);
    }
}
