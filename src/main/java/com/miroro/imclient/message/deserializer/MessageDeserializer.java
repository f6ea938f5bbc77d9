package com.miroro.imclient.message.deserializer;

import com.miroro.imclient.json.ImJsonObject;
import com.miroro.imclient.message.ImMessage;

/**
 * Deserializer for subtype objects of {@link ImMessage} to parse json string
 *
 */
public interface MessageDeserializer {

    /**
     * Deserialize {@link ImJsonObject} into {@link ImMessage}
     */
    ImMessage deserialize(ImJsonObject jsonObject);
}
