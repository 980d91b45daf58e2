package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.shop.LootCrate;

/**
 * Drop table of the Common crate: COMMON and RARE items (LootCrate.roll draws the cards).
 */
public class CommonLootCrateBuilder {
    private static final int CARD_COUNT = 3;
    /** Weights of Common, Rare, Epic and Legendary. */
    private static final int[] WEIGHTS = {70, 30, 0, 0};

    /** The table is constant: nothing to prepare. */
    public static void init() {
    }

    /** The cards of one crate. */
    public static LootCrate.Item[] build() {
        return LootCrate.roll(WEIGHTS, CARD_COUNT);
    }
}
