/*
 * A player bullet drawn as a Spine skeleton, moved by BulletUtils each update and handed back to a
 * shared static ObjectPool when destroyed. On release it stops colliding and rendering. If no
 * impact effect has taken over and the bullet is inside the camera bounds, it also spawns a small
 * blast at a tracked bone. clearStaticCaches disposes the pooled bullets before the pool reference
 * is dropped.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class PlayerCustomBullet extends Bullet {

    /**
     * While null, destroyed bullets are not returned anywhere; initPoolConfig drops the reference
     * without disposing pooled bullets, whereas clearStaticCaches disposes them first.
     */
    public static ObjectPool bulletPool;

    /**
     * Drops the reference to the bullet pool.
     */
    public static void initPoolConfig()  {
        bulletPool = null;
    }

    /**
     * Disposes all pooled bullets and clears the pool.
     */
    public static void clearStaticCaches() {
        if (bulletPool != null) {
            // Each pooled entry is itself a list of bullets, and null entries inside a list are
            // skipped.
            Object[] bulletBlocks = bulletPool.pooledLists.toArray();
            for (int i = 0; i < bulletPool.pooledLists.size(); i++) {
                ArrayList bulletBlock = (ArrayList) bulletBlocks[i];
                for (int b = 0; b < bulletBlock.size(); b++) {
                    if (bulletBlock.get(b) != null) ((PlayerCustomBullet) bulletBlock.get(b)).dispose();
                }
                bulletBlock.clear();
            }
            bulletPool.clear();
        }
        bulletPool = null;
    }

    public boolean shouldRelease = false;


    public PlayerCustomBullet() {
        super(117, 1);
        skeletonAnimation = new SkeletonAnimation(this, BitmapCacher.additiveVfxSkeleton);
        // The world position of this bone is where releaseResources spawns the blast.
        if(animation.spineSkeleton != null) this.positionSource = animation.spineSkeleton.skeleton.findBone("bloodBone");

    }

    public Animation effectAnimation;

    @Override
    public void onDestroy() {
        if (bulletPool != null)
        bulletPool.release(this);
    }

    @Override
    public void releaseResources() {
        collision = null;
        renderSuppressed = true;
        // The blast is spawned only when no impact effect exists or is set, the bullet has not
        // finished, and it is inside the camera bounds.
        if(impactFx != null || finished || impactEffectId != 0 || !Utility.isEntityInsideRect(this, PolygonMap.cameraBounds)) {
            return;
        }

        VFX.spawnAt(VFX.smallBlastId, positionSource.getWorldX(), positionSource.getWorldY(), 1, this);
    }

    @Override
    public void drawBullet(PolygonSpriteBatch batch, Point cameraPos) {
        SpineSkeleton.renderSkeleton(batch,  animation.spineSkeleton.skeleton, cameraPos);
    }

    @Override
    public void updateMovement() {
        if(shouldRelease){
            // Only bullets flagged shouldRelease get fall speed, which is applied before the
            // regular move.
            applyFallSpeed();
        }
        BulletUtils.moveBullet(this);

    }

    @Override
    public void onAnimationComplete(int frameIndex) {

    }

    @Override
    public void onAnimationEvent(int frameStart, float attackRange, String triggerCountString) {

    }

    public boolean isReleasing = false;

    @Override
    public void dispose(){
        // A nested dispose call made while this one runs returns at once; the flag is cleared at
        // the end so the bullet can be disposed again later.
        if(isReleasing) return;

        isReleasing = true;

        if (effectAnimation != null) effectAnimation.dispose();
        effectAnimation = null;

        super.dispose();
        isReleasing = false;
        return;
    }
}
