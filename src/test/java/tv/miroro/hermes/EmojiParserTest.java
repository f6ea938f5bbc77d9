package tv.miroro.hermes;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * A result emoji (dice, rock-paper-scissors) ends on the face its resultId names, and tells the
 * row when the animation is over; an unknown result is no emoji.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmojiParserTest {

    @After
    public void tearDown() {
        EmojiParser.release();
    }

    @Test
    public void resultEmojiShowsTheFaceOfItsResult() {
        EmojiParser parser = EmojiParser.getInstance();
        final int[] ready = {0};
        int[] dice = parser.parse(RuntimeEnvironment.getApplication(), "[骰子]", "3", () -> ready[0]++, false);
        assertEquals(R.drawable.hermes_emoji_r01, dice[0]);
        assertEquals(R.drawable.hermes_emoji_r01_3, dice[1]);
        assertEquals(R.drawable.hermes_emoji_r02_1,
                parser.parse(RuntimeEnvironment.getApplication(), "[猜拳]", "1", null, true)[1]);
        assertNull(parser.parse(RuntimeEnvironment.getApplication(), "[骰子]", "7", null, false));

        assertEquals(0, ready[0]);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(1, ready[0]);
    }
}
