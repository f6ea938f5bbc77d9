/*
 * Keeps values in a size-bounded LRU cache and, when the LRU evicts an entry to make room, keeps a
 * weak reference to it in a side map. While something else still holds an evicted value, get can
 * recover it from that map. get checks the LRU first and then the weak map, and a recovered value
 * is put back into the LRU. Every public call locks on the cache instance. Keys rejected by
 * AppUtils.isNullOrNullString and null values are ignored.
 */
package com.miroro.zues.toolkit.cache;

import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.LruCache;

import com.miroro.zues.utils.AppUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * A LruCache whose evicted entries stay reachable through weak references
 *
 * @param <T> Values type
 */
public class HybridCache<T> {

    private final LruCache<String, T> lruCache;
    private final Map<String, WeakReference<T>> weakRefs = new ArrayMap<>();

    public HybridCache(int maxSizeBytes, final SizeCalculator<T> calculator) {
        // A limit of zero or below falls back to 8,388,608 units. The unit is whatever the
        // calculator returns, so without a calculator each entry counts as 1 and the limit becomes
        // an entry count.
        int maxBytes = maxSizeBytes <= 0 ? (8 * 1024 * 1024) : maxSizeBytes;
        lruCache = new LruCache<String, T>(maxBytes) {

            @Override
            protected int sizeOf(String key, T value) {
                return calculator == null ? 1 : calculator.sizeOf(key, value);
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, T oldValue, T newValue) {
                // Only evictions made for space are kept; entries replaced by put are dropped.
                if (evicted && oldValue != null) {
                    weakRefs.put(key, new WeakReference<>(oldValue));
                }
            }
        };
    }

    public void put(String key, T t) {
        if (AppUtils.isNullOrNullString(key) || t == null) {
            return;
        }
        synchronized (this) {
            lruCache.put(key, t);
        }
    }

    @Nullable
    public T get(String key) {
        if (AppUtils.isNullOrNullString(key)) {
            return null;
        }
        synchronized (this) {
            T value = lruCache.get(key);
            // On an LRU miss a cleared reference is deleted from the weak map, while a live one
            // goes back into the LRU, which may in turn push other entries into the weak map.
            if (value == null) {
                WeakReference<T> ref = weakRefs.get(key);
                if (ref != null) {
                    value = ref.get();
                    if (value == null) {
                        weakRefs.remove(key);
                    } else {
                        lruCache.put(key, value);
                    }
                }
            }
            return value;
        }
    }

    public void clear() {
        synchronized (this) {
            lruCache.evictAll();
            // evictAll reports every entry as evicted, which fills weakRefs, so weakRefs must be
            // cleared after it and not before.
            weakRefs.clear();
        }
    }

}
