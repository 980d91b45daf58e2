package com.taltavik.newgameproject.shop;

/**
 * A gadget (category 9, type 9): bought in a quantity and used during a level like a
 * consumable; owning one unlocks it for good.
 */
public class Gadgets extends ConsumableItems {

    public Gadgets(String id, int category) {
        super(id, category);
        type = 9;
    }

    @Override
    public boolean canUse() {
        return active && amount > 0;
    }
}
