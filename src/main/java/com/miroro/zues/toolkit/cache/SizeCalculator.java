/*
 * Gives HybridCache the size of each entry, in the same units as its maximum size.
 */
package com.miroro.zues.toolkit.cache;

public interface SizeCalculator<T> {

    int sizeOf(String key, T t);

}
