package com.miroro.oasis.bean.AvatarBeans;

import com.miroro.oasis.bean.BaseResponse;
import java.util.List;

public class AvatarPhotoTestInfoResponse extends BaseResponse {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        private List<TestItem> items;

        public List<TestItem> getItems() { return items; }
    }

    public static class TestItem {
        private String name;
        private int score;

        public String getName() { return name; }
        public int getScore() { return score; }
    }
}
