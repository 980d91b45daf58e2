package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.Game;

/**
 * A one-time purchase (category 10, e.g. "removeAds"): owned for good once bought.
 */
public class NonConsumables extends Information {

    public NonConsumables(String id, int category) {
        super(id, category);
    }

    @Override
    public void upgrade(int purchaseLevel, int level, int gameMode) {
        super.upgrade(purchaseLevel, level, gameMode);
        if (id.equals("removeAds")) {
            Game.removeAds();
            Game.isRemoveAdsPurchased = true;
        }
    }
}
