/*
 * Draws a stretched lightning texture from a source object to a target object, with impact effects
 * at both ends, and damages both ends in onIdle. A bolt is built once and re-armed with initBolt.
 * updateAnimation then counts down lifeTimer, keeps the end effects on the two objects and fades
 * alpha, while drawEntity rotates and stretches the current animation frame along the line between
 * the ends. The bolt finishes early when either end is null or has no health left.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class LightningBolt extends GameObject {
    /** False: a bolt is only drawn, it takes part in no collision. */
    public boolean isCollidable = true;

    /**
     * Both ends must be set while the bolt draws, since drawEntity reads their positions without a
     * null check.
     */
    public GameObject sourceObject;
    public GameObject targetObject;
    /**
     * Spawned lazily by updateVfxPositions and set to null whenever removed, so a later update
     * spawns a new one.
     */
    public Entity startVfx;
    public Entity endVfx;

    /**
     * Falls by alphaStep on each animation update from 255 and is clamped at 0.
     */
    public int alpha = 0;
    /**
     * Static, so this flag is shared by every bolt. Each bolt tracks its own finish in
     * boltFinished.
     */
    public static boolean isFinished;
    private boolean boltFinished;
    public VFXData impactVfxData;
    /**
     * 255 divided by the timer's frame count at construction; initBolt does not recompute it. With
     * 30 frames the step is 8.5, and the int alpha goes from 255 to 246.
     */
    public final float alphaStep;
    /**
     * Guards dispose against re-entry.
     */
    public boolean isUpdating = false;

    public Timer lifeTimer;
    /**
     * In onIdle an EnemyCustomAnim end takes 6 - boltLevel damage, so level 2 deals 4.
     */
    public int boltLevel;


    public LightningBolt() {
        super(863);

        this.ID = 863;
        // Set after the field initialiser, so a new bolt starts out non-collidable.
        this.isCollidable = false;

        lifeTimer = new Timer(0.5f);

        Bitmap.setPacking(Bitmap.Packing.NONE);
        BitmapCacher.loadLaserAnimations();

        // Damage defaults to 1 when the superclass left it at zero.
        if (this.damage != 0.0f) {
            this.damage = this.damage;
        } else {
            this.damage = 1;
        }
        animation = BitmapCacher.laserAnimations.get("thunder2");

        impactVfxData = VFXData.parseDefault("impact_blue1");

        collision = new CollisionAABB(this);
        collision.setCollisionTag("ignoreCollisions");
        // Resets the static flag, which affects every bolt.
        isFinished = false;
        lifeTimer.start();
        alphaStep = 255f / (int) lifeTimer.getTotalFrames();
        alpha = 255;
    }


    /**
     * When one of this bolt's own end effects reports start, it is removed and its field cleared,
     * so updateVfxPositions spawns a fresh one on the next update.
     */
    @Override
    public void onAdditiveVFXStart(AdditiveVFX vfx, int id) {
        super.onAdditiveVFXStart(vfx, id);
        if (vfx.equals(startVfx)) {
            startVfx.setToRemove(true);
            startVfx = null;
        } else if (vfx.equals(endVfx)) {
            endVfx.setToRemove(true);
            endVfx = null;
        }
    }

    /**
     * Spawns an impact effect at each end when none exists, otherwise moves the existing one onto
     * its object; nothing happens unless both ends are set.
     */
    public void updateVfxPositions() {
        if (sourceObject != null && targetObject != null) {
            if (startVfx == null) {
                // impact effect at the source
                startVfx = VFXData.spawn(impactVfxData, sourceObject.position.x, sourceObject.position.y, false, -1, 0, getScaleY(), false, this, false, null);
            } else {
                startVfx.position.x = sourceObject.position.x;
                startVfx.position.y = sourceObject.position.y;
            }
            if (endVfx == null) {
                // impact effect at the target
                endVfx = VFXData.spawn(impactVfxData, targetObject.position.x, targetObject.position.y, false, -1, 0, getScaleY(), false, this, false, null);
            } else {
                endVfx.position.x = targetObject.position.x;
                endVfx.position.y = targetObject.position.y;
            }
        }
    }

    /**
     * Re-arms a reused bolt: full alpha, finish flag and removal cleared, timer restarted
     * with the new time. animName must exist in laserAnimations.
     */
    public void initBolt(GameObject sourceObject, GameObject target, String animName, VFXData impactVfxData, float time, int boltLevel) {
        alpha = 255;
        boltFinished = false;
        setToRemove(false);
        this.animation = BitmapCacher.laserAnimations.get(animName);
        this.impactVfxData = impactVfxData;
        this.lifeTimer.setTime(time);
        this.lifeTimer.start();
        this.sourceObject = sourceObject;
        this.targetObject = target;
        this.boltLevel = boltLevel;
    }


    @Override
    public void onActivate() {

    }

    /**
     * Removes both end effects, then damages each end. A Player source takes no damage, an
     * EnemyCustomAnim takes 6 - boltLevel, and any other object takes 999. The target is damaged
     * only when it is not null.
     */
    @Override
    public void onIdle() {
        if (startVfx != null) {
            startVfx.setToRemove(true);
            startVfx = null;
        }
        if (endVfx != null) {
            endVfx.setToRemove(true);
            endVfx = null;
        }
        if (!(sourceObject instanceof Player)) {
            if(sourceObject instanceof EnemyCustomAnim){
                sourceObject.takeDamage(this, 6-boltLevel);
            }else {
                sourceObject.takeDamage(this, 999);
            }
        }
        if(targetObject != null)
            if(targetObject instanceof EnemyCustomAnim){
                targetObject.takeDamage(this, 6-boltLevel);
            }else {
                targetObject.takeDamage(this, 999);
            }

    }

    /**
     * Handles plain VFX the same way onAdditiveVFXStart handles additive ones.
     */
    @Override
    public void onVFXStart(VFX vfx, int id) {
        super.onVFXStart(vfx, id);
        if (vfx.equals(startVfx)) {
            startVfx.setToRemove(true);
            startVfx = null;
        } else if (vfx.equals(endVfx)) {
            endVfx.setToRemove(true);
            endVfx = null;
        }
    }

    @Override
    public void updateLogic() {

    }

    /**
     * Saves the blend functions and restores them after drawing. The frame width is the distance
     * between the ends divided by scaleX, so after scaling it spans the full distance; it pivots
     * at its left middle on the source and is rotated by the angle to the target. Distance 300 at
     * scaleX 2 draws width 150, scaled to 300.
     */
    @Override
    public void drawEntity(PolygonSpriteBatch g, Point cameraOffset) {
        int alphaCopy = g.getBlendSrcFunc();
        int copyPaintType  = g.getBlendDstFunc();
        if (  boltFinished ) return;


        Point myPosition = sourceObject.position;
        Point targetPosition = targetObject.position;

        Animation animation = this.animation;
        Bitmap laserBitmap = animation.frames[animation.currentAnimation][animation.currentFrame].bitmap;

//updating bolt rotation
        float rotation = (float) Utility.angle(myPosition, targetPosition);

        Bitmap.drawBitmapAtPointTinted(g, laserBitmap, myPosition.x, myPosition.y - laserBitmap.getHeight() / 2.0f, 0, 0xFFFFFFFF, (int) (Utility.distance(myPosition, targetPosition) * (1.0f / getScaleX())), laserBitmap.getHeight(), 0, laserBitmap.getHeight() / 2, (float) rotation, this.getScaleX(), this.getScaleY(), cameraOffset, 255, 255, 255, 255);

        g.setBlendFunction(alphaCopy, copyPaintType);
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch g, Point cameraOffset) {
        if (  boltFinished ) return;
        drawDebugRectangle(g, cameraOffset);
    }

    /**
     * Reports visible for every area, so culling never skips the bolt.
     */
    @Override
    public boolean isVisibleIn(Rect area) {
        return true;
    }

    /**
     * Timer expiry only marks the bolt for removal. The bolt's finish flag is set when either end
     * is null, or when either end has health at or below zero.
     */
    @Override
    public void updateAnimation() {
        if (lifeTimer.update()) {
            lifeTimer.stop();
            setToRemove(true);
        }
        //source or target or either one is dead
        if (sourceObject == null || targetObject == null) {
            boltFinished = true;
            setToRemove(true);
        } else if (sourceObject.health <= 0 || targetObject.health <= 0) {
            boltFinished = true;
            setToRemove(true);
        }
        // A finished bolt stops moving its effects, advancing frames and fading.
        if(  boltFinished ) return;

        updateVfxPositions();
        this.animation.update();

        alpha -= alphaStep;
        if (alpha < 0)
            alpha = 0;
    }

    @Override
    public void onAnimationEvent(int frameIndex, float frameNumber, String data) {

    }

    @Override
    public void onAnimationComplete(int frameIndex) {
    }

    @Override
    public void dispose() {
        // A nested dispose call made during super.dispose returns at once.
        if (isUpdating) return;
        isUpdating = true;
        super.dispose();
        isUpdating = false;
    }
}
