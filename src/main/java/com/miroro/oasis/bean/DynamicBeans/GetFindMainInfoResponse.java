package com.miroro.oasis.bean.DynamicBeans;

import com.miroro.oasis.bean.BaseResponse;
import java.util.List;

public class GetFindMainInfoResponse extends BaseResponse {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        private List<Topic> topics;
        private TimeLines timeLines;
        private long count;

        public List<Topic> getTopics() { return topics; }
        public TimeLines getTimeLines() { return timeLines; }
        public long getCount() { return count; }
    }
}
