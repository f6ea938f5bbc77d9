/*
 * Single-image chat message: urls for the full, thumbnail and original image, plus size,
 * definition, place in the list, and pixel width and height. The first six of these match the
 * fields of ImUserImagesChatMessage.Image; width and height have no counterpart there. Its getType
 * equals that of ImUserImagesChatMessage, so the type string alone does not tell the two apart.
 */
package com.miroro.imclient.message.category.chat;

import com.miroro.imclient.message.ImMessageTypeConstant;

/**
 * Chat message with one image; the parser splits an image list into one of these per image.
 */
public class ImUserImageChatMessage extends ImUserChatMessage {

    private String url = "";
    private String thumbnail = "";
    private String original = "";
    private int size;
    private int definition;
    /**
     * Position of this image within the list it came from; with one message per image, this is
     * what tells the pieces of one upload apart.
     */
    private int index;
    /**
     * Width and height stay zero until set, and no setter checks them.
     */
    private int width;
    private int height;
    private String cas = "";

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getDefinition() {
        return definition;
    }

    public void setDefinition(int definition) {
        this.definition = definition;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setCas(String cas) {
        this.cas = cas;
    }

    @Override
    public String getType() {
        return ImMessageTypeConstant.TYPE_USER_IMAGE_CHAT_MESSAGE;
    }

    @Override
    public String toString() {
        return "ImUserImageChatMessage{url=" + url + ", thumbnail=" + thumbnail + ", original=" + original + ", size=" + size + ", definition=" + definition + ", index=" + index + ", width=" + width + ", height=" + height + ", cas=" + cas + "} " + super.toString();
    }
}
