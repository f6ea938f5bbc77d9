/*
 * A JsonComponent backed by one lenient Gson instance that does not escape HTML. All conversions
 * swallow exceptions: serialization yields "", deserialization yields null, and unMarshall
 * substitutes EMPTY_MAP for empty input or a null result.
 */
package com.miroro.oasis.component;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

import tv.miroro.basis.router.facade.component.JsonComponent;

public class JsonImpl implements JsonComponent {

    private static final Type TYPE = new TypeToken<Map<String, Object>>() {
    }.getType();

    /**
     * Lenient parsing accepts input that strict JSON would reject; disabling HTML escaping keeps
     * characters such as < and = literal in the output.
     */
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().setLenient().create();

    @Override
    public Map<String, Object> unMarshall(String json) {
        // Empty or null input never reaches Gson and gets the shared EMPTY_MAP instead.
        if (TextUtils.isEmpty(json)) {
            return EMPTY_MAP;
        }
        // The TypeToken type makes Gson produce a Map<String, Object> rather than a specific
        // class.
        Map<String, Object> ret = fromJson(json, TYPE);
        return ret == null ? EMPTY_MAP : ret;
    }

    @Override
    public void init(Application application) {

    }

    @Override
    public void destroy() {

    }

    @NonNull
    public String toJson(Object src) {
        // Null input gives "", not the JSON literal null.
        if (src == null) {
            return "";
        }
        try {
            return gson.toJson(src);
        } catch (Exception e) {
            return "";
        }
    }

    @NonNull
    public String toJson(Object src, Type type) {
        if (src == null) {
            return "";
        }
        try {
            return gson.toJson(src, type);
        } catch (Exception e) {
            return "";
        }
    }

    @Nullable
    @Override
    public <T> T fromJson(String json, Class<T> classOfT) {
        // Parse and type errors are returned as null, so callers cannot tell bad input from input
        // that parses to null.
        try {
            return gson.fromJson(json, classOfT);
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    public <T> T fromJson(String json, Type typeOfT) {
        try {
            return gson.fromJson(json, typeOfT);
        } catch (Exception e) {
            return null;
        }
    }
}
