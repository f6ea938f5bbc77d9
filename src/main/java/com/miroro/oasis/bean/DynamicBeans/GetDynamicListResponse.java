/*
 * BaseResponse carrying a TimeLines batch; setData lets callers replace the payload.
 */
package com.miroro.oasis.bean.DynamicBeans;

import com.miroro.oasis.bean.BaseResponse;

public class GetDynamicListResponse extends BaseResponse {


    private TimeLines data;

    public TimeLines getData() {
        return data;
    }

    public void setData(TimeLines data) {
        this.data = data;
    }
}
