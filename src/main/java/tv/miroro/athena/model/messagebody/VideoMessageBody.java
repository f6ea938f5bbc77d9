/*
 * Video message payload. The remote url, cover, duration and size are fixed at construction, while
 * the local paths and send state are set later and saved together with them in JSON.
 */
package tv.miroro.athena.model.messagebody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:视频消息体；state 1 发送中，2 完成，3 失败
 */
public class VideoMessageBody extends MessageBody {
    public String url;
    public String cover;
    public int duration;
    public int size;
    public String localPath;
    public String localThumb;
    public int state;

    public VideoMessageBody(String url, String cover, int duration, int size) {
        this.url = url;
        this.cover = cover;
        this.duration = duration;
        this.size = size;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("url", url).put("cover", cover).put("duration", duration).put("size", size)
                .put("localPath", localPath).put("localThumb", localThumb).put("state", state);
    }

    public static VideoMessageBody fromJson(JSONObject json) {
        // Missing numbers parse as 0 and missing strings as empty, so a partial record still
        // yields a body.
        VideoMessageBody body = new VideoMessageBody(json.optString("url"), json.optString("cover"),
                json.optInt("duration"), json.optInt("size"));
        body.localPath = json.optString("localPath");
        body.localThumb = json.optString("localThumb");
        body.state = json.optInt("state");
        return body;
    }
}
