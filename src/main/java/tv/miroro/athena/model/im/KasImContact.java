/*
 * Contact model extending KasImUser with relation, status, profile and blocking fields. fromJson
 * fills only userId, nickname, avatarUrl and age, from the JSON keys id, name, image and age.
 * toJson adds nothing beyond the base user's three keys, so age and the other contact fields do
 * not round-trip through JSON.
 */
package tv.miroro.athena.model.im;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:联系人
 *
 */
public class KasImContact extends KasImUser implements Serializable {
    public String remark = "";
    public String status = "unknown";
    public int relation = 2;
    public String group = "";
    public int age;
    public long lastActiveTime;
    public boolean blocked = false;
    public String gender;
    public String signature;
    public int fansCount;
    public String roomId;
    public boolean professional;

    public KasImContact(String userId) {
        super(userId);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return super.toJson();
    }

    public static KasImContact fromJson(JSONObject json) {
        // A null JSON object yields null; missing keys give empty strings or 0 through optString
        // and optInt.
        if (json == null) {
            return null;
        }
        String userId = json.optString("id");
        KasImContact contact = new KasImContact(userId);
        contact.nickname = json.optString("name");
        contact.avatarUrl = json.optString("image");
        contact.age = json.optInt("age");
        return contact;
    }
}
