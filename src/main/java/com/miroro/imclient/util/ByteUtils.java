/*
 * Converts between ints and their 4-byte big-endian form, and between strings and UTF-8 bytes.
 */
package com.miroro.imclient.util;

import java.nio.charset.StandardCharsets;

/**
 * Byte conversions of the wire format: ints are 4 bytes big-endian, strings UTF-8.
 */
public final class ByteUtils {

    public static int bytesToInt(byte[] bytes) {
        // Reads only the first four bytes and throws ArrayIndexOutOfBoundsException when there are
        // fewer. Each byte is masked with 0xFF so sign extension cannot spread: {0,0,1,2} gives
        // 258, and {0,0,0,0xFF} gives 255, not -1.
        return ((bytes[0] & 0xFF) << 24) | ((bytes[1] & 0xFF) << 16) | ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
    }

    public static byte[] intToBytes(int value) {
        // Unsigned shifts followed by the byte cast keep one octet each: 258 becomes {0,0,1,2},
        // and -1 becomes four 0xFF bytes, which bytesToInt turns back into -1.
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    public static String bytesToString(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static byte[] stringToBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
