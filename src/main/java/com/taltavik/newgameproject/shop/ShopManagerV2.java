package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.PlatformService;

/**
 * Purchase flow of the shop screens: asks the player before buying a locked item (dialog 2006),
 * buys items through InformationCenter and takes currency from the wallet.
 */
public class ShopManagerV2 {
    public static final int PURCHASE_DIALOG_ID = 2006;

    /** Item offered by the open purchase dialog. */
    public static String pendingItemId;

    /**
     * Asks whether to unlock itemId for its gold price. The dialog passes buttonName back, so
     * GameManager can reset the button that opened it.
     */
    public static void promptPurchase(String itemId, String buttonName) {
        if (itemId == null || !InformationCenter.exists(itemId)) {
            return;
        }
        pendingItemId = itemId;
        int cost = (int) InformationCenter.getScaledValue(itemId, 100, 0);
        PlatformService.showDialog(PURCHASE_DIALOG_ID, "Unlock " + InformationCenter.getTitle(itemId),
                "Unlock " + InformationCenter.getTitle(itemId) + " for " + cost + " gold?",
                new String[]{"BUY", "CANCEL"}, new String[]{buttonName}, new boolean[]{true, false});
    }

    /** The player accepted a purchase dialog. */
    public static void onSelection(int dialogId, String[] params) {
        if (dialogId == PURCHASE_DIALOG_ID && pendingItemId != null) {
            String itemId = pendingItemId;
            pendingItemId = null;
            InformationCenter.purchaseItem(itemId, 100, 0, 0);
        }
    }

    public static void onSelectionCancelled() {
        pendingItemId = null;
        InformationCenter.refreshShopButtons();
    }

    /** Buys an item at a level; purchaseLevel 0 gold, 1 cash, 2 real money. */
    public static int purchase(String id, int level, int purchaseLevel) {
        if (id == null || InformationCenter.informationById == null || !InformationCenter.exists(id)) {
            return 14;
        }
        return InformationCenter.purchaseItem(id, level, purchaseLevel, purchaseLevel);
    }

    public static int addItem(String id, int level, int purchaseLevel) {
        return purchase(id, level, purchaseLevel);
    }

    /** Takes amount of a currency (0 gold, 1 cash) from the wallet; false when it is short. */
    public static boolean spend(int currency, float amount) {
        if (amount <= 0) {
            return true;
        }
        if (!PlayerWallet.canAfford(amount, currency)) {
            SoundManager.playSoundSimple(152, false);
            PlatformService.showMessage("Insufficient Currency", "You don't have enough " + (currency == 0 ? "gold" : "cash") + ".");
            return false;
        }
        PlayerWallet.addCurrency(-(int) Math.ceil(amount), currency);
        return true;
    }
}
