/*
 * Shows the loadout as a single list that walks the four store categories in CATEGORIES order. It
 * reuses ViewCharacterSelect.stateText, where "selected" here means equipped. Each tap buys, sets
 * gadgets or equips, then refresh rebuilds every row. refreshSelection lets other code rebuild the
 * list, but only while this view is the current one.
 */
package com.taltavik.newgameproject.menu.viewCharacterSelect;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.MenuScreen;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.shop.StoreConstants;

/**
 * The loadout: rifles, pistols, melee weapons and gadgets. Tapping an owned item equips it (a
 * rifle in the first primary slot, a pistol in the secondary slot, a melee weapon in the melee
 * slot, a gadget as the primary gadget); tapping another buys it for cash.
 */
public class ViewGunAndGadgetSelect extends GUIGameView {
    public static final int VIEW_ID = 520;
    /**
     * slotFor maps "7" to the secondary slot, "8" to melee, and anything else, including "1", to
     * the first primary slot. "9" is handled separately as gadgets.
     */
    public static final String[] CATEGORIES = {"1", "7", "8", "9"};

    public MenuScreen menu;

    public ViewGunAndGadgetSelect() {
        super(VIEW_ID);
    }

    @Override
    public void createScreen() {
        menu = new MenuScreen(VIEW_ID, this, "LOADOUT", 508);
        screen = menu;
        refresh();
    }

    /** Refreshes the open loadout view after the selection changed. */
    public static void refreshSelection() {
        // When another view is current, nothing happens; this view's rows are rebuilt anyway when
        // createScreen runs.
        if (GameManager.currentView instanceof ViewGunAndGadgetSelect) {
            ((ViewGunAndGadgetSelect) GameManager.currentView).refresh();
        }
    }

    public static int slotFor(String category) {
        if (category.equals("7")) {
            return GunSlotAndEquip.SLOT_SECONDARY;
        }
        if (category.equals("8")) {
            return GunSlotAndEquip.SLOT_MELEE;
        }
        return GunSlotAndEquip.SLOT_PRIMARY_1;
    }

    public static boolean isEquipped(String id, String category) {
        if (category.equals("9")) {
            // A gadget counts as equipped when it is either the primary or the secondary gadget.
            return id.equals(StoreConstants.Gadgets.PRIMARY) || id.equals(StoreConstants.Gadgets.SECONDARY);
        }
        // An empty slot makes the item not equipped; otherwise the item's id is compared with the
        // id of the gun in its category's slot.
        return GunSlotAndEquip.getGun(slotFor(category)) != null && id.equals(GunSlotAndEquip.getGun(slotFor(category)).id);
    }

    public void refresh() {
        menu.rows.clear();
        for (int c = 0; c < CATEGORIES.length; c++) {
            final String category = CATEGORIES[c];
            String[] ids = StoreConstants.categoryItems.get(category);
            for (int i = 0; ids != null && i < ids.length; i++) {
                final String id = ids[i];
                if (!InformationCenter.exists(id) || InformationCenter.isHidden(id)) {
                    continue;
                }
                menu.addRow(InformationCenter.getTitle(id), ViewCharacterSelect.stateText(id, isEquipped(id, category)), new Runnable() {
                    @Override
                    public void run() {
                        if (!InformationCenter.isOwned(id)) {
                            ShopManagerV2.purchase(id, 100, 1);
                        } else if (category.equals("9")) {
                            // An owned gadget is passed to setGadgets with one of the current
                            // gadgets: the secondary when the tapped one is already primary,
                            // otherwise the primary.
                            StoreConstants.setGadgets(id, StoreConstants.Gadgets.PRIMARY.equals(id) ? StoreConstants.Gadgets.SECONDARY : StoreConstants.Gadgets.PRIMARY);
                        } else {
                            GunSlotAndEquip.equip(id, slotFor(category), true);
                        }
                        // The rows are rebuilt after every tap so ownership and equipped texts
                        // match the new state.
                        refresh();
                    }
                });
            }
        }
    }
}
