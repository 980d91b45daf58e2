/*
 * Pooled additive Spine effects: spawn methods take an instance from the shared pool, place it at
 * a point or a bone through setUp and add it to PolygonMap. Each update refollows the bone when
 * asked and steps the skeleton. Drawing only queues the instance on an AdditiveObjectManager
 * layer, which later calls drawAdditive. A finished animation notifies the owner and flags
 * removal; onIdle then hands the instance back to the pool. createPool must run before any spawn,
 * and disposePool leaves every spawn returning null until createPool runs again.
 */
package com.taltavik.newgameproject;

import com.esotericsoftware.spine.Bone;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Pooled Spine effect drawn with additive blending, from BitmapCacher.additiveVfxSkeleton. It works
 * like VFX: instances come from the pool through the spawn methods, report animation events and
 * completion to their owner (onAdditiveVFXEvent / onAdditiveVFXStart) and return to the pool in
 * onIdle. Instead of drawing itself it queues on AdditiveObjectManager layer managerIndex.
 */
public class AdditiveVFX extends GameObject {

    /**
     * Animation ids looked up once by name; callers pass them as vfxId to the spawn methods.
     */
    public static final int cardCommonAnim = PlatformService.getStringId("cardCommon");
    public static final int cardRareAnim = PlatformService.getStringId("cardRare");
    public static final int cardEpicAnim = PlatformService.getStringId("cardEpic");
    public static final int cardLegendaryAnim = PlatformService.getStringId("cardLegendary");
    public static final int comboAAnim = PlatformService.getStringId("comboA");
    public static final int comboBAnim = PlatformService.getStringId("comboB");
    public static final int comboCAnim = PlatformService.getStringId("comboC");
    public static final int playerLaserMuzzleAnim = PlatformService.getStringId("playerLaserMuzzle");

    /** Stays null until createPool runs; every spawn path reads it. */
    public static ObjectPool additiveVfxPool = null;

    public boolean flipped;
    public boolean releasing = false;
    public Entity owner;
    public boolean followsSource;
    public Bone sourcePoint;
    public SkeletonAnimation animation;
    /** AdditiveObjectManager layer the effect is drawn in. */
    public int managerIndex = 1;

    /**
     * Each instance gets its own SkeletonAnimation on the shared additiveVfxSkeleton data, built
     * once here and reused across pool cycles.
     */
    public AdditiveVFX() {
        super(423);
        initAnimation();
    }

    public void initAnimation() {
        this.animation = new SkeletonAnimation(this, BitmapCacher.additiveVfxSkeleton);
    }

    /** Pre-allocates 20 instances, replacing any earlier pool. A failure is logged, not thrown. */
    public static void createPool() {
        try {
            additiveVfxPool = new ObjectPool();
            additiveVfxPool.createObjects(AdditiveVFX.class, 20);
        } catch (Exception e) {
            Debug.log("Error creating AdditiveVFX Pool");
            e.printStackTrace();
        }
    }

    /** Disposes every pooled instance, then drops the pool. */
    public static void disposePool() {
        if (additiveVfxPool != null) {
            // Each entry of pools is one list of instances; every non-null one is disposed and the
            // list emptied before the pool itself is cleared.
            Object[] lists = additiveVfxPool.pools.toArray();
            for (int i = 0; i < additiveVfxPool.pools.size(); ++i) {
                ArrayList list = (ArrayList) lists[i];
                for (int j = 0; j < list.size(); ++j) {
                    if (list.get(j) != null) {
                        ((AdditiveVFX) list.get(j)).dispose();
                    }
                }
                list.clear();
            }
            additiveVfxPool.clear();
        }
        // Set to null even when it already was, so spawns after this return null rather than
        // reading a disposed pool.
        additiveVfxPool = null;
    }

    /**
     * Shared spawn path; null when the pool hands out nothing. loopCount is the animation's loop
     * count (-1 = forever), layer the AdditiveObjectManager layer. With follow set and a
     * sourcePoint, the effect stays on that bone.
     */
    public static AdditiveVFX spawnWithParams(int vfxId, float x, float y, boolean flip, int loopCount, float rotation, float scale, boolean bewFlipped, float pivotX, float pivotY, float widthRatio, float heightRatio, int layer, Entity owner, boolean follow, Bone sourcePoint) {
        // A missing pool returns null silently, while an exhausted pool also logs; either way
        // callers must check for null.
        if (additiveVfxPool == null) {
            return null;
        }
        AdditiveVFX vfx = (AdditiveVFX) additiveVfxPool.getObject(AdditiveVFX.class);
        if (vfx == null) {
            Debug.log("AdditiveVFX Pool Empty");
            return null;
        }
        vfx.setUp(vfxId, x, y, flip, loopCount, rotation, scale, bewFlipped, pivotX, pivotY, widthRatio, heightRatio, layer, owner, follow, sourcePoint);
        // Without this the instance would never be updated or drawn, since the map drives
        // updateAnimation and drawEntity.
        PolygonMap.getInstance().addEntity(vfx);
        return vfx;
    }

    public static AdditiveVFX create(int vfxId, float x, float y, boolean flip, int loopCount, float rotation, float scale, boolean bewFlipped, float pivotX, float pivotY, float widthRatio, float heightRatio, int layer, Entity owner, boolean follow, Bone sourcePoint) {
        return spawnWithParams(vfxId, x, y, flip, loopCount, rotation, scale, bewFlipped, pivotX, pivotY, widthRatio, heightRatio, layer, owner, follow, sourcePoint);
    }

    public static AdditiveVFX spawnAtPoint(int vfxId, Point point, boolean flip, int loopCount, float rotation, float scale, boolean bewFlipped, Entity owner) {
        // Defaults for the short spawn paths: bounds values 1, layer 1, no bone and no following.
        return spawnWithParams(vfxId, point.x, point.y, flip, loopCount, rotation, scale, bewFlipped, 1.0f, 1.0f, 1.0f, 1.0f, 1, owner, false, null);
    }

    public static AdditiveVFX spawn(int vfxId, float x, float y, boolean flip, int loopCount, float rotation, float scale, Entity owner) {
        return spawnWithParams(vfxId, x, y, flip, loopCount, rotation, scale, false, 1.0f, 1.0f, 1.0f, 1.0f, 1, owner, false, null);
    }

    /** Spawns at the bone (as VFX.spawnFollowing does), following it when follow is set. */
    public static AdditiveVFX spawnWithScaleY(int vfxId, int loopCount, float scale, boolean flip, Entity owner, boolean follow, Bone sourcePoint) {
        // The position passed is 0, 0, so without a sourcePoint the effect sits at the origin;
        // setUp replaces it with the bone's world position when a bone is given.
        return spawnWithParams(vfxId, 0, 0, flip, loopCount, 0, scale, false, 1.0f, 1.0f, 1.0f, 1.0f, 1, owner, follow, sourcePoint);
    }

    public static AdditiveVFX spawnWithUnitScale(int vfxId, int loopCount, boolean flip, Entity owner, boolean follow, Bone sourcePoint) {
        return spawnWithScaleY(vfxId, loopCount, 1.0f, flip, owner, follow, sourcePoint);
    }

    /** sourcePoint, when given, overrides x and y. */
    public final void setUp(int vfxId, float x, float y, boolean flip, int loopCount, float rotation, float scale, boolean bewFlipped, float pivotX, float pivotY, float widthRatio, float heightRatio, int layer, Entity owner, boolean follow, Bone sourcePoint) {
        if (sourcePoint != null) {
            this.position.x = sourcePoint.getWorldX();
            this.position.y = sourcePoint.getWorldY();
        } else {
            this.position.x = x;
            this.position.y = y;
        }
        this.offset.set(0.0f, 0.0f);
        // Following needs both the flag and a bone, so updateAnimation can read sourcePoint
        // without a null check.
        this.followsSource = follow && sourcePoint != null;
        this.sourcePoint = sourcePoint;
        // The animation id is kept in spawnedCount for the lifetime of this use.
        this.spawnedCount = vfxId;
        this.setScale(scale);
        this.rotation = rotation;
        // Either flag flips the skeleton; updateAnimation applies it with setFlipX every frame.
        this.flipped = flip || bewFlipped;
        this.owner = owner;
        this.managerIndex = layer;
        // With an owner, both depths become one more than the owner's, e.g. owner depth 7 gives 8;
        // without one the values from the previous use stay.
        if (owner != null) {
            baseDepth = owner.baseDepth + 1;
            depth = owner.depth + 1;
        }

        this.skeletonAnimation = this.animation;
        // Pooled instances keep the pose of their last effect, so bones and slots go back to setup
        // pose before the new animation is set.
        this.animation.spineSkeleton.skeleton.setToSetupPose();
        this.animation.setAnimation(vfxId, true, loopCount);
        // The four values given as pivotX, pivotY, widthRatio and heightRatio are stored in bounds
        // and handed to the skeleton's setColor.
        this.bounds.set(pivotX, pivotY, widthRatio, heightRatio);
        this.animation.spineSkeleton.skeleton.setColor(this.bounds);
        this.onAfterCreated();
        this.updateCamera();
        this.animation.updateFrame();
        this.animation.updateFrame();
        // Clears the removal flag left by the previous use's endEffect, so the recycled instance
        // stays on the map.
        this.setToRemove(false);

        int currentCanvasId = GameManager.currentCanvas.id;
        isGUIEntity = (currentCanvasId != 500 && currentCanvasId != 524);
    }

    /** Lets the current loop finish and ends the effect after it. */
    public void stopLooping() {
        if (animation != null) {
            animation.setLoopCount(1);
        }
    }

    /** Only flags removal; the return to the pool happens in onIdle. */
    public final void endEffect() {
        this.setToRemove(true);
    }

    @Override
    public boolean isInsideRect(Rect rect) {
        return true;
    }

    @Override
    public void onAnimationEvent(int eventId, float value, String text) {
        if (this.owner != null) {
            this.owner.onAdditiveVFXEvent(this, eventId, value, text);
        }
    }

    @Override
    public void onAnimationComplete(int animationId) {
        if (this.owner != null) {
            this.owner.onAdditiveVFXStart(this, animationId);
        }
        this.endEffect();
    }

    @Override
    public void updateLogic() {
    }

    @Override
    public boolean hasCollision() {
        return false;
    }

    @Override
    public void onActivate() {
        this.offset.set(0.0F, 0.0F);
    }

    @Override
    public void onIdle() {
        if (additiveVfxPool != null) {
            additiveVfxPool.returnObject(this);
        }
    }

    @Override
    public void deallocate() {
        // Clears the owner so a pooled instance holds no reference to it.
        this.owner = null;
    }

    @Override
    public boolean isVisibleIn(Rect rect) {
        return true;
    }

    /** Queued on the additive layer; AdditiveObjectManager calls drawAdditive. */
    @Override
    public void drawEntity(PolygonSpriteBatch canvas, Point camera) {
        // Hidden effects are not queued at all; addEntity ignores a second queueing in the same
        // frame and clamps the layer to 0..3.
        if (!hidden) {
            AdditiveObjectManager.addEntity(managerIndex, this);
        }
    }

    public void drawAdditive(PolygonSpriteBatch canvas, Point camera) {
        if (animation != null) {
            SpineSkeleton.drawSkeleton(canvas, animation.spineSkeleton.skeleton, camera);
        }
    }

    @Override
    public void updateAnimation() {
        // A followed bone resets the position each frame, so offset never accumulates; without
        // following, offset.x times healthMultiplier is added every update, e.g. offset.x 2 and
        // healthMultiplier 1.5 move the effect 3 units per update. setUp and onActivate zero
        // offset, so by default nothing moves.
        if (this.followsSource) {
            this.position.x = this.sourcePoint.getWorldX();
            this.position.y = this.sourcePoint.getWorldY();
        }
        this.position.x += this.offset.x * this.healthMultiplier;
        this.animation.spineSkeleton.skeleton.setFlipX(this.flipped);
        // Scale and rotation go onto the root bone, so they act on the whole skeleton around its
        // root.
        this.animation.spineSkeleton.skeleton.getRootBone().setScale(this.getScaleX(), this.getScaleY());
        this.animation.spineSkeleton.skeleton.getRootBone().setRotation(this.rotation);
        this.animation.updateFrame();
    }

    @Override
    public void onAfterCreated() {
        // A fixed 20 by 20 box around the spawn position; isInsideRect and isVisibleIn return true
        // regardless of it.
        this.left = this.position.x - 10.0F;
        this.right = this.position.x + 10.0F;
        this.top = this.position.y - 10.0F;
        this.bottom = this.position.y + 10.0F;
    }

    @Override
    public void dispose() {
        // releasing makes a call made while dispose is still running return at once; it is cleared
        // afterwards, so a later call runs the teardown again.
        if (!this.releasing) {
            this.releasing = true;
            this.owner = null;
            this.sourcePoint = null;
            if (this.animation != null) {
                this.animation.deallocate();
            }
            this.animation = null;
            super.dispose();
            this.releasing = false;
        }
    }
}
