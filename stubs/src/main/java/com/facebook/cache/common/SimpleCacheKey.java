// Stand-in for Fresco's com.facebook.cache.common.SimpleCacheKey (small working replacement of
// Fresco).
package com.facebook.cache.common;

public class SimpleCacheKey implements CacheKey {

    private final String key;

    public SimpleCacheKey(String key) {
        if (key == null) {
            throw new NullPointerException("key");
        }
        this.key = key;
    }

    @Override
    public String getUriString() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SimpleCacheKey && key.equals(((SimpleCacheKey) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return key;
    }
}
