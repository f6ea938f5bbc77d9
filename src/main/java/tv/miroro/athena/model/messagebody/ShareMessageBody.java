/*
 * Share message payload carrying one nav item, converted to and from JSON through IMUtils.
 */
package tv.miroro.athena.model.messagebody;

import com.miroro.imclient.nav.NavItem;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.athena.common.IMUtils;

/**
 * Description:分享消息体，navItem 为分享的目标
 */
public class ShareMessageBody extends MessageBody {
    public NavItem navItem;

    @Override
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("navItem", IMUtils.navItemToJson(navItem));
    }

    /**
     * Returns null when the stored body has no nav item.
     */
    public static ShareMessageBody fromJson(JSONObject json) {
        // optJSONObject yields null for a missing or non-object key. Whenever IMUtils gives no
        // item, the whole body is dropped, so callers must expect a null result.
        NavItem item = IMUtils.jsonToNavItem(json.optJSONObject("navItem"));
        if (item == null) {
            return null;
        }
        ShareMessageBody body = new ShareMessageBody();
        body.navItem = item;
        return body;
    }
}
