/*
 * BaseResponse whose data holds a batch of DynamicMessage items with a stored count and a
 * breakpoint string.
 */
package com.miroro.oasis.bean.DynamicBeans;

import com.miroro.oasis.bean.BaseResponse;

import java.util.List;

public class DynamicMessageResponse extends BaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Inner class; count is stored separately and is not derived from items.
     */
    public class Data {
        private int count;
        private String breakpoint;
        private List<DynamicMessage> items;

        public int getCount() {
            return count;
        }

        public String getBreakpoint() {
            return breakpoint;
        }

        public List<DynamicMessage> getItems() {
            return items;
        }
    }
}
