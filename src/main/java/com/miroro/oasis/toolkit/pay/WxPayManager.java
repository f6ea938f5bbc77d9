/*
 * Starts a payment for a ticket with two server calls, then hands the result to Alipay or WeChat.
 * purchase returns an appId, a trade number and an amount. createPayOrder turns those, together
 * with payType, the ticket and the logged-in user id, into a data JSON string. payType 1 passes it
 * to AliPayManager, whose result is posted on EventBus and shown as a toast. payType 3 builds a
 * WeChat PayReq and sends it to the WeChat app. A single shared instance holds the registered
 * WeChat API.
 */
package com.miroro.oasis.toolkit.pay;

import android.app.Activity;

import com.miroro.oasis.ConfigManager;
import com.miroro.oasis.R;
import com.miroro.oasis.bean.RequestPayResponse;
import com.miroro.oasis.event.CodeData;
import com.miroro.oasis.myhttp.HttpCallback;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.session.LoginManager;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.toolkit.analytics.Analytics;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WxPayManager {

    /**
     * Created lazily by getInstance on first use.
     */
    public static volatile WxPayManager instance;

    /**
     * Set when a payment starts and cleared when the purchase request fails.
     */
    private volatile boolean paying;
    private IWXAPI api;

    public static WxPayManager getInstance() {
        if (instance == null) {
            instance = new WxPayManager();
        }
        return instance;
    }

    public WxPayManager() {
        // The API is created from the application context and registered once per instance, before
        // any sendReq.
        api = WXAPIFactory.createWXAPI(ConfigManager.getApplication(), null);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    public void pay(final Activity activity, final String ticket, final int payType) {
        paying = true;
        MyHttpManager.getInstance().purchase(ticket, new HttpCallback() {
            @Override
            public void onSuccess(String res, JSONObject result) {
                // The purchase body is parsed into RequestPayResponse; its data supplies the order
                // fields for the second request.
                RequestPayResponse response = JsonUtils.fromJson(res, RequestPayResponse.class);
                MyHttpManager.getInstance().createPayOrder(response.getData().getAppId(), response
                                .getData().getTradeNo(), response.getData().getAmount(),
                        payType, ticket, AppUtils.parseLong(LoginManager.getInstance().getUserInfo().mUserID), new HttpCallback() {
                            @Override
                            public void onSuccess(String response, JSONObject result) {
                                try {
                                    // The order's data field is itself a JSON string, parsed again
                                    // by payAlipay or payWechat. A JSON error here, or any payType
                                    // other than 1 or 3, starts no payment.
                                    String data = result.getString("data");
                                    if (payType == 1) {
                                        payAlipay(activity, data);
                                    } else if (payType == 3) {
                                        payWechat(activity, data);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(int errCode, String msg) {
                                paying = true;
                            }

                            @Override
                            public void onFinish() {

                            }
                        });
            }

            @Override
            public void onError(int errCode, String msg) {
                paying = false;
                ToastUtils.show(ConfigManager.getApplication(), msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    private void payAlipay(final Activity activity, String data) {
        // Stays null if parsing fails, which the check below turns into a silent return.
        String alipayPackage = null;
        try {
            JSONObject object = new JSONObject(data);
            alipayPackage = object.getString("alipayPackage");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (AppUtils.isNullOrNullString(alipayPackage)) {
            return;
        }

        AliPayManager aliPayManager = new AliPayManager(activity);
        // The result arrives on AliPayManager's worker thread.
        aliPayManager.setListener(result -> onAlipayResult(activity, result));
        aliPayManager.pay(alipayPackage);
        // Logged as soon as the payment thread is started, before any result.
        Analytics.getInstance().getTracker().onEvent("PAY_START", "FB_PAY_PLATFORM", String.valueOf(1));
    }

    /**
     * EventBus is posted from the calling worker thread, while the toasts move to the UI thread.
     * CodeData carries the success flag.
     */
    private static void onAlipayResult(Activity activity, boolean success) {
        if (success) {
            EventBus.post(new CodeData(2, true));
            activity.runOnUiThread(() -> showPaySuccess(activity));
        } else {
            EventBus.post(new CodeData(2, false));
            activity.runOnUiThread(() -> showPayFailed(activity));
        }
    }

    private static void showPaySuccess(Activity activity) {
        ToastUtils.showRes(activity, R.string.pay_success);
    }

    private static void showPayFailed(Activity activity) {
        ToastUtils.showRes(activity, R.string.pay_fail);
    }

    private void payWechat(Activity activity, String data) {
        String nonceStr = null;
        String packageValue = null;
        String partnerId = null;
        String prepayId = null;
        String timeStamp = null;
        String sign = null;
        try {
            JSONObject object = new JSONObject(data);
            partnerId = object.getString("tenpayPartner");
            prepayId = object.getString("tenpayPrepayid");
            // The server's package value gets a "Sign=" prefix, so "abc" becomes "Sign=abc".
            packageValue = "Sign=" + object.getString("tenpayPackage");
            sign = object.getString("tenpaySign");
            nonceStr = object.getString("noncestr");
            timeStamp = object.getString("timestamp");
        } catch (JSONException e) {
            // Any missing key aborts before a request is built, so no partly filled PayReq is
            // sent.
            e.printStackTrace();
            return;
        }

        PayReq request = new PayReq();
        request.appId = "YOUR_WECHAT_APP_ID";
        request.nonceStr = nonceStr;
        request.packageValue = packageValue;
        request.partnerId = partnerId;
        request.prepayId = prepayId;
        request.timeStamp = timeStamp;
        request.sign = sign;
        // sendReq hands the request to the WeChat app; this class does not handle the payment
        // outcome.
        api.sendReq(request);
        Analytics.getInstance().getTracker().onEvent("PAY_START", "FB_PAY_PLATFORM", String.valueOf(3));
    }
}
