/*
 * A single map shared across the process behind get and put. ConcurrentHashMap lets service
 * threads and the main thread use it at the same time. It rejects null keys and values with a
 * NullPointerException, and get returns null for an unset key.
 */
package com.gardavia.photoslide.util;

import java.util.concurrent.ConcurrentHashMap;

/** Process-wide values that the screens and the services share by key ("STOP", "MUSIC"). */
public class ValueStore {
    private static final ValueStore instance = new ValueStore();
    private final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<>();

    public static ValueStore getInstance() {
        return instance;
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }
}
