package com.miroro.oasis.bean;

import java.util.List;

public class GetSoulTortureChallengeTagListResponse extends BaseResponse {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        private List<Tag> items;

        public List<Tag> getItems() { return items; }
    }

    public static class Tag {
        private long id;
        private String name;

        public long getId() { return id; }
        public String getName() { return name; }
    }
}
