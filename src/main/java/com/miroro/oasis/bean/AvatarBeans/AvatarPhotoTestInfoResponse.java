/*
 * Carries the photo test answer as a BaseResponse with one Data payload holding the photo fields,
 * a Radar and a Similar. Radar pairs an overall int score with a list of TestItem entries, each
 * with its own name, content and score. Similar gives an image, an int ratio and a description.
 * Only Data.image has a setter, so it is the one value a caller can overwrite after the object is
 * filled.
 */
package com.miroro.oasis.bean.AvatarBeans;

import com.miroro.oasis.bean.BaseResponse;
import java.io.Serializable;
import java.util.List;

/**
 * Result of the photo test: the user's photo, the radar of scores and the look-alike star.
 */
public class AvatarPhotoTestInfoResponse extends BaseResponse {
    /**
     * Nothing here initializes it, so it stays null unless filled; check it before calling into
     * Data.
     */
    private Data data;

    public Data getData() { return data; }

    public static class Data implements Serializable {
        private long id;
        private String source;
        private String image;
        private Radar radar;
        private Similar similar;

        public long getId() { return id; }
        public String getSource() { return source; }
        public String getImage() { return image; }
        /**
         * The only setter in this response, so image is the one field a caller can replace in
         * place.
         */
        public void setImage(String image) { this.image = image; }
        public Radar getRadar() { return radar; }
        public Similar getSimilar() { return similar; }
    }

    public static class Radar implements Serializable {
        private int score;
        private List<TestItem> items;

        public int getScore() { return score; }
        public List<TestItem> getItems() { return items; }
    }

    public static class TestItem implements Serializable {
        private String name;
        private String content;
        private int score;

        public String getName() { return name; }
        public String getContent() { return content; }
        public int getScore() { return score; }
    }

    public static class Similar implements Serializable {
        private String image;
        private int ratio;
        private String desc;

        public String getImage() { return image; }
        public int getRatio() { return ratio; }
        public String getDesc() { return desc; }
    }
}
