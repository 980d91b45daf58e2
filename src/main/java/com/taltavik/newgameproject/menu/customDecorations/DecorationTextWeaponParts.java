/*
 * Shows "Parts: collected / required" for the item currently selected in GUIData, tinted by the
 * item's rarity. On each draw it fetches the item's information, sets the tint and the text, then
 * hands off to the base text drawing only when the item has parts.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.shop.Information;
import com.taltavik.newgameproject.shop.InformationCenter;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class DecorationTextWeaponParts extends DecorationText {
    public DecorationTextWeaponParts(EntityMapInfo mapInfo) {
        super(mapInfo);
    }


    /**
     * The compare ignores case. Common gives white, and an unrecognised rarity leaves whatever
     * tint was last set.
     */
    public final void applyRarityColor(Information info){
        if(info.rarity.toUpperCase().equals("common".toUpperCase())){
            tintRed = tintBlue = tintGreen = 255;
        }else if(info.rarity.toUpperCase().equals("rare".toUpperCase())){
            tintRed = 5;
            tintGreen = 220;
            tintBlue = 237;
        }else if(info.rarity.toUpperCase().equals("legendary".toUpperCase())){
            tintRed = 232;
            tintGreen = 199;
            tintBlue = 0;
        }else if(info.rarity.toUpperCase().equals("epic".toUpperCase())){
            tintRed = 115;
            tintGreen = 50;
            tintBlue = 189;
        }
    }


    @Override
    public void loadTutorialEntities() {
        super.loadTutorialEntities();
    }

    @Override
    public void drawEntity(PolygonSpriteBatch rc, Point cameraOffset) {
        Information info = InformationCenter.getInformation(GUIData.getSelectedItem());
        applyRarityColor(info);
        // The tint and text are updated before the hasParts check, so they stay current even on
        // frames that draw nothing.
        setText("Parts: " + info.partsCollected + " / " + info.partsRequired);
        if (!info.hasParts()){return;}
        super.drawEntity(rc,cameraOffset);
    }
}
