/*
 * Assistant system message payload: a nav item plus rich-text content, stored as JSON and
 * re-parsed into RichText runs whenever content is set.
 */
package tv.miroro.athena.model.messagebody;

import com.miroro.imclient.nav.NavItem;
import com.miroro.zues.toolkit.richtext.RichText;
import com.miroro.zues.toolkit.richtext.RichTextCache;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.athena.common.IMUtils;

/**
 * Description:系统(小助手)消息体
 */
public class SystemMessageBody extends MessageBody {
    public NavItem navItem;
    public String content;
    /**
     * Transient, so it is rebuilt by setContent after loading rather than stored.
     */
    public transient ArrayList<RichText> richTexts;

    /**
     * Sets the text and its parsed runs together so they stay in step. Assigning the public
     * content field directly would leave richTexts describing the old text.
     */
    public void setContent(String content) {
        this.content = content;
        richTexts = RichTextCache.parse(content);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("navItem", IMUtils.navItemToJson(navItem)).put("content", content);
    }

    public static SystemMessageBody fromJson(JSONObject json) {
        SystemMessageBody body = new SystemMessageBody();
        body.navItem = IMUtils.jsonToNavItem(json.optJSONObject("navItem"));
        body.setContent(json.optString("content"));
        return body;
    }
}
