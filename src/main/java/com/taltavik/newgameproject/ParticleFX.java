/*
 * Game object that plays a TimelineFX particle effect and can follow a Spine bone. createEffect
 * builds an instance, copies volume from the parent, initialises it through initEffect, and can
 * register it with PolygonMap. initEffect sets the position, loads the effect from its folder,
 * computes the culling edges and clears the removal flag. Each updateAnimation moves the effect
 * with the bone, its offset and SimpleObject's residual speed, and removes it if no animation was
 * loaded. onIdle hands it back to the shared pool.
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
import com.taltavik.gamemanager.TimelineFXAnimation;
import com.taltavik.gamemanager.collisions.CollisionAABB;

import com.esotericsoftware.spine.Bone;

public class ParticleFX extends GameObject {

    //OBJECT POOL SETTING
    public static ObjectPool particlePool;
    /**
     * Bone followed on each update while isAttached is true; updateAnimation reads it without a
     * null check.
     */
    public Bone sourcePoint;
    public float scale = 1;
    public boolean isAttached;
    public Entity parentEntity;
    public String effectName;

    public CollisionAABB boundsCollision;

    public ParticleFX() {
        super(354);
        init();
    }

    public static ParticleFX createEffect(String name, float x, float y, boolean isAttached, int repeatCount,
                                          float duration, float scale, boolean isPlayInReverse, float boundLeftOffset,
                                          float boundTopOffset, float boundWidth, float boundHeight, Bone bone,
                                          Entity parentEntity, boolean waitForNextFrame, boolean isAutoRemove, boolean addToCollision)  {
        ParticleFX particle= new ParticleFX();

        // Particles without a parent play at volume 1.
        particle.volume = parentEntity == null ? 1 : parentEntity.volume;

        particle.initEffect(name, x, y, isAttached, repeatCount, duration, scale, isPlayInReverse, boundLeftOffset, boundTopOffset, boundWidth, boundHeight, bone, parentEntity, waitForNextFrame, isAutoRemove);
        particle.gameObject = null;
        if(addToCollision)
            PolygonMap.getInstance().addEntity(particle);
        return particle;
    }

    public void init(){

    }

    @Override
    public void updateLogic()
    {

    }

    /**
     * Returns this instance to the static particlePool, which must be set by the time an effect
     * goes idle.
     */
    @Override
    public void onIdle() {
        ParticleFX.particlePool.returnObject(this);
    }

    @Override
    public void onLoad() {
        offset.set( 0, 0);
    }

    public void resetState() {

    }

    public final void initEffect(String name, float x, float y, boolean follow, int repeatCount, float duration, float scale, boolean reverse, float boundsLeftOffset, float boundsTopOffset, float boundsWidth, float boundsHeight, Bone bone, Entity entity, boolean waitForNextFrame, boolean isAutoRemove) {


        // A given bone overrides x and y with its world position.
        if (bone != null) {
            this.position.x = bone.getWorldX();
            this.position.y = bone.getWorldY();
        } else {
            this.position.x = x;
            this.position.y = y;
        }

        this.offset.set(0, 0);

        this.isAttached = follow;
        this.sourcePoint = bone;
        setScale(scale);
        this.scale = scale;

        this.angle = duration;
        this.parentEntity = entity;
        if (parentEntity != null) {
            this.depth = parentEntity.depth +1;
        }


        // The effect loads from a folder named after it, so name spark reads from
        // Images/GameObjects/particleEffects/spark/.
        String dataPath = "Images/GameObjects/particleEffects/" + name + "/";
        effectName = name;
        try {
            animation = new TimelineFXAnimation(dataPath, name, this);
            animation.timelineFX.start();


            boundsCollision = new CollisionAABB(null);
            animation.timelineFX.setBoundsCollision(boundsCollision);
        } catch (RuntimeException e) {
            try {
                Debug.logWarning("ParticleFX Effect Missing: " + name + " From  " + entity, (short) 4);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }


        // The bounds offsets are stored before onAfterCreated computes the culling edges from
        // boundsCollision.
        this.bounds.set(boundsLeftOffset, boundsTopOffset, boundsWidth, boundsHeight);
        onAfterCreated();

      updateCamera();
        setToRemove(false);
        // isGUIEntity is true on every canvas except ids 500 and 524.
        isGUIEntity = GameManager.currentCanvas.id != 500 && GameManager.currentCanvas.id != 524;

    }

    @Override
    public void onAnimationEvent(int trackId, float time, String eventLabel) {

    }

    public void setAnimationSpeed(float speed) {
        if (animation != null && animation.timelineFX != null) {
            animation.timelineFX.setSpeed(speed);
        }

    }

    /** Scales the effect's bounds when its owner sizes it. */
    public float boundsMultiplier = 1;

    /** Turns the effect (degrees). */
    public void setAngle(float angle) {
        this.rotation = angle;
    }

    /** Stops emitting; the running particles finish. */
    public void stopEmission() {
        stopAnimation();
    }

    public void stopAnimation() {

        if (animation != null && animation.timelineFX != null) {
            animation.timelineFX.stop();
        }
    }

    @Override
    public void onAnimationComplete(int trackId) {

    }


    @Override
    public void setToRemove(boolean remove) {
        super.setToRemove(remove);
    }


    @Override
    public void deallocate() {
        parentEntity = null;
    }

    @Override
    public void drawEntity(PolygonSpriteBatch c, Point offset) {
        // Not drawn while its parent is disabled.
        if (parentEntity != null && !parentEntity.enabled) {
            return;
        }

        if (animation != null) {
            if(animation.timelineFX != null){
                animation.timelineFX.paint(c, offset);
            }
        }

        if (boundsCollision != null)
            boundsCollision.paint(c, offset);
    }

    @Override
    public void updateAnimation() {

        if (isAttached) {
            position.x = sourcePoint.getWorldX();
            position.y = sourcePoint.getWorldY();
        }
        // Only the x offset is applied, scaled by healthMultiplier.
        position.x += offset.x * healthMultiplier;

        if (animation != null) {
            // The effect is positioned before its update. The residual-speed shift below reaches
            // the effect on the next call.
            animation.timelineFX.setPosition(position.x, position.y);

            animation.update();
        } else {
            // With no loaded animation there is nothing to play, so the effect marks itself for
            // removal.
            setToRemove(true);
        }

        if (SimpleObject.getInstance() != null) {
            position.x -= SimpleObject.getInstance().residualSpeed.x * healthMultiplier;

            position.y -= SimpleObject.getInstance().residualSpeed.y * healthMultiplier;
        }
    }

    @Override
    public void onAfterCreated() {
        // Without usable bounds, the edges form a square of 20 times scale around the position.
        // For example, scale 2 gives left x-20 and right x+20.
        if (boundsCollision == null || boundsCollision.isEmpty()) {
            left = position.x - (10 * scale);
            right = position.x + (10 * scale);
            top = position.y - (10 * scale);
            bottom = position.y + (10 * scale);
        } else {
            left = boundsCollision.getLeft();
            right = boundsCollision.getRight();
            top = boundsCollision.getTop();
            bottom = boundsCollision.getBottom();

            // Spans over 800 are cut to 800 centred on the position. For example, left 0 and right
            // 1000 at x 300 become -100 and 700.
            if (right - left > 800) {
                left = position.x - 400;
                right = position.x + 400;
            }
            if (bottom - top > 800) {
                top = position.y - 400;
                bottom = position.y + 400;
            }
        }


    }

    @Override
    public String toString() {
        return "[" + getClass().getSimpleName() + " :: " + entityName + ": " + effectName + "]";
    }

    public boolean isDestroying = false;

    @Override
    public void dispose() {

        // The flag blocks a nested dispose of this object while the calls below run, and it is
        // reset at the end.
        if (isDestroying) {
            return;
        }

        isDestroying = true;

        // Disposes the parent entity too, then drops the parent and bone references before the
        // base class disposes.
        if (parentEntity != null) {
            parentEntity.dispose();
        }
        parentEntity = null;

        sourcePoint = null;

        super.dispose();
        isDestroying = false;
    }

}
