/*
 * Basic IM user identity (id, nickname and avatar URL), serialized to JSON under the keys id, name
 * and image.
 */
package tv.miroro.athena.model.im;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:Im用户
 *
 */
public class KasImUser implements Serializable {
    public String userId;
    public String nickname;
    public String avatarUrl;

    public KasImUser(String userId) {
        this.userId = userId;
        // Empty strings instead of null keep toJson from dropping these keys, since JSONObject.put
        // removes a key when given a null value.
        nickname = "";
        avatarUrl = "";
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", userId);
        json.put("name", nickname);
        json.put("image", avatarUrl);
        return json;
    }
}
