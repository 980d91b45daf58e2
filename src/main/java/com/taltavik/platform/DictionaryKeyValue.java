/*
 * Forwards C#-style lookups to one Map. Many methods are aliases of get, getOrDefault,
 * containsKey, size or getAllValues. The public constructors use a LinkedHashMap, which keeps
 * insertion order. The protected constructor lets a subclass supply a different map. The completed
 * flag is separate from the contents: only complete sets it and only clear resets it.
 */
package com.taltavik.platform;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * C#-style key/value dictionary over a map that keeps insertion order. keys(), getAllKeys() and
 * getAllValues()/getValues()/toArray() answer arrays; keyIterator()/valueIterator() answer platform
 * Iterators whose remove() removes the entry.
 */
public class DictionaryKeyValue<K, V> {

    /**
     * Protected so a subclass can synchronize on this same map object.
     */
    protected final Map<K, V> map;
    /**
     * Not affected by put or remove, so a dictionary stays complete if it is edited afterwards.
     */
    private boolean completed;

    public DictionaryKeyValue() {
        this(new LinkedHashMap<K, V>());
    }

    /**
     * Capacities below 1 become 1 (0 becomes 1), so LinkedHashMap never receives a negative
     * capacity, which it rejects.
     */
    public DictionaryKeyValue(int initialCapacity) {
        this(new LinkedHashMap<K, V>(Math.max(1, initialCapacity)));
    }

    protected DictionaryKeyValue(Map<K, V> map) {
        this.map = map;
    }

    public V get(Object key) {
        return map.get(key);
    }

    public V getOrDefault(Object key, V defaultValue) {
        V value = map.get(key);
        // The containsKey check tells a key mapped to null apart from a missing key: after
        // put("a", null), getOrDefault("a", "x") answers null, while a missing "b" answers "x".
        return value != null || map.containsKey(key) ? value : defaultValue;
    }

    /** get(key) or defaultValue when absent. */
    public V get(Object key, V defaultValue) {
        return getOrDefault(key, defaultValue);
    }

    /**
     * Does the same as getOrDefault and performs no conversion to a string.
     */
    public V getString(Object key, V defaultValue) {
        return getOrDefault(key, defaultValue);
    }

    public V getValue(Object key) {
        return map.get(key);
    }

    public V getProperty(Object key) {
        return map.get(key);
    }

    public V put(K key, V value) {
        return map.put(key, value);
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    public boolean contains(Object key) {
        return containsKey(key);
    }

    public boolean containsValue(Object value) {
        return map.containsValue(value);
    }

    public V remove(Object key) {
        return map.remove(key);
    }

    public int size() {
        return map.size();
    }

    public int count() {
        return size();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public void clear() {
        map.clear();
        // Also resets completed, so a dictionary that is cleared and reused starts out unfinished.
        completed = false;
    }

    /** The keys, in insertion order. */
    public Object[] keys() {
        // The array is a snapshot: later puts and removes do not change it.
        return map.keySet().toArray();
    }

    public Object[] getAllKeys() {
        return keys();
    }

    /** The values, in key insertion order. */
    public Object[] getAllValues() {
        return map.values().toArray();
    }

    public Object[] getValues() {
        return getAllValues();
    }

    public Object[] toArray() {
        return getAllValues();
    }

    public Iterator<K> keyIterator() {
        return new Iterator<>(map.keySet().iterator());
    }

    public Iterator<V> valueIterator() {
        return new Iterator<>(map.values().iterator());
    }

    /** Marks the dictionary as fully built (a record handed on as one finished unit). */
    public DictionaryKeyValue<K, V> complete() {
        // Returns this so the call can be chained after building.
        completed = true;
        return this;
    }

    public boolean isComplete() {
        return completed;
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
