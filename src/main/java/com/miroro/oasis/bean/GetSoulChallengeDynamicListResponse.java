/*
 * Uses a TimeLines value directly as its payload, with no Data wrapper in between.
 */
package com.miroro.oasis.bean;

import com.miroro.oasis.bean.DynamicBeans.TimeLines;

public class GetSoulChallengeDynamicListResponse extends BaseResponse {
    private TimeLines data;

    public TimeLines getData() { return data; }
}
