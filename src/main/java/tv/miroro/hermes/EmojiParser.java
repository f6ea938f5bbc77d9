/*
 * Builds three lists of Emojicon once, from the parallel tag and drawable tables, and answers
 * lookups by set index or by tag. The first parse overload turns small-set tags inside text into
 * ImageSpans. The second resolves a whole message to an animation drawable and a result drawable,
 * and for set 2 it schedules a main-thread callback after RESULT_DELAY. release drops the
 * singleton and cancels pending callbacks, so the next getInstance builds a fresh one.
 */
package tv.miroro.hermes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.miroro.zues.widget.richtext.RichText;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.hermes.model.Emojicon;

/**
 * 表情解析：按组(0 小表情，1、2 大表情)提供表情数据，把文字中的表情标签换成图片
 */
public class EmojiParser {

    /**
     * 各组的表情标签；组序号即 kind，0 组 kind 为空
     */
    private static final String[][] TAGS = {
            {"[微笑]", "[大笑]", "[流泪]", "[生气]", "[害羞]", "[惊讶]", "[点赞]", "[爱心]"},
            {"[比心]", "[鼓掌]", "[跳舞]", "[晕]"},
            {"[骰子]", "[猜拳]"},
    };

    /**
     * ICONS[k][i] is the drawable for TAGS[k][i]; a row shorter than its TAGS row makes the
     * constructor throw ArrayIndexOutOfBoundsException.
     */
    private static final int[][] ICONS = {
            {R.drawable.hermes_emoji_s01, R.drawable.hermes_emoji_s02, R.drawable.hermes_emoji_s03,
                    R.drawable.hermes_emoji_s04, R.drawable.hermes_emoji_s05, R.drawable.hermes_emoji_s06,
                    R.drawable.hermes_emoji_s07, R.drawable.hermes_emoji_s08},
            {R.drawable.hermes_emoji_l01, R.drawable.hermes_emoji_l02, R.drawable.hermes_emoji_l03,
                    R.drawable.hermes_emoji_l04},
            {R.drawable.hermes_emoji_r01, R.drawable.hermes_emoji_r02},
    };

    /**
     * 结果表情(kind 2)各自的结果图，按 resultId(从 1 起)取：骰子 1-6 点，猜拳 石头、剪刀、布
     */
    private static final int[][] RESULTS = {
            {R.drawable.hermes_emoji_r01_1, R.drawable.hermes_emoji_r01_2, R.drawable.hermes_emoji_r01_3,
                    R.drawable.hermes_emoji_r01_4, R.drawable.hermes_emoji_r01_5, R.drawable.hermes_emoji_r01_6},
            {R.drawable.hermes_emoji_r02_1, R.drawable.hermes_emoji_r02_2, R.drawable.hermes_emoji_r02_3},
    };

    /**
     * 结果表情(kind 2)的动画时长，之后回调 onReady 显示结果
     */
    private static final long RESULT_DELAY = 1500L;

    /**
     * Created lazily under the class lock, and null again after release.
     */
    private static EmojiParser instance;

    private final List<List<Emojicon>> sets = new ArrayList<>();
    /**
     * Bound to the main looper, so onReady runs on the UI thread whatever thread called parse.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onReady();
    }

    public static synchronized EmojiParser getInstance() {
        if (instance == null) {
            instance = new EmojiParser();
        }
        return instance;
    }

    public static synchronized void release() {
        if (instance != null) {
            instance.handler.removeCallbacksAndMessages(null);
            instance = null;
        }
    }

    private EmojiParser() {
        for (int kind = 0; kind < TAGS.length; kind++) {
            List<Emojicon> list = new ArrayList<>();
            for (int i = 0; i < TAGS[kind].length; i++) {
                Emojicon emojicon = new Emojicon();
                emojicon.index = i;
                emojicon.tag = TAGS[kind][i];
                // Drops the first and last characters (the brackets), so "[晕]" gives "晕".
                emojicon.desc = emojicon.tag.substring(1, emojicon.tag.length() - 1);
                // Set 0 gets an empty kind and the others their index as text, so set 2 gets "2",
                // which parse checks to recognise result emojis.
                emojicon.kind = kind == 0 ? "" : String.valueOf(kind);
                emojicon.iconRes = ICONS[kind][i];
                // The same drawable serves as icon and animation, so parse returns one resource
                // twice for a kind 1 emoji.
                emojicon.gifRes = emojicon.iconRes;
                list.add(emojicon);
            }
            sets.add(list);
        }
    }

    /**
     * 第 index 组的表情，没有该组时为空表
     */
    public List<Emojicon> getEmojis(int index) {
        // Returns a copy, so callers can change the list without touching the shared sets; an
        // index outside the sets gives an empty list.
        return index >= 0 && index < sets.size() ? new ArrayList<>(sets.get(index)) : new ArrayList<>();
    }

    /**
     * Linear search by exact tag over all sets in order; if a tag appeared twice, the first match
     * would win.
     */
    private Emojicon find(String tag) {
        for (List<Emojicon> list : sets) {
            for (Emojicon emojicon : list) {
                if (emojicon.tag.equals(tag)) {
                    return emojicon;
                }
            }
        }
        return null;
    }

    /**
     * 把文字里的小表情标签换成 size 像素见方的图片
     */
    public RichText parse(Context context, String text, int size, Drawable.Callback callback) {
        RichText result = new RichText();
        // Null text yields an empty RichText rather than an exception.
        if (text == null) {
            return result;
        }
        result.append(text);
        // Only set 0 is scanned, so large-set tags stay plain text.
        for (Emojicon emojicon : sets.get(0)) {
            int start = text.indexOf(emojicon.tag);
            while (start >= 0) {
                // Each occurrence gets its own Drawable, bounds and callback, so "[微笑][微笑]" gives
                // two spans, at 0-4 and at 4-8.
                Drawable drawable = context.getResources().getDrawable(emojicon.iconRes);
                drawable.setBounds(0, 0, size, size);
                drawable.setCallback(callback);
                result.setSpan(new ImageSpan(drawable), start, start + emojicon.tag.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The search resumes after the end of the match, so spans for one tag never
                // overlap.
                start = text.indexOf(emojicon.tag, start + emojicon.tag.length());
            }
        }
        return result;
    }

    /**
     * 大表情消息：返回 {动画图, 结果图}，未知表情或结果超出范围返回 null。带结果的表情(kind 2)
     * 的结果图由 resultId 决定，动画播完后回调 callback
     */
    public int[] parse(Context context, String text, String resultId, Callback callback, boolean fromSelf) {
        Emojicon emojicon = find(text);
        if (emojicon == null) {
            return null;
        }
        int result = emojicon.iconRes;
        // The result is looked up only for kind 2 with a non-empty resultId; otherwise it stays
        // the icon.
        if ("2".equals(emojicon.kind) && resultId != null && !resultId.isEmpty()) {
            // The row is chosen by the emoji's position in set 2, so the RESULTS rows follow the
            // TAGS[2] order.
            int[] results = RESULTS[emojicon.index];
            int index;
            try {
                // resultId counts from 1, so " 3 " picks index 2; text that is not a number
                // returns null.
                index = Integer.parseInt(resultId.trim()) - 1;
            } catch (NumberFormatException e) {
                return null;
            }
            // For example, resultId "7" on the six-entry dice row gives index 6 and returns null.
            if (index < 0 || index >= results.length) {
                return null;
            }
            result = results[index];
        }
        // The callback is posted even when resultId was empty; only release removes it before it
        // fires.
        if (callback != null && "2".equals(emojicon.kind)) {
            handler.postDelayed(callback::onReady, RESULT_DELAY);
        }
        return new int[]{emojicon.gifRes, result};
    }
}
