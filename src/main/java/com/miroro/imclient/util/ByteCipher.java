package com.miroro.imclient.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES (ECB, PKCS5 padding) with the first 8 bytes of the UTF-8 key. A failure, such as a body
 * whose length or padding is wrong, gives an empty array.
 */
public class ByteCipher {

    private final SecretKeySpec key;

    public ByteCipher(String key) {
        byte[] keyBytes = new byte[8];
        byte[] given = key.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(given, 0, keyBytes, 0, Math.min(given.length, keyBytes.length));
        this.key = new SecretKeySpec(keyBytes, "DES");
    }

    public byte[] encrypt(byte[] bytes) {
        return run(Cipher.ENCRYPT_MODE, bytes);
    }

    public byte[] decrypt(byte[] bytes) {
        return run(Cipher.DECRYPT_MODE, bytes);
    }

    private byte[] run(int mode, byte[] bytes) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(mode, key);
            return cipher.doFinal(bytes);
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
