/*
 * Payload is a list of Topic items; no list is created here, so it may be null.
 */
package com.miroro.oasis.bean.DynamicBeans;

import com.miroro.oasis.bean.BaseResponse;
import java.util.List;

public class GetDynamicTopicListResponse extends BaseResponse {
    private List<Topic> data;

    public List<Topic> getData() { return data; }
}
