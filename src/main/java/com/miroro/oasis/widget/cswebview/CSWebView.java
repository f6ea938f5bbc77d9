package com.miroro.oasis.widget.cswebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView for the H5 dialogs: scripts on, the page reaches its {@link CallbackHolder} as
 * {@code window.cs}.
 */
public class CSWebView extends WebView {

    public CSWebView(Context context) {
        super(context);
    }

    public CSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets up the web view to show an H5 page: scripts and DOM storage on, the client, and the
     * callback holder as {@code window.cs}.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public static void initWebView(WebView webView, Context context, CsWebViewClient client, CallbackHolder holder) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(client);
        webView.addJavascriptInterface(holder, "cs");
    }
}
