package com.taltavik.newgameproject.menu.multiStateButtons;

import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAnimated;
import com.taltavik.newgameproject.shop.InformationCenter;

/**
 * The buy/unlock button of the selected shop item. Its "state" property picks how it pays:
 * buttonState 0 gold, 1 cash, 2 real money. A release buys the selected item at the selected
 * level that way, or, while the item is building, pays to finish the build.
 */
public class GUIButtonPurchaseAndUnlock extends GUIButtonAnimated {

    public GUIButtonPurchaseAndUnlock(SkeletonResources resource, EntityMapInfo em, int drawMode, int groupId) {
        super(resource, em, drawMode, groupId);
        buttonState = Integer.parseInt(em.properties.getOrDefault("state", "0"));
    }

    public int gameMode() {
        return LevelInfo.currentGameMode == null ? 0 : LevelInfo.currentGameMode.modeId;
    }

    @Override
    public void onRelease(int id, int x, int y) {
        if (hidden || inactive || locked) {
            return;
        }
        String item = GUIData.getSelectedItem();
        if (item == null || !InformationCenter.exists(item)) {
            return;
        }
        int level = GUIData.getSelectedState();
        if (level == -999 || level == 101) {
            level = 100;
        }
        if (InformationCenter.getUnlockState(item, level, buttonState, gameMode()) == 9) {
            InformationCenter.startBuilding(item, level, buttonState, gameMode());
        } else {
            InformationCenter.purchaseItem(item, level, buttonState, gameMode());
        }
        super.onRelease(id, x, y);
    }
}
