package com.taltavik.newgameproject.shop;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.MenuScreen;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.ArrayList;

/**
 * The store. View 515 sells for real money (cash and gold packs, bundles, deals, one-time
 * purchases), 517/518 sell for cash (daily packs not yet collected today, consumables, gadgets,
 * utilities) and 519 shows the promotion items ("specialItemScreen") for real money. Each row
 * shows an item's price or state and buys it when tapped.
 */
public class ViewShop extends GUIGameView {
    public static final String[] IAP_CATEGORIES = {"3", "2", "6", "13", "14", "10"};
    public static final String[] CURRENCY_CATEGORIES = {"11", "12", "4", "9", "5"};
    public static final String[] PROMO_CATEGORIES = {"specialItemScreen"};

    /** The rows of the open store. */
    public static ArrayList<ShopButton> shopButtons = new ArrayList<ShopButton>();

    /** One item row: its text follows the item's state. */
    public static class ShopButton extends MenuScreen.Row {
        public final String itemId;
        public final int purchaseLevel;

        public ShopButton(final String itemId, final int purchaseLevel) {
            super(itemId, "", null);
            this.itemId = itemId;
            this.purchaseLevel = purchaseLevel;
            this.action = new Runnable() {
                @Override
                public void run() {
                    ShopManagerV2.purchase(itemId, 100, purchaseLevel);
                    refreshAll();
                }
            };
            refreshState();
        }

        public void refreshState() {
            Information info = InformationCenter.getInformation(itemId);
            label = info.getTitle();
            if (info instanceof DailyPackInformation && ((DailyPackInformation) info).isCollectedToday()) {
                detail = "Collected today";
            } else if (info.isPurchased() && !info.isConsumable()) {
                detail = "Owned";
            } else if (purchaseLevel == 2) {
                detail = info.currency + " " + InformationCenter.trimTrailingZeros("" + InformationCenter.getScaledValue(itemId, 100, 2));
            } else {
                detail = (int) InformationCenter.getScaledValue(itemId, 100, purchaseLevel) + (purchaseLevel == 0 ? " gold" : " cash");
            }
            if (info.isConsumable() && info.getCount() > 0 && !(info instanceof CreditPacks)) {
                detail += "   (have " + info.getCount() + ")";
            }
        }
    }

    public MenuScreen menu;

    public ViewShop(int viewId) {
        super(viewId);
    }

    @Override
    public void createScreen() {
        menu = new MenuScreen(viewId, this, viewId == 515 ? "STORE" : viewId == 519 ? "SPECIAL OFFERS" : "SHOP", 505);
        screen = menu;
        if (viewId == 515) {
            fill(IAP_CATEGORIES, 2);
        } else if (viewId == 519) {
            fill(PROMO_CATEGORIES, 2);
        } else {
            fill(CURRENCY_CATEGORIES, 1);
        }
    }

    /** Lists the items of the categories, paid at purchaseLevel; hidden items are left out. */
    public void fill(String[] categories, int purchaseLevel) {
        menu.clearRows();
        shopButtons = new ArrayList<ShopButton>();
        for (int c = 0; c < categories.length; c++) {
            String[] ids = StoreConstants.categoryItems.get(categories[c]);
            for (int i = 0; ids != null && i < ids.length; i++) {
                if (!InformationCenter.exists(ids[i]) || InformationCenter.isHidden(ids[i])) {
                    continue;
                }
                ShopButton button = new ShopButton(ids[i], purchaseLevel);
                shopButtons.add(button);
                menu.rows.add(button);
            }
        }
        refreshFooter();
    }

    public void refreshFooter() {
        menu.footer = "Cash " + PlayerWallet.getCurrency(1) + "   Gold " + PlayerWallet.getCurrency(0);
    }

    public static void refreshAll() {
        for (int i = 0; i < shopButtons.size(); i++) {
            shopButtons.get(i).refreshState();
        }
        if (GameManager.currentView instanceof ViewShop) {
            ((ViewShop) GameManager.currentView).refreshFooter();
        }
    }

    /** Shows the real-money items in the open store. */
    public static void onIAPStoreSelected() {
        if (GameManager.currentView instanceof ViewShop) {
            ((ViewShop) GameManager.currentView).fill(IAP_CATEGORIES, 2);
        }
    }

    /** Shows the items sold for cash in the open store. */
    public static void onCurrencyStoreSelected() {
        if (GameManager.currentView instanceof ViewShop) {
            ((ViewShop) GameManager.currentView).fill(CURRENCY_CATEGORIES, 1);
        }
    }

    @Override
    public void update() {
        super.update();
        refreshFooter();
    }
}
