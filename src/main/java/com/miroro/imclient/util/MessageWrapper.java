package com.miroro.imclient.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.miroro.imclient.config.ImClientConfig;
import com.miroro.imclient.message.ImMessage;

/**
 * Turns a message into the json text sent to the server: an array holding one object with the
 * message's fields and its "type".
 */
public final class MessageWrapper {

    private static final Gson GSON = new Gson();

    /**
     * Returns an empty string when the message cannot be written.
     */
    public static String wrap(ImMessage message) {
        try {
            JsonObject object = GSON.toJsonTree(message).getAsJsonObject();
            object.addProperty("type", message.getType());
            JsonArray array = new JsonArray();
            array.add(object);
            return array.toString();
        } catch (Exception e) {
            ImClientConfig.getLogger().exception("[MessageWrapper] wrap message failed: " + message, e);
            return "";
        }
    }
}
