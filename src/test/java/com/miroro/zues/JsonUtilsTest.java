/*
 * Checks that JsonUtils.fromJson fills String fields from non-string JSON values with their
 * compact JSON text.
 */
package com.miroro.zues;

import com.miroro.zues.utils.JsonUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * A String field takes any JSON value as its text.
 */
public class JsonUtilsTest {
    static class Item {
        String name;
        String extra;
    }

    @Test
    public void nonStringValuesBecomeTheirText() {
        Item item = JsonUtils.fromJson("{\"name\":12,\"extra\":{\"a\":1,\"b\":[true,null]}}", Item.class);
        assertEquals("12", item.name);
        // The nested object comes back with no spaces and with its keys in order.
        assertEquals("{\"a\":1,\"b\":[true,null]}", item.extra);
    }
}
