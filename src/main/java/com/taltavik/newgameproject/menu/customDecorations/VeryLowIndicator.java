/*
 * Toggles a GUI indicator and all its children on each frame according to whether the weapon in
 * one slot is tagged veryLow. The slot comes from the data property read once in the constructor.
 * updateAnimation first hides everything when there is no current level and no usable game mode.
 * Otherwise it shows the indicator only when the chosen slot holds a weapon with that exact tag.
 * Drawing, debug drawing and disposal all defer to GUIDecoImages.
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

public class VeryLowIndicator extends GUIDecoImages {

    public boolean isDisposing = false;
    public String gadgetType;

    public VeryLowIndicator(EntityMapInfo mapInfo) {
        super(mapInfo);
        // Required: each frame calls gadgetType.equals, which throws if the property was absent.
        this.gadgetType = mapInfo.properties.getProperty("data");
    }

    @Override
    public void drawEntity(PolygonSpriteBatch renderCanvas, Point CAMERA) {
        super.drawEntity(renderCanvas, CAMERA);
    }

    @Override
    public void drawDebugInfo(PolygonSpriteBatch renderCanvas, Point CAMERA) {
        super.drawDebugInfo(renderCanvas, CAMERA);
    }

    @Override
    public void updateAnimation() {
        super.updateAnimation();
        Level level = LevelInfo.getCurrentLevel();
        if (level == null) {
            GameMode gameMode = LevelInfo.currentGameMode;
            // no current level: hide when there is no game mode or the mode id is 1001
            if (gameMode == null || gameMode.modeId == 1001) {
                // Both the indicator and its children are hidden, and the slot checks are skipped
                // for this frame.
                hidden = true;
                if (children != null) {
                    for (int i = 0; i < children.size(); i++) {
                        children.get(i).hidden = true;
                    }
                }
                return;
            }
        }
        // The slot depends on the prefix: Primary1 is primary slot 0, Primary2 is slot 1, Pistol
        // is pistol slot 0 and Melee is the melee weapon. The melee check passes getMeleeGun's
        // result straight to getGunTag. The comparison is exact and case-sensitive, so a gun
        // tagged low does not match. For example, veryLowPrimary2 with slot 1 tagged veryLow shows
        // everything.
        if (gadgetType.equals("veryLowPrimary1") && GunSlotAndEquip.getPrimaryGun(0) != null && GunSlotAndEquip.getGunTag(GunSlotAndEquip.getPrimaryGun(0).gunId).equals("veryLow")) {
            if (children != null) {
                for (int i = 0; i < children.size(); i++) {
                    children.get(i).hidden = false;
                }
            }
            hidden = false;
        } else if (gadgetType.equals("veryLowPrimary2") && GunSlotAndEquip.getPrimaryGun(1) != null && GunSlotAndEquip.getGunTag(GunSlotAndEquip.getPrimaryGun(1).gunId).equals("veryLow")) {
            if (children != null) {
                for (int i = 0; i < children.size(); i++) {
                    children.get(i).hidden = false;
                }
            }
            hidden = false;
        } else if (gadgetType.equals("veryLowPistol") && GunSlotAndEquip.getPistolGun(0) != null && GunSlotAndEquip.getGunTag(GunSlotAndEquip.getPistolGun(0).gunId).equals("veryLow")) {
            if (children != null) {
                for (int i = 0; i < children.size(); i++) {
                    children.get(i).hidden = false;
                }
            }
            hidden = false;
        } else if (gadgetType.equals("veryLowMelee") && GunSlotAndEquip.getMeleeGun() != null && GunSlotAndEquip.getGunTag(GunSlotAndEquip.getMeleeGun()).equals("veryLow")) {
            if (children != null) {
                for (int i = 0; i < children.size(); i++) {
                    children.get(i).hidden = false;
                }
            }
            hidden = false;
        } else {
            // An unknown gadgetType, an empty slot or any other tag hides the indicator and every
            // child.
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
        // Stops a nested dispose call from repeating the base teardown; the flag resets
        // afterwards.
        if (isDisposing) return;
        isDisposing = true;
        super.dispose();
        isDisposing = false;
    }
}
