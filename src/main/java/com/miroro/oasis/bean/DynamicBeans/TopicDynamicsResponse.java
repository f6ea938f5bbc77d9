/*
 * Pairs a Topic with a TimeLines flow inside Data; both are read-only and may be null, since
 * nothing here creates them.
 */
package com.miroro.oasis.bean.DynamicBeans;

import com.miroro.oasis.bean.BaseResponse;

public class TopicDynamicsResponse extends BaseResponse {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        private Topic topic;
        private TimeLines flow;

        public Topic getTopic() { return topic; }
        public TimeLines getFlow() { return flow; }
    }
}
