package com.taltavik.platform;

import java.lang.reflect.Array;
import java.util.Collections;

/**
 * C#-style growable list (get/size/count/add/insert/removeAt/getLast/sort) over java.util.ArrayList.
 * toArray() answers an array typed after the elements it holds, so callers may cast it to String[].
 */
public class ArrayList<T> implements Iterable<T> {

    private final java.util.ArrayList<T> items;
    /** Class common to every element added so far (null while nothing was added). */
    private Class<?> elementType;

    public ArrayList() {
        items = new java.util.ArrayList<>();
    }

    public ArrayList(int capacity) {
        items = new java.util.ArrayList<>(Math.max(0, capacity));
    }

    public ArrayList(ArrayList<T> other) {
        items = new java.util.ArrayList<>(other.items);
        elementType = other.elementType;
    }

    private void noteType(Object element) {
        if (element == null) {
            return;
        }
        Class<?> c = element.getClass();
        if (elementType == null) {
            elementType = c;
            return;
        }
        while (!elementType.isAssignableFrom(c)) {
            elementType = elementType.getSuperclass();
        }
    }

    public T get(int index) {
        return items.get(index);
    }

    public T set(int index, T element) {
        noteType(element);
        return items.set(index, element);
    }

    public int size() {
        return items.size();
    }

    public int count() {
        return size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void clear() {
        items.clear();
    }

    public boolean add(T element) {
        noteType(element);
        return items.add(element);
    }

    public void add(int index, T element) {
        noteType(element);
        items.add(index, element);
    }

    public void insert(int index, T element) {
        add(index, element);
    }

    public void addAll(ArrayList<? extends T> other) {
        for (int i = 0; i < other.size(); i++) {
            add(other.get(i));
        }
    }

    public boolean remove(Object element) {
        return items.remove(element);
    }

    public T remove(int index) {
        return items.remove(index);
    }

    public T removeAt(int index) {
        return remove(index);
    }

    public T removeAtIndex(int index) {
        return remove(index);
    }

    public boolean contains(Object element) {
        return items.contains(element);
    }

    public int indexOf(Object element) {
        return items.indexOf(element);
    }

    public T getFirst() {
        return items.isEmpty() ? null : items.get(0);
    }

    public T getLast() {
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    /** Sorts by the elements' natural order (they must be Comparable, e.g. String). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void sort() {
        Collections.sort((java.util.List) items);
    }

    public void sort(java.util.Comparator<? super T> comparator) {
        items.sort(comparator);
    }

    /** Appends one text line (lists of debug/info lines). */
    @SuppressWarnings("unchecked")
    public void addLine(String line) {
        add((T) line);
    }

    @Override
    public Iterator<T> iterator() {
        return new Iterator<>(items.iterator());
    }

    /**
     * The elements in an array of their common class (String[] for a list of strings). A zero-length
     * array can hold nothing, so an empty list of unknown element type answers String[0], which fits
     * every cast the callers make.
     */
    public Object[] toArray() {
        Class<?> type = elementType;
        if (type == null) {
            type = items.isEmpty() ? String.class : Object.class;
        }
        Object[] out = (Object[]) Array.newInstance(type, items.size());
        return items.toArray(out);
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
