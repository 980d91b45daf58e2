package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.views.ViewGameplay;

/**
 * Base of the damageable or animated hostile objects of the old shooter (EnemyCustomAnim,
 * CustomVFX, EnemyDamagingObject, LaserNode, LaserBeam). It holds the hit-tint timers, the boss and
 * visibility flags, a spawner back-reference and a collider, and declares the enemy callbacks the
 * subclasses override.
 */
public abstract class Enemy extends GameObject {
    /** The colour an enemy flashes when it is hit. */
    public static Color damageTint = new Color(1f, 0.35f, 0.35f, 1f);
    /** Seconds a hit flash lasts, and a big hit. */
    public static final float TINT_TIME = 0.1f;
    public static final float BIG_TINT_TIME = 0.25f;

    /** A health value that a wave can set before the enemy spawns. */
    public class HealthComponent {
        public float value;

        public void setValue(float v) {
            value = v;
            health = v;
            maxHealth = v;
        }
    }

    public boolean isPaused;
    public HealthComponent healthComponent = new HealthComponent();
    /** The enemy (formation) that spawned this one. */
    public Enemy spawner;
    /** Runs while the damage tint is shown; tintResetTimer restores the normal colour. */
    public Timer tintTimer;
    public Timer tintResetTimer;
    public boolean isBoss;
    public boolean isPolygonWarning;
    public boolean mapInfoConfigApplied;
    public boolean followLerp;
    public boolean hasAdditive;
    public boolean isVisible = true;
    public Bone boundingBoxBone;
    public Bone rootBone;
    public float baseScale = 1f;
    public SkeletonResources resources;
    public CollisionPoly collider;
    /** The entity the enemy aims and dashes at; the player unless set otherwise. */
    public Entity target;

    public Enemy(int typeId, EntityMapInfo info) {
        super(typeId, info);
        enemy = this;
        tintTimer = new Timer(TINT_TIME);
        tintResetTimer = new Timer(TINT_TIME);
    }

    // ---- behaviour shared by the subclasses ----

    /** Called by a wave when it releases this enemy into play. */
    public void onSpawn() {
        isPaused = false;
        if (healthComponent.value > 0) {
            health = healthComponent.value;
            maxHealth = healthComponent.value;
        }
        setEnabled(true);
    }

    /** Flashes the damage tint for a normal hit. */
    public void onHurt(Entity bullet) {
        startTint(TINT_TIME);
    }

    /** A big hit: a longer flash and the hurt animation on top of the current one. */
    public void onHurtBig(Entity bullet, int animId) {
        startTint(BIG_TINT_TIME);
        if (animation != null && animId != 0) {
            animation.setAnimation(animId, false, 1);
        }
    }

    public void startTint(float seconds) {
        tintTimer.setTimeInSeconds(seconds);
        tintTimer.activate();
        tintResetTimer.setTimeInSeconds(seconds);
        tintResetTimer.activate();
        updateTint();
    }

    /** Reads the shared health/damage defaults of the enemy type from its configuration. */
    public void applyConfig(ConfigrationAttributes config) {
        if (config == null || config.attributes == null) return;
        String hp = mapInfo != null && mapInfo.attributes != null ? mapInfo.attributes.get("health") : null;
        if (hp == null) hp = config.attributes.get("health");
        if (hp != null) {
            try {
                health = Float.parseFloat(hp);
                maxHealth = health;
            } catch (NumberFormatException e) {
                // keep the current health
            }
        }
        String dmg = mapInfo != null && mapInfo.attributes != null ? mapInfo.attributes.get("damage") : null;
        if (dmg == null) dmg = config.attributes.get("damage");
        if (dmg != null) {
            try {
                damage = Float.parseFloat(dmg);
            } catch (NumberFormatException e) {
                // keep the current damage
            }
        }
        mapInfoConfigApplied = true;
    }

    /** Shows the damage tint while tintTimer runs. */
    public void updateTint() {
        if (bounds != null && tintTimer != null && tintTimer.isEnabled()) {
            bounds.set(damageTint);
        }
    }

    /** Steps along the path: the path gives the velocity, scaled by speed (rotation) and time scale. */
    public void updatePath() {
        if (path == null) return;
        Point next = path.getNextVelocity(position, offset, rotation, pathType);
        offset = next;
        position.x += next.x * rotation * healthMultiplier;
        position.y += next.y * rotation * healthMultiplier;
    }

    /** Steps along the path and carries the children along. */
    public void followPath() {
        updatePath();
        updateChildrenPositions();
    }

    /** rootBone = the skeleton's root bone. */
    public void initRootBone() {
        if (animation != null && animation.spineSkeleton != null && animation.spineSkeleton.skeleton != null) {
            rootBone = animation.spineSkeleton.skeleton.getRootBone();
        }
    }

    /** A hit by entity (e.g. on a laser node): flash and tell the linked enemies. */
    public void handleEntityHit(Entity entity) {
        onHurt(entity);
        propagateEvent(entity);
    }

    /** Drops the link to a parent that has left the map. */
    public void updateLinkState() {
        if (parent != null && parent.isRemoved()) {
            detachFromParent();
        }
    }

    /** A hit passed on from a linked enemy: flash with it. */
    public void propagateEvent(Entity e) {
        startTint(TINT_TIME);
    }

    // ---- engine hooks, forwarded to the names the enemy subclasses override ----

    /** Draws trails, then the body (renderEnemy / paint), then the collision shapes. */
    @Override
    public void drawEntity(PolygonSpriteBatch batch, Point cam) {
        renderTrails(batch, cam);
        renderEnemy(batch, cam);
        paint(batch, cam);
        drawCollisions(batch, cam);
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch batch, Point cam) {
        super.drawOverlay(batch, cam);
        renderOverlay(batch, cam);
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String eventName) {
        onCustomEvent(trackIndex, time, eventName);
    }

    @Override
    public void onAnimationComplete(int trackIndex) {
        onAnimComplete(trackIndex);
        onAnimationEvent(trackIndex);
    }

    @Override
    public void applyDamage(Entity attacker, float amount) {
        onDamaged(attacker, amount);
    }

    /** Collision with another entity: CustomVFX reacts in onCollide, EnemyDamagingObject in onEntityContact. */
    public void onCollision(Entity other, float time) {
        onCollide(other, time);
        onEntityContact(other, time);
    }

    @Override
    public void onAfterCreated() {
        super.onAfterCreated();
        if (target == null && ViewGameplay.playerQuery != null) {
            target = ViewGameplay.playerQuery.get();
        }
        initialize();
        onAfterLoad();
    }

    @Override
    public void onReset() {
        super.onReset();
        onResetState();
    }

    @Override
    public void onBeforeLogic() {
        super.onBeforeLogic();
        updateColorTint();
        updateMovement();
        updateCollisions();
    }

    @Override
    public void onAfterLogic() {
        super.onAfterLogic();
        updateFrame();
        lateUpdate();
        updateBounds();
    }

    @Override
    public void onSwitchFloat(Switch_v2 sw, String attribute, float value) {
        super.onSwitchFloat(sw, attribute, value);
        onSwitch(sw, attribute, value);
    }

    @Override
    public void onSwitchString(Switch_v2 sw, String attribute, String value) {
        super.onSwitchString(sw, attribute, value);
        onSwitchAnimation(sw, attribute, value);
    }

    @Override
    public void handleCinematicEvent(String handlerName, String[] parameters, Cinematic cinematic) {
        super.handleCinematicEvent(handlerName, parameters, cinematic);
        onCinematicEvent(handlerName, parameters, cinematic);
    }

    @Override
    public void onParticleAttached(ParticleFX fx) {
        super.onParticleAttached(fx);
        setParticleScale(fx);
    }

    @Override
    public void addChild(Entity child) {
        super.addChild(child);
        onChildEntity(child);
    }

    @Override
    public void onIdle() {
        onSleep();
        super.onIdle();
    }

    @Override
    public void deallocate() {
        onDeactivate();
        super.deallocate();
    }

    /** Culling test of CustomVFX; by default the draw culling. */
    public boolean isInView(Rect region) {
        return isVisibleIn(region);
    }

    // ---- callbacks the subclasses override ----

    public void renderEnemy(PolygonSpriteBatch batch, Point cam) {
    }

    public void paint(PolygonSpriteBatch batch, Point cam) {
    }

    public void renderOverlay(PolygonSpriteBatch batch, Point cam) {
    }

    public void renderTrails(PolygonSpriteBatch batch, Point cam) {
    }

    public void drawCollisions(PolygonSpriteBatch batch, Point cam) {
    }

    public void onCustomEvent(int trackIndex, float time, String eventName) {
    }

    public void onAnimationEvent(int trackIndex) {
    }

    public void onCinematicEvent(String handlerName, String[] parameters, Cinematic cinematic) {
    }

    public void onSwitch(Switch_v2 sw, String attribute, float value) {
    }

    public void updateCollisions() {
    }

    public void updateMovement() {
    }

    public void updateBounds() {
    }

    public void onEntityContact(Entity e, float damage) {
    }

    public void onPlayerEvent(int playerId) {
    }

    public void onBulletHit(Entity bullet) {
    }

    /**
     * A hit: reactions (onBulletHit), the flash passed to linked enemies, then the damage; at zero
     * health updateActiveState runs once (the death handling).
     */
    public void onDamaged(Entity bullet, float amount) {
        if (isImmune) return;
        onBulletHit(bullet);
        propagateEvent(bullet);
        if (health <= 0) return;
        health -= amount;
        if (health <= 0) {
            health = 0;
            updateActiveState();
        }
    }

    public void onLinkEvent(int eventId, Entity obj) {
    }

    public void onAfterLoad() {
    }

    /** Set-up that needs every map entity to exist (e.g. LaserNode links its slave nodes). */
    public void initialize() {
    }

    public void onResetState() {
        if (tintTimer != null) tintTimer.deactivate();
        if (tintResetTimer != null) tintResetTimer.deactivate();
        isPaused = false;
    }

    public void onSleep() {
    }

    public void onDeactivate() {
    }

    public void onAnimComplete(int animId) {
    }

    public void playAnim(String anim) {
    }

    public void playAnimationString(String anim) {
        playAnim(anim);
    }

    public void setFacing(int facing) {
    }

    public void setParticleScale(ParticleFX p) {
    }

    /** The death handling, run once when the health reaches zero. */
    public void updateActiveState() {
    }

    public void updateColorTint() {
        updateTint();
    }

    public void updateTargetBones() {
    }

    public void onCollide(Entity e, float damage) {
    }

    public void onChildEntity(Entity child) {
    }

    public void onSwitchAnimation(Switch_v2 sw, String message, String value) {
    }

    /** Takes the parent bone's pose. */
    public void syncWithParent() {
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
        }
    }

    public void updateFrame() {
    }

    public void lateUpdate() {
    }

    public void updateCollider() {
        if (collider != null) collider.update();
    }
}
