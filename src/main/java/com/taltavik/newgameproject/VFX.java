/*
 * Pooled Spine effects. Every static spawn helper ends in spawnFull, which takes a VFX from the
 * shared pool, configures it with setUp and adds it to the PolygonMap. Once live, updateAnimation
 * moves and advances the effect each frame, following a bone if asked. drawEntity renders its
 * skeleton. When the animation completes, the owner is notified and the effect flags itself for
 * removal, and onIdle returns it to the pool. The static noMoneyVfx is set in spawnFull and
 * cleared in onIdle or disposePool, and it stops spawnFull from creating a second no-money effect
 * while one is live. createPool must run before any spawn, because spawnFull reads vfxPool
 * directly.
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

public class VFX extends GameObject {

    /**
     * Set in setUp when the owner has typeId 377. drawEntity then alternates between queueing this
     * effect on the map and drawing it.
     */
    public boolean skipsRender=false;

    public VFX() {
        // Each instance builds its SkeletonAnimation once here. Pooled objects keep reusing it
        // across spawns, and setUp only resets it.
        super(422);
        initAnimation();
    }


    /**
     * Holds the 20 instances made by createPool. It is null before createPool and after
     * disposePool.
     */
    public static ObjectPool vfxPool = null;

    /**
     * The live no-money effect, or null. spawnFull returns null for another no-money request while
     * this is set.
     */
    public static VFX noMoneyVfx = null;

    static {
        // These ids are requested when the class loads, and the results are not kept.
        PlatformService.getStringId("_customerEntry1");
        PlatformService.getStringId("_customerEntry2");
    }

    public static final int customerExit1Id = PlatformService.getStringId("_customerExit1");
    public static final int customerExit2Id = PlatformService.getStringId("_customerExit2");

    static {
        PlatformService.getStringId("_powerupTaken");
        PlatformService.getStringId("_firstOrderTaken");
    }

    public static final int fastServeTrail1Id = PlatformService.getStringId("_fastServeTrail1");
    public static final int fastServeTrail2Id = PlatformService.getStringId("_fastServeTrail2");
    public static final int fastServeTrail3Id = PlatformService.getStringId("_fastServeTrail3");
    public static final int fastServeTrail4Id = PlatformService.getStringId("_fastServeTrail4");
    public static final int fastServeTrail5Id = PlatformService.getStringId("_fastServeTrail5");

    public static final int unlockId = PlatformService.getStringId("unlock");
    public static final int noMoneyId = PlatformService.getStringId("noMoney");

    static {
        PlatformService.getStringId("_foodServed");
    }

    public static final int smallBlastId = PlatformService.getStringId("smallBlast");

    static {
        PlatformService.getStringId("in");
        PlatformService.getStringId("out");
        PlatformService.getStringId("go");
    }

    public static final int glowVfxId = PlatformService.getStringId("glowVfx");
    public static final int starHudId = PlatformService.getStringId("star_hud");
    public static int rayVerticalId = PlatformService.getStringId("ray_vertical");
    public static int rayHorizontalId = PlatformService.getStringId("ray_horizontal");


    /** The no-money effect under the name the quick shop uses. */
    public static final int NOT_ENOUGH_COINS = noMoneyId;
    /** Spawn warnings: a vertical ray at the spawn x, a horizontal one at the spawn y. */
    public static final int SPAWN_AT_X = rayVerticalId;
    public static final int SPAWN_AT_Y = rayHorizontalId;

    /**
     * Forwards to spawnWithOffset, which uses zero rotation, no mirror, no source bone and 1.0 for
     * all four colour values.
     */
    public static VFX createVFX(int vfxId, float x, float y, int vfxDepth, float scale, Entity entity) {
        return spawnWithOffset(vfxId, x, y, vfxDepth, scale, entity);
    }

    /**
     * Applied as the skeleton's X flip in every updateAnimation. It comes from the bewFlipped
     * argument, not from flip.
     */
    public boolean flipped;
    public boolean releasing = false;
    public Entity owner;
    /**
     * True only when a spawn passed flip=true together with a sourcePoint. In that case
     * updateAnimation snaps position to the bone every frame.
     */
    public boolean followsSource;
    public Bone sourcePoint;
    public SkeletonAnimation animation;
    /**
     * The bone named coin in the shared vfx skeleton, looked up once. drawEntity places the
     * no-money text at its world position and x scale.
     */
    public Bone coinBone;

    /**
     * Text drawn at coinBone while the no-money animation plays. It is set through setDisplayText.
     */
    public String displayText;

    /**
     * Same defaults as spawnAt, but with a scale chosen by the caller.
     */
    public static VFX spawnWithOffset(int vfxId, float x, float y, int vfxDepth, float scale, Entity entity) {
        return spawnDefault(vfxId, x, y, false, vfxDepth, 0, scale, false, 1.0f, 1.0f, 1.0f, 1.0f, entity);
    }

    public static VFX spawnAt(int vfxId, float x, float y, int vfxDepth, Entity entity) {
        float scale = 1f;
        return spawnDefault(vfxId, x, y, false, vfxDepth, 0, scale, false, 1.0f, 1.0f, 1.0f, 1.0f, entity);
    }


    /**
     * With no sourcePoint, flip never turns on followsSource. bewFlipped is fixed at false, so the
     * skeleton is not mirrored by this path.
     */
    public static VFX spawnFacing(int vfxId, float x, float y, boolean flip, int vfxDepth, float rotation, float scale, Entity entity) {
        return spawnDefault(vfxId, x, y, flip, vfxDepth, rotation, scale, false, 1.0f, 1.0f, 1.0f, 1.0f, entity);
    }

    /**
     * Shared spawn path. It returns null when a no-money effect is already showing or the pool
     * hands out nothing, so callers must handle null. The flip argument becomes followsSource only
     * with a non-null sourcePoint, because updateAnimation reads it every frame.
     */
    public static VFX spawnFull(int vfxId, float x, float y, boolean flip, int vfxDepth, float rotation, float scale, boolean bewFlipped, float pivotX, float pivotY, float widthRatio, float heightRatio, Bone sourcePoint, Entity owner, boolean enabled, boolean flipOwnerHint) {
        // Example: a second noMoney request while the first is still live returns null here,
        // before the pool is touched.
        if (vfxId == noMoneyId && noMoneyVfx != null) return null;
        // getObject can yield null when no pooled instance is free. The miss is logged and null is
        // returned.
        VFX vfx = (VFX) vfxPool.getObject(VFX.class);
        if (vfx == null) {
            Debug.log("VFX Pool Empty");
            return null;
        }
        vfx.setUp(vfxId, x, y, flip, vfxDepth, rotation, scale, bewFlipped, pivotX, pivotY, widthRatio, heightRatio, sourcePoint,owner, enabled, flipOwnerHint);
        vfx.gameObject = null;
        PolygonMap.getInstance().addEntity(vfx);
        // This is recorded only after setUp and addEntity, so onIdle can clear it when this
        // instance returns to the pool.
        if (vfxId == noMoneyId) noMoneyVfx = vfx;
        return vfx;
    }

    /**
     * Calls spawnFull with no sourcePoint, enabled set to true and flipOwnerHint set to false.
     */
    public static VFX spawnDefault(int vfxId, float x, float y, boolean flip, int vfxDepth, float rotation, float scale, boolean bewFlipped, float pivotX, float pivotY, float widthRatio, float heightRatio, Entity owner) {
        return spawnFull(vfxId, x, y, flip, vfxDepth, rotation, scale, bewFlipped, pivotX, pivotY, widthRatio, heightRatio, null,owner, true, false);
    }

    public static VFX spawnPlain( int vfxId,float x,float y, boolean flip, int vfxDepth, Entity owner) {
        return spawnDefault(vfxId,x,y,flip,vfxDepth,0,1.0f,false,1.0f,1.0f,1.0f,1.0f,owner );
    }

    /**
     * x and y are ignored, because setUp takes the start position from sourcePoint. Pass flip=true
     * to keep tracking the bone after spawning.
     */
    public static VFX spawnFollowing(int vfxId, Bone sourcePoint, boolean flip, int vfxDepth, float scale, Entity owner) {
        return spawnFull(vfxId, 0, 0, flip, vfxDepth, 0, scale, false, 1.0f, 1.0f, 1.0f, 1.0f, sourcePoint,owner, true, false);
    }

    public static VFX spawnFollowingDefault( int vfxId,  Bone sourcePoint, boolean flip, int vfxDepth , Entity owner) {
        return spawnFull(vfxId,0,0,flip, vfxDepth,0,1.0f,false,1.0f,1.0f,1.0f,1.0f,sourcePoint,owner,true,false);
    }

    /**
     * Resets noMoneyVfx and builds a fresh pool of 20. A failure is logged and not rethrown.
     */
    public static void createPool() {
        try {
            noMoneyVfx = null;
            vfxPool = new ObjectPool();
            vfxPool.createObjects(VFX.class, 20);
        } catch (Exception e) {
            Debug.log("Error creating VFX Pool");
            e.printStackTrace();
        }
    }

    /**
     * Disposes each pooled VFX list by list, clears every list and the pool, then nulls both
     * statics. With no pool, it only nulls them. Spawning afterwards needs createPool again.
     */
    public static void disposePool() {
        if (vfxPool != null) {
            Object[] lists = vfxPool.pools.toArray();

            for (int i = 0; i < vfxPool.pools.size(); ++i) {
                ArrayList list = (ArrayList) lists[i];

                for (int j = 0; j < list.size(); ++j) {
                    if (list.get(j) != null) {
                        ((VFX) list.get(j)).dispose();
                    }
                }

                list.clear();
            }

            vfxPool.clear();
        }

        vfxPool = null;
        noMoneyVfx = null;
    }

    /**
     * Together with isVisibleIn below, this reports every effect as inside any rectangle, so
     * rectangle checks never exclude an effect.
     */
    @Override
    public boolean isInsideRect(Rect rect) {
        return true;
    }

    @Override
    public void onAnimationEvent(int eventId, float value, String text) {
        // Spine events are relayed to the owner. With no owner they are dropped.
        if (this.owner != null) {
            this.owner.onVFXEvent(this, eventId, value, text);
        }

    }

    /**
     * The owner hears of the finished animation through onVFXStart before the effect flags itself
     * for removal.
     */
    @Override
    public void onAnimationComplete(int animationId) {
        if (this.owner != null) {
            this.owner.onVFXStart(this, animationId);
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

    /**
     * Once back in the pool, the instance also stops counting as the live no-money effect, which
     * lets spawnFull create the next one.
     */
    @Override
    public void onIdle() {
        vfxPool.returnObject(this);
        if (this == noMoneyVfx) {
            noMoneyVfx = null;
        }

    }

    /**
     * Uses the shared vfxSkeleton data. Spine's findBone returns null if the skeleton has no coin
     * bone, and drawEntity reads coinBone only during the no-money animation.
     */
    public void initAnimation() {
        this.animation = new SkeletonAnimation(this, BitmapCacher.vfxSkeleton);
        coinBone = animation.spineSkeleton.skeleton.findBone("coin");
    }

    public final void setUp(int vfxId, float x, float y, boolean flip, int vfxDepth, float rotation, float scale, boolean bewFlipped, float pivotX, float pivotY, float widthRatio, float heightRatio, Bone sourcePoint, Entity owner, boolean enabled, boolean flipOwnerHint) {
        // With a sourcePoint, the x and y arguments are ignored and the bone's current world
        // position is used.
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

        // With an owner, the effect sits one depth step above it. Without one, the depth values
        // left from this pooled object's last use stay.
        if(owner != null) baseDepth = owner.baseDepth + 1;
        if (owner != null) depth = owner.depth + 1;

        this.skeletonAnimation = this.animation;
        // Resetting to the setup pose clears bone state left over from the previous use of this
        // pooled skeleton.
        this.skeletonAnimation.spineSkeleton.skeleton.setToSetupPose();
        this.skeletonAnimation.setAnimation(vfxId, true, vfxDepth);
        // The four ratio arguments are stored in bounds and passed to setColor. The helpers' 1.0
        // values leave the colour at 1, 1, 1, 1.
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

    /**
     * Only flags removal. The pool gets the object back through onIdle.
     */
    public final void endEffect() {
        this.setToRemove(true);
    }

    public void setDisplayText(String text) {
        this.displayText = text;
    }


    @Override
    public boolean isRemoved() {
        return super.isRemoved();
    }

    /**
     * Drops only the owner reference. The skeleton animation stays for reuse.
     */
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


            // the no-money effect shows its text at the coin bone
            if (this.skeletonAnimation.currentAnimationId == noMoneyId) {
                Game.fontGoldenNumber.drawString(canvas, this.displayText, this.coinBone.getWorldX() - camera.x, this.coinBone.getWorldY() - camera.y, this.coinBone.getScaleX());
            }
        }
    }

    /**
     * Order each frame: snap to the bone, add offset.x times healthMultiplier, push flip and scale
     * into the skeleton, advance it, then subtract SimpleObject's residualSpeed times
     * healthMultiplier. Example: residualSpeed (3, -2) with healthMultiplier 2 shifts position by
     * (-6, +4).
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
     * Sets a fixed 20 by 20 box centred on position. At (100, 50) it spans left 90, right 110, top
     * 40 and bottom 60.
     */
    @Override
    public void onAfterCreated() {
        this.left = this.position.x - 10.0F;
        this.right = this.position.x + 10.0F;
        this.top = this.position.y - 10.0F;
        this.bottom = this.position.y + 10.0F;
    }

    /**
     * releasing makes a nested dispose of this object, such as one reached through
     * owner.dispose(), return at once. Disposing an effect also disposes its owner. animation
     * becomes null, so setUp cannot be used on this instance again.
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
