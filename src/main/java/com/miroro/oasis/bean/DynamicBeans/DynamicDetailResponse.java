/*
 * BaseResponse whose data bundles one Dynamic timeline entry with a DynamicComments batch held as
 * commentFlow.
 */
package com.miroro.oasis.bean.DynamicBeans;

import com.miroro.oasis.bean.BaseResponse;

public class DynamicDetailResponse extends BaseResponse {



    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Inner class; both fields stay null unless populated.
     */
    public class Data {

        private Dynamic timeline;

        private DynamicComments commentFlow;

        public Dynamic getTimeline() {
            return timeline;
        }

        public DynamicComments getCommentFlow() {
            return commentFlow;
        }
    }
}
