/*
 * Data carries an app id, a trade number and an int amount, all read-only; this class does not
 * state the unit of amount.
 */
package com.miroro.oasis.bean;

public class RequestPayResponse extends BaseResponse {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        private String appId;
        private String tradeNo;
        private int amount;

        public String getAppId() { return appId; }
        public String getTradeNo() { return tradeNo; }
        public int getAmount() { return amount; }
    }
}
