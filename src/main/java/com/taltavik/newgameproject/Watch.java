/*
 * A Spine-animated object that advances its animation every tick and draws its skeleton while not
 * hidden. When an animation completes, it reports itself to attachedEntity through
 * onChildAdded(615, this) and marks itself for removal. dispose() also disposes attachedEntity,
 * guarded against re-entry by isReleasing.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class Watch extends GameObject {
    public boolean isReleasing = false;

    protected Watch() {
        super(0);
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void updateAnimation() {
        // Uses the inherited animation, which must be set before the first update.
        animation.update();
    }

    @Override
    public void drawEntity(PolygonSpriteBatch c, Point cameraPos) {
        if (!hidden) {
            SpineSkeleton.drawSkeleton(c, animation.spineSkeleton.skeleton, cameraPos);
        }
    }

    @Override
    public void onSwitchFloat(Switch_v2 Switch, String key, float val) {

    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void onAnimationComplete(int trackIndex) {

        // The attached entity is told about this watch before it is marked for removal.
        if (attachedEntity != null) {
            attachedEntity.onChildAdded(615,this);
        }
        // Every completion on any track marks the watch for removal.
        setToRemove(true);
    }

    @Override
    public void onIdle() {

    }

    public Entity attachedEntity;

    @Override
    public void dispose() {

        if (isReleasing) {
            return;
        }
        isReleasing = true;

        if (attachedEntity != null) {
            // The attached entity is disposed together with the watch. The isReleasing guard stops
            // a loop if that entity disposes the watch in turn.
            attachedEntity.dispose();
        }
        attachedEntity = null;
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
