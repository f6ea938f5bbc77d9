package com.miroro.oasis.bean;

import com.miroro.oasis.bean.DynamicBeans.TimeLines;

/**
 * A user's video posts.
 */
public class GetVideoListResponse extends BaseResponse {

    public static class Data {

        /**
         * A page of video posts.
         */
        public static class TimelineItems extends TimeLines {
        }
    }
}
