package com.taltavik.platform;

/**
 * Iterator over the platform collections. Besides the Java style hasNext()/next()/remove() it offers the
 * .NET style moveNext()/current() pair: moveNext() advances and answers whether an element is there,
 * current() then answers that element.
 */
public class Iterator<T> implements java.util.Iterator<T> {

    private final java.util.Iterator<T> source;
    private T current;

    public Iterator(java.util.Iterator<T> source) {
        this.source = source;
    }

    @Override
    public boolean hasNext() {
        return source.hasNext();
    }

    @Override
    public T next() {
        current = source.next();
        return current;
    }

    /** Removes the element last answered by next()/moveNext() from the underlying collection. */
    @Override
    public void remove() {
        source.remove();
    }

    /** Advances to the next element; false (and current() null) when there is none. */
    public boolean moveNext() {
        if (!source.hasNext()) {
            current = null;
            return false;
        }
        current = source.next();
        return true;
    }

    /** The element reached by the last moveNext()/next(). */
    public T current() {
        return current;
    }
}
