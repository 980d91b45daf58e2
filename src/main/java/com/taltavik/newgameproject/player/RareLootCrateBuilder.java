package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.LootCrate;

import java.util.Random;

/**
 * Drop table of the Rare crate: COMMON, RARE and EPIC items, free every day.
 * init() builds the table; build() rolls one crate's cards.
 */
public class RareLootCrateBuilder {
    public static final int CARD_COUNT = 4;
    /** Seconds between free crates. */
    public static final long FREE_INTERVAL_SECONDS = 24 * 60 * 60;
    /** Weights of Common, Rare, Epic and Legendary. */
    private static final int[] WEIGHTS = {50, 35, 15, 0};

    private static LootCrate.ItemRarity[] rarities;
    private static int totalWeight;
    private static final Random random = new Random();

    public static void init() {
        rarities = LootCrate.ItemRarity.values();
        totalWeight = 0;
        for (int i = 0; i < WEIGHTS.length && i < rarities.length; i++) {
            totalWeight += WEIGHTS[i];
        }
    }

    /** One rarity drawn by the weights. */
    public static LootCrate.ItemRarity rollRarity() {
        if (rarities == null) init();
        int r = random.nextInt(Math.max(1, totalWeight));
        for (int i = 0; i < WEIGHTS.length && i < rarities.length; i++) {
            r -= WEIGHTS[i];
            if (r < 0) return rarities[i];
        }
        return rarities[0];
    }

    /** The cards of one crate: a random shop item per card, more of it for rarer cards. */
    public static LootCrate.Item[] build() {
        LootCrate.Item[] items = new LootCrate.Item[CARD_COUNT];
        int itemCount = InformationCenter.itemIds == null ? 0 : InformationCenter.itemIds.size();
        for (int i = 0; i < CARD_COUNT; i++) {
            LootCrate.Item item = new LootCrate.Item();
            item.rarity = rollRarity();
            item.count = 1 + item.rarity.ordinal() * 2;
            item.id = itemCount > 0 ? InformationCenter.itemIds.get(random.nextInt(itemCount)) : null;
            items[i] = item;
        }
        return items;
    }
}
