package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * An image of a GUI map (drawn in screen coordinates) that draws its child entities over itself;
 * hiding it hides them too. Subclasses decide when it shows (e.g. the low-gadget indicators).
 */
public class GUIDecoImages extends DecorationImage {

    public GUIDecoImages(EntityMapInfo mapInfo) {
        super(mapInfo);
        isGUIEntity = true;
    }

    @Override
    public void drawEntity(PolygonSpriteBatch batch, Point cameraOffset) {
        if (hidden) {
            return;
        }
        super.drawEntity(batch, cameraOffset);
        if (children == null) {
            return;
        }
        for (int i = 0; i < children.size(); i++) {
            Entity child = children.get(i);
            if (child != null && !child.hidden) {
                child.drawEntity(batch, cameraOffset);
            }
        }
    }

    @Override
    public void updateAnimation() {
        super.updateAnimation();
    }

    @Override
    public void dispose() {
        super.dispose();
    }
}
