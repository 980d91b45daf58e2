package com.taltavik.riextensions.utilities;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Untyped key/value map used across the extensions; other operations go through the public map
 * field (entries is the same map).
 */
public class DictionaryKeyValue {
    public HashMap map;
    public HashMap entries;
    public ArrayList pending = new ArrayList();

    public DictionaryKeyValue() {
        this(new HashMap());
    }

    protected DictionaryKeyValue(HashMap map) {
        this.map = map;
        this.entries = map;
    }

    public void put(Object key, Object value) {
        map.put(key, value);
    }

    public Object get(Object key) {
        return map.get(key);
    }

    public Object getOrDefault(Object key, Object defaultValue) {
        return map.containsKey(key) ? map.get(key) : defaultValue;
    }

    public Object remove(Object key) {
        return map.remove(key);
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    public void clear() {
        map.clear();
        pending.clear();
    }

    public void putAll(DictionaryKeyValue other) {
        map.putAll(other.map);
    }

    public Object[] keys() {
        return map.keySet().toArray();
    }

    public Object[] getAllKeys() {
        return keys();
    }

    public Object[] getKeys() {
        return keys();
    }

    public Object[] getValues() {
        return map.values().toArray();
    }

    /**
     * Marks a key as pending (for example a product the store reports as not owned).
     */
    public void addPending(Object key) {
        if (!pending.contains(key)) {
            pending.add(key);
        }
    }

    public ArrayList getPending() {
        return pending;
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
