package com.miroro.zues.toolkit.richtext;

import android.content.Context;
import android.graphics.Color;
import android.text.style.ForegroundColorSpan;
import android.util.LruCache;
import android.widget.TextView;

import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.LogUtils;
import com.miroro.zues.widget.span.SpanBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses rich texts and keeps the recent results. A rich text is a JSON array of segments, e.g.
 * [{"type":0,"content":"Hi ","color":"#FF5500"},{"type":1,"content":"[medal]","url":"https://..."}];
 * any other text is one {@link RichText#TYPE_PLAIN} segment.
 */
public class RichTextCache {
    private static final String TAG = "RichTextCache";
    private static final LruCache<String, ArrayList<RichText>> CACHE = new LruCache<>(200);

    /** @return the segments of text; empty for null or "" */
    public static ArrayList<RichText> parse(String text) {
        ArrayList<RichText> result = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            return result;
        }
        ArrayList<RichText> cached = CACHE.get(text);
        if (cached != null) {
            return new ArrayList<>(cached);
        }
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                RichText richText = new RichText();
                richText.type = item.optInt("type", RichText.TYPE_TEXT);
                richText.content = item.optString("content", "");
                richText.color = item.has("color") ? item.getString("color") : null;
                richText.url = item.has("url") ? item.getString("url") : null;
                result.add(richText);
            }
        } catch (JSONException e) {
            result.clear();
            RichText plain = new RichText();
            plain.type = RichText.TYPE_PLAIN;
            plain.content = text;
            result.add(plain);
        }
        CACHE.put(text, result);
        return new ArrayList<>(result);
    }

    /**
     * Appends the segments to builder: text in its colour (defaultColor when it has none), images
     * iconSize dp square.
     *
     * @return false when there was nothing rich to show (no segments, or plain text only), so the
     * caller shows the text its own way
     */
    public static boolean render(Context context, SpanBuilder builder, List<RichText> richTexts, int iconSize,
                                 int defaultColor, TextView view) {
        if (richTexts == null || richTexts.isEmpty()
                || (richTexts.size() == 1 && richTexts.get(0).type == RichText.TYPE_PLAIN)) {
            return false;
        }
        int iconPx = DensityUtils.dp2px(context, iconSize);
        for (RichText richText : richTexts) {
            if (richText.type == RichText.TYPE_IMAGE && richText.url != null) {
                builder.appendImage(context, richText.url, 0, iconPx, iconPx);
            } else if (richText.content != null && !richText.content.isEmpty()) {
                builder.appendSpan(richText.content, new ForegroundColorSpan(color(richText.color, defaultColor)));
            }
        }
        return true;
    }

    private static int color(String color, int defaultColor) {
        if (color == null) {
            return defaultColor;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            LogUtils.warn(TAG, "bad colour " + color);
            return defaultColor;
        }
    }

    public static void clear() {
        CACHE.evictAll();
    }
}
