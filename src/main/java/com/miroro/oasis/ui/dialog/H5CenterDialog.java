/*
 * Shows a centered, fixed-size web page dialog configured by an H5DialogOptions object taken from
 * the fragment arguments. initViews reads the options, sizes the CSWebView, and wires both the
 * close button and a page-side close handler to dismiss. It then loads the URL and, when a
 * duration is given, schedules an automatic dismissal after that many seconds. For third-party
 * logins with a non-empty key it also calls MyHttpManager.showFrame. onDestroyView detaches and
 * destroys the WebView, so the web client callbacks check isDismissed before touching the view.
 */
package com.miroro.oasis.ui.dialog;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.miroro.oasis.R;
import com.miroro.oasis.constants.H5DialogOptions;
import com.miroro.oasis.myhttp.HttpCallback;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.base.BaseDialog;
import com.miroro.oasis.widget.cswebview.CSWebView;
import com.miroro.oasis.widget.cswebview.CallbackHolder;
import com.miroro.oasis.widget.cswebview.CsWebViewClient;
import com.miroro.oasis.widget.cswebview.OnCloseListener;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.LogUtils;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import tv.miroro.basis.rxjava.RxExecutor;
import tv.miroro.basis.rxjava.thread.EventThread;

public class H5CenterDialog extends BaseDialog {

    /**
     * Built from the runtime class, so subclasses log under their own name.
     */
    protected final String logTag = getClass().getSimpleName();

    private ImageView closeButton;

    private CSWebView webView;

    private String url;
    private int width;
    private int height;
    /**
     * Auto-dismiss delay in seconds; zero or less means the dialog stays open until it is closed.
     */
    private int duration;
    private String key;

    @Override
    public void initViews(View root) {
        setCanceledOnTouchOutside(false);
        // When the options are missing, url stays null and width, height and duration stay zero,
        // so the WebView gets zero size and no timer is posted.
        H5DialogOptions options = (H5DialogOptions) getArguments().getSerializable("H5DialogOptions");
        if (options != null) {
            url = options.getH5Url();
            width = options.getWidth();
            height = options.getHeight();
            duration = options.getDuration();
            key = options.getKey();
            LogUtils.debug(logTag, "url=" + url + ",width=" + width + ",height=" + height + ",duration=" + duration);
        }
        closeButton = root.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(v -> onCloseClick(v));
        webView = root.findViewById(R.id.web_view);
        // Width and height go straight into the layout params, so they are read as pixels unless
        // they equal a LayoutParams constant such as MATCH_PARENT (-1).
        ViewGroup.LayoutParams params = webView.getLayoutParams();
        params.width = width;
        params.height = height;
        webView.setLayoutParams(params);
        // The page can request closing through this handler, which dismisses the same way the
        // close button does.
        CallbackHolder callbackHolder = new CallbackHolder().setHandler(new OnCloseListener() {
            @Override
            public void onClosed(Object params) {
                dismiss();
            }
        });
        CSWebView.initWebView(webView, context, new CsWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtils.debug(logTag, "onPageStarted");
                if (H5CenterDialog.this.isDismissed()) {
                    return;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtils.debug(logTag, "onPageFinished");
                // A load can finish after the dialog was dismissed; the view is made visible only
                // while the dialog is still up.
                if (H5CenterDialog.this.isDismissed()) {
                    return;
                }
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtils.error(logTag, "onReceivedError code=" + errorCode);
                if (H5CenterDialog.this.isDismissed()) {
                    return;
                }
                // Each cleanup call is wrapped separately, so a failure in stopLoading does not
                // skip clearView or the tag.
                try {
                    view.stopLoading();
                } catch (Exception ignore) {
                }
                try {
                    view.clearView();
                } catch (Exception ignore) {
                }
                // Marks the view as failed; this tag is the only record of the error kept here.
                view.setTag("error");
            }
        }, callbackHolder);
        webView.loadUrl(url);
        // WebView timers are process-wide, so resumeTimers also restarts JavaScript timers that
        // were paused for any other WebView.
        webView.resumeTimers();
        webView.onResume();
        if (duration > 0) {
            // Example: a duration of 5 posts dismissSelf to the main thread 5 seconds after
            // initViews runs.
            RxExecutor.postDelayed(null, EventThread.MAIN_THREAD, duration, TimeUnit.SECONDS, () -> dismissSelf());
        }
        // showFrame is sent only when there is a usable key and a third-party login, and its
        // result callbacks are left empty.
        if (!AppUtils.isNullOrNullString(key) && LoginManager.getInstance().isThirdPartyLogin()) {
            MyHttpManager.getInstance().showFrame(key, new HttpCallback() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(@Nullable String id, @Nullable JSONObject response) {
                }

                @Override
                public void onError(int errCode, String msg) {
                }
            });
        }
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void dismissSelf() {
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the WebView from its parent before destroy and then nulling the field keeps
        // later calls from reaching the destroyed instance.
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected Local getLocal() {
        return Local.CENTER;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_h5_center;
    }

}
