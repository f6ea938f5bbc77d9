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
    private Music music;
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
    public Music getMusic() { return music; }
    public long getUpCount() { return upCount; }
    public void setUpCount(long upCount) { this.upCount = upCount; }
    public long getCommentCount() { return commentCount; }
    public void setCommentCount(long commentCount) { this.commentCount = commentCount; }
    public boolean isDisplay() { return display; }
    public void setDisplay(boolean display) { this.display = display; }
    public Meta getMeta() { return meta; }

    public static class Attachment implements Serializable {
        private String url;
        private String fid;
        private int width;
        private int height;
        private int duration;
        private String cover;

        public String getUrl() { return url; }
        public String getFid() { return fid; }
        public int getWidth() { return width; }
        public int getHeight() { return height; }
        public int getDuration() { return duration; }
        public String getCover() { return cover; }
    }

    public static class Meta implements Serializable {
        private boolean subscribe;
        private boolean admire;

        public boolean isSubscribe() { return subscribe; }
        public void setSubscribe(boolean subscribe) { this.subscribe = subscribe; }
        public boolean isAdmire() { return admire; }
        public void setAdmire(boolean admire) { this.admire = admire; }
    }
}
