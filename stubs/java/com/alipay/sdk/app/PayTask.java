// Stand-in for Alipay's PayTask (com.alipay.sdk:alipaysdk-android, not served).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Pays an order through Alipay. There is no Alipay here, so every order stays unpaid: the answer
 * is resultStatus 6001, the code of a payment the user did not complete.
 */
public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "支付未完成");
        return result;
    }
}
