package com.miroro.zues;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Passwords leave the app as the MD5 hex of their UTF-8 bytes.
 */
public class CryptoUtilsTest {
    @Test
    public void digestIsLowerCaseMd5Hex() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", CryptoUtils.digest("123456"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", CryptoUtils.digest(""));
    }
}
