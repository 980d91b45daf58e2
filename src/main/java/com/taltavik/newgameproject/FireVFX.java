/*
 * Pooled fire effect driven by a shared Spine skeleton and rendered through the additive layer
 * manager rather than drawn directly. Objects come from a static pool of ten, created with
 * createPool and torn down with disposePool, and onIdle hands an object back to that pool. Each
 * frame, updateAnimation can pin the effect to an anchor bone, mirrors it when attached is set,
 * applies the object's scale to the root bone and advances the animation. Spine events and
 * animation completion are reported to the owner entity, and completion then activates the object.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

import com.esotericsoftware.spine.Bone;

public class FireVFX extends GameObject {

    static {
        PlatformService.getStringId("instantCookFire");

    }

    public Entity owner;
    public boolean followTarget;
    public boolean attached;
    public Bone anchor;
    public int layer;

    public FireVFX() {
        super(424);
        animation = new SkeletonAnimation(this, BitmapCacher.fireVfxSkeleton);
    }

    public static ObjectPool pool;

    public static void createPool() {
        try {
            pool = new ObjectPool();
            // Builds ten FireVFX through the no-argument constructor; on failure the exception is
            // printed rather than thrown, so callers cannot assume pool is usable afterward.
            pool.createObjects(FireVFX.class, 10);
        } catch (Exception e) {
            Debug.print("Error creating Fire VFX Pool");
            e.printStackTrace();
        }
    }

    public static void clearPool() {

        pool = null;
    }

    public static void disposePool() {
        if (pool != null) {
            // The outer loop indexes a snapshot array of the pool's lists, each holding FireVFX
            // objects; every non-null object is disposed and each list emptied before the pool
            // itself is cleared.
            Object[] poolListArray = pool.objectLists.toArray();
            for (int i = 0; i < pool.objectLists.size(); i++) {
                ArrayList<FireVFX> poolList = (ArrayList) poolListArray[i];
                for (int j = 0; j < poolList.size(); j++) {
                    if (poolList.get(j) != null) poolList.get(j).dispose();
                }
                poolList.clear();
            }
            pool.clear();
        }
        pool = null;
    }

    @Override
    public void updateLogic() {
    }

    @Override
    public void onAnimationEvent(int trackIdx, float time, String eventName) {
        if (owner != null) owner.onFireVFXEvent(this, trackIdx, time, eventName);
    }

    @Override
    public void onAnimationComplete(int id) {
        if (owner != null) owner.onFireVFXStart(this, id);
        activate();
    }

    public void onActivated() {
        this.setToRemove(true);
    }

    @Override
    public void onIdle() {
        // pool must exist when this runs; clearPool and disposePool both leave it null.
        pool.returnObject(this);
    }

    @Override
    public void deallocate() {
        Animation animation = this.animation;
        if (animation != null) animation.deallocate();
        Collision collision = this.collision;
        if (collision != null) collision.deallocate();
        owner = null;
    }

    @Override
    public boolean isVisibleIn(Rect screenRect) {
        // Reports itself as always visible and inside any rectangle, so screen culling never skips
        // this effect.
        return true;
    }

    @Override
    public boolean isInsideRect(Rect rect) {
        return true;
    }

    public void updateGameObject() {
    }

    @Override
    public void drawEntity(PolygonSpriteBatch g, Point cameraPos) {
        if (hidden) {
            return;
        }
        AdditiveObjectManager.addEntity(layer, this);
    }

    @Override
    public void updateAnimation() {

        if(followTarget){
            // Requires a non-null anchor whenever followTarget is true; the anchor's world
            // coordinates replace the object's x and y every frame.
            position.x = anchor.getWorldX();
            position.y = anchor.getWorldY();
        }

        animation.spineSkeleton.skeleton.setFlipX(attached);
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.update();
    }

    public boolean disposing = false;

    @Override
    public void dispose() {
        if (disposing) {
            return;
        }
        disposing = true;
        if(owner != null){
            owner.dispose();
        }

        owner = null;
        anchor = null;

        super.dispose();
        disposing = false;
    }
}
