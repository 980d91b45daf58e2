package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.ArrayList;

import java.util.Random;

/**
 * The cards of an opened crate (built by CommonLootCrateBuilder / RareLootCrateBuilder) and how
 * each card's reward is granted.
 */
public class LootCrate {

    public enum ItemRarity {
        Common, Rare, Epic, Legendary
    }

    /** One card: a shop item id (or "RegularCurrency" cash / "PremiumCurrency" gold) and a count. */
    public static class Item {
        public String id;
        public int count;
        public ItemRarity rarity = ItemRarity.Common;

        public Item() {
        }

        public Item(String id, int count, ItemRarity rarity) {
            this.id = id;
            this.count = count;
            this.rarity = rarity;
        }
    }

    private static final Random random = new Random();

    public ArrayList<Item> items = new ArrayList<Item>();

    /**
     * The cards of one crate: each card's rarity drawn by the weights (Common, Rare, Epic,
     * Legendary), a random shop item per card, more of it for rarer cards.
     */
    public static Item[] roll(int[] weights, int cardCount) {
        ItemRarity[] rarities = ItemRarity.values();
        int totalWeight = 0;
        for (int i = 0; i < weights.length && i < rarities.length; i++) {
            totalWeight += weights[i];
        }
        Item[] items = new Item[cardCount];
        int itemCount = InformationCenter.itemIds == null ? 0 : InformationCenter.itemIds.size();
        for (int card = 0; card < cardCount; card++) {
            Item item = new Item();
            int r = random.nextInt(Math.max(1, totalWeight));
            for (int i = 0; i < weights.length && i < rarities.length; i++) {
                r -= weights[i];
                if (r < 0) {
                    item.rarity = rarities[i];
                    break;
                }
            }
            item.count = 1 + item.rarity.ordinal() * 2;
            item.id = itemCount > 0 ? InformationCenter.itemIds.get(random.nextInt(itemCount)) : null;
            items[card] = item;
        }
        return items;
    }

    public LootCrate(Item[] cards) {
        for (int i = 0; cards != null && i < cards.length; i++) {
            if (cards[i] != null && cards[i].id != null) {
                items.add(cards[i]);
            }
        }
    }

    /** Grants every card. */
    public void collect() {
        for (int i = 0; i < items.size(); i++) {
            collect(items.get(i));
        }
    }

    /** Grants one card: currency, skill hours, weapon parts or item units. */
    public static void collect(Item item) {
        if (item == null || item.id == null) {
            return;
        }
        if (item.id.equals("RegularCurrency")) {
            PlayerWallet.addCurrency(item.count, 1);
        } else if (item.id.equals("PremiumCurrency")) {
            PlayerWallet.addCurrency(item.count, 0);
        } else if (SkillsTracker.isSkill(item.id)) {
            SkillsTracker.addHours(item.id, item.count);
        } else if (InformationCenter.informationById != null && InformationCenter.exists(item.id)) {
            Information info = InformationCenter.getInformation(item.id);
            if (info.isWeaponPart()) {
                info.partsCollected += item.count;
                if (info.partsCollected >= info.partsRequired && !info.active) {
                    info.upgrade(0, 100, 0);
                }
                info.saveState();
            } else if (info.isConsumable()) {
                for (int c = 0; c < item.count; c++) {
                    info.upgrade(0, 100, 0);
                }
            } else {
                info.upgrade(0, 100, 0);
            }
        }
    }
}
