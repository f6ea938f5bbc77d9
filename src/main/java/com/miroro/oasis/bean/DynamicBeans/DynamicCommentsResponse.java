/*
 * BaseResponse subclass whose data payload is a DynamicComments batch; data is null unless
 * populated.
 */
package com.miroro.oasis.bean.DynamicBeans;

import com.miroro.oasis.bean.BaseResponse;

public class DynamicCommentsResponse extends BaseResponse {


    private DynamicComments data;

    public DynamicComments getData() {
        return data;
    }

}
