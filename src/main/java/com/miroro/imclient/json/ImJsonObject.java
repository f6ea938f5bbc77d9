package com.miroro.imclient.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * A JSON object. get* of a scalar throws {@link SimpleJSONException} when the key is missing or
 * holds another kind; opt* gives the fallback instead. Nested objects and arrays read as null
 * when absent.
 */
public class ImJsonObject {

    private final JsonObject object;

    public ImJsonObject(String source) {
        this(parse(source));
    }

    ImJsonObject(JsonElement element) {
        if (element == null || !element.isJsonObject()) {
            throw new SimpleJSONException("Not a json object: " + element);
        }
        this.object = element.getAsJsonObject();
    }

    static JsonElement parse(String source) {
        try {
            return new JsonParser().parse(source);
        } catch (RuntimeException e) {
            throw new SimpleJSONException("Invalid json: " + source, e);
        }
    }

    public boolean has(String key) {
        return object.has(key);
    }

    private JsonElement primitive(String key) {
        JsonElement element = object.get(key);
        if (element == null || !element.isJsonPrimitive()) {
            throw new SimpleJSONException("No value for " + key);
        }
        return element;
    }

    public int getInt(String key) {
        try {
            return primitive(key).getAsInt();
        } catch (NumberFormatException e) {
            throw new SimpleJSONException("Not an int: " + key, e);
        }
    }

    public long getLong(String key) {
        try {
            return primitive(key).getAsLong();
        } catch (NumberFormatException e) {
            throw new SimpleJSONException("Not a long: " + key, e);
        }
    }

    public String getString(String key) {
        return primitive(key).getAsString();
    }

    public int optInt(String key, int fallback) {
        try {
            return getInt(key);
        } catch (SimpleJSONException e) {
            return fallback;
        }
    }

    public long optLong(String key, long fallback) {
        try {
            return getLong(key);
        } catch (SimpleJSONException e) {
            return fallback;
        }
    }

    public String optString(String key, String fallback) {
        try {
            return getString(key);
        } catch (SimpleJSONException e) {
            return fallback;
        }
    }

    public boolean optBoolean(String key, boolean fallback) {
        JsonElement element = object.get(key);
        if (element == null || !element.isJsonPrimitive()) {
            return fallback;
        }
        return element.getAsJsonPrimitive().isBoolean() ? element.getAsBoolean() : Boolean.parseBoolean(element.getAsString());
    }

    /**
     * Null when the key is absent or JSON null; throws when it holds something else.
     */
    public ImJsonObject getJsonObject(String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? null : new ImJsonObject(element);
    }

    /**
     * Null when the key holds no object.
     */
    public ImJsonObject optJsonObject(String key) {
        JsonElement element = object.get(key);
        return element != null && element.isJsonObject() ? new ImJsonObject(element) : null;
    }

    /**
     * Null when the key is absent or JSON null; throws when it holds something else.
     */
    public JsonArray getJsonArray(String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? null : new JsonArray(element);
    }

    /**
     * Null when the key holds no array.
     */
    public JsonArray optJsonArray(String key) {
        JsonElement element = object.get(key);
        return element != null && element.isJsonArray() ? new JsonArray(element) : null;
    }

    @Override
    public String toString() {
        return object.toString();
    }
}
