package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Base of the gameplay entities: an {@link Entity} with a collision shape, health and simple
 * physics values. It answers every hook the map loop calls with a no-op, so a subclass overrides
 * only what it needs (the canonical hook names are those of {@link Entity}).
 */
public abstract class GameObject extends Entity {

    /** Collision shape of the object, or null when it does not collide. */
    public Collision collision;
    /** The object's spine animation when it has one (alias of nothing: set by the subclass). */
    public Animation skeletonAnimation;

    /** Set once the object has run its first update. */
    public boolean hasUpdated;
    public boolean isImmune;
    public boolean givesPowerUp;
    /** State of a camera target that PlayerStoppingDetector watches (1 = active). */
    public int state;
    public boolean cinematicActive;
    public boolean flipX;
    /** Whether a tap or a target search may pick this object. */
    public boolean isSelectable;

    /** Movement angle in degrees. */
    public float angle;
    public float speedScale = 1.0F;
    /** 1 facing right, -1 facing left. */
    public int facingDirection = 1;
    public float gravity;
    public float maxDownwardVelocity;
    public float maxFallSpeed;
    public float slopeDirection;
    /** Frame time of the last update, in seconds. */
    public float deltaTime;
    public float drawOrder;

    public GameObject(int typeId) {
        super();
        initGameObject(typeId);
    }

    public GameObject(int typeId, EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        initGameObject(typeId);
    }

    private void initGameObject(int typeId) {
        this.typeId = typeId;
        this.entityType = typeId;
        this.gameObject = this;
        this.entityName = name;
    }

    ////////// Entity hooks: no-op defaults //////////

    @Override
    public void updateLogic() {
    }

    @Override
    public void drawEntity(PolygonSpriteBatch renderContext, Point screenOffset) {
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String eventName) {
    }

    @Override
    public void onAnimationComplete(int trackIndex) {
    }

    /** Called when a pooled object is taken into use again (PolygonMap.addEntity). */
    public void onActivate() {
    }

    /** Called once when the object joins the map. */
    public void onLoad() {
    }

    ////////// Game object behaviour //////////

    /**
     * Point test against the object's collision (map coordinates): an object without one (an effect,
     * a marker) takes no taps.
     */
    public boolean containsPoint(float x, float y) {
        return collision != null && collision.isInside(x, y);
    }

    /** The player tapped the object at map point (x, y). */
    public void onTap(float x, float y) {
    }

    public void onTapped(float x, float y) {
        onTap(x, y);
    }

    public boolean isSelectable() {
        return isSelectable;
    }

    /** Takes damage from an attacker; immune objects ignore it. */
    public void applyDamage(Entity attacker, float damageAmount) {
        if (isImmune || invulnerable) {
            return;
        }
        health -= damageAmount * healthMultiplier;
        if (health <= 0 && maxHealth > 0) {
            health = 0;
            isDead = true;
        }
    }

    public void takeDamage(Entity attacker, float damageAmount) {
        applyDamage(attacker, damageAmount);
    }

    /** Back to the state the object had right after loading. */
    public void resetState() {
        toRemove = false;
        isDead = false;
        health = maxHealth;
        velocity.set(0, 0);
    }

    /** Takes the object out of the map at the end of this frame. */
    public void release() {
        setToRemove(true);
    }

    /** Reads the "parent" attribute (the parent is linked once all entities exist). */
    public void readParentName(DictionaryKeyValue<String, String> attributes) {
        readParent(attributes);
    }

    @Override
    public void releaseReferences() {
        if (releasing) {
            return;
        }
        super.releaseReferences();
        collision = null;
        skeletonAnimation = null;
    }
}
