package com.telnevex.conversationdelete;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens a page of the site in a full-screen dialog, in the web view that holds the session.
 */
public class WebviewDialog {
    Context context;

    public WebviewDialog(Context context) {
        this.context = context;
    }

    public void showWebView(String url) {
        Dialog dialog = new Dialog(context);
        // The WebView shares the app's CookieManager, so pages open signed in.
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, links would leave the dialog for an external browser.
        webView.setWebViewClient(new WebViewClient());
        dialog.setContentView(webView);
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.loadUrl(url);
    }
}
