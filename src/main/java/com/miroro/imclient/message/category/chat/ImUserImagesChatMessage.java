/*
 * Image chat message as received, holding every image in one list of nested Image values. The list
 * is created once and never replaced. There is no setter, so callers fill it through getImageList.
 * Each Image keeps the url, thumbnail, original, size, definition and index that a single
 * ImUserImageChatMessage also carries.
 */
package com.miroro.imclient.message.category.chat;

import com.miroro.imclient.message.ImMessageTypeConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * An image chat message as it arrives, with all its images; the parser turns it into one
 * {@link ImUserImageChatMessage} per image.
 */
public class ImUserImagesChatMessage extends ImUserChatMessage {

    /**
     * Final and exposed directly: getImageList returns this same list, so adding to or clearing
     * the returned list changes the message itself.
     */
    private final List<Image> imageList = new ArrayList<>();

    public List<Image> getImageList() {
        return imageList;
    }

    @Override
    public String getType() {
        // Same type string as ImUserImageChatMessage, so code that dispatches on getType reaches
        // both kinds through one type.
        return ImMessageTypeConstant.TYPE_USER_IMAGE_CHAT_MESSAGE;
    }

    @Override
    public String toString() {
        return "ImUserImagesChatMessage{imageList=" + imageList + "} " + super.toString();
    }

    /**
     * One image of the list, index giving its place.
     */
    public static class Image {
        private String url = "";
        private String thumbnail = "";
        private String original = "";
        private int size;
        private int definition;
        /**
         * Place of the image in the list; it is stored as given and is not derived from the
         * element's position in imageList.
         */
        private int index;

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

        @Override
        public String toString() {
            return "Image{url=" + url + ", thumbnail=" + thumbnail + ", original=" + original + ", size=" + size
                    + ", definition=" + definition + ", index=" + index + "}";
        }
    }
}
