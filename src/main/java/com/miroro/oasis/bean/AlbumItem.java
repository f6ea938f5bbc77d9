/*
 * Read-only album entry holding ids, a file id, a numeric media type and a nested Meta with size,
 * dimensions, duration and URLs for the media, its thumbnail and its cover. There are no setters
 * and no constructors that take values, so the private fields can only be filled by reflection,
 * such as a JSON mapper.
 */
package com.miroro.oasis.bean;

public class AlbumItem {
    private long id;
    private long uid;
    private String fid;

    /**
     类型（0 匿名,1 文本,2 语音,3 表情,4 vip,5 图片,6 视频,7 单机游戏,8 game,9 social,10 音乐
     */
    private int type;

    private Meta meta;

    public long getId() {
        return id;
    }

    public long getUid() {
        return uid;
    }

    public String getFid() {
        return fid;
    }

    public int getType() {
        return type;
    }

    public Meta getMeta() {
        return meta;
    }

    /**
     * Meta is an inner, non-static class, so creating one needs an enclosing AlbumItem. size has a
     * getter but, like every field here, no setter.
     */
    public class Meta {
        private int size;
        private int width;
        private int height;
        private int duration;
        private String thumbnail;
        private String coverUrl;
        private String coverFid;
        private String url;

        public String getThumbnail() {
            return thumbnail;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getDuration() {
            return duration;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public String getCoverFid() {
            return coverFid;
        }

        public int getSize() {
            return size;
        }
    }
}
