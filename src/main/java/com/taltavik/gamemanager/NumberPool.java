package com.taltavik.gamemanager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Shuffle bag over a fixed set of items. next()/getNext() hand the items out one round at a time, in a
 * new random order each round (or in array order when built with random = false), so every item comes
 * once per round; a new round never starts with the item that ended the last. obtain() takes the next
 * item still in the bag without starting a new round (null when the bag is empty), free() puts an item
 * back, requestLoad() fills an empty bag for a new round.
 */
public class NumberPool<T> {

    private static final Random random = new Random();

    private final T[] items;
    private final boolean shuffled;
    private final ArrayDeque<T> bag = new ArrayDeque<>();
    private T last;

    public NumberPool(T[] items) {
        this(items, true);
    }

    public NumberPool(T[] items, boolean random) {
        this.items = items;
        this.shuffled = random;
        refill();
    }

    private void refill() {
        if (items == null) {
            return;
        }
        ArrayList<T> round = new ArrayList<>(items.length);
        for (T item : items) {
            if (!bag.contains(item)) {
                round.add(item);
            }
        }
        if (shuffled) {
            Collections.shuffle(round, random);
            if (round.size() > 1 && bag.isEmpty() && round.get(0) == last) {
                Collections.swap(round, 0, 1 + random.nextInt(round.size() - 1));
            }
        }
        bag.addAll(round);
    }

    /** The next item of the current round; starts a new round when this one is used up. */
    public T getNext() {
        if (bag.isEmpty()) {
            refill();
        }
        last = bag.poll();
        return last;
    }

    public T next() {
        return getNext();
    }

    /** The next item left in the bag, or null when it is empty. */
    public T obtain() {
        T item = bag.poll();
        if (item != null) {
            last = item;
        }
        return item;
    }

    /** Puts an item handed out earlier back into the bag. */
    public void free(T item) {
        if (item != null && !bag.contains(item)) {
            bag.addLast(item);
        }
    }

    /** Fills the bag for a new round when it is empty. */
    public void requestLoad() {
        if (bag.isEmpty()) {
            refill();
        }
    }

    /** Items left in the bag. */
    public int size() {
        return bag.size();
    }
}
