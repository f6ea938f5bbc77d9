/*
 * Maps string keys to weakly referenced values, so the cache never keeps a value alive by itself.
 * get returns null once the garbage collector has cleared a value, and drops that stale entry at
 * the same time. Keys rejected by AppUtils.isNullOrNullString and null values are ignored, and
 * every access locks on the instance.
 */
package com.miroro.zues.toolkit.cache;

import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import com.miroro.zues.utils.AppUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

public class WeakMemoryCache<T> {

    private final Map<String, WeakReference<T>> map;

    public WeakMemoryCache() {
        map = new ArrayMap<>(4);
    }

    public WeakMemoryCache(int capacity) {
        // Zero or below falls back to the initial capacity of 4 that the no-argument constructor
        // also uses; the ArrayMap still grows past it.
        int cap = capacity <= 0 ? 4 : capacity;
        map = new ArrayMap<>(cap);
    }

    public void put(String key, T t) {
        if (AppUtils.isNullOrNullString(key) || t == null) {
            return;
        }
        synchronized (this) {
            map.put(key, new WeakReference<>(t));
        }
    }

    @Nullable
    public T get(String key) {
        if (AppUtils.isNullOrNullString(key)) {
            return null;
        }
        synchronized (this) {
            WeakReference<T> ref = map.get(key);
            T value = null;
            if (ref != null) {
                value = ref.get();
                if (value == null) {
                    // Stale entries are removed only when their key is read; keys that are never
                    // read again stay in the map.
                    map.remove(key);
                }
            }
            return value;
        }
    }

    public void clear() {
        synchronized (this) {
            map.clear();
        }
    }

}
