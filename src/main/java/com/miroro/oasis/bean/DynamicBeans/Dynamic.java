/*
 * Models one timeline post with its author, text, attachments, topics, counters and a Meta block.
 * upCount, commentCount and display have setters, and so do Meta's subscribe, up and
 * subscribeForceShow, so callers can update a post in place. The rest is read-only. Attachment
 * describes one media item by url, thumbnail, file id, size, duration and cover.
 */
package com.miroro.oasis.bean.DynamicBeans;

import com.miroro.oasis.bean.User;
import java.io.Serializable;
import java.util.List;

/**
 * A timeline post.
 */
public class Dynamic implements Serializable {
    private long id;
    private User user;
    private String content;
    private int style;
    private long date;
    private List<Attachment> attachments;
    private List<Topic> topics;
    /**
     * Kept as a long with a setter, so a caller adjusts it in place. Nothing here keeps it in step
     * with Meta.up.
     */
    private long upCount;
    private long commentCount;
    private boolean display;
    private Meta meta;

    public long getId() { return id; }
    public User getUser() { return user; }
    public String getContent() { return content; }
    public int getStyle() { return style; }
    public long getDate() { return date; }
    public List<Attachment> getAttachments() { return attachments; }
    public List<Topic> getTopics() { return topics; }
    public long getUpCount() { return upCount; }
    public void setUpCount(long upCount) { this.upCount = upCount; }
    public long getCommentCount() { return commentCount; }
    public void setCommentCount(long commentCount) { this.commentCount = commentCount; }
    public boolean isDisplay() { return display; }
    public void setDisplay(boolean display) { this.display = display; }
    public Meta getMeta() { return meta; }

    public static class Attachment implements Serializable {
        private int type;
        private String url;
        private String thumbnail;
        private String fid;
        /**
         * width and height are ints that stay 0 when unset, so a caller computing an aspect ratio
         * must guard against dividing by zero.
         */
        private int width;
        private int height;
        private int duration;
        private String cover;

        public int getType() { return type; }
        public String getUrl() { return url; }
        public String getThumbnail() { return thumbnail; }
        public String getFid() { return fid; }
        public int getWidth() { return width; }
        public int getHeight() { return height; }
        public int getDuration() { return duration; }
        public String getCover() { return cover; }
    }

    public static class Meta implements Serializable {
        private boolean subscribe;
        private boolean up;
        private List<User> parsers;
        private Music music;
        private String tagName;
        /**
         * Marked transient, so Java serialization skips it and a Meta that goes through a
         * serialize round trip comes back with it false.
         */
        private transient boolean subscribeForceShow;

        public boolean isSubscribe() { return subscribe; }
        public void setSubscribe(boolean subscribe) { this.subscribe = subscribe; }
        public boolean isUp() { return up; }
        public void setUp(boolean up) { this.up = up; }
        public List<User> getParsers() { return parsers; }
        public Music getMusic() { return music; }
        public String getTagName() { return tagName; }
        public boolean isSubscribeForceShow() { return subscribeForceShow; }
        public void setSubscribeForceShow(boolean subscribeForceShow) { this.subscribeForceShow = subscribeForceShow; }
    }
}
