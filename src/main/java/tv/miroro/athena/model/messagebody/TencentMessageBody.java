/*
 * Push (application) message payload: a nav item plus a list of medal image urls, saved as a JSON
 * array under 'medals'.
 */
package tv.miroro.athena.model.messagebody;

import com.miroro.imclient.nav.NavItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.athena.common.IMUtils;

/**
 * Description:腾讯推送(申请)消息体，medalList 为勋章图片地址
 */
public class TencentMessageBody extends MessageBody {
    public NavItem navItem;
    /**
     * Created up front so fromJson can append to it and toJson can wrap it even when there are no
     * medals.
     */
    public List<String> medalList = new ArrayList<>();

    @Override
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("navItem", IMUtils.navItemToJson(navItem)).put("medals", new JSONArray(medalList));
    }

    public static TencentMessageBody fromJson(JSONObject json) {
        TencentMessageBody body = new TencentMessageBody();
        body.navItem = IMUtils.jsonToNavItem(json.optJSONObject("navItem"));
        JSONArray medals = json.optJSONArray("medals");
        // A missing or non-array 'medals' key leaves the list empty instead of failing.
        for (int i = 0; medals != null && i < medals.length(); i++) {
            body.medalList.add(medals.optString(i));
        }
        return body;
    }
}
