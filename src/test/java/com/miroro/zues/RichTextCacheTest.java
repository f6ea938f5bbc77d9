package com.miroro.zues;

import android.app.Application;
import android.graphics.Color;
import android.text.style.ForegroundColorSpan;

import com.miroro.zues.toolkit.richtext.RichText;
import com.miroro.zues.toolkit.richtext.RichTextCache;
import com.miroro.zues.widget.span.SpanBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Rich texts are parsed into coloured segments; other texts stay plain and are left to the
 * caller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RichTextCacheTest {
    @Test
    public void segmentsAreRenderedInTheirColours() {
        List<RichText> list = RichTextCache.parse("[{\"type\":0,\"content\":\"Hi \",\"color\":\"#FF0000\"},{\"type\":0,\"content\":\"you\"}]");
        assertEquals(2, list.size());
        SpanBuilder builder = new SpanBuilder();
        assertTrue(RichTextCache.render(RuntimeEnvironment.getApplication(), builder, list, 14, Color.BLUE, null));
        assertEquals("Hi you", builder.toString());
        ForegroundColorSpan[] spans = builder.getSpans(0, builder.length(), ForegroundColorSpan.class);
        assertEquals(Color.RED, spans[0].getForegroundColor());
        assertEquals(Color.BLUE, spans[1].getForegroundColor());
    }

    @Test
    public void plainTextIsOnePlainSegmentThatIsNotRendered() {
        List<RichText> list = RichTextCache.parse("hello [1]");
        assertEquals(1, list.size());
        assertEquals(RichText.TYPE_PLAIN, list.get(0).type);
        assertEquals("hello [1]", list.get(0).content);
        assertFalse(RichTextCache.render(RuntimeEnvironment.getApplication(), new SpanBuilder(), list, 14, Color.BLUE, null));
        assertTrue(RichTextCache.parse(null).isEmpty());
    }
}
