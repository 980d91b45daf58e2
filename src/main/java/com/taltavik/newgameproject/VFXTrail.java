/*
 * Pooled Spine trail effects, built on the level-clear skeleton data rather than the general vfx
 * skeleton. spawnTrail takes an instance from a 100-object pool, configures it in setUp and adds
 * it to the PolygonMap; the other static helpers only fill in defaults. Each frame,
 * updateAnimation positions and advances the skeleton. When the animation finishes, the trail
 * flags itself for removal and onIdle returns it to the pool. createPool must run first. Unlike
 * VFX, there is no one-at-a-time rule and the owner gets no callbacks.
 */
package com.taltavik.newgameproject;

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

import com.esotericsoftware.spine.Bone;

public class VFXTrail extends GameObject {


    public VFXTrail() {
        super(422);
            initAnimation();
    }



    /**
     * null until createPool runs and again after disposePool. spawnTrail reads it without a check.
     */
    public static ObjectPool trailPool = null;


    static {
        // Requested when the class loads, and the id is not kept.
        PlatformService.getStringId("smallBlast");
    }

    /**
     * Applied as the skeleton's X flip in every updateAnimation. It comes from bewFlipped.
     */
    public boolean flipped;
    public boolean releasing = false;
    public Entity owner;
    /**
     * True only when spawned with flip=true and a non-null sourcePoint. In that case the trail
     * tracks the bone every frame.
     */
    public boolean followsSource;
    public Bone sourcePoint;
    public SkeletonAnimation animation;
    /**
     * Set when the owner has typeId 377. drawEntity then alternates between queueing on the map
     * and drawing.
     */
    public boolean skipsRender=false;


    /**
     * Returns null when the pool has no free instance, so callers must check the result.
     */
    public static VFXTrail spawnTrail(int vfxId, float x, float y, boolean flip, int vfxDepth, float rotation, float scale, boolean bewFlipped, float pivotX, float pivotY, float widthRatio, float heightRatio, Bone sourcePoint, Entity owner, boolean enabled, boolean flipOwnerHint) {
        VFXTrail vfx = (VFXTrail) trailPool.getObject(VFXTrail.class);
        if (vfx == null) {
            Debug.log("VFX TRAIL Pool Empty");
            return null;
        }
        vfx.setUp(vfxId, x, y, flip, vfxDepth, rotation, scale, bewFlipped, pivotX, pivotY, widthRatio, heightRatio, sourcePoint,owner, enabled, flipOwnerHint);
        vfx.gameObject = null;
        PolygonMap.getInstance().addEntity(vfx);

        return vfx;
    }
    public static VFXTrail spawnTrailAt(  int vfxId,float x,float y, boolean flip, int vfxDepth, float rotation, float scale, boolean bewFlipped, float pivotX, float pivotY, float widthRatio, float heightRatio,
                                     Entity owner) {
       return   spawnTrail( vfxId,  x, y,flip, vfxDepth,rotation, scale, bewFlipped, pivotX, pivotY,  widthRatio,  heightRatio,null,owner,true,false );
    }

    /**
     * Uses no mirror and no source bone, and passes 1 for all four colour values that setUp routes
     * through bounds.
     */
    public static VFXTrail spawnTrailAtPoint(  int vfxId,Point pos, boolean flip, int vfxDepth, float rotation, float scale,
                                          Entity owner) {
        return   spawnTrailAt( vfxId,  pos.x, pos.y,flip, vfxDepth,rotation, scale, false, 1,1, 1,1,owner );
    }
    /** Same as spawnTrailAtPoint. */
    public static VFXTrail create(int vfxId, Point pos, boolean flip, int vfxDepth, float rotation, float scale, Entity owner) {
        return spawnTrailAtPoint(vfxId, pos, flip, vfxDepth, rotation, scale, owner);
    }

    /**
     * Builds 100 instances. A failure is logged and not rethrown.
     */
    public static void createPool() {
        try {

            trailPool = new ObjectPool();
            trailPool.createObjects(VFXTrail.class, 100);
        } catch (Exception e) {
            Debug.log("Error creating VFX Pool");
            e.printStackTrace();
        }
    }

    /**
     * Disposes each pooled trail list by list, clears the lists and the pool, then nulls
     * trailPool.
     */
    public static void disposePool() {
        if (trailPool != null) {
            Object[] lists = trailPool.pools.toArray();

            for (int i = 0; i < trailPool.pools.size(); ++i) {
                ArrayList list = (ArrayList) lists[i];

                for (int j = 0; j < list.size(); ++j) {
                    if (list.get(j) != null) {
                        ((VFXTrail) list.get(j)).dispose();
                    }
                }

                list.clear();
            }

            trailPool.clear();
        }

        trailPool = null;

    }

    @Override
    public boolean isInsideRect(Rect rect) {
        return true;
    }

    /**
     * Spine events are ignored; trails never notify their owner.
     */
    @Override
    public void onAnimationEvent(int eventId, float value, String text) {

    }

    /**
     * A finished animation only flags removal, and onIdle hands the object back to the pool.
     */
    @Override
    public void onAnimationComplete(int animationId) {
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
        trailPool.returnObject(this);

    }

    /**
     * Each instance builds its SkeletonAnimation once here and reuses it on every spawn.
     */
    public void initAnimation() {
        this.animation = new SkeletonAnimation(this, BitmapCacher.levelClearVfxSkeleton);

    }

    public final void setUp(int vfxId, float x, float y, boolean flip, int vfxDepth, float rotation, float scale, boolean bewFlipped, float pivotX, float pivotY, float widthRatio, float heightRatio, Bone sourcePoint, Entity owner, boolean enabled, boolean flipOwnerHint) {
        // With a sourcePoint, the x and y arguments are ignored and the bone's world position is
        // used.
        if (sourcePoint != null) {
            this.position.x = sourcePoint.getWorldX();
            this.position.y = sourcePoint.getWorldY();
        } else {
            this.position.x = x;
            this.position.y = y;
        }

        this.offset.set(0.0f, 0.0f);
        this.followsSource = flip && sourcePoint != null;
        this.sourcePoint = sourcePoint;
        this.spawnedCount = vfxId;

        this.setScale(scale);
        this.rotation = rotation;
        this.flipped = bewFlipped;
        this.owner = owner;

        // owner is read here without a null check, so every trail spawn needs a non-null owner.
        // This places the trail one depth step above it.
        this.baseDepth = owner.baseDepth + 1;
        this.depth = owner.depth + 1;

        this.skeletonAnimation = this.animation;
        // Clears bone state left from this pooled skeleton's previous use before the new animation
        // starts.
        this.skeletonAnimation.spineSkeleton.skeleton.setToSetupPose();
        this.skeletonAnimation.setAnimation(vfxId, true, vfxDepth);
        // The four ratio arguments become the skeleton colour through bounds and setColor.
        this.bounds.set(pivotX, pivotY, widthRatio, heightRatio);
        this.skeletonAnimation.spineSkeleton.skeleton.setColor(this.bounds);
        this.onAfterCreated();

        this.updateCamera();
        this.skeletonAnimation.updateFrame();
        this.skeletonAnimation.updateFrame();
        // Clears the removal flag that endEffect set during the previous use.
        this.setToRemove(false);
        int currentCanvasId = GameManager.currentCanvas.id;
        // Counts as a GUI entity on every canvas except ids 500 and 524.
        isGUIEntity=( currentCanvasId != 500 && currentCanvasId != 524 );
        skipsRender=(owner!=null && owner.typeId==377);

    }

    public final void endEffect() {
        this.setToRemove(true);
    }


    @Override
    public boolean isRemoved() {
        return super.isRemoved();
    }

    @Override
    public void deallocate() {
        this.owner = null;
    }

    @Override
    public boolean isVisibleIn(Rect rect) {
        return true;
    }

    @Override
    public void drawEntity(PolygonSpriteBatch canvas, Point camera) {
        if (!hidden) {
            // owned by type 377: the first draw call is handed to the map, the next one draws
            if(skipsRender && !hasUpdated)
            {
                PolygonMap.getInstance().queueForDrawing(this);
                hasUpdated=true;
            }else{
                hasUpdated=false;
                SpineSkeleton.drawSkeleton(canvas, this.skeletonAnimation.spineSkeleton.skeleton, camera);
            }

        }
    }

    /**
     * Same order as VFX: bone snap, offset.x times healthMultiplier, flip and scale, frame
     * advance, then minus SimpleObject's residualSpeed times healthMultiplier. residualSpeed (3,
     * -2) with multiplier 2 shifts the trail by (-6, +4).
     */
    @Override
    public void updateAnimation() {
        if (this.followsSource) {
            this.position.x = this.sourcePoint.getWorldX();
            this.position.y = this.sourcePoint.getWorldY();
        }

        this.position.x += this.offset.x * this.healthMultiplier;
        this.skeletonAnimation.spineSkeleton.skeleton.setFlipX(this.flipped);
        this.skeletonAnimation.spineSkeleton.skeleton.getRootBone().setScale(this.getScaleX(), this.getScaleY());
        this.skeletonAnimation.updateFrame();
        if (SimpleObject.getInstance() != null) {
            position.x -= SimpleObject.getInstance().residualSpeed.x * healthMultiplier;
            position.y -= SimpleObject.getInstance().residualSpeed.y * healthMultiplier;
        }

    }

    /**
     * Fixed 20 by 20 box centred on position. At (100, 50) it spans 90 to 110 horizontally and 40
     * to 60 vertically.
     */
    @Override
    public void onAfterCreated() {
        this.left = this.position.x - 10.0F;
        this.right = this.position.x + 10.0F;
        this.top = this.position.y - 10.0F;
        this.bottom = this.position.y + 10.0F;
    }

    /**
     * The releasing guard makes a re-entrant dispose return at once. The owner is disposed too,
     * and animation becomes null, so the instance cannot be set up again.
     */
    @Override
    public void dispose() {
        if (!this.releasing) {
            this.releasing = true;
            if (this.owner != null) {
                this.owner.dispose();
            }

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
