/*
 * HUD coin spawned at a world point converted to screen coordinates. It plays a Spine coin
 * animation and each frame eases toward an info bone on the HUD. It marks itself for removal once
 * it is within 10 pixels of the target on both axes. spawnAt registers each new coin with
 * HUDManager.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class Coin extends GameObject {

    public static final int spawnAnimId = PlatformService.stringToId("coin");
    public static final int idleAnimId = PlatformService.stringToId("coin");
    /**
     * Static, so every new coin overwrites the single target that all coins fly toward; the
     * constructor reads it from HUDManager.infoBone.
     */
    public static float targetX;
    public static float targetY;
    public boolean firstUpdate;

    public Coin(float x, float y) {
        super(359);
        position.set(x, y);

        animation = new SkeletonAnimation(this, BitmapCacher.powerUpSkeleton);
        animation.setAnimation(spawnAnimId, false, 1);
        animation.spineSkeleton.setTimeScale(3.0f);
        firstUpdate = true;

        // target position the coin flies to
        targetX = HUDManager.infoBone.getWorldX();
        targetY = HUDManager.infoBone.getWorldY();
    }

    // Convenience method to spawn and track coin via HUDManager
    public static Coin spawnAt(float x, float y) {

        float finalX = Utility.worldToScreenX(x);
        float finalY = Utility.worldToScreenY(y);

        Coin c = new Coin(finalX, finalY);
        HUDManager.addCoin(c);
        return c;
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String label) {

    }

    @Override
    public void onAnimationComplete(int trackIndex) {
        // When the spawn track completes, the coin switches to the looping idle animation.
        if (trackIndex == spawnAnimId) {
            animation.setAnimation(idleAnimId, true, -1);
        }
    }

    @Override
    public void drawEntity(PolygonSpriteBatch g, Point cameraPosition) {
        SpineSkeleton.drawSkeleton(g,  animation.spineSkeleton.skeleton, cameraPosition);
    }


    @Override
    public void onLoad() {

    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void updateAnimation() {

        // The first call only advances the animation, so the coin is drawn once at its spawn point
        // before it starts moving.
        if (firstUpdate) {
            firstUpdate = false;
            animation.updateFrames(3);
            return;
        }
        // move towards the target position
        float lerpFactor = 0.1f;
        // Moves 10% of the remaining distance on each call: a coin 200 px away is 180 px away
        // after one call and 162 px after two. It keeps slowing and relies on the 10 px threshold
        // to finish.
        position.x = Utility.lerp(position.x, targetX, lerpFactor);
        position.y = Utility.lerp(position.y, targetY, lerpFactor);

        if (Math.abs(position.x - targetX) < 10 && Math.abs(position.y - targetY) < 10) {
            setToRemove(true);
            
        }


        setScale(0.2f);
        // Scale 0.2 is reapplied to the skeleton's root bone on every frame.
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX());
        animation.updateFrames(3);
    }

    /** Steps the coin toward the HUD target (the HUD drives coins outside the map). */
    public void update() {
        updateAnimation();
    }

    /** True once the coin reached its target. */
    public boolean shouldRemove() {
        return isRemoved();
    }

    public static void initPosition(Point pos) {
    }


    /** Same as drawEntity (the HUD draws its coins through this name). */
    public void paint(PolygonSpriteBatch g, Point cameraPosition) {
        drawEntity(g, cameraPosition);
    }
}
