package com.taltavik.newgameproject.hud;

import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.GUIData;

public class PurchaseOrEquipGun {

    public PurchaseOrEquipGun() {
        // Shows the level's first recommended rifle icon at 10% of viewWidth and half of
        // viewHeight. The created object is not stored here.
        GUIObject.createImage(1000, GameManager.viewWidth * 0.1f, GameManager.viewHeight * 0.5f, GUIData.getGunIcon(LevelInfo.getCurrentLevel().rifleRecommended1));
    }
}
