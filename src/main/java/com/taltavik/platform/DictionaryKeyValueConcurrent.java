package com.taltavik.platform;

import java.util.Collections;
import java.util.LinkedHashMap;

/** DictionaryKeyValue whose single operations are safe across threads (loader threads and GL thread). */
public class DictionaryKeyValueConcurrent<K, V> extends DictionaryKeyValue<K, V> {

    public DictionaryKeyValueConcurrent() {
        super(Collections.synchronizedMap(new LinkedHashMap<K, V>()));
    }

    @Override
    public Object[] keys() {
        synchronized (map) {
            return super.keys();
        }
    }

    @Override
    public Object[] getAllValues() {
        synchronized (map) {
            return super.getAllValues();
        }
    }
}
