/*
 * A destructible map object that loses health when hit, flashes a damage tint, and at zero health
 * plays an explode animation and spawns an explosion through ExplosionFrame. Construction runs in
 * a fixed order. The shared CSV config is loaded first. Per-entity map attributes are then applied
 * over it. A skeleton skin is chosen from the type attribute or the entity name. Finally the
 * skeleton and collision are built. Each step reads what the step before it set. Config and
 * per-skin skeleton resources are static and shared by all instances. Switches can be tied to
 * health thresholds and fire as damage crosses them, and switches and cinematics can also trigger
 * the explosion directly.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ExplosionFrame;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ExplosiveObject extends GameObject {
    /**
     * Parsed once by loadConfig and shared by every instance; applyMapAttributes takes its
     * defaults from it, so it must exist before that call.
     */
    public static ConfigrationAttributes sharedConfig;
    /**
     * Skeleton resources keyed by skin name and filled lazily by loadSkeletonResources, so
     * instances with the same skin share one set.
     */
    public static DictionaryKeyValue<String, SkeletonResources> skeletonCache = new DictionaryKeyValue<>();
    public boolean exploded;
    public float explosionScale;
    public int explosionWidth;
    public int explosionHeight;
    public VFXData vfxData;
    public String typeName;
    public boolean ignoreEnemyBullets;
    public boolean breakFromParentOnExplode;
    public boolean hasCollapseAnimation;
    public boolean allowClimbing;
    public boolean ignoreBullets;
    /**
     * Maps each threshold to its switch; both this and switchThresholds stay null when
     * hpSwitchToActivate is absent.
     */
    public DictionaryKeyValue<Float, Switch_v2> switchesByThreshold;
    /**
     * Thresholds in the order they are listed in hpSwitchToActivate; applyDamage removes each one
     * once it fires.
     */
    public ArrayList<Float> switchThresholds;
    /**
     * Drives the hit tint; while it is enabled, further hits do not restart it.
     */
    public Timer hitTimer;
    public boolean isDisposed = false;
    public boolean reverseX;
    public boolean reverseY;
    public ExplosionFrame explosionFrame;
    public ExplosiveObject(int id, EntityMapInfo entityInfo) {
        super(id, entityInfo);
        loadConfig();
        // A negative map scale on either axis becomes a flip flag, which updateAnimation applies
        // to the skeleton every frame.
        reverseX = Utility.sign(entityInfo.scale[0]) == -1;
        reverseY = Utility.sign(entityInfo.scale[1]) == -1;
        // Must follow loadConfig because every default comes from sharedConfig, and must precede
        // loadSkeletonFromType because it may set typeName.
        applyMapAttributes(entityInfo.attributes);
        loadSkeletonFromType();
        // initSkeleton reads BitmapCacher.explosiveObjectResources as set by loadSkeletonFromType
        // just above.
        initSkeleton();
        explosionFrame=new ExplosionFrame();
    }

    /**
     * Drops the shared config and cache without disposing them; disposeSharedConfig and
     * disposeSkeletonCache are the calls that release them.
     */
    public static void resetStatics() {
        sharedConfig = null;
        skeletonCache = new DictionaryKeyValue<>();
    }

    /**
     * Disposes each cached skin and leaves the cache null; loadSkeletonResources recreates it on
     * the next request.
     */
    public static void disposeSkeletonCache() {
        if (skeletonCache == null) return;
        Iterator<String> it = skeletonCache.keyIterator();
        while (it.hasNext()) {
            skeletonCache.get(it.next()).dispose();
        }
        if (skeletonCache != null) skeletonCache.clear();
        skeletonCache = null;
    }

    /**
     * Returns the cached resources for a skin, or loads them from
     * Images/GameObjects/ExplosiveObject/ plus the skin name at the shared explosive-object scale
     * and caches them.
     */
    public static SkeletonResources loadSkeletonResources(String skinName) {
        if (skeletonCache == null) {
            skeletonCache = new DictionaryKeyValue<>();
        }
        SkeletonResources res = skeletonCache.get(skinName);
        if (res == null) {
            res = new SkeletonResources("Images/GameObjects/ExplosiveObject/" + skinName, BitmapCacher.explosiveObjectScale);
            skeletonCache.put(skinName, res);
        }
        return res;
    }

    public static void disposeSharedConfig() {
        if (sharedConfig != null) {
            sharedConfig.dispose();
        }
        sharedConfig = null;
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void onAnimationEvent(int trackId, float value, String eventName) {
    }

    @Override
    public void onAnimationComplete(int trackId) {
        // Only the end of the explode track matters. With a collapse animation the object stays,
        // without collision, while that animation plays; otherwise it leaves its parent and is
        // removed.
        if (trackId == Constants.EXPLOSIVE_OBJECT.explode) {
            if (hasCollapseAnimation) {
                collision = null;
                animation.setAnimation(Constants.EXPLOSIVE_OBJECT.collapse, false, -1);
            } else {
                detachFromParent();
                setToRemove(true);
            }
        }
    }

    @Override
    public void applyDamage(Entity attacker, float damage) {
        // Immune objects hit by an attached attacker hand themselves to attacker.onChildAdded(12,
        // this) and take no damage.
        if (isImmune && attacker != null && attacker.isAttached) {
            attacker.onChildAdded(12, this);
            return;
        }

        // Attached attackers whose bullet spawnedCount is 2 never deal damage; the bullet is
        // notified unless ignoreEnemyBullets is set.
        if (attacker.isAttached && isOwnerTypeTwo(attacker)) {
            if (!ignoreEnemyBullets) attacker.bullet.onChildAdded(12, this);
            return;
        }

        if (ignoreBullets && isOwnerTypeOne(attacker)) {
            return;
        }

        SoundManager.playSound(229, volume, false);
        // Damage is scaled by the attacker: damage 10 with baseScale 1.5 removes 15 health.
        health -= attacker.damage * attacker.baseScale;

        // Once exploded, hits still lower health and fire switches, but they neither explode again
        // nor flash.
        if (!exploded) {
            if (health <= 0) {
                explode();
            } else {
                updateHitTimer();
            }
        }

        // Thresholds are walked in listed order, and the walk stops at the first one health is
        // still above. With "50-a,20-b", a drop from 60 to 15 fires a then b. With "20-b,50-a",
        // health 40 fires nothing because the walk stops at 20.
        if (switchThresholds != null) {
            for (Iterator<Float> it = switchThresholds.iterator(); it.hasNext(); ) {
                Float thresh = it.next();
                if (health <= thresh) {
                    Switch_v2 sw = switchesByThreshold.get(thresh);
                    sw.activate();
                    it.remove();
                } else {
                    break;
                }
            }
        }
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void updateLogic() {
    }

    @Override
    public void handleCinematicEvent(String eventName, String[] params, Cinematic context) {
        switch (eventName) {
            // A cinematic "explode" event takes the same path as lethal damage; other event names
            // are ignored.
            case "explode":
                explode();
                break;
        }
    }

    /**
     * True only for a present collision whose width and height are both 0; updateAnimation uses it
     * for isCulled.
     */
    public final boolean isCollisionZero() {
        return collision != null &&
                collision.getWidth() == 0 &&
                collision.getHeight() == 0;
    }

    public final void explode() {
        // Repeat calls after the first explosion do nothing.
        if (exploded) return;
        animation.setAnimation(Constants.EXPLOSIVE_OBJECT.explode, false, 1);
        // A nonzero explosionWidth from the map or config selects a rectangular area explosion of
        // explosionWidth by explosionHeight; otherwise a radial explosion with 0.8 is used, both
        // with this object's damage, vfxData and explosionScale.
        if(explosionWidth!=0)
        explosionFrame.explodeInArea( position,  explosionWidth,   explosionHeight,  "playerExplosion",  damage,  vfxData ,explosionScale);
        else  explosionFrame.explode( position,  0.8f,  "playerExplosion", damage,  vfxData,explosionScale);
        health = 0;
        // Collision is renamed from explosiveObject to ignoreCollisions, then the parent receives
        // onChildAdded(10, this), so parent must be set here.
        collision.setCollisionName("ignoreCollisions");
        parent.onChildAdded(10, this);

        if (breakFromParentOnExplode) detachFromParent();
        exploded = true;

            if(givesPowerUp)
                resetState();

    }

    public void initSkeleton() {
        animation = new SkeletonAnimation(this, BitmapCacher.explosiveObjectResources);
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.spineSkeleton.skeleton.getRootBone().setRotation(rotation);
        if (allowClimbing) {
            // Climbable objects collide against the skeleton's own shape; others use a 10 by 10
            // AABB scaled by the entity scale.
            collision = new CollisionSpine(animation.spineSkeleton.skeleton);
        } else {
            collision = new CollisionAABB(this, 10, 10);
            collision.shape.scale(getScaleX(), getScaleY());
        }
        collision.setCollisionName("explosiveObject");
        float angle = rotation;
        // Swap the collision box dimensions when rotated sideways
        if (angle == 90 || angle == -90) {
            // collision.update runs first so the sizes reflect the current shape; a 20 wide, 60
            // tall box rotated 90 becomes 60 wide, 20 tall. Only exactly 90 or -90 swaps.
            if (collision.shape != null) {
                collision.update();
                float width = collision.getWidth();
                collision.shape.setWidth(collision.getHeight());
                collision.shape.setHeight(width);
            }
        }
        // The idle pose is applied and updated once so the collision is sized from a posed
        // skeleton before the first frame.
        animation.setAnimation(Constants.EXPLOSIVE_OBJECT.idle, false, -1);
        animation.update();
        collision.update();
        // Collapse support is read from the loaded skeleton data, so it varies by skin.
        hasCollapseAnimation = animation.spineSkeleton.skeleton.getData().findAnimation(PlatformService.getAnimName(Constants.EXPLOSIVE_OBJECT.collapse)) != null;
    }

    public final boolean isOwnerTypeTwo(Entity attacker) {
        return attacker != null && attacker.bullet != null && attacker.bullet.spawnedCount == 2;
    }

    public final boolean isOwnerTypeOne(Entity attacker) {
        return attacker != null && attacker.bullet != null && attacker.bullet.spawnedCount == 1;
    }

    public final void loadConfig() {
        if (sharedConfig == null) {
            // Loaded only on first construction; later instances reuse it until
            // disposeSharedConfig or resetStatics clears it.
            sharedConfig = new ConfigrationAttributes("Configs/GameObjects/Player/ExplosiveObject.csv");
        }
    }

    @Override
    public void loadTutorialEntities() {
        super.loadTutorialEntities();
        // Switch names are looked up in PolygonMap.entityMap here, so the named switches must be
        // registered by this point.
        loadSwitches();
    }

    public final void loadSkeletonFromType() {
        String skin = typeName;
        // Without a type attribute, the skin is the text after the first 't' up to the first '.',
        // e.g. "setCrate.3" gives "Crate". With no 't', indexOf returns -1, so the text starts at
        // index 0. An empty result falls back to "Barrel2".
        if (skin == null) {
            if (entityName.contains(".")) {
                skin = entityName.substring(entityName.indexOf('t') + 1, entityName.indexOf('.'));
            } else {
                skin = entityName.substring(entityName.indexOf('t') + 1);
            }
            if (skin.isEmpty()) skin = "Barrel2";
        }
        // Passed through the static BitmapCacher.explosiveObjectResources, which initSkeleton
        // reads next, so no other skin may load between the two calls.
        BitmapCacher.explosiveObjectResources = loadSkeletonResources(skin);
    }

    public final void loadSwitches() {
        // Comma-separated "threshold-switchName" pairs, e.g. "50-doorA,20-doorB"; Float.parseFloat
        // throws on a malformed threshold.
        String val = mapInfo.attributes.get("hpSwitchToActivate");
        if (val != null) {
            switchThresholds = new ArrayList<>();
            switchesByThreshold = new DictionaryKeyValue<>();
            String[] pairs = val.split(",");
            for (String p : pairs) {
                String[] tokens = p.split("-");
                float threshold = Float.parseFloat(tokens[0]);
                Switch_v2 sw = (Switch_v2) PolygonMap.entityMap.get(tokens[1]);
                switchesByThreshold.put(threshold, sw);
                switchThresholds.add(threshold);
            }
        }
    }

    public final void applyMapAttributes(DictionaryKeyValue<String, String> attributes) {
        // Each value comes from the map attribute when present, else from sharedConfig; HP sets
        // both health and maxHealth.
        health = maxHealth = Float.parseFloat(
                attributes.getOrDefault("HP", String.valueOf(sharedConfig.hp))
        );
        damage = Float.parseFloat(
                attributes.getOrDefault("damage", String.valueOf(sharedConfig.damage))
        );
        explosionScale = Float.parseFloat(
                attributes.getOrDefault("explosionScale", String.valueOf(sharedConfig.explosionScale))
        );
        maxDownwardVelocity = Float.parseFloat(
                attributes.getOrDefault("maxDownwardVelocity", String.valueOf(sharedConfig.maxDownwardVelocity))
        );
        gravity = Float.parseFloat(
                attributes.getOrDefault("gravity", String.valueOf(sharedConfig.gravity))
        );
        // Either spelling enables it; a missing key gives false, since Boolean.parseBoolean(null)
        // is false.
        ignoreBullets = Boolean.parseBoolean(attributes.get("ignoreBullet"))
                || Boolean.parseBoolean(attributes.get("ignoreBullets"));
        // Width and height fall back to the config attributes, then to "0", which keeps explode on
        // the radial path.
        explosionWidth = Integer.parseInt(
                attributes.getOrDefault("explosionWidth", sharedConfig.attributes.getOrDefault("explosionWidth", "0"))
        );
        explosionHeight = Integer.parseInt(
                attributes.getOrDefault("explosionHeight", sharedConfig.attributes.getOrDefault("explosionHeight", "0"))
        );
        Boolean.parseBoolean(
                attributes.getOrDefault("ignoreEnemy", sharedConfig.attributes.getOrDefault("ignoreEnemy", "false"))
        );
        vfxData = VFXData.parseDefault(
                attributes.getOrDefault("vfxType", sharedConfig.attributes.getOrDefault("vfxType", "spine/inAirExplosionBIG"))
        );
        if (attributes.containsKey("type")) {
            typeName = attributes.get("type");
        }
        // Each object gets its own hit-flash timer with interval 0.032.
        hitTimer = new Timer(0.032f);
        ignoreEnemyBullets = Boolean.parseBoolean(attributes.getOrDefault("ignoreEnemyBullets", "false"));
        breakFromParentOnExplode = Boolean.parseBoolean(attributes.getOrDefault("breakFromParentOnExplode", "false"));
        allowClimbing = Boolean.parseBoolean(attributes.getOrDefault("allowClimbing", "false"));
        isImmune = Boolean.parseBoolean(attributes.getOrDefault("isImmune", "false"));
    }

    public final void updateHitTimer() {
        // A hit while the timer runs keeps the current flash instead of restarting it.
        if (hitTimer.isEnabled()) return;
        if (bounds != null) bounds.set(Enemy.damageTint);
        hitTimer.activate();
    }

    public final void updateFlash() {
        // The timer advances scaled by healthMultiplier; when it fires, the color returns to the
        // map color.
        if (hitTimer.updateScaled(healthMultiplier)) {
            hitTimer.deactivate();
            bounds.set(
                    mapInfo.color[0],
                    mapInfo.color[1],
                    mapInfo.color[2],
                    mapInfo.color[3]
            );
        }
    }

    @Override
    public void onSwitchFloat(Switch_v2 sw, String key, float value) {
        // Float switch values count exactly 1 as true and anything else as false; explode fires
        // only on 1.
        switch (key) {
            case "explode":
                if (value == 1) explode();
                break;
            case "isImmune":
                isImmune = value == 1;
                break;
            case "ignoreBullets":
                ignoreBullets = value == 1;
                break;
        }
    }

    @Override
    public void onSwitchString(Switch_v2 sw, String key, String value) {
        // "explode" needs exactly "true", while the flags go through Boolean.parseBoolean, which
        // ignores case.
        switch (key) {
            case "explode":
                if (value.equals("true")) explode();
                break;
            case "isImmune":
                isImmune = Boolean.parseBoolean(value);
                break;
            case "ignoreBullets":
                ignoreBullets = Boolean.parseBoolean(value);
                break;
        }
    }

    @Override
    public void drawEntity(PolygonSpriteBatch g, Point cameraPosition) {
        SpineSkeleton.draw(g, animation.spineSkeleton.skeleton, cameraPosition);
        if (collision != null) collision.draw(g, cameraPosition);
        // The tint is set on the skeleton after drawing, so a new color shows from the next draw.
        animation.spineSkeleton.skeleton.setColor(bounds);
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch g, Point cameraPosition) {
        drawDebugRectangle(g, cameraPosition);
        drawDebugPath(g, cameraPosition);
    }

    @Override
    public void updateAnimation() {
        updateFlash();
        // Physics runs only with nonzero gravity and a collision, so a collapsing object, whose
        // collision was nulled, stops falling.
        if (gravity != 0 && collision != null) GameObjectUtils.updatePhysics(this);
        animation.spineSkeleton.skeleton.setFlipX(reverseX);
        animation.spineSkeleton.skeleton.setFlipY(!reverseY);
        animation.update();
        if (collision != null) collision.update();
        // True only for objects that are neither immune nor ignoring bullets and have a nonzero
        // collision.
        isCulled = !isImmune && !ignoreBullets && !isCollisionZero();
    }

    @Override
    public void afterUpdate() {
    }

    @Override
    public void onAfterCreated() {
        // Extent spans two scaled animation widths on each side and one height above and below; x
        // 100 with width 30 at scale 1 gives left 40, right 160.
        left = position.x - animation.getWidth() * getScaleX() * 2;
        right = position.x + animation.getWidth() * getScaleX() * 2;
        top = position.y - animation.getHeight() * getScaleY() * 1;
        bottom = position.y + animation.getHeight() * getScaleY() * 1;
    }

    @Override
    public void dispose() {
        // The flag is raised while resources are released so nested calls return early, and
        // lowered after super.dispose returns.
        if(isDisposed)return;
        isDisposed=true;
        if (explosionFrame != null)
            explosionFrame.dispose();
        explosionFrame=null;
        if (hitTimer != null)
            hitTimer.dispose();
        hitTimer=null;
        super.dispose();
        isDisposed=false;
    }
}
