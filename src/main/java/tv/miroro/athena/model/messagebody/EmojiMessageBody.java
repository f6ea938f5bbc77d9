/*
 * Emoji message payload stored as JSON, where only type, text and resultId are written and read
 * back. The transient display fields are never saved, so every body built by fromJson starts in
 * state 0 with zero drawable ids.
 */
package tv.miroro.athena.model.messagebody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:表情消息体；state 0 未解析，1 显示 drawableId，2 显示 resultDrawableId
 */
public class EmojiMessageBody extends MessageBody {
    public String type;
    public String text;
    public String resultId;
    /**
     * Transient, so Java serialization skips it as well as toJson.
     */
    public transient int state;
    public transient int drawableId;
    public transient int resultDrawableId;

    @Override
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("type", type).put("text", text).put("resultId", resultId);
    }

    public static EmojiMessageBody fromJson(JSONObject json) {
        EmojiMessageBody body = new EmojiMessageBody();
        body.type = json.optString("type");
        body.text = json.optString("text");
        body.resultId = json.optString("resultId");
        return body;
    }
}
