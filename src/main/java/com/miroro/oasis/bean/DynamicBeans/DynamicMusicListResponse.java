/*
 * Payload is a list of Music items; no list is created here, so it may be null.
 */
package com.miroro.oasis.bean.DynamicBeans;

import com.miroro.oasis.bean.BaseResponse;
import java.util.List;

public class DynamicMusicListResponse extends BaseResponse {
    private List<Music> data;

    public List<Music> getData() { return data; }
}
