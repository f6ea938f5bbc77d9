package com.miroro.oasis.widget.cswebview;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * The object a page reaches as {@code window.cs}: {@code cs.close(params)} hands the close call to
 * the handler on the main thread.
 */
public class CallbackHolder {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnCloseListener handler;

    public CallbackHolder setHandler(OnCloseListener handler) {
        this.handler = handler;
        return this;
    }

    @JavascriptInterface
    public void close(final String params) {
        mainHandler.post(() -> {
            if (handler != null) {
                handler.onClosed(params);
            }
        });
    }
}
