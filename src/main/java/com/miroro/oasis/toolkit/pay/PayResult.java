package com.miroro.oasis.toolkit.pay;

import java.util.Map;

/**
 * The answer of Alipay's payV2: its "resultStatus" ("9000" on success) and its "result".
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() { return resultStatus; }
    public String getResultInfo() { return result; }
}
