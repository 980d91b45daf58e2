/*
 * Shows or hides a GUI indicator, together with all its children, on each frame, depending on
 * whether the gun in one equipment slot carries the tag low. The data map property read in the
 * constructor picks the slot. updateAnimation runs the base update and then checks that slot
 * through GUIDataSlotAndEquip's static getters. Visibility is the only state it changes; drawing
 * and disposal go through GUIDecoImages.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.GameMode;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.GUIDecoImages;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class LowGadgetIndicator extends GUIDecoImages {

    public boolean isDisposing = false;
    public String gadgetType;

    public LowGadgetIndicator(EntityMapInfo mapInfo) {
        super(mapInfo);
        // gadgetType must be present, because updateAnimation calls equals on it and would throw
        // on null.
        this.gadgetType = mapInfo.properties.getProperty("data");
    }

    @Override
    public void drawEntity(PolygonSpriteBatch renderableList, Point CAMERA) {
        super.drawEntity(renderableList, CAMERA);
    }

    @Override
    public void updateAnimation() {
        super.updateAnimation();
        Level level = LevelInfo.getCurrentLevel();
        // With a current level, or with no level but some other game mode, the slot checks below
        // run.
        if (level == null) {
            GameMode gameMode = LevelInfo.currentGameMode;
            // no current level: hide when there is no game mode or the mode id is 1001
            if (gameMode == null || gameMode.modeId == 1001) {

                if (children != null) {
                    for (int i = 0; i < children.size(); i++) {
                        children.get(i).hidden = true;
                    }
                }
                hidden = true;
                return;
            }
        }
        // lowPrimary1 checks primary slot 0, lowPrimary2 checks slot 1, and lowPistol checks
        // pistol slot 0. lowMelee passes the melee value to getGunTag directly, not through gunId.
        // The tag must equal low exactly, so a gun tagged veryLow keeps this hidden. For example,
        // gadgetType lowPistol with a pistol tagged low shows the indicator.
        if (gadgetType.equals("lowPrimary1") && GunSlotAndEquip.getPrimaryGun(0) != null && GunSlotAndEquip.getGunTag(GunSlotAndEquip.getPrimaryGun(0).gunId).equals("low")) {
            if (children != null) {
                for (int i = 0; i < children.size(); i++) {
                    children.get(i).hidden = false;
                }
            }
            hidden = false;
        } else if (gadgetType.equals("lowPrimary2") && GunSlotAndEquip.getPrimaryGun(1) != null && GunSlotAndEquip.getGunTag(GunSlotAndEquip.getPrimaryGun(1).gunId).equals("low")) {
            if (children != null) {
                for (int i = 0; i < children.size(); i++) {
                    children.get(i).hidden = false;
                }
            }
            hidden = false;
        } else if (gadgetType.equals("lowPistol") && GunSlotAndEquip.getPistolGun(0) != null && GunSlotAndEquip.getGunTag(GunSlotAndEquip.getPistolGun(0).gunId).equals("low")) {
            hidden = false;
            if (children != null) {
                for (int i = 0; i < children.size(); i++) {
                    children.get(i).hidden = false;
                }
            }
        } else if (gadgetType.equals("lowMelee") && GunSlotAndEquip.getMeleeGun() != null && GunSlotAndEquip.getGunTag(GunSlotAndEquip.getMeleeGun()).equals("low")) {
            hidden = false;
            if (children != null) {
                for (int i = 0; i < children.size(); i++) {
                    children.get(i).hidden = false;
                }
            }
        } else {
            // Any other gadgetType, an empty slot or a different tag hides the indicator and its
            // children.
            if (children != null) {
                for (int i = 0; i < children.size(); i++) {
                    children.get(i).hidden = true;
                }
            }
            hidden = true;
        }
    }

    @Override
    public void dispose() {
        // Re-entry guard around the base disposal; cleared once it finishes.
        if (isDisposing) return;
        isDisposing = true;
        super.dispose();
        isDisposing = false;
    }
}
