/*
 * A map marker built with type 9911 that adds its own position as a path point to each entity
 * named in its "belongsTo" attribute when the tutorial entities load. It removes itself on the
 * first animation update. Its overlay draws the debug path, and it reports itself as visible in
 * any viewport and inside any rect. dispose() is guarded against re-entry by isReleasing.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class WaitressTargetPosition extends GameObject {

    public WaitressTargetPosition(EntityMapInfo mapInfo) {
        super(9911, mapInfo);
    }
    public boolean isReleasing = false;

    @Override
    public void deallocate() {

    }

    @Override
    public void updateLogic() {

    }


    @Override
    public void drawEntity(PolygonSpriteBatch c, Point cameraPos) {

    }

    @Override
    public void updateAnimation() {
        // The marker only carries a position into paths, so it marks itself for removal on its
        // first animation update.
        setToRemove(true);
    }


    @Override
    public void onSwitchFloat(Switch_v2 Switch, String key, float val) {

    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void onAnimationComplete(int trackIndex) {

    }


    @Override
    public void onIdle() {
    }


    @Override
    public void loadTutorialEntities() {
        super.loadTutorialEntities();

        // A missing attribute adds no path points.
        String parentNames = mapInfo.attributes.get("belongsTo");

        if (parentNames != null) {
            // "a,b" yields the names "a" and "b". Names are not trimmed, so a space after a comma
            // becomes part of the next name.
            String[] parentsToAddPath = parentNames.split(",");
            for (int i = 0; i < parentsToAddPath.length; i++) {
                String parent = parentsToAddPath[i];
                Entity entity = PolygonMap.entityDictionary.get(parent);
                // A name absent from PolygonMap.entityDictionary is skipped.
                if (entity != null) {
                    entity.addPathPoint(position);
                }
            }
        }

    }

    @Override
    public void dispose() {

        // The flag stops a nested dispose from running super.dispose() twice. It is cleared
        // afterwards.
        if (isReleasing) {
            return;
        }
        isReleasing = true;

        super.dispose();

        isReleasing = false;
    }

    @Override
    public void onAfterCreated() {

    }

    @Override
    public void postUpdate() {

    }

    @Override
    public void drawOverlay(PolygonSpriteBatch c, Point cameraPos) {
        drawDebugPath(c, cameraPos);
    }

    @Override
    public boolean isVisibleIn(Rect viewPort) {
        return true;
    }

    @Override
    public boolean isInsideRect(Rect rect) {
        return true;
    }
}
