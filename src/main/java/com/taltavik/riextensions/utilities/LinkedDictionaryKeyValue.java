package com.taltavik.riextensions.utilities;

import java.util.LinkedHashMap;

/**
 * A DictionaryKeyValue that keeps its keys in insertion order.
 */
public class LinkedDictionaryKeyValue extends DictionaryKeyValue {
    public LinkedDictionaryKeyValue() {
        super(new LinkedHashMap());
    }
}
