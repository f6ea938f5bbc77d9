/*
 * Payload is a plain list of strings; nothing here creates it, so it may be null.
 */
package com.miroro.oasis.bean.ProfileBeans;

import com.miroro.oasis.bean.BaseResponse;
import java.util.List;

public class GetInterestListResponse extends BaseResponse {
    private List<String> data;

    public List<String> getData() { return data; }
}
