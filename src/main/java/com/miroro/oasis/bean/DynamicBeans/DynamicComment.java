/*
 * Serializable, read-only comment tied to a timeline entry by timelineId. It holds the author,
 * upCount, text, date, a list of typed segments, an optional parent comment and author/score
 * metadata. DynamicMessage.getComment also builds one from its target string.
 */
package com.miroro.oasis.bean.DynamicBeans;

import com.miroro.oasis.bean.User;

import java.io.Serializable;
import java.util.List;

public class DynamicComment implements Serializable{


    private long id;

    private long timelineId;

    private User user;

    private long upCount;

    private String content;

    private long date;

    private List<CommentItem> segments;

    /**
     * Same type as this class, so a reply nests its parent chain, and serialization walks every
     * parent in that chain.
     */
    private DynamicComment parent;

    private Meta meta;

    public long getId() {
        return id;
    }

    public long getTimelineId() {
        return timelineId;
    }

    public User getUser() {
        return user;
    }

    public long getUpCount() {
        return upCount;
    }

    public String getContent() {
        return content;
    }

    public long getDate() {
        return date;
    }

    public List<CommentItem> getSegments() {
        return segments;
    }

    public DynamicComment getParent() {
        return parent;
    }

    public Meta getMeta() {
        return meta;
    }

    /**
     * Non-static inner class. Java serialization of a CommentItem therefore also writes its
     * enclosing DynamicComment, because an inner instance holds a reference to it.
     */
    public class CommentItem implements Serializable{
        private long index;
        private int type;
        private int duration;
        private String url;
        private String simpleContent;

        public long getIndex() {
            return index;
        }

        public int getType() {
            return type;
        }

        public int getDuration() {
            return duration;
        }

        public String getUrl() {
            return url;
        }

        public String getSimpleContent() {
            return simpleContent;
        }
    }

    public class Meta implements Serializable{
        private boolean author;
        private String score;

        public boolean isAuthor() {
            return author;
        }

        public String getScore() {
            return score;
        }
    }
}
