package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.shop.LootCrate;

/**
 * Drop table of the Rare crate: COMMON, RARE and EPIC items (LootCrate.roll draws the cards).
 */
public class RareLootCrateBuilder {
    private static final int CARD_COUNT = 4;
    /** Weights of Common, Rare, Epic and Legendary. */
    private static final int[] WEIGHTS = {50, 35, 15, 0};

    /** The table is constant: nothing to prepare. */
    public static void init() {
    }

    /** The cards of one crate. */
    public static LootCrate.Item[] build() {
        return LootCrate.roll(WEIGHTS, CARD_COUNT);
    }
}
