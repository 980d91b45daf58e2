package com.taltavik.newgameproject.shop;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

/**
 * Store tables and constants. categoryItems maps a category (its id as text, or
 * "GadgetsInShop", "specialItemScreen") to its item ids; InformationCenter.load fills it.
 */
public class StoreConstants {

    /** Item ids of the two gadget slots; the equipped ones are saved. */
    public static class Gadgets {
        public static String PRIMARY = "doubleDamage";
        public static String SECONDARY = "doubleCash";
    }

    /** Reasons passed with a rewarded video; PlayerProfile.grantReward grants them. */
    public static class RewardsOnAdReturn {
        public static final String STAMINA = "stamina";
        public static final String stamina = STAMINA;
        public static final String LIFE = "life";
    }

    public static DictionaryKeyValue<String, String[]> categoryItems = new DictionaryKeyValue<String, String[]>();
    /** The same table as categoryItems (set again by load, after InformationCenter.load). */
    public static DictionaryKeyValue<String, String[]> itemsByCategory = categoryItems;

    /** Build-time factor per purchase level: gold builds take the full time, cash half, real money none. */
    public static final float[] POWER_BOOSTS = {1f, 0.5f, 0f};

    public static void load() {
        itemsByCategory = categoryItems;
        Gadgets.PRIMARY = Storage.getValue("gadgetPrimary", Gadgets.PRIMARY);
        Gadgets.SECONDARY = Storage.getValue("gadgetSecondary", Gadgets.SECONDARY);
    }

    public static void setGadgets(String primary, String secondary) {
        Gadgets.PRIMARY = primary;
        Gadgets.SECONDARY = secondary;
        Storage.save("gadgetPrimary", primary);
        Storage.save("gadgetSecondary", secondary);
    }

    public static float getPowerBoost(int purchaseLevel) {
        if (purchaseLevel < 0 || purchaseLevel >= POWER_BOOSTS.length) {
            return 1f;
        }
        return POWER_BOOSTS[purchaseLevel];
    }
}
