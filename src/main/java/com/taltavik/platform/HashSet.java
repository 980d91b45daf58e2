/*
 * Forwards each call to a LinkedHashSet, so iteration follows first insertion. Adding an element
 * that is already present keeps its position and answers false. iterator's remove deletes from
 * this set.
 */
package com.taltavik.platform;

/** Set (add/contains/remove/clear/size/iterator) over java.util.LinkedHashSet, insertion ordered. */
public class HashSet<T> implements Iterable<T> {

    private final java.util.LinkedHashSet<T> items = new java.util.LinkedHashSet<>();

    public boolean add(T element) {
        return items.add(element);
    }

    public boolean contains(Object element) {
        return items.contains(element);
    }

    public boolean remove(Object element) {
        return items.remove(element);
    }

    public void clear() {
        items.clear();
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public Iterator<T> iterator() {
        return new Iterator<>(items.iterator());
    }
}
