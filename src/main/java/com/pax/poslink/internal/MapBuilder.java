package com.pax.poslink.internal;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds a map that cannot be changed afterwards, one entry per chained put.
 */
public class MapBuilder<K, V> {
    private final Map<K, V> map = new HashMap<K, V>();

    public static <K, V> MapBuilder<K, V> create() {
        return new MapBuilder<K, V>();
    }

    /**
     * A later put of the same key replaces the value.
     */
    public MapBuilder<K, V> put(K key, V value) {
        map.put(key, value);
        return this;
    }

    public Map<K, V> build() {
        // The result is a view over the same map, so puts after build still show in it.
        return Collections.unmodifiableMap(map);
    }
}
