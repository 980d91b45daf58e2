package com.taltavik.platform;

/** Minimal linked list (add/remove/getFirst/size/get) over java.util.LinkedList. */
public class LinkedList<T> implements Iterable<T> {

    private final java.util.LinkedList<T> items = new java.util.LinkedList<>();

    public void add(T element) {
        items.add(element);
    }

    public void addFirst(T element) {
        items.addFirst(element);
    }

    public boolean remove(Object element) {
        return items.remove(element);
    }

    /** Removes and returns the element at index (remove(0) takes the head, not the Integer 0). */
    public T remove(int index) {
        return items.remove(index);
    }

    public T removeFirst() {
        return items.isEmpty() ? null : items.removeFirst();
    }

    /** The oldest element, or null when empty. */
    public T getFirst() {
        return items.isEmpty() ? null : items.getFirst();
    }

    public T getLast() {
        return items.isEmpty() ? null : items.getLast();
    }

    public T get(int index) {
        return items.get(index);
    }

    public boolean contains(Object element) {
        return items.contains(element);
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void clear() {
        items.clear();
    }

    @Override
    public Iterator<T> iterator() {
        return new Iterator<>(items.iterator());
    }
}
