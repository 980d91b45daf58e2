/*
 * Places a configurable damaging visual effect in the level. It is drawn either as a particle
 * effect, when isTimelineFX is set, or as a Spine skeleton with an optional spine-based damage
 * collision. Construction runs loadConfig, loadProperties, initEffects and updateBounds in that
 * order, because each step reads fields the step before it set: the shared CSV config supplies
 * defaults, map properties override them, and the chosen render path decides whether a collision
 * exists. Cinematic events and switches toggle the activated flag. While activated, updateFrame
 * follows a parent or follow bone, advances the animation, collision and particles, and refreshes
 * looping sound volumes every 31 frames.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.platform.SpineSkeleton;

import com.esotericsoftware.spine.Bone;

public class CustomVFX extends Enemy {
    /** The entity whose event 618 deactivates and removes this effect; null = none. */
    public Entity linkedEntity;
    /**
     * Parsed once from the CSV by loadConfig and shared by every instance; resetConfig drops it
     * without disposing, while releaseConfig disposes it first.
     */
    public static ConfigrationAttributes sharedConfig;
    public boolean rotateWithParentBone;
    public boolean ignoreParentBoneScale;
    /**
     * True selects the particle-effect path, on which no skeleton animation and no collision are
     * created.
     */
    public boolean timelineFx;
    /**
     * Loop count passed to both the skeleton animation and the particle effect; -1 when the map
     * gives none.
     */
    public int loopCount;
    /**
     * Gates updateFrame and renderEnemy; while it is false, deactivate has tagged the collision
     * ignoreCollisions.
     */
    public boolean activated;
    public ParticleEffect particleEffect;
    /**
     * Created on each activation of a particle effect and handed to it as its bounding box;
     * updateBounds prefers it while it is non-empty.
     */
    public CollisionAABB aabbCollision;
    /**
     * When set, overrides the position on every active frame, after the parent bone sync.
     */
    public Bone followBone;
    public boolean isSpawnedByEnemy = false;
    public String animationName;
    public boolean isReleasing = false;
    /**
     * Together with activated, makes isInView and isInsideRect report true, so the effect keeps
     * updating off screen.
     */
    public boolean alwaysUpdate;

    //Sounds
    public boolean soundLooping;
    /**
     * Frames since the last updateSounds call; it is reset once it passes 30.
     */
    public int soundRefreshCounter;
    /**
     * Maps a sound id to the play id of each looping sound started by playSounds, so those sounds
     * can be re-volumed and stopped; non-looping sounds are not recorded.
     */
    public DictionaryKeyValue<Integer, Long> playingSounds = new DictionaryKeyValue<>();


    public CustomVFX(EntityMapInfo entityMapInfo){
        super(342, entityMapInfo);
        // The order matters: loadProperties reads sharedConfig, and initEffects needs timelineFx,
        // animationName and damage from the properties.
        loadConfig();
        loadProperties(entityMapInfo.properties);
        initEffects();
        updateBounds();

        isVisible = true;
        isCulled = false;
    }

    public CustomVFX(EntityMapInfo entityMapInfo, Bone followBone){
        this(entityMapInfo);
        // followBone is assigned only after full construction, so initEffects and updateBounds run
        // without it.
        this.followBone = followBone;
    }

    public static void resetConfig() {
        sharedConfig = null;
    }

    public static void releaseConfig() {
        if (sharedConfig != null) sharedConfig.dispose();
        sharedConfig = null;
    }

    @Override
    public boolean isInView(Rect region) {
        // An active always-update effect counts as in view, whatever the region.
        if(alwaysUpdate && activated){
            return true;
        }
        return super.isInView(region);
    }

    public final void onActivated() {
        playAnimation();
        activated = true;
        // Restores the damage tag that deactivate replaced with ignoreCollisions.
        if (collision != null) {
            if (isSpawnedByEnemy) collision.setCollisionTag("enemyExplosion");
            else collision.setCollisionTag("environmentalDamage");
        }
        if (timelineFx && particleEffect != null) {
            particleEffect.start();
            // A fresh empty AABB is made per activation; until it is non-empty, updateBounds falls
            // back to the collision or a fixed box.
            aabbCollision = new CollisionAABB(null);
            particleEffect.boundingBox = aabbCollision;
            playSounds();
        }
    }

    public final void checkFloorPolygon() {
        CollisionPoly polygon = PolygonMap.getInstance().getCollisionPolyAt(position.x, position.y, collisionPoly);
        // Called on every active frame; a polygon flagged destroysEntities under the current
        // position removes this effect.
        if (polygon != null && polygon.destroysEntities) setToRemove(true);
    }

    @Override
    public void onEnabled() {
        super.onEnabled();
    }

    public final void deactivate() {
        activated = false;
        if (collision != null) collision.setCollisionTag("ignoreCollisions");
        if (timelineFx && particleEffect != null) {
            particleEffect.stop();
            stopSounds();
        }
        if (animation != null && animation.spineSkeleton != null) animation.spineSkeleton.reset();
    }

    public void initEffects() {
        // On the particle path animation stays null, so playAnimation does nothing and
        // setupCollision sets no collision.
        if (timelineFx) {
            animation = null;
            // The effect is spawned only while Game.isResumePending is true; otherwise
            // particleEffect stays null, and the activation, deactivate and update steps skip it.
            if (Game.isResumePending) {
                String data = "Images/GameObjects/particleEffects/" + animationName + "/";
                try {
                    particleEffect = ParticleEffectManager.spawnEffect(data, animationName, position.x, position.y, z, loopCount, getScaleX(), getScaleY(),
                                                             null, false, this);
                } catch (RuntimeException e) {
                    try {
                        Debug.print("CustomVFX Effect Missing: " + animationName + " From  " + entityName, (short) 4);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } else {
            // isSpawned comes from the isAdditiveAnim property, which defaults to true, and
            // selects the additive skeleton.
            if (isSpawned)
                animation = new SkeletonAnimation(this, BitmapCacher.additiveVfxSkeleton);
            else animation = new SkeletonAnimation(this, BitmapCacher.vfxSkeleton);
        }
        initRootBone();
        if (rootBone != null) rootBone.setScale(getScaleX(), getScaleY());
        playAnimation();
        // Must come after the animation is created, because the skeleton collision is built from
        // animation.spineSkeleton.
        setupCollision();
        // Applies the initial state from the activate property, which also sets the tag of the
        // collision created just above.
        if (activated) activate();
        else deactivate();
    }

    @Override
    public void onCinematicEvent(String eventName, String[] parameters, Cinematic cinematic) {
        // Event names match case-insensitively; any other event is ignored.
        if (eventName.equalsIgnoreCase("activate")) activate();
        else if (eventName.equalsIgnoreCase("deactivate")) deactivate();
    }

    public void loadConfig() {
        if (sharedConfig == null) {
            sharedConfig = new ConfigrationAttributes("Configs/GameObjects/enemies/CustomVFX.csv");
        }
    }

    public final void loadProperties(DictionaryKeyValue<String, String> propertiesParam) {
        // Each numeric value takes the map property when present, else the config value turned
        // into text; a non-numeric property throws NumberFormatException.
        maxHealth = health = Float.parseFloat(mapInfo.properties.getOrDefault("HP", "" + sharedConfig.hp));
        damage = Float.parseFloat(mapInfo.properties.getOrDefault("damage",
                                                       "" + sharedConfig.damage));
        gravity = Float.parseFloat(mapInfo.properties.getOrDefault("gravity", "" + sharedConfig.gravity));
        maxDownwardVelocity = Float.parseFloat(mapInfo.properties.getOrDefault("maxDownwardVelocity",
                                                                    "" + sharedConfig.maxDownwardVelocity));
        baseScale = Float.parseFloat(mapInfo.properties.getOrDefault("damageMultiplier", "" + sharedConfig.damageMultiplier));
        rotation = Float.parseFloat(mapInfo.properties.getOrDefault("speed", "" + sharedConfig.speed));

        // These three flags read mapInfo.properties, while the later values read the
        // propertiesParam argument.
        isSpawned = Boolean.parseBoolean(mapInfo.properties.getOrDefault("isAdditiveAnim", "true"));
        timelineFx = Boolean.parseBoolean(mapInfo.properties.getOrDefault("isTimelineFX", "false"));
        loopCount = Integer.parseInt(mapInfo.properties.getOrDefault("loopCount", "-1"));

        // Only the exact text true activates the effect; other values, including True, leave it
        // inactive, unlike the parseBoolean flags, which ignore case.
        activated = propertiesParam.getOrDefault("activate", "true").equals("true");

        animationName = propertiesParam.getOrDefault("animationName", "energyBall1");
        isSpawnedByEnemy = Boolean.parseBoolean(propertiesParam.getOrDefault("isSpawnedByEnemy", "false"));
        // Stored inverted: rotation follows the parent bone unless dontRotateWithParentBone is
        // true.
        rotateWithParentBone = !Boolean.parseBoolean(propertiesParam.getOrDefault("dontRotateWithParentBone", "false"));
        ignoreParentBoneScale = Boolean.parseBoolean(propertiesParam.getOrDefault("ignoreParentBoneScale", "false"));
        setSoundLooping(Boolean.parseBoolean(propertiesParam.getOrDefault("soundLooping", "false")));
        alwaysUpdate = Boolean.parseBoolean(propertiesParam.getOrDefault("alwaysUpdate", "false"));
    }

    public final void playAnimation() {
        // Does nothing on the particle path, where animation is null.
        if (animation != null) animation.setAnimation(PlatformService.getStringId(animationName), true, loopCount);
    }

    public final void setupCollision() {
        // There is no collision when damage is zero or when the effect is particle based.
        if (damage == 0 || timelineFx) collision = null;
        else {
            if (isSpawnedByEnemy) {
                collision = new CollisionSpine(animation.spineSkeleton.skeleton);
                collision.setCollisionTag("enemyExplosion");
                // The animation is updated before the collision, so the collision's first update
                // reads a skeleton the animation has already applied.
                animation.update();
                collision.update();
            } else {
                collision = new CollisionSpine(animation.spineSkeleton.skeleton);
                collision.setCollisionTag("environmentalDamage");
                animation.update();
                collision.update();
            }
        }
    }

    public void setSoundLooping(boolean looping) {
        this.soundLooping = looping;
    }

    public final void playSounds() {
        // Returns at once when the effect defines no sounds.
        if (particleEffect.sounds == null) return;
        // Picks one sound group by PlatformService.randomInt over the number of groups, then plays
        // every sound in that group.
        Integer[] soundArray = particleEffect.sounds[PlatformService.randomInt(particleEffect.sounds.length)];
        for (int i = 0; i < soundArray.length; i++) {
            Integer v = soundArray[i];
            long id = SoundManager.playSound(v, volume, soundLooping);
            // Only looping sounds that got a play id other than -1 are tracked.
            if (id != -1 && soundLooping) playingSounds.put(v, id);
        }
    }

    public final void stopSounds() {
        Iterator<Integer> i = playingSounds.keyIterator();
        while (i.hasNext()) {
            Integer s = i.next();
            Long id = playingSounds.get(s);
            stopSound(s, id);
            // Removing through the iterator empties the map as it goes, so a later activation
            // starts with no tracked sounds.
            i.remove();
        }
    }

    public final void stopSound(Integer sound, Long id) {
        SoundManager.setSoundPosition(sound, id);
    }

    public final void updateSounds() {
        Iterator<Integer> i = playingSounds.keyIterator();
        while (i.hasNext()) {
            Integer s = i.next();
            Long id = playingSounds.get(s);
            Sound sound = SoundManager.getSoundById(s);
            // A zero or negative volume stops and forgets each looping sound instead of setting a
            // silent volume.
            if (volume <= 0) {
                stopSound(s, id);
                i.remove();
                continue;
            }
            // A sound that can no longer be found by its id stays tracked but is not touched.
            if(sound != null)sound.setVolume(id, volume);
        }
    }

    @Override
    public void onEvent(int eventId, Entity e) {
        switch (eventId) {
            case 618:
                // Entities are matched by uniqueId, not by reference.
                if (this.linkedEntity != null && e.uniqueId == this.linkedEntity.uniqueId) {
                    deactivate();
                    setToRemove(true);
                }
                break;
            default:
                // All other event ids go to the Enemy handling.
                super.onEvent(eventId, e);
                break;
        }
    }


    @Override
    public void onChildEntity(Entity childEntity) {

    }

    @Override
    public void releaseResources() {
        resources.dispose();
    }

    @Override
    public void refreshCinematics() {
        super.refreshCinematics();
    }

    @Override
    public void onAnimationEvent(int eventId) {
    }

    @Override
    public boolean isInsideRect(Rect region) {
        // Same always-update bypass as isInView.
        if(alwaysUpdate && activated){
            return true;
        }
        return super.isInsideRect(region);
    }

    @Override
    public void onSwitch(Switch_v2 aSwitch, String identiferName, float value) {
        // Any value other than 1 clears the removal flag.
        if (identiferName.equalsIgnoreCase("remove")) setToRemove(value == 1f);
        else if (identiferName.equalsIgnoreCase("activate")) {
            // Only exactly 1 or exactly 0 change the state; other values are ignored.
            if (value == 1f)
                activate();
            else if (value == 0f)
                deactivate();
        }
    }

    @Override
    public void onSwitchAnimation(Switch_v2 aSwitch, String message, String value){
        if(message.equals("animToSet")){
            // The value format is name*loops: burst*3 sets animationName to burst and loopCount to
            // 3, while a plain burst gives loopCount -1; a non-numeric loop part throws
            // NumberFormatException.
            String[] data = value.split("\\*");
            String animName = data[0];
            int loop = data.length == 1 ? -1 : Integer.parseInt(data[1]);
            animationName = animName;
            loopCount = loop;
            // Restarts the animation on the skeleton path only; a particle effect keeps its
            // current effect.
            playAnimation();
        }
    }

    @Override
    public void syncWithParent() {
        // Unlike updateFrame, this always copies the parent bone scale and ignores
        // ignoreParentBoneScale.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            if (rotateWithParentBone) z = parentBone.getRotation();
            setScaleXY(parentBone.getScaleX(), parentBone.getScaleY());
        }
        super.syncWithParent();
    }

    @Override
    public void moveBy(
            float x, float y, float a, float minBoundsX, float maxBoundsX) {
        // Free movement applies only when the effect is not bone-attached; a bone-attached effect
        // takes its position from the bone instead.
        if (parentBone == null) {
            saveLastPosition();
            position.x += x;
            position.y += y;
            // Clamping uses the parent entity's position, so this path requires parent to be set.
            float newXIfOutsideScreen = Utility.clampToBoundsX(parent.position.x, parent.position.y,
                                                                      position.x,
                                                                      position.y, minBoundsX,
                                                                      maxBoundsX);
            float newYIfOutsideScreen = Utility.clampToBoundsY(parent.position.x, parent.position.y,
                                                                   position.x,
                                                                   position.y, minBoundsX,
                                                                   maxBoundsX);
            newXIfOutsideScreen = position.x + (newXIfOutsideScreen - position.x);
            newYIfOutsideScreen = position.y + (newYIfOutsideScreen - position.y);
            position.x = newXIfOutsideScreen;
            position.y = newYIfOutsideScreen;
            // The a argument is added to the rotation z.
            z += a;
            // Keeps the spatial grid current after the move, before the children are moved.
            if (PolygonMap.getInstance() != null && gameObject != null)
                PolygonMap.getInstance().spatialGrid.updateEntity(this);
            updateChildrenPositions();
        }
    }

    @Override
    public void onCollide(Entity e, float damage) {
        // Only entities whose spawnedCount is 2 are notified; they receive event 12 with this
        // effect as the source.
        if (e.spawnedCount == 2) e.onEvent(12, this);
    }

    @Override
    public void updateBounds() {
        // Bounds priority: a non-empty particle AABB, else the collision, else a 200 by 200 box
        // centred on the position.
        if (aabbCollision == null || aabbCollision.isEmpty()) {
            if (collision == null) {
                left = position.x - 100;
                right = position.x + 100;
                top = position.y - 100;
                bottom = position.y + 100;
                return;
            }
            left = collision.getLeft();
            right = collision.getRight();
            top = collision.getTop();
            bottom = collision.getBottom();
            return;
        }
        left = aabbCollision.getLeft();
        right = aabbCollision.getRight();
        top = aabbCollision.getTop();
        bottom = aabbCollision.getBottom();
        // Wide particle bounds are capped: left 0 and right 1000 with position.x 300 become left
        // -100 and right 700.
        if (right - left > 800) {
            float x = position.x;
            left = x - 400;
            right = x + 400;
        }
        // The same 800 cap is applied vertically, around position.y.
        if (bottom - top > 800) {
            float y = position.y;
            top = y - 400;
            bottom = y + 400;
        }
    }

    @Override
    public void updateFrame() {
        // An inactive effect does no updating at all, including the floor check.
        if (!activated) return;
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            if (rotateWithParentBone) z = parentBone.getRotation();
            if (!ignoreParentBoneScale) setScaleXY(parentBone.getScaleX(), parentBone.getScaleY());

        }
        // This is set before the followBone copy below, so with a follow bone the particle effect
        // gets the position as it stood before this frame's copy.
        if (particleEffect != null) particleEffect.setPosition(position.x, position.y);
        if (followBone != null) {
            position.x = followBone.getWorldX();
            position.y = followBone.getWorldY();
        }
        if (path != null) followPath();
        checkFloorPolygon();
        if (animation != null) animation.update();
        if (collision != null) collision.update();
        if (timelineFx && particleEffect != null) {
            particleEffect.update();
            soundRefreshCounter++;
            // The counter reaches 31 before it triggers, so volumes refresh every 31 particle
            // frames.
            if (soundRefreshCounter > 30) {
                updateSounds();
                soundRefreshCounter = 0;
            }
        }
    }

    @Override
    public void release() {
        // Guards against re-entry if super.release leads back into release.
        if (isReleasing) return;
        isReleasing = true;
        // Drops the bone reference before the base release, so the effect no longer follows that
        // bone.
        followBone = null;
        super.release();
        isReleasing = false;
    }

    @Override
    public void renderEnemy(PolygonSpriteBatch c, Point cameraPos) {
        // Nothing is drawn while the effect is inactive.
        if (!activated) return;
        if (animation != null) {
            SpineSkeleton.paintSkeleton(c, animation.spineSkeleton.skeleton, cameraPos, false);
        }
        if (collision != null) {
            collision.paint(c, cameraPos);
        }
        if (aabbCollision != null) {
            aabbCollision.paint(c, cameraPos);
        }
        if (path != null) path.paint(c, cameraPos);
        if (timelineFx && particleEffect != null) particleEffect.paint(c, cameraPos);
    }
}
