/*
 * Copies any map, or null, into a new support-library ArrayMap that starts sized to the source.
 */
package com.torterex.common;

import android.support.v4.util.ArrayMap;

import java.util.Map;

/**
 * Collection helpers.
 */
public final class GPCollectionUtils {
    private GPCollectionUtils() {
    }

    /**
     * A compact copy of the map.
     */
    public static <K, V> Map<K, V> newArrayMap(Map<? extends K, ? extends V> source) {
        // A null source gives an empty map rather than null.
        ArrayMap<K, V> map = new ArrayMap<>(source == null ? 0 : source.size());
        if (source != null) {
            map.putAll(source);
        }
        return map;
    }
}
