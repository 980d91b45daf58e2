package com.taltavik.riextensions.utilities;

/**
 * A list with the short names Utility calls: a adds, b tests membership.
 */
public class ArrayList extends java.util.ArrayList<Object> {
    public void a(Object element) {
        add(element);
    }

    public boolean b(Object element) {
        return contains(element);
    }
}
