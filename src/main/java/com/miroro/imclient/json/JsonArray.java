package com.miroro.imclient.json;

import com.google.gson.JsonElement;

/**
 * A JSON array of {@link ImJsonObject}s.
 */
public class JsonArray {

    private final com.google.gson.JsonArray array;

    public JsonArray(String source) {
        this(ImJsonObject.parse(source));
    }

    JsonArray(JsonElement element) {
        if (element == null || !element.isJsonArray()) {
            throw new SimpleJSONException("Not a json array: " + element);
        }
        this.array = element.getAsJsonArray();
    }

    public int length() {
        return array.size();
    }

    /**
     * Throws when the index is out of range or holds no object.
     */
    public ImJsonObject getJsonObject(int index) {
        if (index < 0 || index >= array.size()) {
            throw new SimpleJSONException("Index out of range: " + index);
        }
        return new ImJsonObject(array.get(index));
    }

    /**
     * Null when the index holds no object.
     */
    public ImJsonObject optJsonObject(int index) {
        return index >= 0 && index < array.size() && array.get(index).isJsonObject() ? new ImJsonObject(array.get(index)) : null;
    }

    @Override
    public String toString() {
        return array.toString();
    }
}
