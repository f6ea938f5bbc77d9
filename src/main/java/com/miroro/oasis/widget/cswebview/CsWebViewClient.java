package com.miroro.oasis.widget.cswebview;

import android.webkit.WebViewClient;

/**
 * WebViewClient of a {@link CSWebView}; pages open inside the view.
 */
public class CsWebViewClient extends WebViewClient {
}
