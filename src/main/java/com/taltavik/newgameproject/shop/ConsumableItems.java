package com.taltavik.newgameproject.shop;

/**
 * An item held in a quantity (category 4): each purchase adds the amount of its first level to
 * the count, and using one takes it away.
 */
public class ConsumableItems extends Information {

    public ConsumableItems(String id, int category) {
        super(id, category);
    }

    @Override
    public boolean isConsumable() {
        return true;
    }

    @Override
    public boolean isPurchased() {
        return true;
    }

    @Override
    public void upgrade(int purchaseLevel, int level, int gameMode) {
        active = true;
        amount += getAmount(0);
        saveState();
    }

    /** Uses one; false when none is left. */
    public boolean consume() {
        if (amount <= 0) {
            return false;
        }
        amount--;
        saveState();
        return true;
    }
}
