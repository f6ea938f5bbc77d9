/*
 * Chat message holding a voice clip's url and its duration, reported under the audio chat type.
 */
package com.miroro.imclient.message.category.chat;

import com.miroro.imclient.message.ImMessageTypeConstant;

/**
 * Voice chat message; duration in seconds.
 */
public class ImUserAudioChatMessage extends ImUserChatMessage {

    /**
     * Zero until set; the value is stored as given, with no range check.
     */
    private int duration;
    private String url = "";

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

    @Override
    public String getType() {
        return ImMessageTypeConstant.TYPE_USER_AUDIO_CHAT_MESSAGE;
    }

    @Override
    public String toString() {
        return "ImUserAudioChatMessage{duration=" + duration + ", url=" + url + "} " + super.toString();
    }
}
