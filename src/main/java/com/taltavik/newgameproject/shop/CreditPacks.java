package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.player.PlayerWallet;

/**
 * A currency pack (categories 2 gold packs, 3 cash packs): buying it adds its amount to the
 * player's wallet. Packs are consumable, so they can be bought again.
 */
public class CreditPacks extends Information {

    public CreditPacks(String id, int category) {
        super(id, category);
    }

    /** Wallet currency the pack fills: 0 gold for gold packs, 1 cash for cash packs. */
    public int getCurrencyType() {
        return category == 2 ? 0 : 1;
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
        PlayerWallet.addCurrency(getAmount(0), getCurrencyType());
    }
}
