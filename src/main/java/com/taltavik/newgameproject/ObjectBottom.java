/*
 * Map marker that, after tutorial entities load, registers itself as the bottom object of each
 * entity listed in its belongsTo property. It has no logic or animation, passes every camera and
 * rectangle test, and draws only a debug marker.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ObjectBottom extends GameObject {

    public ObjectBottom(EntityMapInfo entityMapInfo) {
        super(-1, entityMapInfo);
    }

    @Override
    public void loadTutorialEntities() {
        super.loadTutorialEntities();

        // belongsTo is a comma-separated list of entity ids, so a,b links to both. Ids with no
        // matching entity are skipped, and an absent property links nothing.
        String belongsTo = mapInfo.properties.get("belongsTo");
        if (belongsTo != null) {
            for (String parentId : belongsTo.split(","))
            {
                Entity entityWithId = PolygonMap.instance.findEntity(parentId);
                if (entityWithId != null) {
                    entityWithId.setBottomObject(this);
                }
            }
        }
    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onAnimationEvent(int trackId, float time, String eventLabel) {

    }

    @Override
    public void onAnimationComplete(int trackId) {

    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void updateAnimation() {

    }

    @Override
    public void drawEntity(PolygonSpriteBatch c, Point offset) {
        // The marker is drawn at the world position, shifted by offset, only while debug is
        // enabled.
        if (Debug.isEnabled) {
            Bitmap.drawMarkerAt(c, this.position.x, this.position.y, offset);
        }
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch c, Point offset) {
        drawDebugPath(c,offset);
    }

    @Override
    public void onSwitchFloat(Switch_v2 sw, String id, float value) {

    }

    public boolean isDestroying = false;

    @Override
    public void dispose() {

        // The flag blocks a nested dispose of this object while super.dispose runs, and it is
        // cleared afterward so a later dispose still works.
        if (isDestroying) {
            return;
        }

        isDestroying = true;

        super.dispose();
        isDestroying = false;
    }

    @Override
    public void onIdle() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onAfterCreated() {

    }


    @Override
    public boolean isVisibleIn(Rect camera) {
        // Always reports visible, so camera culling never skips it.
        return true;
    }

    @Override
    public boolean isInsideRect(Rect rect) {
        return true;
    }


}
