/*
 * Turns one decoded package into zero or more ImMessage objects: a protocol 1 body is read as a
 * JSON array, and each element is routed by its type field to a deserializer. Image elements are
 * split into one message per listed image, and each produced message then has its sender id,
 * target type and extra info copied from its JSON element. Failures are contained per element, so
 * one bad entry does not drop its neighbours, and null input or an unreadable body yields an empty
 * list.
 */
package com.miroro.imclient.message.decoder;

import com.miroro.imclient.config.ImClientConfig;
import com.miroro.imclient.json.ImJsonObject;
import com.miroro.imclient.json.JsonArray;
import com.miroro.imclient.log.ImLogger;
import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.message.ImMessageTypeConstant;
import com.miroro.imclient.message.RawMessage;
import com.miroro.imclient.message.category.chat.ImUserImageChatMessage;
import com.miroro.imclient.message.category.chat.ImUserImagesChatMessage;
import com.miroro.imclient.message.category.chat.ImUserUnsupportMessageJsonDeserializer;
import com.miroro.imclient.message.deserializer.DeserializerRegistry;
import com.miroro.imclient.message.deserializer.MessageDeserializer;
import com.miroro.imclient.message.mapper.ChatMessageMapper;
import com.miroro.imclient.util.ByteUtils;

import java.util.ArrayList;
import java.util.List;

public class RawMessageParser {
    private static ImLogger LOG = ImClientConfig.getLogger();

    public static List<ImMessage> parse(RawMessage rawMessage) {

        List<ImMessage> implMessages = new ArrayList<ImMessage>();

        if (rawMessage != null) {
            // Only protocol 1 is parsed; any other version, including the -1 a RawMessage holds
            // before setProtocol is called, is logged and yields an empty list.
            if (rawMessage.getProtocol() == 1) {
                String jsonString = null;
                try {
                    jsonString = ByteUtils.bytesToString(rawMessage.getContent());
                    LOG.debug("recv rawmessage=" + jsonString);
                    JsonArray array = new JsonArray(jsonString);
                    for (int i = 0; i < array.length(); ++i) {
                        try {
                            ImJsonObject jsonObject = array.getJsonObject(i);

                            String type = null;
                            int targetType;

                            // Elements without a type are skipped, and targetType defaults to 0
                            // when it is absent.
                            if (jsonObject.has("type")) {
                                type = jsonObject.getString("type");
                                targetType = jsonObject.optInt("targetType", 0);
                                if (targetType == ImMessageTypeConstant.CHAT_TARGET_GROUP) {
                                    // 不支持群聊
                                    continue;
                                }
                            } else {
                                LOG.warn("There is no type field in json object: " + jsonString);
                                continue;
                            }

                            // For an unregistered type the registry returns its fallback only when
                            // targetType is 1; for other target values it returns null and the
                            // local unsupported deserializer is used instead, so every element
                            // reaches some deserializer.
                            MessageDeserializer messageDeserializer = DeserializerRegistry.getDeserializer(type,
                                    targetType);
                            if (messageDeserializer == null) {
                                messageDeserializer = new ImUserUnsupportMessageJsonDeserializer();
                            }
                            if (messageDeserializer != null) {
                                // An image element is expected to deserialize into a multi-image
                                // message; each list entry becomes its own ImUserImageChatMessage
                                // built from the shared chat fields plus that one image. For
                                // example, a list of three images adds three messages, and an
                                // empty list adds none.
                                if (type.equals(ImMessageTypeConstant.TYPE_USER_IMAGE_CHAT_MESSAGE)) {

                                    ImUserImagesChatMessage imagesMessage = (ImUserImagesChatMessage)messageDeserializer
                                            .deserialize(jsonObject);

                                    for (int j = 0; j < imagesMessage.getImageList().size(); j++) {
                                        ImUserImageChatMessage imageMessage = new ImUserImageChatMessage();
                                        LOG.debug("new ImUserImageChatMessage");
                                        ChatMessageMapper.fillChatMessage(imageMessage, jsonObject);
                                        ChatMessageMapper.fillImageMessage(imageMessage,
                                                imagesMessage.getImageList().get(j));
                                        applyCommonFields(imageMessage, jsonObject);
                                        implMessages.add(imageMessage);
                                    }
                                } else {
                                    ImMessage implMessage = messageDeserializer.deserialize(jsonObject);
                                    if (implMessage != null) {
                                        applyCommonFields(implMessage, jsonObject);
                                        implMessages.add(implMessage);
                                    } else {
                                        LOG.warn("The result is null object by deserializer for type: " + type
                                                + ". json object: " + jsonString);
                                    }
                                }
                            } else {
                                LOG.warn("There is no deserializer for type: " + type + ". json object: " + jsonString);
                            }
                        } catch (Exception e) {
                            // An exception here abandons only the current element and is logged at
                            // debug level, so the loop carries on with index i+1.
                            LOG.debug("Parse IM message error. jsonString: " + jsonString + ". index:" + i, e);
                        }
                    }
                } catch (Exception e) {
                    // Reached when the body cannot be turned into a string or a JSON array, in
                    // which case no message from this body is returned.
                    LOG.warn("Parse IM message error. jsonString: " + jsonString);
                }
            } else {
                LOG.warn("Invalid protocol: " + rawMessage.getProtocol());
            }

        } else {
            LOG.error("Raw message is null. Could not be decoded.");
        }
        return implMessages;
    }

    /**
     * Overwrites the three common fields from the element itself after deserialization, using an
     * empty string or 0 when imClientId, targetType or extraInfo is absent, so these values do not
     * depend on what the subclass deserializer set.
     */
    private static void applyCommonFields(ImMessage implMessage, ImJsonObject jsonObject) {
        String fromIMClientId = jsonObject.optString("imClientId", "");
        int targetType = jsonObject.optInt("targetType", 0);
        implMessage.setImClientId(fromIMClientId);
        implMessage.setTargetType(targetType);

        implMessage.setExtraInfo(jsonObject.optString("extraInfo", ""));
    }
}
