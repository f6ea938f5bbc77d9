/*
 * Builds an ImUserImagesChatMessage from JSON. It fills the shared chat fields and then turns each
 * entry of the imageList array into an Image whose url, thumbnail, original, size, definition and
 * index fall back to empty or zero. Debug lines mark the start of parsing, the array length and
 * the end.
 */
package com.miroro.imclient.message.category.chat;

import com.miroro.imclient.config.ImClientConfig;
import com.miroro.imclient.log.ImLogger;
import com.miroro.imclient.json.ImJsonObject;
import com.miroro.imclient.json.JsonArray;
import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.message.mapper.ChatMessageMapper;
import com.miroro.imclient.message.deserializer.MessageDeserializer;

public class ImUserImageChatMessageJsonDeserializer implements MessageDeserializer {


    /**
     * Fetched once from ImClientConfig when the class loads and shared by all calls.
     */
    private static ImLogger LOG = ImClientConfig.getLogger();

    @Override
    public ImMessage deserialize(ImJsonObject jsonObject) {
        LOG.debug("ImUserImageChatMessageJsonDeserializer ===>");
        // imageList
        ImUserImagesChatMessage message = new ImUserImagesChatMessage();
        ChatMessageMapper.fillChatMessage(message, jsonObject);
        JsonArray imageArray = jsonObject.getJsonArray("imageList");
        LOG.debug("ImUserImageChatMessageJsonDeserializer imageList len=" + imageArray.length());
        // Images are added in array order; each Image's index field is read from its JSON entry,
        // not taken from the loop position, so an array of 3 entries with no "index" keys gives 3
        // images that all have index 0.
        for (int i = 0; i < imageArray.length(); i ++) {
            ImJsonObject imJsonObject = imageArray.getJsonObject(i);
            ImUserImagesChatMessage.Image image = new ImUserImagesChatMessage.Image();
            image.setUrl(imJsonObject.optString("url",""));
            image.setThumbnail(imJsonObject.optString("thumbnail",""));
            image.setOriginal(imJsonObject.optString("original",""));
            image.setSize(imJsonObject.optInt("size",0));
            image.setDefinition(imJsonObject.optInt("definition",0));
            image.setIndex(imJsonObject.optInt("index",0));
            message.getImageList().add(image);
        }
        LOG.debug("ImUserImageChatMessageJsonDeserializer <===");
        return message;
    }
}
