/*
 * Bundles banner cards and topics in one Data object on top of the BaseResponse code and message.
 * Neither list is initialized here, so callers must handle null.
 */
package com.miroro.oasis.bean.DynamicBeans;

import com.miroro.oasis.bean.BaseResponse;
import com.miroro.oasis.bean.HomePageCard;
import java.util.List;

public class GetFindMainInfoResponse extends BaseResponse {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        private List<HomePageCard> banners;
        private List<Topic> topics;

        public List<HomePageCard> getBanners() { return banners; }
        public List<Topic> getTopics() { return topics; }
    }
}
