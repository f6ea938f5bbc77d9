/*
 * Red-packet (gift) message payload. The constructor takes the id and url, the rest is set
 * afterwards, and all five fields round-trip through JSON.
 */
package tv.miroro.athena.model.messagebody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:红包(礼物)消息体；state 1 发送中，2 完成，3 失败
 */
public class PocketMessageBody extends MessageBody {
    public int pocketId;
    public String url;
    public String localPath;
    public String localThumb;
    /**
     * Saved with the body, so a sending or failed state survives a reload.
     */
    public int state;

    public PocketMessageBody(int pocketId, String url) {
        this.pocketId = pocketId;
        this.url = url;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("pocketId", pocketId).put("url", url).put("localPath", localPath)
                .put("localThumb", localThumb).put("state", state);
    }

    public static PocketMessageBody fromJson(JSONObject json) {
        // Missing keys give pocketId 0 and empty strings rather than null, since optInt and
        // optString supply defaults.
        PocketMessageBody body = new PocketMessageBody(json.optInt("pocketId"), json.optString("url"));
        body.localPath = json.optString("localPath");
        body.localThumb = json.optString("localThumb");
        body.state = json.optInt("state");
        return body;
    }
}
