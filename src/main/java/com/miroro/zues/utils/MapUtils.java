/*
 * Adds an entry only when it has a usable value and a new key.
 */
package com.miroro.zues.utils;

import java.util.HashMap;

public class MapUtils {
    /**
     * Skips null keys, null values and strings that are empty or "null"; an existing key is never
     * overwritten, so the first accepted value wins.
     */
    public static void putNonEmpty(HashMap<String, Object> map, String key, Object value) {
        if (value == null || key == null) {
            return;
        }
        if (value instanceof String && AppUtils.isNullOrNullString((String) value)) {
            return;
        }
        if (!map.containsKey(key)) {
            map.put(key, value);
        }
    }
}
