package me.torrenor.mobileedu.util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A ConcurrentHashMap that takes a null key or value as a HashMap would answer it, instead of
 * throwing: get and containsKey of null find nothing, putting a null value removes the key.
 */
public class CGConcurrentHashMap<K, V> extends ConcurrentHashMap<K, V> {

    @Override
    public V get(Object key) {
        return key == null ? null : super.get(key);
    }

    @Override
    public boolean containsKey(Object key) {
        return key != null && super.containsKey(key);
    }

    @Override
    public V put(K key, V value) {
        if (key == null) {
            return null;
        }
        if (value == null) {
            return super.remove(key);
        }
        return super.put(key, value);
    }

    @Override
    public V remove(Object key) {
        return key == null ? null : super.remove(key);
    }
}
