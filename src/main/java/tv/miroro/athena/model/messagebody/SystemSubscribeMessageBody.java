/*
 * Subscription notice payload. The subscriber is turned into JSON by JsonUtils when saving and
 * parsed back into an ImUser when loading, while content stays a plain string with a setter but no
 * getter.
 */
package tv.miroro.athena.model.messagebody;

import com.miroro.imclient.user.ImUser;
import com.miroro.zues.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:订阅通知消息体，fromUser 为订阅者
 */
public class SystemSubscribeMessageBody extends MessageBody {
    private ImUser fromUser;
    private String content;

    public ImUser getFromUser() {
        return fromUser;
    }

    public void setFromUser(ImUser fromUser) {
        this.fromUser = fromUser;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("fromUser", JsonUtils.toJson(fromUser)).put("content", content);
    }

    public static SystemSubscribeMessageBody fromJson(JSONObject json) {
        SystemSubscribeMessageBody body = new SystemSubscribeMessageBody();
        // The stored value is read as text and handed to JsonUtils to build an ImUser. A missing
        // key passes an empty string.
        body.fromUser = JsonUtils.fromJson(json.optString("fromUser"), ImUser.class);
        body.content = json.optString("content");
        return body;
    }
}
