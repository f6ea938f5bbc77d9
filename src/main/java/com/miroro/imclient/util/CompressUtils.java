/*
 * Compresses and decompresses message bodies with zlib-wrapped deflate from java.util.zip. Either
 * direction returns an empty array when the stream fails.
 */
package com.miroro.imclient.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * zlib (deflate) compression of message bodies. A failure gives an empty array.
 */
public final class CompressUtils {

    public static byte[] compress(byte[] bytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(out)) {
            deflater.write(bytes);
        } catch (IOException e) {
            return new byte[0];
        }
        // Read only after the try block has closed the deflater, because closing writes the final
        // compressed block; reading inside the block would give a truncated stream.
        return out.toByteArray();
    }

    public static byte[] decompress(byte[] bytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try (InflaterInputStream inflater = new InflaterInputStream(new ByteArrayInputStream(bytes))) {
            int n;
            // read returns -1 at the end of the stream. Corrupt or empty input throws an
            // IOException and yields an empty array, which a caller cannot tell apart from a
            // genuinely empty result.
            while ((n = inflater.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            return new byte[0];
        }
        return out.toByteArray();
    }
}
