/*
 * Turns a map of string fields into a signature string.
 */
package com.miroro.imclient.config;

import java.util.Map;

public interface RequestSigner {
    String sign(Map<String, String> data);
}
