/*
 * Wraps a public generic HashMap; callers may use the map field directly besides these helpers.
 */
package com.taltavik.riextensions.analytics.analyticsri.collections;

import java.util.HashMap;

public class DictionaryKeyValueTyped<K,V> {
    public HashMap<K, V> map;


    public DictionaryKeyValueTyped() {
        map = new HashMap<>();
    }

    /**
     * Returns the value that was mapped to the key, or null when the key was absent.
     */
    public V remove(K key){
       return map.remove(key);
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
