/*
 * Stateless static helper that turns a string into its MD5 hex digest.
 */
package tv.miroro.internal.core.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests for signing.
 */
public class HashUtil {

    /**
     * MD5 of the UTF-8 bytes of s, as 32 lower-case hex digits.
     */
    public static String hash(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                // Each byte gives two hex digits, high half first. Masking with 0xf drops sign
                // bits, so byte -1 gives "ff", and 0x05 keeps its leading zero as "05".
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide MD5, so this is not expected to happen; if it does, it
            // surfaces unchecked.
            throw new IllegalStateException(e);
        }
    }
}
