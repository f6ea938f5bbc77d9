/*
 * Video chat message holding the clip's url, a cover image url, a duration and a size, reported
 * under the video chat type.
 */
package com.miroro.imclient.message.category.chat;

import com.miroro.imclient.message.ImMessageTypeConstant;

/**
 * Video chat message with its cover image.
 */
public class ImUserVideoChatMessage extends ImUserChatMessage {

    /**
     * Duration and size are ints that stay zero until set; this class fixes no unit for them.
     */
    private int duration;
    private String url = "";
    /**
     * Cover image url; empty, not null, until set.
     */
    private String cover = "";
    private int size;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public String getType() {
        return ImMessageTypeConstant.TYPE_USER_VIDEO_CHAT_MESSAGE;
    }

    @Override
    public String toString() {
        return "ImUserVideoChatMessage{duration=" + duration + ", url=" + url + ", cover=" + cover + ", size=" + size + "} " + super.toString();
    }
}
