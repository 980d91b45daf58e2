/*
 * Pooled, self-removing sprite effects that play a frame animation at a point or at a Spine bone.
 * createPool builds the pool and static per-sprite tables (lifetime, scale, rotation flag, spawn
 * offset), all keyed by the PlatformService hash of a resolved sprite path, and loadSpriteFrames
 * fills the frame table under the same keys. The spawn methods take a pooled instance, configure
 * it in setUp and add it to the PolygonMap. Each frame updateAnimation moves the sprite and
 * advances its animation, and drawEntity draws the current frame. When the animation completes,
 * the owner is notified and the sprite marks itself for removal; onIdle hands it back to the pool.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpriteFrame;

import com.badlogic.gdx.graphics.Color;
import com.esotericsoftware.spine.Bone;

import java.io.IOException;

public class SpriteVFX extends GameObject {
     /**
      * Default frame lifetime per sprite hash, used by getLifetime when the caller passes -1.
      */
     public static DictionaryKeyValue<Integer, Integer> lifetimes;
     public static DictionaryKeyValue<Integer, SpriteFrame[]> spriteFrames;
     /**
      * Base scale multiplied into the requested scale in setUp; a missing entry counts as 1.
      */
     public static DictionaryKeyValue<Integer, Float> scales;
     /**
      * Only the presence of an entry matters: any value, 0 included, makes setUp use angle 0
      * instead of a random angle when no angle is given.
      */
     public static DictionaryKeyValue<Integer, Integer> flags;
     public static ObjectPool spritePool;
    /**
     * Added to the spawn position in setUp; created eagerly, unlike the other tables, so their
     * entries survive disposePool.
     */
    public static DictionaryKeyValue<Integer, Integer> xOffsets = new DictionaryKeyValue<>();
    public static DictionaryKeyValue<Integer, Integer> yOffsets = new DictionaryKeyValue<>();
    public int animationSpeed;
    /**
     * Copied from the spawnedInCamera argument; when true, updateAnimation snaps the sprite to
     * sourceBone each frame, so sourceBone must be set as well.
     */
    public boolean followsSource;
    public Bone sourceBone;
    /**
     * Receives onSpriteVFXStart when the animation completes, and is disposed together with this
     * sprite.
     */
    public Entity owner;
    /**
     * Guards dispose against re-entry, since disposing the owner may lead back into this sprite's
     * dispose.
     */
    public boolean isDisposing = false;

    public SpriteVFX() {
        super(433);
        initDefaults();
    }

    public static SpriteVFX spawnFull(int spriteID, float posX, float posY, boolean spawnedInCamera, int animationSpeed, float angle, float scale, boolean hFlip, float drawX, float drawY, float drawW, float drawH, Bone frameBone, Entity owner, int lifetime) {
        // Returns null when the pool has no free SpriteVFX, so every caller of the spawn methods
        // must handle a null result.
        SpriteVFX sprite = (SpriteVFX) spritePool.getObject(SpriteVFX.class);

        if (sprite == null) {
            Debug.print("Sprite Pool Empty");
            return null;
        }
        // The new sprite takes the owner's depth, or 0 without an owner, so it is drawn at the
        // same depth as the entity that spawned it.
        sprite.setUp(spriteID, posX, posY, spawnedInCamera, animationSpeed, angle, scale, hFlip, drawX, drawY, drawW, drawH, frameBone, owner, lifetime, owner != null ? owner.depth : 0);
        sprite.gameObject = null;
        PolygonMap.getInstance().addEntity(sprite);

        return sprite;

    }

    public static SpriteVFX spawnDefault(int spriteID, float posX, float posY, boolean spawnedInCamera, int animationSpeed, float angle, float scale, boolean hFlip, float drawX, float drawY, float drawW, float drawH, Entity owner) {
        // Passing -1 as the lifetime makes getLifetime fall back to the lifetimes table or to 600.
        return spawnFull(spriteID, posX, posY, spawnedInCamera, animationSpeed, angle, scale, hFlip, drawX, drawY, drawW, drawH, null, owner, -1);

    }

    public static SpriteVFX spawnFacing(int spriteID, float posX, float posY, boolean spawnedInCamera, int animationSpeed, float angle, float scale, boolean hFlip, Entity owner) {
        // All four draw values are 1, so drawEntity later passes 255 for each of its four colour
        // arguments.
        return spawnDefault(spriteID, posX, posY, spawnedInCamera, animationSpeed, angle, scale, hFlip, 1, 1, 1, 1, owner);
    }

    /**
     * Must run before loadSpriteFrames, which skips loading while spriteFrames is null. The whole
     * setup runs only while spritePool is null, so repeated calls do nothing until disposePool
     * clears it.
     */
    public static void createPool() {
        try {
            if (spritePool == null) {
                spritePool = new ObjectPool();
                // Registers SpriteVFX with the pool with a count of 250; spawnFull reports an
                // empty pool when none is free.
                spritePool.addType(SpriteVFX.class, 250);
                spriteFrames = new DictionaryKeyValue<>();
                lifetimes = new DictionaryKeyValue<>();
                flags = new DictionaryKeyValue<>();
                scales = new DictionaryKeyValue<>();
                // Each key is the hash of the resolved path, so the spriteID given to setUp must
                // be hashed the same way for these lookups to match.
                lifetimes.put(PlatformService.getHash(Utility.resolvePath("Images/Sprites/ribbonBlast/ribbonBlast")), 700);
                lifetimes.put(PlatformService.getHash(Utility.resolvePath("Images/Sprites/smallBlast/smallBlast")), 700);
                lifetimes.put(PlatformService.getHash(Utility.resolvePath("Images/Sprites/smallBlast/smallBlast1")), 700);
                lifetimes.put(PlatformService.getHash(Utility.resolvePath("Images/Sprites/smallBlast/smallBlast2")), 700);
                lifetimes.put(PlatformService.getHash(Utility.resolvePath("Images/Sprites/smallBlast/smallBlast3")), 700);
                lifetimes.put(PlatformService.getHash(Utility.resolvePath("Images/Sprites/medium/medium1")), 700);
                lifetimes.put(PlatformService.getHash(Utility.resolvePath("Images/Sprites/medium/medium2")), 700);
                lifetimes.put(PlatformService.getHash(Utility.resolvePath("Images/Sprites/medium/medium3")), 700);
                lifetimes.put(PlatformService.getHash(Utility.resolvePath("Images/Sprites/big/big1")), 700);
                lifetimes.put(PlatformService.getHash(Utility.resolvePath("Images/Sprites/gaint/gaint1")), 700);
                lifetimes.put(PlatformService.getHash(Utility.resolvePath("Images/Sprites/fire_smoke/fire_smoke")), 700);
                xOffsets.put(PlatformService.getHash(Utility.resolvePath("Images/Sprites/fire_smoke/fire_smoke")), 0);
                yOffsets.put(PlatformService.getHash(Utility.resolvePath("Images/Sprites/fire_smoke/fire_smoke")), -55);
                flags.put(PlatformService.getHash(Utility.resolvePath("Images/Sprites/gaint/gaint1")), 1);
                flags.put(PlatformService.getHash(Utility.resolvePath("Images/Sprites/fire_smoke/fire_smoke")), 1);
                flags.put(PlatformService.getHash(Utility.resolvePath("Images/Sprites/ribbonBlast/ribbonBlast")), 1);
                scales.put(PlatformService.getHash(Utility.resolvePath("Images/Sprites/ribbonBlast/ribbonBlast")), 1f);
                flags.put(PlatformService.getHash(Utility.resolvePath("Images/Sprites/burstConfetti/1")), 0);
                flags.put(PlatformService.getHash(Utility.resolvePath("Images/Sprites/burstConfetti/2")), 0);
                flags.put(PlatformService.getHash(Utility.resolvePath("Images/Sprites/burstConfetti/3")), 0);
                scales.put(PlatformService.getHash(Utility.resolvePath("Images/Sprites/medium/medium1")), 1f);
                scales.put(PlatformService.getHash(Utility.resolvePath("Images/Sprites/medium/medium2")), 1f);
                scales.put(PlatformService.getHash(Utility.resolvePath("Images/Sprites/medium/medium3")), 1f);
                scales.put(PlatformService.getHash(Utility.resolvePath("Images/Sprites/big/big1")), 1f);
                scales.put(PlatformService.getHash(Utility.resolvePath("Images/Sprites/gaint/gaint1")), 1f);
                scales.put(PlatformService.getHash(Utility.resolvePath("Images/Sprites/fire_smoke/fire_smoke")), 1f);
                lifetimes.put(PlatformService.getHash(Utility.resolvePath("Images/Sprites/smokeSlow1/smokeSlow1")), 600);
                lifetimes.put(PlatformService.getHash(Utility.resolvePath("Images/Sprites/smokeSlow2/smokeSlow2")), 600);
                lifetimes.put(PlatformService.getHash(Utility.resolvePath("Images/Sprites/smokeSlow3/smokeSlow3")), 600);
                lifetimes.put(PlatformService.getHash(Utility.resolvePath("Images/Sprites/smokeSlow4/smokeSlow4")), 600);
                lifetimes.put(PlatformService.getHash(Utility.resolvePath("Images/Sprites/smokeSlow5/smokeSlow5")), 600);

                flags.put(PlatformService.getHash(Utility.resolvePath("Images/Sprites/confetti/2")), 0);
                flags.put(PlatformService.getHash(Utility.resolvePath("Images/Sprites/sideConfetti/1")), 0);
                flags.put(PlatformService.getHash(Utility.resolvePath("Images/Sprites/sideConfetti_big/1")), 0);
                lifetimes.put(PlatformService.getHash(Utility.resolvePath("Images/Sprites/confetti/2")), 1600);
                lifetimes.put(PlatformService.getHash(Utility.resolvePath("Images/Sprites/sideConfetti/1")), 1500);
                lifetimes.put(PlatformService.getHash(Utility.resolvePath("Images/Sprites/sideConfetti_big/1")), 1500);
            }
        } catch (Exception e) {
            Debug.print("Error creating VFX Pool");
            e.printStackTrace();
        }
    }

    /** Set when the sprite repeats until its owner ends it (-1); such sprites go with their owner. */
    public int loopCount;

    public static boolean loadSprite(String name) {
        return VFXData.loadSprite(name);
    }

    /** The side-confetti frames, registered like the other sprites. */
    public static void setConfettiFrames(SpriteFrame[] frames) {
        // Creates the frame table when it is missing, so this call works before createPool as
        // well.
        if (spriteFrames == null) {
            spriteFrames = new DictionaryKeyValue<>();
        }
        spriteFrames.put(PlatformService.getHash(Utility.resolvePath("Images/Sprites/sideConfetti/1")), frames);
    }

    public static void loadSpriteFrames(String path) {
        String path2 = Utility.resolvePath(path);
        int id = PlatformService.getHash(path2);
        // Loads a path only once; a second call for an already loaded path keeps the existing
        // frames. A failed load leaves no entry, and setUp then prints the "SPRITE NOT LOADED"
        // message.
        if (spriteFrames != null && spriteFrames.get(id) == null) {
            try {
                spriteFrames.put(id, SpriteFrame.loadFrames(path2));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void disposePool() {
        if (spritePool != null) {
            // The pool's objects are read as one list per registered type; every SpriteVFX in them
            // is disposed before the list is emptied.
            Object[] values = spritePool.objects.toArray();
            for (int i = 0; i < spritePool.objects.size(); i++) {
                ArrayList list = (ArrayList) values[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) {
                        ((SpriteVFX) list.get(j)).dispose();
                    }
                }
                list.clear();
            }
        }
        if (spritePool != null) {
            spritePool.clear();
        }
        if (spriteFrames != null) {
            spriteFrames.clear();
            spriteFrames = null;
        }
        // Clearing spritePool lets a later createPool rebuild the pool and its tables from
        // scratch.
        spritePool = null;
    }

    @Override
    public void onAnimationEvent(int eventID, float time, String eventName) {
    }

    @Override
    public void onAnimationComplete(int animID) {
        // The owner is notified before release, while this sprite is still configured.
        if (owner != null) {
            owner.onSpriteVFXStart(this, animID);
        }

        // Marks the sprite for removal; setUp clears this mark again when the pooled object is
        // reused.
        release();
    }

    public void resetOffset() {
        offset.set(0, 0);
    }

    /*
    if lifetime is -1 (no lifetime specified) take from default map
     */
    public final int getLifetime(int spriteID, int lifetime) {
        // A lifetime other than -1 is returned unchanged, so 500 gives 500. With -1, the lookup
        // tries the id itself, then the hash of "Images/Sprites/" joined to the id's string, and
        // otherwise uses 600; a smokeSlow1 id gives 600 from the table.
        if (lifetime == -1) {
            if (lifetimes.get(spriteID) != null) {
                lifetime = lifetimes.get(spriteID);
            } else if (lifetimes.get(PlatformService.getHash("Images/Sprites/" + PlatformService.getStringFromHash(spriteID))) != null) {
                lifetime = lifetimes.get(PlatformService.getHash("Images/Sprites/" + PlatformService.getStringFromHash(spriteID)));
            } else {
                lifetime = 600;
            }
        }

        return lifetime;
    }

    public final float getXOffset(int spriteID) {
        float xOfset = 0;
        // Sprites without an entry get no offset; fire_smoke gets a y offset of -55.
        if (xOffsets != null && xOffsets.get(spriteID) != null) {
            xOfset = xOffsets.get(spriteID);
        }
        return xOfset;
    }

    public final float getYOffset(int spriteID) {
        float yOfset = 0;
        if (yOffsets != null && yOffsets.get(spriteID) != null) {
            yOfset = yOffsets.get(spriteID);
        }
        return yOfset;
    }

    public final void setUp(int spriteID, float posX, float posY, boolean spawnedInCamera, int animationSpeed, float angle, float scale, boolean hFlip, float drawX, float drawY, float drawW, float drawH, Bone frameBone, Entity owner, int lifetime, float defDepth) {
        // A bone, when given, overrides posX and posY, and the sprite starts at the bone's world
        // position plus its per-sprite offset.
        if (frameBone != null) {
            position.x = frameBone.getWorldX() + getXOffset(spriteID);
            position.y = frameBone.getWorldY() + getYOffset(spriteID);
        } else {
            position.x = posX + getXOffset(spriteID);
            position.y = posY + getYOffset(spriteID);
        }
        offset.set(0, 0);

        // Following is set from spawnedInCamera, independently of whether frameBone is null.
        followsSource = spawnedInCamera;
        sourceBone = frameBone;
        // spawnedCount is reused to hold the sprite id on this instance.
        spawnedCount = spriteID;

        Integer rotate = flags.get(spriteID);

        // A non-zero angle is used as given. Otherwise a sprite with any flags entry starts at 0,
        // and every other sprite gets PlatformService.getRandom(360).
        if (angle != 0) {
            z = angle;
        } else if (rotate != null) {
            z = 0;
        } else {
            z = PlatformService.getRandom(360);
        }
        Float spriteScale = scales.get(spriteID);
        // For example, medium1 has a table scale of 1f, so a requested scale of 2 gives 2, and a
        // sprite without an entry also keeps 2.
        scale = (spriteScale != null ? spriteScale.floatValue() : 1f) * scale;
        setScale(scale);
        this.owner = owner;
        depth = defDepth;

        if (hFlip) {
            // Flipping negates only the X scale, after setScale has applied the combined scale to
            // both axes.
            setScaleXY(getScaleX() * -1, getScaleY());
        }
        SpriteFrame[] frames = spriteFrames.get(spriteID);
        if (frames == null) {
            Debug.print("SPRITE NOT LOADED: " + PlatformService.getStringFromHash(spriteID));
        } else {
            // A new FrameAnimation is built on every setUp, so a reused sprite does not keep
            // frames from its previous use. The frames play from index 0 with the given speed.
            animation = new FrameAnimation(this);
            animation.addFrames(frames, getLifetime(spriteID, lifetime));
            animation.setAnimation(0, true, animationSpeed);
        }
        // bounds holds the four draw values; drawEntity reads them back as its colour arguments.
        bounds.set(drawX, drawY, drawW, drawH);
        // onAfterCreated must run after the position is set, because it derives the 20-unit box
        // around it.
        onAfterCreated();
        updateCamera();
        // Clears a removal mark left from the sprite's previous use in the pool.
        setToRemove(false);

        int id = GameManager.currentCanvas.ID;
        // isGUIEntity is false only while the current canvas ID is 500 or 524.
        isGUIEntity = id == 500 || id == 524 ? false : true;
        this.animationSpeed = animationSpeed;
        // These sprites are drawn through the deferred path in drawEntity.
        skipsRender = owner != null && owner.ID == 377;
    }

    @Override
    public void onIdle() {
        // Returns this instance to the pool for the next spawn.
        spritePool.returnObject(this);
    }

    public final void release() {
        setToRemove(true);
    }

    @Override
    public boolean isVisibleIn(Rect cRect) {
        // Always visible, so the sprite is never culled by the view rectangle.
        return true;
    }

    @Override
    public boolean isRemoved() {
        return super.isRemoved();
    }

    @Override
    public void deallocate() {
        // Drops only the owner reference; animation and bone references stay until dispose.
        owner = null;
    }

    public boolean skipsRender = false;

    public void initDefaults() {
    }

    @Override
    public void updateLogic() {
    }

    @Override
    public void updateAnimation() {
        // Following resets the position to the bone every frame, without re-adding the xOffsets
        // and yOffsets value from setUp, so per-frame drift from offset or residual speed does not
        // build up.
        if (followsSource) {
            position.x = sourceBone.getWorldX();
            position.y = sourceBone.getWorldY();
        }


        // The offset drift and the residual-speed correction below are both scaled by
        // healthMultiplier.
        position.x += offset.x * healthMultiplier;
        position.y += offset.y * healthMultiplier;

        if (animation != null) {
            animation.advanceFrame();
        }
        // Subtracts the SimpleObject's residualSpeed each frame, when that instance exists, so the
        // sprite shifts against that motion.
        if (SimpleObject.getInstance() != null) {
            position.x -= SimpleObject.getInstance().residualSpeed.x * healthMultiplier;
            position.y -= SimpleObject.getInstance().residualSpeed.y * healthMultiplier;
        }
    }

    @Override
    public void onAfterCreated() {
        // A fixed 20 by 20 box centred on the position, independent of the frame size and scale.
        left = position.x - 10;
        right = position.x + 10;
        top = position.y - 10;
        bottom = position.y + 10;
    }

    @Override
    public void drawEntity(PolygonSpriteBatch g, Point cOffset) {
        // A sprite that skips rendering is queued as a deferred entity on the first draw call and
        // drawn on the next one. hasUpdated alternates between the two calls.
        if (skipsRender && !hasUpdated) {
            PolygonMap.getInstance().addDeferredEntity(this);
            hasUpdated = true;
        } else {
            hasUpdated = false;
            if (animation != null) {
                SpriteFrame frame = animation.frames[animation.currentAnimation][animation.currentFrame];

                // Gives the frame's top-left corner in screen space: with position.x 300, a
                // 64-wide frame and cOffset.x 100, vecX is 300 - 32 - 100 = 168.
                float vecX = position.x - animation.getCurrentFrameWidth() / 2 - cOffset.x;
                float vecY = position.y - animation.getCurrentFrameHeight() / 2 - cOffset.y;
                float hw = animation.getCurrentFrameWidth() / 2;
                float hh = animation.getCurrentFrameHeight() / 2;
                float scaleX = getScaleX();
                float scaleY = getScaleY();
                // z is negated for drawing.
                float rotation = -z;
                Color color = bounds;
                // The four bounds components, each a draw value from setUp, are scaled by 255 and
                // passed in this order as the four colour arguments; a value of 1 gives 255.
                int a = (int) (255 * color.r);
                int r = (int) (255 * color.g);
                int gg = (int) (255 * color.b);
                int b = (int) (255 * color.a);
                Bitmap.drawFrameRotatedScaled(g, frame, vecX, vecY, hw, hh, scaleX, scaleY, rotation, a, r, gg, b);
            }
        }
    }

    @Override
    public boolean hasCollision() {
        // Effects never take part in collision.
        return false;
    }

    public boolean isOnScreen() {
        return true;
    }

    @Override
    public boolean isInsideRect(Rect r) {
        return true;
    }

    @Override
    public void dispose() {
        // A nested call made while the owner is being disposed returns at once instead of
        // disposing the owner again.
        if (isDisposing)
            return;
        isDisposing = true;
        if (owner != null) {
            // Disposing the sprite also disposes its owner.
            owner.dispose();
        }
        owner = null;
        if(sourceBone != null){
            sourceBone = null;
        }

        if(animation != null){
            animation.deallocate();
        }
        animation = null;
        animation = null;
        super.dispose();
        // Resetting the flag lets this pooled instance be disposed again after a later reuse.
        isDisposing = false;
    }

    /** Same as spawnFacing. */
    public static SpriteVFX create(int spriteID, float posX, float posY, boolean spawnedInCamera, int animationSpeed, float angle, float scale, boolean hFlip, Entity owner) {
        return spawnFacing(spriteID, posX, posY, spawnedInCamera, animationSpeed, angle, scale, hFlip, owner);
    }
}
