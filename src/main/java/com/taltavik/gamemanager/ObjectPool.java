package com.taltavik.gamemanager;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Pools of ready-made objects, one free list per class. createObjects(type, n) builds n objects with
 * the class's no-argument constructor; getObject/obtain(type) hands one out (null when the free list is
 * empty); returnObject/release/recycle puts it back. A class asked for before any createObjects call
 * gets a pool of {@link #DEFAULT_SIZE} objects.
 *
 * The free lists are one dictionary (class -> ArrayList) known by the names its users gave it: pools,
 * objects, objectLists, pooledLists, customBulletPool.
 */
public class ObjectPool {

    public static final int DEFAULT_SIZE = 32;

    public final DictionaryKeyValue<Class<?>, ArrayList<Object>> pools = new DictionaryKeyValue<>();
    public final DictionaryKeyValue<Class<?>, ArrayList<Object>> objects = pools;
    public final DictionaryKeyValue<Class<?>, ArrayList<Object>> objectLists = pools;
    public final DictionaryKeyValue<Class<?>, ArrayList<Object>> pooledLists = pools;
    public final DictionaryKeyValue<Class<?>, ArrayList<Object>> customBulletPool = pools;

    /** Objects built per class (free or handed out). */
    private final DictionaryKeyValue<Class<?>, Integer> created = new DictionaryKeyValue<>();

    private ArrayList<Object> listOf(Class<?> type) {
        ArrayList<Object> list = pools.get(type);
        if (list == null) {
            list = new ArrayList<>();
            pools.put(type, list);
            created.put(type, 0);
        }
        return list;
    }

    /** Builds count more objects of type into its free list. */
    public void createObjects(Class<?> type, int count) {
        ArrayList<Object> list = listOf(type);
        for (int i = 0; i < count; i++) {
            try {
                java.lang.reflect.Constructor<?> ctor = type.getDeclaredConstructor();
                ctor.setAccessible(true);
                list.add(ctor.newInstance());
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("ObjectPool cannot create " + type.getName(), e);
            }
            created.put(type, created.get(type) + 1);
        }
    }

    public void createPool(Class<?> type, int count) {
        createObjects(type, count);
    }

    public void addType(Class<?> type, int count) {
        createObjects(type, count);
    }

    /** A free object of type, or null when all are handed out. */
    public <T> T getObject(Class<T> type) {
        if (!pools.containsKey(type)) {
            createObjects(type, DEFAULT_SIZE);
        }
        ArrayList<Object> list = pools.get(type);
        if (list.size() == 0) {
            return null;
        }
        return type.cast(list.removeAt(list.size() - 1));
    }

    public <T> T obtain(Class<T> type) {
        return getObject(type);
    }

    /** Puts an object back into the free list of its class (once, however often it is returned). */
    public void returnObject(Object object) {
        if (object == null) {
            return;
        }
        ArrayList<Object> list = listOf(object.getClass());
        if (!list.contains(object)) {
            list.add(object);
        }
    }

    public void release(Object object) {
        returnObject(object);
    }

    public void recycle(Object object) {
        returnObject(object);
    }

    public void releaseObject(Object object) {
        returnObject(object);
    }

    /** Free objects of type. */
    public int getCount(Class<?> type) {
        ArrayList<Object> list = pools.get(type);
        return list == null ? 0 : list.size();
    }

    /** Objects of type built so far. */
    public int getCreatedCount(Class<?> type) {
        Integer n = created.get(type);
        return n == null ? 0 : n;
    }

    /** Forgets every pool (the objects themselves are left to their users). */
    public void clear() {
        pools.clear();
        created.clear();
    }

    public void dispose() {
        clear();
    }
}
