/*
 * Base class for projectiles. Each frame, update() moves the bullet through the subclass hook,
 * adds the shared SimpleObject offset and probes the polygon map just ahead of the bullet; it then
 * advances animation and collision and retires the bullet once it leaves the camera area. A hit,
 * whether from the map or from an entity passed in with type 12, goes through handleCollision,
 * which snaps the bullet onto the struck edge and records an impact angle that spawnImpactEffects
 * later uses to orient the hit effect. deactivate is the shared retirement path: it spawns effects
 * unless finished is set, stops the trail, shakes the camera, calls releaseResources and marks the
 * object for removal. Static lookup tables are shared by all bullets; initBullet reads
 * specialAnimIds and chainAnimIds without a null check, so both need values before it runs on a
 * bullet with a skeleton animation.
 */
package com.taltavik.newgameproject.bullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ExplosionFrame;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.EventData;

/**
 * Subclasses supply drawing, movement and resource release; throughout the class spawnedCount 1
 * selects player-bullet rules and 2 selects enemy-bullet rules.
 */
public abstract class Bullet extends GameObject {


    /**
     * Stopped and cleared by dispose.
     */
    public Timer lifeTimer;
    /**
     * The firing entity; onChildAdded with type 611 retires the bullet when this owner is a
     * boss-like type or is dead, and dispose clears it.
     */
    public Entity owner;


    public DictionaryKeyValue<Integer, Entity> entityMap = new DictionaryKeyValue<>();
    /** Largest downward offset applyFallSpeed lets a falling bullet reach. */
    public float maxY = 15f;
    /** False in the views (500, 524) where bullets must not act; set by initBullet. */
    public boolean allowedInCurrentView = true;
    /** Drawn with additive blending through AdditiveObjectManager instead of drawBullet. */
    public boolean isAdditive;
    /** A critical hit: enemies marked critDmgOnly take damage only from these. */
    public boolean isCritical;
    /** Who fired the bullet: 1 the player, 2 an enemy (the spawnedCount it was built with). */
    public int ownerType;
    public int spawnIndex;


    /**
     * Damage multiplier used by applyBaseScale when Debug.highDamage is on; damage 3 becomes 120.
     */
    public static final float BULLET_SCALE_FACTOR = 40;
    /**
     * Set while dispose runs so a nested call returns at once; dispose sets it back to false
     * before returning.
     */
    public boolean disposed = false;
    /**
     * loadFromData wraps it with % 49, so the depth fraction it produces stays between .00 and
     * .48.
     */
    public static int spawnCounter; //for sorting same depth of bullets
    /**
     * Key/value pairs read by loadPoolConfig; resetStaticData sets it to null.
     */
    public static DictionaryKeyValue<String, String> bulletPoolConfig;

	/**
	 * One entry is picked at random and played when impact effects spawn; null means no sound.
	 */
	public ArrayList<Integer> soundIds;
    /**
     * When true, drawEntity skips the bullet sprite but still paints the collision shape and debug
     * overlays.
     */
    public boolean renderSuppressed;
    /**
     * Spine bone; when set, getSyncedPosition copies its world position into ownerPosition and its
     * X scale multiplies the impactFx scale.
     */
    public Bone positionSource;

    /**
     * A reflected bullet swaps impactFx for reflectFx on impact, and other bullets check this flag
     * in isReflectedBullet.
     */
    public boolean isReflected;
    // ==================== FX & Rendering ====================
    public VFXData impactFx;
    public VFXData reflectFx;

    /**
     * Set by updateSpecialAnimFlag when the current animation index is a key of specialAnimIds.
     */
    public boolean hasSpecialAnim;
    public boolean isArmed;
    /**
     * Reset to 0 by initBullet and raised at the start of each update, so handleCollision ignores
     * hits during the first two updates (counts 1 and 2).
     */
    public int frameCount;
    public boolean wasSpawned;
	/**
	 * Keyed by animation index; only whether a key exists matters.
	 */
	public static DictionaryKeyValue<Integer, Integer> specialAnimIds;
	/**
	 * Built once from the comma-separated ids of the "energyBall" skeleton event, each id mapped
	 * to 1.
	 */
	public static DictionaryKeyValue<Integer, Integer> energyBallIds;
	/**
	 * Maps an animation index to candidate shake ids read from the CSV; pickImpactShake chooses
	 * one at random.
	 */
	public static DictionaryKeyValue<Integer, Integer[]> camShakeTable;
	/**
	 * Membership of the current animation index sets chainable.
	 */
	public static DictionaryKeyValue<Integer, Integer> chainAnimIds;
	public boolean explodeOnEnd;
	public boolean detonated;
	public boolean pendingExplosion;
	/**
	 * Once true, deactivate skips spawnImpactEffects; resetState clears it for reuse.
	 */
	public boolean finished;
	/**
	 * Zero means no impact shake; a nonzero value set by loadFromData is kept by pickImpactShake.
	 */
	public int impactShakeId;
	public ParticleFX trailFx;

	/**
	 * Used for an additive impact effect only when impactFx is null.
	 */
	public int impactEffectId;
	public boolean hidden;
    /**
     * Zero disables triggerCameraShake.
     */
    public int cameraShakeId;

    /**
     * -999 means no surface hit was recorded; spawnImpactEffects then derives the angle from the
     * offset instead.
     */
    public float impactAngle = -999f;
    public int cameraShakeAmount;
    public int cameraShakeRange;

    /**
     * When set, applyDamage forwards the bullet to the hitting entity as a type-12 child instead
     * of taking health off.
     */
    public boolean canBeDeflected;

    public ExplosionFrame explosionFrame;

    // RE-USED MEMORY
    public boolean chainable;
    /**
     * Scratch points allocated once in the constructor and overwritten by each handleCollision
     * call, so collision math allocates nothing per frame.
     */
    public Point hitPoint;
    public Point edgeStart;
    public Point edgeEnd;
    public Point segmentStart;
    public Point segmentEnd;
    public Point edgeLow;     // the edge point with the lower X
    public Point edgeHigh;    // the edge point with the higher X

    /**
     * Receives the bone's world position in getSyncedPosition.
     */
    public Point ownerPosition;


	/**
	 * Stores spawnedCount both as spawnedCount and as ownerType, points bullet at itself so
	 * drawEntity can read bullet.isAdditive, and allocates the scratch points once. The first
	 * bullet constructed also builds the shared static tables.
	 */
	public Bullet(int type, int spawnedCount) {
        super(type);
        this.spawnedCount = spawnedCount;
        this.ownerType = spawnedCount;
        this.typeId = type;
        isAttached = true;
        explosionFrame = new ExplosionFrame();
        bullet = this;
        renderSuppressed = false;



		// These three default effect definitions are parsed on every construction.
		VFXData.parseDefault("timelineFX/air/enemyChaserImpact");
		VFXData.parseDefault("timelineFX/air/enemyChaserImpact1");
		VFXData.parseDefault("timelineFX/waterExplosion/water_chaserImpact");


		hitPoint = new Point();
		edgeStart = new Point();
		edgeEnd = new Point();
		segmentStart = new Point();
		segmentEnd = new Point();
		edgeLow = new Point();
		edgeHigh = new Point();
		ownerPosition = new Point();


		// Built lazily from the first event named energyBall; a string "3,7" becomes keys 3 and 7.
		// resetStaticData nulls the map, so the next constructor rebuilds it.
		if(energyBallIds == null)
		{
			energyBallIds = new DictionaryKeyValue<>();
			for(EventData anim : BitmapCacher.additiveVfxSkeleton.skeletonData.getEvents())
			{
				if(anim.getName().equals("energyBall"))
				{
					String ids[] = Utility.split(anim.getString(), ",");
					for(int i2 = 0; i2 < ids.length; i2++)
					{
						energyBallIds.put(PlatformService.parseInt(ids[i2]), 1);
					}
					break;
				}
			}
		}
		// Each CSV row becomes one entry: key "12" with value "4,5" becomes 12 -> [4, 5].
		// resetStaticData leaves this table in place.
		if (camShakeTable == null) {
			ConfigrationAttributes configrationAttributes = new ConfigrationAttributes("Configs/GameObjects/BulletImpactCamShake.csv");
            camShakeTable = new DictionaryKeyValue<>();
            Iterator<String> it = configrationAttributes.attributes.keyIterator();
			while (it.hasNext()) {
				String key = it.next();
				String val = configrationAttributes.attributes.get(key);
				int entityId = PlatformService.parseInt(key);
				String entityIds[] = Utility.split(val, ",");
				Integer[] shakeIds = new Integer[entityIds.length];
                for (int j = 0; j < entityIds.length; j++)
                    shakeIds[j] = PlatformService.parseInt(entityIds[j]);
                camShakeTable.put(entityId, shakeIds);
            }
        }
    }


	/**
	 * Called from drawEntity only for non-additive bullets.
	 */
	public abstract void drawBullet(PolygonSpriteBatch polyspriteBatch, Point point);

	/**
	 * Runs first in update, so the offset and the collision probe both see the new position.
	 */
	public abstract void updateMovement();

	/**
	 * Called by deactivate just before the bullet is marked for removal.
	 */
	public abstract void releaseResources();

	/**
	 * The order matters: movement and parent offset come first so the probe tests the final
	 * position this frame. After a polygon hit deactivates the bullet, the later steps still run
	 * in the same frame.
	 */
	public void update() {
		frameCount++;
		updateMovement();
        applyParentOffset();
        checkPolygonCollision();
        updateAnimation();
        updateCollision();
		checkOutOfBounds();
	}
	/**
	 * Assumes animation is set; there is no null check.
	 */
	public void updateAnimation() {
		animation.update();
	}



    @Override
    public void updateLogic() {
        // The bullet's per-frame step (move, collide, animate, bounds) lives in update().
        update();
    }

    public void updateCollision() {
		if (collision != null)
			collision.update();
	}

	/**
	 * True when y fell since the last frame or offset.y is negative; checkPolygonCollision uses it
	 * to decide whether a one-way polygon stops the bullet.
	 */
	public boolean isBelowGround() {
		return position.y < lastY || offset.y < 0;
	}

	/**
	 * Adds the SimpleObject singleton's offset each frame so bullets move with it; does nothing
	 * when there is no instance.
	 */
	public void applyParentOffset() {
		if (SimpleObject.getInstance() != null) {
			position.x += SimpleObject.getInstance().offset.x;
			position.y += SimpleObject.getInstance().offset.y;
		}
	}


	/**
	 * Orders the edge endpoints by x (by y for a vertical edge), takes the normalized edge angle
	 * from low to high, and adds 180 when the test point lies on the positive side. Example: edge
	 * (0,0)-(10,0) and point (5,5) give cross = 10*5 - 5*0 = 50 > 0, so 180 is added.
	 */
	public final float computeImpactAngle(Point point, Point pointArray, Point pointArray2) {

        // Sorting makes the result independent of the order in which getIntersection returned the
        // edge endpoints.
        if(pointArray.x < pointArray2.x){
            edgeLow.copyFrom(pointArray);
            edgeHigh.copyFrom(pointArray2);
        }else if(pointArray.x > pointArray2.x){
            edgeLow.copyFrom(pointArray2);
            edgeHigh.copyFrom(pointArray);
        }else {
            if (pointArray.y < pointArray2.y) { //for straight vertical lines
                edgeLow.copyFrom(pointArray);
                edgeHigh.copyFrom(pointArray2);
            } else { //for straight vertical lines
                edgeLow.copyFrom(pointArray2);
                edgeHigh.copyFrom(pointArray);
            }
        }

        float angle = Utility.normalizeAngle((float) Utility.angleBetweenPoints(edgeLow, edgeHigh));
        // Sign of the 2D cross product of the edge vector and the vector from edgeLow to the
        // point; zero, meaning the point is on the line, keeps the unflipped angle.
        boolean belowLine = (edgeHigh.x - edgeLow.x) * (point.y - edgeLow.y) - (point.x - edgeLow.x) * (edgeHigh.y - edgeLow.y) > 0;
        if (belowLine)
            angle = Utility.normalizeAngle(angle + 180);

        return angle;
	}

	/**
	 * The probe point is the bullet centre plus half its collision size along the direction of
	 * travel since the last frame; y is subtracted. A 20x10 shape moving at angle 0 probes at
	 * x+10, y.
	 */
	public void checkPolygonCollision() {
        float angle = (float)Utility.angleBetween(lastX, lastY, position.x + offset.x, position.y + offset.y);
		float colWH = 0;
		float colHH = 0;
		// Without a collision shape both half sizes stay 0 and the probe sits at the centre.
		if (collision != null) {
			colHH = collision.getHeight() / 2;
			colWH = collision.getWidth() / 2;
		}
		float x1 = position.x + offset.x + colWH * Utility.cos(angle);
		float y1 = position.y + offset.y - colHH * Utility.sin(angle);
		int collisionType = 0;
		// Enemy bullets also stop on ENEMY_BULLET_SOLID polygons and player bullets on
		// PLAYER_BULLET_SOLID ones, so the map can block one side's shots only.
		if(spawnedCount == 2) {
            collisionType = CollisionPoly.SOLID | CollisionPoly.ENEMY_BULLET_SOLID;
        }else{
            collisionType = CollisionPoly.SOLID | CollisionPoly.PLAYER_BULLET_SOLID;
        }
		CollisionPoly collisionTile = PolygonMap.getInstance().getPolyAt(x1, y1, collisionType);

        // No polygon, or a passable one, lets the bullet continue.
        if (collisionTile == null || collisionTile.isPassable)
            return;

        // one-way polygons are ignored while the bullet moves upward
        if(collisionTile.isOneWay) {
			// A one-way polygon stops the bullet only when isBelowGround is false, meaning y did
			// not fall and offset.y is not negative.
			if (!isBelowGround()) {
				// handleCollision runs before deactivate so the snapped position and impactAngle
				// are ready when impact effects spawn.
				handleCollision(collisionTile, x1, y1);
				deactivate();
			}
		} else {
			handleCollision(collisionTile, x1, y1);
			deactivate();
		}
	}

	/**
	 * Deflectable bullets hand themselves to the entity unless that entity is a reflected bullet.
	 * Otherwise health drops: health 5 hit by 5 reaches 0 and the bullet deactivates.
	 */
	@Override
	public void applyDamage(Entity entity, float dm) {
		if (canBeDeflected && !isReflectedBullet(entity)) {
			entity.onChildAdded(12, this);
			return;
		}
		health -= dm;
		if (health <= 0) {
			deactivate();
		}
	}

	/**
	 * Each call adds healthMultiplier * 0.2 to offset.y; with a multiplier of 2, starting from 0,
	 * offset.y reaches the cap of 15 on the 38th call.
	 */
	public void applyFallSpeed() {
		offset.y += this.healthMultiplier * 0.2f;
		if (offset.y > this.maxY) {
			offset.y = this.maxY;
		}
	}

    /**
     * Type 611 retires the bullet when its owner is a boss-like type or dead. Type 12 snaps the
     * bullet against the given object's shape and then retires it.
     */
    @Override
    public void onChildAdded(int objType, Entity obj) {
        super.onChildAdded(objType, obj);
        switch (objType) {
            case 611 -> {
                // The owner null check must come first because isOwnerInGroup dereferences owner.
                if (owner != null && (isOwnerInGroup() || hasActiveOwner()))
                    deactivate();
            }
            case 12 -> {
                // The collision must exist because handleCollision calls getIntersection on it.
                if (obj != null && obj.gameObject.collision != null)
                    collideWithObject(obj.gameObject);
                deactivate();
            }
        }

    }

    /**
     * Uses the same leading probe point as checkPolygonCollision, but tests it against another
     * object's collision shape instead of the map.
     */
    public final void collideWithObject(GameObject visibleObject) {
        float angle = (float) Utility.angleBetween(lastX, lastY, position.x + offset.x, position.y + offset.y);


        float collisionWidthHalf = 0;
        float collisionHeightHalf = 0;
        if (collision != null) {
            collisionHeightHalf = collision.getHeight() / 2;
            collisionWidthHalf = collision.getWidth() / 2;
        }

        float x1 = position.x + offset.x + collisionWidthHalf * Utility.cos(angle);
        float y1 = position.y + offset.y - collisionHeightHalf * Utility.sin(angle);

        handleCollision(visibleObject.collision, x1, y1);
    }

    /**
     * True only when an owner is set and its isDead flag is on.
     */
    public boolean hasActiveOwner() {
        return (owner != null && owner.isDead);
    }

    /**
     * Requires a non-null owner; true for boss, mini-boss and boss-part type ids.
     */
    public boolean isOwnerInGroup() {
        return Constants.isBoss(owner.typeId) || Constants.isMiniBoss(owner.typeId) || Constants.isBossPart(owner.typeId) ;
    }

    /**
     * A zero bulletImpact leaves the previous impactEffectId unchanged.
     */
    public void loadImpactEffect(ConfigrationAttributes stats) {
        int effectId = stats.bulletImpact;
        if (effectId != 0) {
            this.impactEffectId = effectId;
        }
    }

    public final float getDefaultScale() {
        return 1f;
    }


	/**
	 * Per-spawn setup. It resets the collision grace count and the impact-angle sentinel, then
	 * refreshes the animation-based flags. pickImpactShake runs last and keeps any nonzero shake
	 * id already chosen in loadFromData.
	 */
	public void initBullet(BulletData data) {
		frameCount = 0;
		impactAngle = -999f;

		int viewId = GameManager.currentCanvas.id;
		allowedInCurrentView = viewId != 500 && viewId != 524;
		applyBaseScale();
		updateSpecialAnimFlag();
		resolveEnergyBall();
		updateChainableFlag();
		pickImpactShake();
	}

	/**
	 * Keys that are absent are skipped. A present value that is not a number makes
	 * Integer.parseInt throw NumberFormatException, which stops the remaining checks; the map has
	 * already been assigned by then.
	 */
	public static void loadPoolConfig(String confPath) {
		bulletPoolConfig = LoadResources.loadKeyValuePairs(confPath);

		// values are parsed but not stored
		String temp;
		if (bulletPoolConfig.containsKey("pistolBulletsPool")) {
			temp = bulletPoolConfig.get("pistolBulletsPool");
			Integer.parseInt(temp);

		}

		if (bulletPoolConfig.containsKey("hammerBulletPool")) {
			temp = bulletPoolConfig.get("hammerBulletPool");
			Integer.parseInt(temp);
		}

		if (bulletPoolConfig.containsKey("playerTankMachineGunBulletPool")) {
			temp = bulletPoolConfig.get("playerTankMachineGunBulletPool");
			Integer.parseInt(temp);
		}
		
		if (bulletPoolConfig.containsKey("rocketPool")) {
			temp = bulletPoolConfig.get("rocketPool");
			Integer.parseInt(temp);
		}

		if (bulletPoolConfig.containsKey("gatlingBulletPool")) {
			temp = bulletPoolConfig.get("gatlingBulletPool");
			Integer.parseInt(temp);
		}

		if (bulletPoolConfig.containsKey("wideGunBulletPool")) {
			temp = bulletPoolConfig.get("wideGunBulletPool");
			Integer.parseInt(temp);
		}

		if (bulletPoolConfig.containsKey("magnumPistolBulletPool")) {
			temp = bulletPoolConfig.get("magnumPistolBulletPool");
			Integer.parseInt(temp);
		}

		if (bulletPoolConfig.containsKey("grenadePool")) {
			temp = bulletPoolConfig.get("grenadePool");
			Integer.parseInt(temp);
		}
		if (bulletPoolConfig.containsKey("handGrenadePool")) {
			temp = bulletPoolConfig.get("handGrenadePool");
			Integer.parseInt(temp);
		}

		if (bulletPoolConfig.containsKey("homingBulletPool")) {
			temp = bulletPoolConfig.get("homingBulletPool");
			Integer.parseInt(temp);
		}

		if (bulletPoolConfig.containsKey("shotgunBulletPool")) {
			temp = bulletPoolConfig.get("shotgunBulletPool");
			Integer.parseInt(temp);
		}
		
		if (bulletPoolConfig.containsKey("cannonBallBulletPool")) {
			temp = bulletPoolConfig.get("cannonBallBulletPool");
			Integer.parseInt(temp);
		}
		
		if (bulletPoolConfig.containsKey("sideCollidingBulletPool")) {
			temp = bulletPoolConfig.get("sideCollidingBulletPool");
			Integer.parseInt(temp);
		}
		
		if (bulletPoolConfig.containsKey("bouncyBallBulletPool")) {
			temp = bulletPoolConfig.get("bouncyBallBulletPool");
			Integer.parseInt(temp);
		}
		
		if (bulletPoolConfig.containsKey("chainLightningPool")) {
			temp = bulletPoolConfig.get("chainLightningPool");
			Integer.parseInt(temp);
		}
		
		if (bulletPoolConfig.containsKey("bugBossRoofBombPool")) {
			temp = bulletPoolConfig.get("bugBossRoofBombPool");
			Integer.parseInt(temp);
		}
		
		if (bulletPoolConfig.containsKey("rifleBulletPool")) {
			temp = bulletPoolConfig.get("rifleBulletPool");
			Integer.parseInt(temp);
		}
		
		if (bulletPoolConfig.containsKey("grenadeBulletPool")) {
			temp = bulletPoolConfig.get("grenadeBulletPool");
			Integer.parseInt(temp);
		}
		
		if (bulletPoolConfig.containsKey("helicopterBulletPool")) {
			temp = bulletPoolConfig.get("helicopterBulletPool");
			Integer.parseInt(temp);
		}
		
		if (bulletPoolConfig.containsKey("chaserBulletPool")) {
			temp = bulletPoolConfig.get("chaserBulletPool");
			Integer.parseInt(temp);
		}
		
		if (bulletPoolConfig.containsKey("roundingBulletPool")) {
			temp = bulletPoolConfig.get("roundingBulletPool");
			Integer.parseInt(temp);
		}
		
		if (bulletPoolConfig.containsKey("weaponXBulletPool")) {
			temp = bulletPoolConfig.get("weaponXBulletPool");
			Integer.parseInt(temp);
		}
		
		if (bulletPoolConfig.containsKey("fireGunBulletPool")) {
			temp = bulletPoolConfig.get("fireGunBulletPool");
			Integer.parseInt(temp);
		}
		
		if (bulletPoolConfig.containsKey("aircraftMissilePool")) {
			temp = bulletPoolConfig.get("aircraftMissilePool");
			Integer.parseInt(temp);
		}
		
		if (bulletPoolConfig.containsKey("bouncyBulletPool")) {
			temp = bulletPoolConfig.get("bouncyBulletPool");
			Integer.parseInt(temp);
		}
		
		if (bulletPoolConfig.containsKey("airStrikeBombPool")) {
			temp = bulletPoolConfig.get("airStrikeBombPool");
			Integer.parseInt(temp);
		}
		
		if (bulletPoolConfig.containsKey("sniperMarkerMissilePool")) {
			temp = bulletPoolConfig.get("sniperMarkerMissilePool");
			Integer.parseInt(temp);
		}
		
		if (bulletPoolConfig.containsKey("machineGunBulletPool")) {
			temp = bulletPoolConfig.get("machineGunBulletPool");
			Integer.parseInt(temp);
		}
		
		if (bulletPoolConfig.containsKey("laserBulletPool")) {
			temp = bulletPoolConfig.get("laserBulletPool");
			Integer.parseInt(temp);
		}
		
		if (bulletPoolConfig.containsKey("bazookaBulletPool")) {
			temp = bulletPoolConfig.get("bazookaBulletPool");
			Integer.parseInt(temp);
		}
		
		if (bulletPoolConfig.containsKey("magneticBulletPool")) {
			temp = bulletPoolConfig.get("magneticBulletPool");
			Integer.parseInt(temp);
		}
		
		if (bulletPoolConfig.containsKey("customBulletPool")) {
			temp = bulletPoolConfig.get("customBulletPool");
			Integer.parseInt(temp);
		}

		if (bulletPoolConfig.containsKey("playerCustomBulletPool")) {
			temp = bulletPoolConfig.get("playerCustomBulletPool");
			Integer.parseInt(temp);
		}
		
		if (bulletPoolConfig.containsKey("rainingBulletPool")) {
			temp = bulletPoolConfig.get("rainingBulletPool");
			Integer.parseInt(temp);
		}

		if (bulletPoolConfig.containsKey("airMissilePool")) {
			temp = bulletPoolConfig.get("airMissilePool");
			Integer.parseInt(temp);
		}

		if (bulletPoolConfig.containsKey("alienGunBullet")) {
			temp = bulletPoolConfig.get("alienGunBullet");
			Integer.parseInt(temp);
		}

		if (bulletPoolConfig.containsKey("plasmaGunBullet")) {
			temp = bulletPoolConfig.get("plasmaGunBullet");
			Integer.parseInt(temp);
		}

		if (bulletPoolConfig.containsKey("sagittariusBossBullet")) {
			temp = bulletPoolConfig.get("sagittariusBossBullet");
			Integer.parseInt(temp);
		}

		if (bulletPoolConfig.containsKey("scorpioLaserPool")) {
			temp = bulletPoolConfig.get("scorpioLaserPool");
			Integer.parseInt(temp);
		}

		if (bulletPoolConfig.containsKey("scorpioBulletPool")) {
			temp = bulletPoolConfig.get("scorpioBulletPool");
			Integer.parseInt(temp);
		}

		if (bulletPoolConfig.containsKey("komodoAirBulletPool")) {
			temp = bulletPoolConfig.get("komodoAirBulletPool");
			Integer.parseInt(temp);
		}

		if (bulletPoolConfig.containsKey("komodoMissilePool")) {
			temp = bulletPoolConfig.get("komodoMissilePool");
			Integer.parseInt(temp);
		}

		if (bulletPoolConfig.containsKey("energyWavePool")) {
			temp = bulletPoolConfig.get("energyWavePool");
			Integer.parseInt(temp);
		}
		if (bulletPoolConfig.containsKey("energyWaveJumBossPool")) {
			temp = bulletPoolConfig.get("energyWaveJumBossPool");
			Integer.parseInt(temp);
		}
		if (bulletPoolConfig.containsKey("wallMachineLaserPool")) {
			temp = bulletPoolConfig.get("wallMachineLaserPool");
			Integer.parseInt(temp);
		}
	}

	/**
	 * Leaves bulletPoolConfig as an empty map, so every containsKey lookup answers false until
	 * loadPoolConfig runs.
	 */
	public static void initPoolConfig() {
		bulletPoolConfig = null;
		bulletPoolConfig = new DictionaryKeyValue<>();


		bulletPoolConfig = new DictionaryKeyValue<>();
		bulletPoolConfig = new DictionaryKeyValue<>();

	}
	
	/**
	 * Prints the pool name through Debug.print with the level value 2.
	 */
	public static void logPoolEmpty(String poolName) {
		Debug.print("bulletPoolEmpty: " + poolName, (short) 2);
	}

	/**
	 * Only these three tables are cleared. energyBallIds is rebuilt by the next constructor, while
	 * specialAnimIds needs a new value before initBullet runs on an animated bullet.
	 */
	public static void resetStaticData() {
		bulletPoolConfig = null;
		specialAnimIds = null;
		energyBallIds = null;
	}

	/**
	 * Makes a later deactivate skip spawnImpactEffects.
	 */
	public void markFinished() {
		finished = true;
	}

/**
 * Keeps an id that is already set; otherwise looks up the current animation index in camShakeTable
 * and picks one listed id at random. A missing animation, skeleton or table leaves the id at 0.
 */
public final void pickImpactShake() {
    if (impactShakeId != 0)
        return;
    Animation animation1 = animation;
    if (animation1 == null || animation1.skeleton == null)
        return;
    if (camShakeTable == null)
        return;
    Integer[] ids = camShakeTable.get((Integer) animation1.currentAnimation);
    if (ids != null)
        impactShakeId = ids[PlatformService.random(ids.length)];
}

	/**
	 * Ignores hits while frameCount is below 3. Otherwise it tests the segment from the last
	 * position to the probe point against the shape, and on a hit moves the bullet to the
	 * intersection and computes the angle using the segment start as the side-test point. With no
	 * intersection, position and impactAngle stay as they were.
	 */
	public final void handleCollision(Collision collision1, float xb, float yb) {
		if (frameCount < 3)
			return;
        segmentStart.setXY(lastX, lastY);
        segmentEnd.setXY(xb, yb);

        if (collision1.getIntersection(segmentStart, segmentEnd, edgeStart, edgeEnd, hitPoint)) {
            position.x = hitPoint.x;
            position.y = hitPoint.y;
            impactAngle = computeImpactAngle(segmentStart, edgeStart, edgeEnd);
        }
	}

	/**
	 * Sets health to 0 first. Player bullets with explodeOnEnd are marked detonated unless their
	 * type is 115, and any pending explosion is cleared.
	 */
	public void deactivate() {
		health = 0;
		if(spawnedCount == 1) {
			if(explodeOnEnd) {

				if(!detonated && typeId != 115) {
					setDetonated(true);
				}
				if(pendingExplosion) {
					pendingExplosion = false;
				}
			}
		}
        // Effects are skipped when finished is already set, for example after leaving the screen
        // or after an earlier impact.
        if (!finished)
            spawnImpactEffects();
        // Trail emission is stopped and the reference nulled, so a second deactivate does not
        // release it again.
        if (trailFx != null) {
            trailFx.stopEmission();
            trailFx.release();
            trailFx = null;
        }
        triggerCameraShake();
        releaseResources();
        setToRemove(true);
    }



    /**
     * Copies spawn parameters into the bullet. Player bullets get a fractional depth so bullets at
     * the same depth draw in spawn order: depth 7 with counter 5 gives "7.05" and counter 12 gives
     * 7.12; the counter wraps so 48 is the largest fraction.
     */
    public void loadFromData(BulletData data) {
        Player owner = data.player;
        boolean explode = data.flag;
        impactFx = data.impactFx;
        reflectFx = data.reflectFx;
        canBeDeflected = data.canBeDeflected;
        VFXData extraFx = data.extraFx;
        VFXData extraTrailFx = data.extraTrailFx;
        this.owner = data.owner;
        if(spawnedCount == 1) {
            spawnCounter %= 49;
            String depthSuffix = spawnCounter <= 9 ? "0" + spawnCounter : spawnCounter + "";
            this.depth = Float.parseFloat(((int)data.depth) + "." + depthSuffix);
            spawnCounter++;
        }else
            this.depth = data.depth;

        // Picks one of the offered shake ids at random; pickImpactShake later keeps this choice.
        if(data.impactShakeIds != null)
            impactShakeId = data.impactShakeIds[PlatformService.random(data.impactShakeIds.length)];
        // The position's third component takes data.depth, not the fractional depth computed
        // above.
        position.setXYZ(data.posX, data.posY, data.depth);
        this.z = data.z;
        setScaleXY(data.scaleX, data.scaleY);
        damage = data.damage;
        offset.setXY(data.offsetX, data.offsetY);
        isReflected = data.isReflected;
        cameraShakeId = data.cameraShakeId;
        cameraShakeAmount = data.cameraShakeAmount;
        cameraShakeRange = data.cameraShakeRange;
        VFXData trailConfig = data.trailConfig;
        soundIds = data.soundIds;


    }

	/**
	 * Every rect is reported as containing the bullet.
	 */
	@Override
	public boolean isInsideRect(Rect rect) {
		return true;
	}

	/**
	 * Additive bullets are queued into AdditiveObjectManager layer 1 instead of drawn here. The
	 * collision shape and debug text are painted even when renderSuppressed is set.
	 */
	@Override
	public void drawEntity(PolygonSpriteBatch oista, Point cameraOffset) {
		if(!renderSuppressed )
		{
			if(bullet.isAdditive) {
                AdditiveObjectManager.addEntity(1, this);
            } else {
                drawBullet(oista, cameraOffset);
            }

		}
		if (collision != null)
			collision.paint(oista, cameraOffset);
		if (Debug.showObjectNames)
			Bitmap.drawStringOffsetScaled(oista, toString(), position, cameraOffset, 0.5f);

		if(Debug.showOwners)
		{
			debugLines.addLine("owner: " + owner);
		}
	}

	/**
	 * Stops the life timer and disposes the explosion frame, then drops the owner and bone
	 * references.
	 */
	@Override
	public void dispose() {
		if(disposed)
			return;;
		disposed = true;;
		if (lifeTimer != null)
			lifeTimer.stop();
		lifeTimer = null;
		owner = null;
		if (explosionFrame != null)
			explosionFrame.dispose();
		explosionFrame = null;
		positionSource = null;
		disposed = false;
	}

	@Override
	public void onActivate() {

	}

	/**
	 * Prepares a pooled bullet for reuse: animation index 0, removal flag cleared, finished,
	 * detonated and explodeOnEnd reset. Health and frameCount are not touched here.
	 */
	public void resetState() {
		if (animation != null)
			animation.currentAnimation = 0;
		setToRemove(false);
		finished = false;
		setDetonated(false);
		explodeOnEnd = false;
	}
	/**
	 * Player bullets must stay inside cameraRect and enemy bullets inside extendedCameraRect.
	 * finished is set before deactivate, so leaving the area spawns no impact effect.
	 */
	public void checkOutOfBounds() {
		if (spawnedCount == 1) {
			if (!Utility.isObjectInRect(this, PolygonMap.cameraRect)) {
				finished = true;
				deactivate();
			}
		}else{
			if (!Utility.isObjectInRect(this, PolygonMap.extendedCameraRect)) {
				finished = true;
				deactivate();
			}
		}
	};

	/**
	 * Chooses between two paths. An additive effect id is used when there is no impactFx;
	 * otherwise impactFx is spawned, but only while the bullet is inside the camera rect. In that
	 * second path an off-screen bullet returns early, so no sound plays and finished stays
	 * unchanged.
	 */
	public void spawnImpactEffects() {
		if (isReflected)
			impactFx = reflectFx;

		if (impactShakeId != 0) {
			String caller = (Debug.isDebugEnabled ? this + " impact" : null);
			CameraController.startShake(impactShakeId, caller);
		}

        if (impactEffectId != 0 && impactFx == null) {
            // This path adds 90 to whichever angle it uses: impactAngle 30 spawns at 120. The
            // additive effect's scale is |scaleX| * 0.4, so scaleX -2 gives 0.8.
            float angle = (float)(impactAngle == -999 ? Utility.angleOf(offset.x, -offset.y) : impactAngle);
            float angleFX = angle + 90;
            AdditiveVFX.spawnAtPoint(impactEffectId, getSyncedPosition(), false, 1, angleFX, applyBaseScaleFactor() * 0.4f, false, this);

            if(chainable && Utility.isObjectInRect(this, PolygonMap.cameraRect)) {
                Game.logGameplayMetric(400, 0.9f);
            }
        }
		else if (impactFx != null){
			if(!Utility.isObjectInRect(this, PolygonMap.cameraRect))
                return;

			if(chainable){
                Game.logGameplayMetric(400, 0.9f);
            }

			float scaleBase = 1f;
			if (positionSource != null)
				scaleBase = positionSource.getScaleX();

			// Here 90 is added only for the offset-based angle, so impactAngle 30 spawns at 30;
			// particle effects are then set to the negated angle.
			float angle = (float)(impactAngle == -999 ? Utility.angleOf(offset.x, -offset.y) + 90 : impactAngle);
			// Scale is the bone's X scale, or 1 without a bone, times |scaleX| times 1.
			float scale = scaleBase * applyBaseScaleFactor() * getDefaultScale();
			// A failing spawn is printed and swallowed so the sound and the finished flag still
			// follow.
			try {
				Entity obj = VFXData.spawnAtPoint(impactFx, getSyncedPosition(), false, 1, angle, scale, false, this, false, null);
				if(obj instanceof ParticleFX)
					((ParticleFX)obj).setAngle(-angle);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		// Plays one randomly chosen id from soundIds.
		if (soundIds != null) {
			int randomIndex = PlatformService.random(soundIds.size());
			int soundId = soundIds.get(randomIndex);
			SoundManager.playSoundSimple(soundId, false);
		}
		finished = true;
	}

	public final void triggerCameraShake() {
		if (cameraShakeId != 0)
			CameraController.shakeCamera(cameraShakeId, cameraShakeAmount, cameraShakeRange, false);
	}

	public void setDetonated(boolean isDetonated) {
		this.detonated = isDetonated;
	}

	/**
	 * Enemy bullets always deal 1 damage. With Debug.highDamage, damage is multiplied by 40, so
	 * even an enemy bullet deals 40.
	 */
	public final void applyBaseScale() {
		if (spawnedCount == 2) damage = 1;
		if (Debug.highDamage)
			damage *= BULLET_SCALE_FACTOR;
	}
	/**
	 * True only for an entity that carries a bullet whose isReflected is set.
	 */
	public final boolean isReflectedBullet(Entity entity){
		if(entity != null && entity.bullet != null){
			if(entity.bullet.isReflected)
				return true;
		}
		return false;
	}


	/**
	 * Skipped for additive bullets and for bullets without a skeleton; hasSpecialAnim then keeps
	 * its previous value.
	 */
	public final void updateSpecialAnimFlag() {
		if (animation == null
				|| animation.skeleton == null
				|| this.isAdditive)
			return;

		Integer effectId = specialAnimIds.get((Integer)animation.currentAnimation);
		hasSpecialAnim = (effectId != null);
	}


	/**
	 * Copies the bone's world position into ownerPosition when both are set, but always returns
	 * the bullet's own position.
	 */
	public Point getSyncedPosition()
	{
		if(ownerPosition != null && positionSource != null){
			ownerPosition.x = positionSource.getWorldX();
			ownerPosition.y = positionSource.getWorldY();
		}
		return this.position;
	}

	/**
	 * Needs chainAnimIds to be non-null whenever a skeleton is present.
	 */
	public final void updateChainableFlag() {
		if (animation == null || animation.skeleton == null)
			return;
		Integer effectId = chainAnimIds.get((Integer)animation.currentAnimation);
		chainable = (effectId != null);
	}

	/**
	 * Applies only to additive bullets with a skeleton animation, looking the current animation
	 * index up in energyBallIds.
	 */
	public final void resolveEnergyBall() {
		if (animation == null || animation.skeleton == null
				|| !this.isAdditive)
			return;

		Integer effectId = energyBallIds.get((Integer)animation.currentAnimation);
	}

	/**
	 * Scale factor for the bullet's impact effects: the bullet's own horizontal scale, ignoring a
	 * mirror.
	 */
	public float applyBaseScaleFactor() {
		// A mirrored bullet with scaleX -1.5 yields 1.5.
		return Math.abs(getScaleX());
	}
}
