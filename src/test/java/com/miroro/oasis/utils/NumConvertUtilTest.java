package com.miroro.oasis.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Numbers in Chinese numerals, as the text matcher compares spoken answers.
 */
public class NumConvertUtilTest {

    @Test
    public void writesChineseNumerals() {
        assertEquals("零", NumConvertUtil.toChineseNumber(0));
        assertEquals("十二", NumConvertUtil.toChineseNumber(12));
        assertEquals("一百零五", NumConvertUtil.toChineseNumber(105));
        assertEquals("一百一十", NumConvertUtil.toChineseNumber(110));
        assertEquals("二万零三", NumConvertUtil.toChineseNumber(20003));
        assertEquals("十万", NumConvertUtil.toChineseNumber(100000));
        assertEquals("负七", NumConvertUtil.toChineseNumber(-7));
    }
}
