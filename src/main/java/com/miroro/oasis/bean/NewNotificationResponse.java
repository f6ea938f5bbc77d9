/*
 * Data holds one int count, which reads 0 when not filled.
 */
package com.miroro.oasis.bean;

public class NewNotificationResponse extends BaseResponse {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        private int count;

        public int getCount() { return count; }
    }
}
