/*
 * Runs one Alipay payment for an order string on a background thread and reports success or
 * failure through a PayCallback and analytics events. The activity is held weakly, and the
 * callback runs on the worker thread, not the main thread.
 */
package com.miroro.oasis.toolkit.pay;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.miroro.zues.toolkit.analytics.Analytics;
import com.miroro.zues.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

public class AliPayManager {

    private final String tag = "AliPay";

    private PayCallback listener;
    /**
     * Weak, so a pending payment does not keep the activity from being collected.
     */
    private WeakReference<Activity> activityRef;

    public AliPayManager(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void setListener(PayCallback listener) {
        this.listener = listener;
    }

    public void pay(final String payInfo) {
        // payV2 blocks until the Alipay flow returns, so the whole call runs on a new thread that
        // is started at the end of pay().
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activityRef.get());
                Map<String, String> result = alipay.payV2(payInfo, true);
                Log.i("msp", result.toString());

                PayResult payResult = new PayResult(result);
                String resultInfo = payResult.getResultInfo();
                String resultStatus = payResult.getResultStatus();

                LogUtils.debug(tag, "resultInfo=" + resultInfo);
                LogUtils.debug(tag, "resultStatus=" + resultStatus);

                // Only status "9000" counts as success; any other value, including null, reports
                // failure.
                if (TextUtils.equals(resultStatus, "9000")) {
                    if (listener != null) {
                        listener.onResult(true);
                    }
                    // The last argument 1 marks the platform, matching WxPayManager's PAY_START
                    // event for Alipay.
                    Analytics.getInstance().getTracker().onEvent("PAY_OK", "FB_PAY_PLATFORM", String.valueOf(1));
                } else {
                    if (listener != null) {
                        listener.onResult(false);
                    }
                    Analytics.getInstance().getTracker().onEvent("PAY_NG", "FB_PAY_PLATFORM", String.valueOf(1));
                }
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
