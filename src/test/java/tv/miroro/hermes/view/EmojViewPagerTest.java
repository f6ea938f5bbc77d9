/*
 * Drives EmojViewPager.setEmojiData with generated emoji lists inside a Robolectric
 * FragmentActivity. Each page is inspected by asking the pager's FragmentStatePagerAdapter for its
 * fragment and reading the emoji list from that fragment's arguments. A second test uses the
 * EmojiParser singleton. It checks where the spans land on text with two tags, the emoji sets that
 * getEmojis returns, and that the five-argument parse gives null for "[没有]".
 */
package tv.miroro.hermes.view;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.miroro.zues.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import tv.miroro.hermes.EmojiParser;
import tv.miroro.hermes.model.Emojicon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The emoji panel pages small emojis 17 a page (last page padded to end on backspace) and large
 * ones 10 a page; the parser turns emoji tags in text into image spans.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmojViewPagerTest {
    private FragmentActivity activity;

    @Before
    public void setUp() {
        AppUtils.bindApplication(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Makes count emojis tagged "[e0]", "[e1]", … with the given kind, so a cell's tag shows its
     * position in the input list.
     */
    private static ArrayList<Emojicon> emojis(int count, String kind) {
        ArrayList<Emojicon> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Emojicon emojicon = new Emojicon();
            emojicon.tag = "[e" + i + "]";
            emojicon.kind = kind;
            list.add(emojicon);
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<Emojicon> page(EmojViewPager pager, int index) {
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pager.getAdapter();
        // Each page's emoji list is stored in the fragment's arguments as a Serializable under
        // "bundle_key"; the unchecked cast relies on that being an ArrayList<Emojicon>.
        return (ArrayList<Emojicon>) adapter.getItem(index).getArguments().getSerializable("bundle_key");
    }

    @Test
    public void smallAndLargeSetsArePaged() {
        EmojViewPager pager = new EmojViewPager(activity);
        // Kind "" takes the small-emoji paging: 40 emojis at 17 a page split as 17, 17 and 6,
        // hence 3 pages.
        pager.setEmojiData(activity.getSupportFragmentManager(), emojis(40, ""), null, null);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(17, page(pager, 0).size());
        ArrayList<Emojicon> last = page(pager, 2);
        // Page 2 starts at input index 34 (2 × 17), so it holds e34 to e39 at indices 0–5. Five
        // "space" cells follow at indices 6–10, then "backspace" at 11, for 12 cells in all.
        assertEquals(12, last.size());
        assertEquals("[e39]", last.get(5).tag);
        assertEquals("space", last.get(6).tag);
        assertEquals("backspace", last.get(11).tag);

        EmojViewPager large = new EmojViewPager(activity);
        // Kind "1" pages 10 at a time: 23 emojis split as 10, 10 and 3, and the last large page
        // gets no padding, so its size stays 3.
        large.setEmojiData(activity.getSupportFragmentManager(), emojis(23, "1"), null, null);
        assertEquals(3, large.getAdapter().getCount());
        assertEquals(3, page(large, 2).size());
    }

    @Test
    public void parserMarksEmojiTags() {
        EmojiParser parser = EmojiParser.getInstance();
        Spanned text = parser.parse(activity, "好[微笑]的[爱心]", 20, null);
        // The text is kept as it was; tags are covered by ImageSpans, not replaced.
        assertEquals("好[微笑]的[爱心]", text.toString());
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(2, spans.length);
        // "好" is one char and "[微笑]" four, so the tags start at 1 and 6. The sum is checked so
        // that the order in which getSpans returns the two spans does not matter.
        assertEquals(1 + 6, text.getSpanStart(spans[0]) + text.getSpanStart(spans[1]));
        // getEmojis(0) is a built-in set of 8 emojis, which EmojiFragmentTest also relies on.
        // getEmojis(2) is a set whose first emoji has kind "2".
        assertEquals(8, parser.getEmojis(0).size());
        assertEquals("2", parser.getEmojis(2).get(0).kind);
        assertNull(parser.parse(activity, "[没有]", "", null, false));
    }
}
