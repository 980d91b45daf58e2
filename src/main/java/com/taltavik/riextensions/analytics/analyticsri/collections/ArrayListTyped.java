package com.taltavik.riextensions.analytics.analyticsri.collections;

import java.util.ArrayList;

/**
 * Typed list used for worker results and event ids; the sibling of DictionaryKeyValueTyped.
 */
public class ArrayListTyped<T> extends ArrayList<T> {
}
