/*
 * Reads its contents string from the ItemInfo section of the item's JSON at construction, and
 * grants it on every upgrade call, ignoring the arguments. grantContents splits the list on commas
 * and then colons. Gold and cash, in any letter case, go to the wallet as currency 0 and 1. Ids
 * known to InformationCenter get one upgrade per unit, and other ids are skipped. An entry without
 * a count counts as 1.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.player.PlayerWallet;

import com.badlogic.gdx.utils.JsonValue;

/**
 * A bundle (categories 6 combo packs, 13 daily deals, 14 weekly deals). ItemInfo "contents" lists
 * what it grants as "itemId:count,itemId:count"; "gold" and "cash" go to the wallet.
 */
public class ComboPack extends Information {

    public String contents = "";

    public ComboPack(String id, int category, JsonValue data) {
        super(id, category);
        // Null data or a missing ItemInfo leaves contents empty, so upgrade then grants nothing.
        JsonValue info = data == null ? null : data.get("ItemInfo");
        if (info != null) {
            contents = info.getString("contents", "");
        }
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
        grantContents(contents);
    }

    /** Grants each "itemId:count" entry of a contents list. */
    public static void grantContents(String contents) {
        if (contents == null || contents.length() == 0) {
            return;
        }
        String[] entries = contents.split(",");
        for (int i = 0; i < entries.length; i++) {
            String[] entry = entries[i].trim().split(":");
            // A count that is not a number makes Integer.parseInt throw NumberFormatException,
            // which is not caught here.
            int count = entry.length > 1 ? Integer.parseInt(entry[1].trim()) : 1;
            String itemId = entry[0].trim();
            if (itemId.equalsIgnoreCase("gold")) {
                PlayerWallet.addCurrency(count, 0);
            } else if (itemId.equalsIgnoreCase("cash")) {
                PlayerWallet.addCurrency(count, 1);
            } else if (InformationCenter.exists(itemId)) {
                Information item = InformationCenter.getInformation(itemId);
                for (int c = 0; c < count; c++) {
                    // Each unit calls upgrade(0, 100, 0) once: "booster:3" upgrades booster three
                    // times.
                    item.upgrade(0, 100, 0);
                }
            }
        }
    }
}
