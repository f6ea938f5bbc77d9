/*
 * Robolectric tests of StringUtils' display formats: relative age of a timestamp, shortened counts
 * with a Chinese unit, a phone number split into groups, and a display length where a Chinese
 * character counts twice.
 */
package com.miroro.zues;

import android.app.Application;

import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * The text forms the screens show for times, counts and phone numbers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StringUtilsTest {
    @Before
    public void setUp() {
        // Binds the Robolectric application into AppUtils before every test, ahead of any
        // StringUtils call.
        AppUtils.bindApplication(RuntimeEnvironment.getApplication());
    }

    @Test
    public void relativeTimeUsesTheBucketOfTheAge() {
        long now = System.currentTimeMillis();
        // Each age is a little past a whole unit. At 30 s the result is the "just now" text, and
        // at 90 s the expected value shows one minute, so ages are floored to whole units.
        assertEquals("刚刚", StringUtils.formatRelativeTime(now - 30_000));
        assertEquals("1分钟前", StringUtils.formatRelativeTime(now - 90_000));
        assertEquals("3小时前", StringUtils.formatRelativeTime(now - 3 * 3600_000L - 60_000));
        assertEquals("2天前", StringUtils.formatRelativeTime(now - 2 * 86400_000L - 60_000));
    }

    @Test
    public void countsAreShortenedWithTheirUnit() {
        // 123456 / 10 000 = 12.3456, shown as 12.3 with the ten-thousand unit. 2000000 shows as
        // "2" with no ".0", and 999 stays as it is.
        assertEquals("12.3万", StringUtils.formatCount("123456", 1));
        assertEquals("1.5千", StringUtils.formatCount("1500", 3));
        assertEquals("2百万", StringUtils.formatCount("2000000", 2));
        assertEquals("999", StringUtils.formatCount("999", 3));
    }

    @Test
    public void phoneIsGroupedThreeFourFour() {
        // An 11-digit number is split as 3 + 4 + 4 digits; a 5-digit one is returned unchanged.
        assertEquals("138 0013 8000", StringUtils.formatPhone("13800138000"));
        assertEquals("12345", StringUtils.formatPhone("12345"));
    }

    @Test
    public void chineseCharactersCountDouble() {
        // Two Latin letters count 1 each and one Chinese character counts 2, so the total is 4.
        assertEquals(4, StringUtils.getDisplayLength("ab中"));
    }
}
