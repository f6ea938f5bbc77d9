/*
 * Plain-text message payload that stores only content. The RichText runs are parsed from it in the
 * constructor, so bodies built directly and bodies built by fromJson are both ready to display.
 */
package tv.miroro.athena.model.messagebody;

import com.miroro.zues.toolkit.richtext.RichText;
import com.miroro.zues.toolkit.richtext.RichTextCache;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:文本消息体
 */
public class TextMessageBody extends MessageBody {
    public String content;
    public transient ArrayList<RichText> richTexts;

    public TextMessageBody(String content) {
        this.content = content;
        richTexts = RichTextCache.parse(content);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("content", content);
    }

    public static TextMessageBody fromJson(JSONObject json) {
        // A missing key parses as an empty string, not null.
        return new TextMessageBody(json.optString("content"));
    }
}
