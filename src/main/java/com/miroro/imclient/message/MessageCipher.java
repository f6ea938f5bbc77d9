/*
 * Sends every message body's encryption and decryption through one shared ByteCipher instance, so
 * the encoder and decoder stay symmetric.
 */
package com.miroro.imclient.message;

import com.miroro.imclient.util.ByteCipher;

/**
 * Encrypts and decrypts IM message bodies.
 */
public final class MessageCipher {
    private static final ByteCipher CIPHER = new ByteCipher("CHANGEME");

    public static byte[] encrypt(byte[] textBytes) {
        return CIPHER.encrypt(textBytes);
    }

    public static byte[] decrypt(byte[] textBytes) {
        return CIPHER.decrypt(textBytes);
    }

}
