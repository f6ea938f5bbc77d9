/*
 * Converts type/value JSON pairs into ChatConfig objects, singly or for a whole array in order,
 * using type 0 and an empty value when a field is missing.
 */
package com.miroro.imclient.message.mapper;

import com.miroro.imclient.config.ChatConfig;
import com.miroro.imclient.json.ImJsonObject;
import com.miroro.imclient.json.JsonArray;

import java.util.ArrayList;
import java.util.List;

public final class TypedValueMapper {
    public static ChatConfig parseValue(ImJsonObject object) {
        ChatConfig chatConfig = new ChatConfig();
        chatConfig.setType(object.optInt("type", 0));
        chatConfig.setValue(object.optString("value", ""));
        return chatConfig;
    }

    public static List<ChatConfig> parseValues(JsonArray array) {
        List<ChatConfig> chatConfigs = new ArrayList<>();
        // The result has one ChatConfig per array element, at the same index.
        for (int i = 0; i < array.length(); ++i) {
            chatConfigs.add(parseValue(array.getJsonObject(i)));
        }
        return  chatConfigs;
    }
}
