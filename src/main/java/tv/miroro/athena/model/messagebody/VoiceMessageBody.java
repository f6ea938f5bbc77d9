/*
 * Voice message payload that writes only url and length to JSON. Because state is transient, every
 * body read back starts at 0.
 */
package tv.miroro.athena.model.messagebody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:语音消息体；length 为时长(秒)，state 为下载/播放状态
 */
public class VoiceMessageBody extends MessageBody {
    public String url;
    public int length;
    public transient int state;

    public VoiceMessageBody(String url, int length) {
        this.url = url;
        this.length = length;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("url", url).put("length", length);
    }

    public static VoiceMessageBody fromJson(JSONObject json) {
        // A missing length parses as 0 and a missing url as empty.
        return new VoiceMessageBody(json.optString("url"), json.optInt("length"));
    }
}
