/*
 * Lists every item of store category "0" that exists and is not hidden, with a state text for
 * each. A tap equips an owned item, or buys any other through ShopManagerV2.purchase(id, 100, 1),
 * then calls refresh to rebuild all rows so their texts change. createScreen must assign menu
 * before calling refresh, because refresh writes into it.
 */
package com.taltavik.newgameproject.menu.viewCharacterSelect;

import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.MenuScreen;
import com.taltavik.newgameproject.shop.CharacterItems;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.shop.StoreConstants;

/**
 * Character select (view 509): every character of the shop; tapping an owned one selects it,
 * tapping another buys it for cash.
 */
public class ViewCharacterSelect extends GUIGameView {
    public static final int VIEW_ID = 509;

    public MenuScreen menu;

    public ViewCharacterSelect() {
        super(VIEW_ID);
    }

    @Override
    public void createScreen() {
        menu = new MenuScreen(VIEW_ID, this, "CHARACTERS", 508);
        screen = menu;
        refresh();
    }

    public void refresh() {
        // The rows are cleared in place and page is kept, so the view stays on the same page after
        // a tap.
        menu.rows.clear();
        String[] ids = StoreConstants.categoryItems.get("0");
        for (int i = 0; ids != null && i < ids.length; i++) {
            final String id = ids[i];
            if (!InformationCenter.exists(id) || InformationCenter.isHidden(id)) {
                continue;
            }
            // An item counts as selected when its id equals CharacterItems.getSelected().
            menu.addRow(InformationCenter.getTitle(id), stateText(id, id.equals(CharacterItems.getSelected())), new Runnable() {
                @Override
                public void run() {
                    if (InformationCenter.isOwned(id)) {
                        InformationCenter.equipItem(id);
                    } else {
                        ShopManagerV2.purchase(id, 100, 1);
                    }
                    refresh();
                }
            });
        }
    }

    /** "Selected", "Owned" or the cash price of an item. */
    public static String stateText(String id, boolean selected) {
        // The checks run in order (selected, owned, locked), so a price is shown only for an item
        // that is neither owned nor locked.
        if (selected) {
            return "Selected";
        }
        if (InformationCenter.isOwned(id)) {
            return "Owned - tap to use";
        }
        if (InformationCenter.isLocked(id)) {
            return "Locked";
        }
        // The price uses the same arguments (100, 1) as the purchase call and is truncated to int.
        return (int) InformationCenter.getScaledValue(id, 100, 1) + " cash";
    }
}
