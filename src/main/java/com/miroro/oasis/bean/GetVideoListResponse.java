/*
 * Nests the posts two levels deep. Data holds TimelineItems, an empty subclass of TimeLines that
 * adds nothing, so callers reach the TimeLines content through getData().getTimelineItems().
 */
package com.miroro.oasis.bean;

import com.miroro.oasis.bean.DynamicBeans.TimeLines;

/**
 * A user's video posts.
 */
public class GetVideoListResponse extends BaseResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private TimelineItems timelineItems;

        public TimelineItems getTimelineItems() {
            return timelineItems;
        }

        /**
         * A page of video posts.
         */
        public static class TimelineItems extends TimeLines {
        }
    }
}
