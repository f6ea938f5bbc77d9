/*
 * Read-only notification item with a date, user, type code, related Dynamic and a comment kept as
 * a raw target string.
 */
package com.miroro.oasis.bean.DynamicBeans;

import com.miroro.oasis.bean.User;
import com.miroro.zues.utils.JsonUtils;

public class DynamicMessage {


    private long date;

    private User user;

    private String target;

    private DynamicComment comment;

    private Dynamic timeline;

    private int type;

    public int getType() {
        return type;
    }

    public User getUser() {
        return user;
    }

    /**
     * Converts target with JsonUtils.fromJson on the first call and caches the result. If that
     * call yields null, the conversion repeats on every later call.
     */
    public DynamicComment getComment() {
        if (comment == null) {
            comment = JsonUtils.fromJson(target, DynamicComment.class);
        }
        return comment;
    }
    public Dynamic getTimeline() {
        return timeline;
    }

    public long getDate() {
        return date;
    }
}
