/*
 * Image message payload round-tripped through JSON for the IM database. toJson writes every field,
 * including the local path and send state, and fromJson reads them back with org.json defaults, so
 * absent strings become empty and absent numbers zero.
 */
package tv.miroro.athena.model.messagebody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:图片消息体；state 1 发送中，2 完成，3 失败
 */
public class ImageMessageBody extends MessageBody {
    public String originUrl;
    public String normalUrl;
    public String thumbnailUrl;
    public int width;
    public int height;
    public String localPath;
    public String cas;
    /**
     * Stored with the body, unlike the emoji state, so a reloaded image keeps its send progress. A
     * missing key parses as 0, which is outside 1 to 3.
     */
    public int state;

    @Override
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("originUrl", originUrl).put("normalUrl", normalUrl)
                .put("thumbnailUrl", thumbnailUrl).put("width", width).put("height", height)
                .put("localPath", localPath).put("cas", cas).put("state", state);
    }

    public static ImageMessageBody fromJson(JSONObject json) {
        ImageMessageBody body = new ImageMessageBody();
        body.originUrl = json.optString("originUrl");
        body.normalUrl = json.optString("normalUrl");
        body.thumbnailUrl = json.optString("thumbnailUrl");
        body.width = json.optInt("width");
        body.height = json.optInt("height");
        body.localPath = json.optString("localPath");
        body.cas = json.optString("cas");
        body.state = json.optInt("state");
        return body;
    }
}
