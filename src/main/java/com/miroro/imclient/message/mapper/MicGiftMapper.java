/*
 * Builds a MicGift from JSON, using id -1, a fixed fallback name and an empty icon when those
 * fields are missing.
 */
package com.miroro.imclient.message.mapper;

import com.miroro.imclient.json.ImJsonObject;
import com.miroro.imclient.message.category.mic.MicGift;

public class MicGiftMapper {
    public static MicGift parseMicGift(ImJsonObject object) {
        MicGift gift = new MicGift();
        gift.setId(object.optInt("id", -1));
        gift.setName(object.optString("name", "礼物不存在"));
        gift.setIcon(object.optString("icon", ""));
        return gift;
    }
}
