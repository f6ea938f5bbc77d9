/*
 * Bottom sheet that hosts a web page described by H5DialogOptions in the arguments. The web view
 * spans the screen width, and its height keeps the options' height-to-width ratio.
 * CSWebView.initWebView wires a client for page events and a callback holder whose close handler
 * lets the page dismiss the dialog. Page callbacks return early once the dialog is dismissed.
 * onDestroyView posts an Envelope(7) event on EventBus, then detaches and destroys the web view.
 */
package com.miroro.oasis.ui.dialog;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import com.miroro.oasis.R;
import com.miroro.oasis.event.Envelope;
import com.miroro.oasis.constants.H5DialogOptions;
import com.miroro.oasis.ui.base.BaseDialog;
import com.miroro.oasis.widget.cswebview.CSWebView;
import com.miroro.oasis.widget.cswebview.CallbackHolder;
import com.miroro.oasis.widget.cswebview.CsWebViewClient;
import com.miroro.oasis.widget.cswebview.OnCloseListener;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.LogUtils;

/**
 * 底部弹出h5页面弹框
 */

public class H5BottomDialog extends BaseDialog {
    protected final String logTag = getClass().getSimpleName();
    private CSWebView webView;
    private String url;
    private int width, height;


    @Override
    protected int getLayoutId() {
        return R.layout.dialog_h5_bottom;
    }

    @Override
    protected BaseDialog.Local getLocal() {
        return BaseDialog.Local.BOTTOM;
    }


    @Override
    public void initViews(View v) {
        H5DialogOptions options = (H5DialogOptions) getArguments().getSerializable("H5DialogOptions");
        // Without options, url stays null and width and height stay 0.
        if (options != null) {
            url = options.getH5Url();
            width = options.getWidth();
            height = options.getHeight();
        }
        webView = v.findViewById(R.id.web_view);
        ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
        Point point = DensityUtils.getScreenSize(context);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Scales the options' ratio to screen width. Width 750 and height 1000 on a 1080 px wide
        // screen give 1000 / 750 * 1080 = 1440 px. The division is in double, so a width of 0 does
        // not throw.
        layoutParams.height = (int) (height * 1.0 / width * point.x);
        webView.setLayoutParams(layoutParams);
        //h5接口回掉关闭的时候
        CallbackHolder callbackHolder = new CallbackHolder().setHandler(new OnCloseListener() {
            @Override
            public void onClosed(Object object) {
                dismiss();
            }
        });
        CSWebView.initWebView(webView, context, new CsWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtils.debug(logTag, "onPageStarted");
                if (isDismissed()) {
                    return;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtils.debug(logTag, "onPageFinished");
                if (isDismissed()) {
                    return;
                }
                // Visibility is switched on only here, after a page finishes and while the dialog
                // is still showing.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtils.error(logTag, "onReceivedError code=" + errorCode);
                if (isDismissed()) {
                    return;
                }
                // stopLoading and clearView each sit in their own try block, so a failure in one
                // still lets the other run before the view is tagged "error".
                try {
                    view.stopLoading();
                } catch (Exception e) {
                }
                try {
                    view.clearView();
                } catch (Exception e) {
                }
                view.setTag("error");
            }
        }, callbackHolder);
        webView.loadUrl(url);
        webView.resumeTimers();
        webView.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Posted on every view destruction, after the base class cleanup has run.
        EventBus.post(new Envelope(7));
        if (webView != null) {
            // The web view is removed from its parent before destroy. The field is nulled so a
            // later onDestroyView skips this block.
            ViewParent wvParent = webView.getParent();
            if (wvParent != null) {
                ((ViewGroup) wvParent).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

}
