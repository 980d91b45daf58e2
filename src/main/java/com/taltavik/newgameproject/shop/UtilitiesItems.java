package com.taltavik.newgameproject.shop;

/**
 * A permanent utility upgrade (category 5, e.g. an extra gun slot): owned once, then upgraded
 * level by level; its count is the amount of the owned level.
 */
public class UtilitiesItems extends Information {

    public UtilitiesItems(String id, int category) {
        super(id, category);
    }

    @Override
    public int getCount() {
        return active ? getAmount(currentLevel) : 0;
    }
}
