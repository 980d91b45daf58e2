/*
 * Fires bullets from a timed game object: each shot fills one shared BulletData with position,
 * direction, scale and visual choices, then takes a CustomBullet from the pool. Each frame,
 * updateAnimation moves the spawner by angular velocity, camera following, path and parent bone,
 * fires when spawnTimer elapses, and then drives two follow-ups on the bullets recorded in
 * spawnedBullets: a linked spawner fired at each bullet's position, and timed speed multipliers.
 * loadTutorialEntities reads these options through getConfigString, where map variables override
 * the shared static defaults. Cinematic events and switches start and stop the spawner or change
 * its interval, targeting and camera following. An optional laser beam has its collision quad
 * rebuilt every frame from the spawner's position and angle.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.CameraEventListerner;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

import com.esotericsoftware.spine.Bone;

import java.util.TreeSet;

public class BulletSpawner extends GameObject implements CameraEventListerner {
    /**
     * Shared defaults for every spawner; getConfigString falls back to them when this map object
     * has no variable of that name.
     */
    public static ConfigrationAttributes configAttributes;
    /**
     * The spreadMode value that makes advanceSpreadIndex wrap back to slot 0; any other mode
     * bounces between the ends instead.
     */
    public static int DIRECTION_FORWARD = 1;
    public BulletData bulletData;
    public Bone[] bulletFrames;
    public int bulletStartFrame;
    public int bulletFrameCount;
    public String bulletName;
    public int bulletTypeId;
    public ArrayList<Integer> spawnTypes;
    public float altSpawnChance;
    public int altBulletType;
    /**
     * Number of evenly spaced slots across spreadWidth; slots run from 0 to offsetSteps - 1.
     */
    public int offsetSteps;
    /**
     * Zero turns the spread off, so every shot leaves from the spawner's own x.
     */
    public float spreadWidth;
    public int spreadIndex;
    /**
     * Added to spreadIndex after each shot; bounce mode flips it between 1 and -1.
     */
    public int spreadStep;
    public int spreadMode;
    /**
     * Added to z on every animation update, so a nonzero value sweeps the firing angle.
     */
    public float angularVelocity;
    /**
     * -1 means the spawner plays no sound when it fires.
     */
    public int soundId;
    public VFXData spawnVfx;
    public VFXData altSpawnVfx;
    public VFXData impactVfx;
    /**
     * Drives fireSpawnCycle; updateAnimation advances it by healthMultiplier rather than a fixed
     * step.
     */
    public Timer spawnTimer;
    public ArrayList<CustomBullet> bulletsInScene;
    public boolean rotateWithParent;
    public boolean applyAngularDelta;
    /**
     * -1 means no limit; shotCount is only counted while a limit is set.
     */
    public int maxShotCount;
    public int shotCount;
    public Timer linkedSpawnTimer; //to trigger  linkedSpawner
    public BulletSpawner linkedSpawner;
    /**
     * Cumulative trigger times still waiting; the earliest one is moved into speedChangeTimer and
     * removed from the set.
     */
    public TreeSet<Float> speedChangeTimes;
    /**
     * Speed factors keyed by the same cumulative times held in speedChangeTimes.
     */
    public DictionaryKeyValue<Float, Float> speedMultipliers;
    public Timer speedChangeTimer;
    /**
     * Bullets fired since the last clear; only created when a linked spawner or speed changes are
     * configured, and spawnBullet skips recording while it is null.
     */
    public ArrayList<CustomBullet> spawnedBullets;
    public boolean targetPlayer;
    public ChainLightiningManager chainLightningManager;
    public Timer chainTimer;
    public boolean chainLightningEnabled;
    public LaserBeam laserBeam;
    public boolean isLaserSpawner;
    public float laserLength;
    public boolean stopLaserOnExhaust;
    public boolean destroyAllOnExit;
    /**
     * Subtracted from the parent bone's rotation to get z when rotateWithParent is set.
     */
    public int ownerRotationOffset;
    public boolean useBigImpact;
    public boolean useLengthOffset;
    public Entity ownerEntity;
    public int burstCount;
    /**
     * At most one impact effect is alive per spawner; clearVfxReference nulls it so the next cycle
     * can spawn another.
     */
    public Entity impactEffect;
    /**
     * Read on every shot, so it must be set before the spawner fires.
     */
    public MultiValueList scaleValues;
    /**
     * This and the next three camera fields stay 0 until initCameraOffsets captures them; 0 is the
     * "not yet captured" marker.
     */
    public float initialCameraHeight;
    public float initialCameraWidth;
    public float cameraOffsetY;
    public float cameraOffsetX;
    public boolean followCamera;
    public boolean attachToOwner;
    public Rect boundingRect;
    /**
     * When null, shots use z; otherwise each shot takes the next value from this list.
     */
    public MultiValueList angleValues;
    public boolean addBaseAngle;
    /**
     * Set for the length of dispose so a nested dispose call on this object returns at once.
     */
    public boolean isDisposing = false;
    public int boundsWidth;
    public int boundsHeight;
    public String debugLabel;

    /**
     * Walks every map entity, skips null entries, and stops each spawner (type 353) whose spawn
     * timer is currently enabled.
     */
    public static void deactivateFinishedSpawners() {
        ArrayList<Entity> entities = PolygonMap.getInstance().entities;
        if (entities == null) return;

        Iterator<Entity> iterator = entities.iterator();

        while (iterator.hasNext()) {
            Entity entity = iterator.next();
            if (entity == null) continue;
            if (entity.typeId == 353) {
                BulletSpawner spawner = (BulletSpawner) entity;
                if (spawner.spawnTimer.isEnabled()) {
                    spawner.deactivateSpawner();
                }
            }
        }
    }


    @Override
    public void loadTutorialEntities() {
        super.loadTutorialEntities();
        // The value has the form "interval-name"; a name of "null" means no linked spawner.
        String[] splitData = Utility.splitString(getConfigString("bulletSpawnerToActivate"), "-");

        if (!splitData[1].equals("null")) {
            spawnedBullets = new ArrayList<>();
            float spawnInterval = Float.parseFloat(splitData[0]);
            linkedSpawnTimer = new Timer(spawnInterval);
            // The lookup key is the linked name with debugLabel appended; entityMap is tried
            // first, then spawnerMap.
            linkedSpawner = (BulletSpawner) PolygonMap.entityMap.get(splitData[1] + debugLabel);
            if (linkedSpawner == null)
                linkedSpawner = PolygonMap.spawnerMap.get(splitData[1] + debugLabel);
        }

        // The format is comma-separated "delay-multiplier" pairs, and delays add up: "1-2,0.5-0.5"
        // gives multiplier 2 at 1.0 s and 0.5 at 1.5 s. A pair whose multiplier is "null" is
        // skipped and its delay is not added.
        String changeBulletSpeed = getConfigString("changeSpeed");

        if (changeBulletSpeed != null) {
            speedMultipliers = new DictionaryKeyValue<>();
            speedChangeTimes = new TreeSet<>();
            spawnedBullets = new ArrayList<>();
            float timer = 0f;
            String[] data = Utility.splitString(changeBulletSpeed, ",");

            for (int i = 0; i < data.length; i++) {
                splitData = Utility.splitString(data[i], "-");

                if (!splitData[1].equals("null")) {
                    timer += Float.parseFloat(splitData[0]);
                    float speedMultiplier = Float.parseFloat(splitData[1]);
                    speedChangeTimes.add(timer);
                    speedMultipliers.put(timer, speedMultiplier);
                }
            }

            // The earliest time becomes the first timer length and leaves the set; updateAnimation
            // pulls the rest one by one.
            if (speedChangeTimes.size() > 0) {
                speedChangeTimer = new Timer(speedChangeTimes.first());
                speedChangeTimes.remove(speedChangeTimes.first());
            }
        }

        // A parent of type 100 makes the laser an enemy beam, and updateLaserBeam then pins its
        // end to the camera bottom.
        boolean setLaser = Boolean.parseBoolean(getConfigString("spawnLaser"));
        String laserAnimation = getConfigString("laserAnticipation");

        if (setLaser) {
            boolean isEnemy = false;
            if (parent.typeId == 100) {
                isEnemy = true;
            }
            laserBeam = new LaserBeam(77, mapInfo, damage, isEnemy, PlatformService.getStringFromId(bulletTypeId), laserAnimation, spawnVfx);
            // Start and end sit on the spawner until updateLaserBeam stretches the beam on the
            // next update.
            laserBeam.startPoint = new Point(position.x, position.y);
            laserBeam.endPoint = new Point(position.x, position.y);
            PolygonMap.getInstance().addGameObject(laserBeam);
            laserBeam.setHittable(true);
            laserLength = Integer.parseInt(getConfigString("laserLenght"));
        }
    }

    /**
     * The name is ignored; the linked-spawner loop in updateAnimation moves this spawner onto a
     * bullet and then calls this to fire one full cycle there.
     */
    public void fireFromParent(String entityName) {
        fireSpawnCycle();
    }

    /**
     * Resetting shotCount lets a spawner that hit maxShotCount fire a full new run.
     */
    public void activateSpawner() {
        shotCount = 0;
        spawnTimer.start(true);
    }

    public void deactivateSpawner() {
        // Writes the entity name to standard output when it contains "new".
        if (entityName.contains("new"))
            System.out.println(entityName);
        spawnTimer.deactivate();
    }

    /**
     * Marks this spawner dead, clears the current list, then replaces it with the map's bullet
     * list and sends event 611 with this spawner to every bullet in it.
     */
    public final void destroyBullets() {
        isDead = true;
        bulletsInScene.clear();
        bulletsInScene = PolygonMap.getInstance().getCustomBullets();
        for (int i = 0; i < bulletsInScene.size(); i++) {
            bulletsInScene.get(i).onChildAdded(611, this);
        }
    }

    /**
     * Rotates a point 100 units to the right of the spawner by z and draws a magenta line to it,
     * showing the firing direction in debug view.
     */
    public final void drawDirectionArrow(PolygonSpriteBatch mainGLSurfaceView, Point cameraPoint) {
        float x1 = this.position.x;
        float y1 = this.position.y;
        float x2 = this.position.x + 100.0f;
        float y2 = this.position.y;
        float x3 = Utility.rotatePointGetX(x1, y1, x2, y2, z);
        float y3 = Utility.rotatePointGetY(x1, y1, x2, y2, z);
        Bitmap.drawLineFromPoint(mainGLSurfaceView, x1, y1, x3, y3, 2, 255, 0, 255, 255, cameraPoint);
    }

    @Override
    public void handleCinematicEvent(String entityName, String[] event, Cinematic c) {

        super.handleCinematicEvent(entityName, event, c);
        if (entityName.equalsIgnoreCase("activate")) {
            activateSpawner();
        } else if (entityName.equalsIgnoreCase("deactivate")) {
            deactivateSpawner();
        } else if (entityName.equalsIgnoreCase("spawnInterval")) {
            spawnTimer.setTimeInSeconds(Float.parseFloat(event[1]));
        } else if (entityName.equalsIgnoreCase("targetPlayer")) {
            this.targetPlayer = Boolean.parseBoolean(event[1]);
        } else if (entityName.equalsIgnoreCase("followCamera")) {
            this.followCamera = event[1].equals("true");
        } else if (entityName.equalsIgnoreCase("destroyAllBullets")) {
            destroyBullets();
        }
    }

    /**
     * The path gives the next offset, which is stored back and then added to the position scaled
     * by rotation and healthMultiplier.
     */
    public final void movePathPoint() {
        Point newOffset = path.getNextVelocity(position, offset, rotation, pathType);
        this.offset = newOffset;
        position.x += newOffset.x * rotation * healthMultiplier;
        position.y += newOffset.y * rotation * healthMultiplier;
    }

    @Override
    public void deallocate() {

    }

    /**
     * Example: spreadWidth 100, offsetSteps 5, spawnX 0 gives a slot spacing of 25, so indices 0
     * to 4 map to x values -50, -25, 0, 25 and 50.
     */
    public final float nextSpawnOffset(float spawnX) {
        float newX = spawnX;
        if (spreadWidth == 0) {
            return newX;
        }
        newX = (spawnX - spreadWidth / 2) + (spreadWidth / (offsetSteps - 1)) * spreadIndex;
        spreadIndex += spreadStep;
        advanceSpreadIndex();
        return newX;
    }

    @Override
    public void onSpriteVFXStart(SpriteVFX animation, int entityName) {
        clearVfxReference(animation);
    }

    @Override
    public void updateLogic() {
    }

    /**
     * Runs one volley: restarts idle follow-up timers so they count from this volley, plays the
     * sound, spawns an impact effect if none is alive, fires burstCount bullets, then checks the
     * shot limit.
     */
    public final void fireSpawnCycle() {
        if (chainLightningEnabled) {
            if (!chainTimer.isEnabled()) chainTimer.activate();
        }
        // restart Timer
        if (linkedSpawnTimer != null && !linkedSpawnTimer.isEnabled()) linkedSpawnTimer.activate();
        if (speedChangeTimer != null && !speedChangeTimer.isEnabled()) speedChangeTimer.activate();
        if (soundId != -1)
            SoundManager.playSound(soundId, volume, false);

        // The effect is chosen from flags on the owner stored in bulletData. Laser spawners use
        // impactVfx and follow the owner's parent bone when there is one; the others pick a named
        // additive effect, and targetPlayer and the default branch pick the same one.
        if (impactVfx != null && impactEffect == null) {
            if (((BulletSpawner) bulletData.owner).isLaserSpawner) {
                if (bulletData.owner.parentBone != null) {
                    impactEffect = VFXData.spawnAtPoint(impactVfx, position, false, 1, bulletData.owner.parentBone.getRotation(), 1f, false, this, true, bulletData.owner.parentBone);
                } else {
                    impactEffect = VFXData.spawnAtPoint(impactVfx, position, false, 1, 0f, 1f, false, this, false, null);
                }
            } else if (((BulletSpawner) bulletData.owner).useBigImpact) {
                impactEffect = AdditiveVFX.spawnWithParams(PlatformService.getStringId("impact_red10"), position.x, position.y, true, 1, 0f, 1f, false, 1f, 1f, 1f, 1f,
                        1, this, false, null);
            } else if (((BulletSpawner) bulletData.owner).burstCount > 1) {
                impactEffect = AdditiveVFX.spawnWithParams(PlatformService.getStringId("impact_red6"), position.x, position.y, true, 1, 0f, 1f, false, 1f,
                        1f, 1f, 1f, 1, this, false, null);
            } else if (((BulletSpawner) bulletData.owner).targetPlayer) {
                impactEffect = AdditiveVFX.spawnWithParams(PlatformService.getStringId("impact_red8"), position.x, position.y, true, 1, 0f, 1f, false, 1f, 1f, 1f, 1f,
                        1, this, false, null);
            } else {
                impactEffect = AdditiveVFX.spawnWithParams(PlatformService.getStringId("impact_red8"), position.x, position.y, true, 1, 0f, 1f, false, 1f, 1f, 1f, 1f,
                        1, this, false, null);
            }
        }

        // A burstCount of 0 fires nothing, but the cycle still plays its sound and restarts its
        // timers.
        for (int k = 0; k < burstCount; ++k) {
            spawnBullet();
        }

        // The check runs after the whole burst, so the last burst can go past the limit: with max
        // 5 and burst 3, the second cycle reaches 6 shots and stops the spawner.
        if (maxShotCount != -1 && shotCount >= maxShotCount) {
            if (stopLaserOnExhaust) {
                // Removal goes through the setToRemove override, which also removes the laser beam
                // and clears the chain.
                this.setToRemove(true);
            }
            deactivateSpawner();
        }
    }

    /**
     * Every field of the shared bulletData must be written before createFromPool, because the same
     * object serves each shot.
     */
    public final void spawnBullet() {
        float spawnX = position.x;
        float spawnY = position.y;
        spawnX = nextSpawnOffset(spawnX);

        bulletData.bulletId = bulletTypeId;
        bulletData.spawnVfx = spawnVfx;
        bulletData.impactFx = impactVfx;
        bulletData.spawnTypes = spawnTypes;
        bulletData.posX = spawnX;
        bulletData.posY = spawnY;
        bulletData.depth = depth;
        bulletData.bone = this.attachToOwner ? this.parentBone : null;
        bulletData.rotateWithParent = rotateWithParent;

        // The angle is chosen in priority order: aiming at the player wins, then the angleValues
        // list (optionally added to z), then plain z.
        float rotation = z;
        if (angleValues != null) {
            rotation = angleValues.nextValue() + (addBaseAngle ? z : 0f);
        }

        if (targetPlayer) {
            rotation = EnemyUtils.getAngleToTarget(spawnX, spawnY, ViewGameplay.playerQuery.get());
        }
        float velX = Utility.cos(rotation);
        // The sine is negated because y grows downward on screen (top is smaller than bottom in
        // onCameraUpdate), so a positive angle sends the shot upward.
        float velY = -Utility.sin(rotation);

        bulletData.offsetX = velX;
        bulletData.offsetY = velY;
        // The sprite angle is turned 180 from the travel angle.
        bulletData.z = rotation - 180;
        // One draw from scaleValues sets both axes, so bullets keep their proportions.
        bulletData.scaleX = bulletData.scaleY = scaleValues.nextValue();
        // A random draw below altSpawnChance makes the shot alternate; a chance of 0 never does.
        bulletData.isAlternate = (PlatformService.getRandomFloat(0, 1) < altSpawnChance) ? true : false;

        // An alternate shot changes only the bullet id and spawn effect; name, frames and damage
        // stay the same.
        if (bulletData.isAlternate) {
            bulletData.bulletId = altBulletType;
            bulletData.spawnVfx = altSpawnVfx;
        }

        bulletData.bulletName = bulletName;
        bulletData.bulletFrames = bulletFrames;
        bulletData.frameCount = bulletFrameCount;
        bulletData.startFrame = bulletStartFrame;
        bulletData.isSpecial = false;
        bulletData.fromLaserSpawner = isLaserSpawner;
        bulletData.damage = damage;

        // The pool can return null; that shot is then not tracked, but shotCount still goes up.
        CustomBullet bullet = CustomBullet.createFromPool(bulletData);
        // Bullets from a laser spawner are switched to player bullets and take their damage from
        // bulletData, ten times higher with the debug damage boost.
        if (isLaserSpawner && bullet != null) {
            bullet.setAsPlayerBullet();
            float damageTmp = this.bulletData.damage;
            bullet.damage = damageTmp;
            if (Debug.debugDamageBoost) {
                bullet.damage = damageTmp * 10;
            }
        }

        if (bullet != null && spawnedBullets != null) {
            spawnedBullets.add(bullet);
        }
        if (this.maxShotCount != -1) {
            shotCount++;
        }
    }

    @Override
    public void onFireVFXEvent(FireVFX animation, int entityName, float entityLife, String fxName) {
        clearVfxReference(animation);
    }

    @Override
    public void reset() {
    }

    @Override
    public void onFireVFXStart(FireVFX animation, int entityName) {
        clearVfxReference(animation);
    }

    @Override
    public void onAdditiveVFXEvent(AdditiveVFX animation, int entityName, float time, String event) {
        clearVfxReference(animation);
    }

    @Override
    public void onVFXStart(VFX animation, int entityName) {
        clearVfxReference(animation);
    }

    @Override
    public void onVFXEvent(VFX animation, int entityName, float time, String event) {
        clearVfxReference(animation);
    }

    @Override
    public void onIdle() {
        // Bullets are destroyed before the base idle handling runs.
        if (destroyAllOnExit) {
            destroyBullets();
        }
        super.onIdle();
    }

    @Override
    public void setToRemove(boolean remove) {
        super.setToRemove(remove);
        if (laserBeam != null) {
            laserBeam.setToRemove(remove);
        }
        if (chainLightningManager != null) {
            chainLightningManager.clearChain();
        }
    }

    @Override
    public void onAdditiveVFXStart(AdditiveVFX animation, int entityName) {
        clearVfxReference(animation);
    }

    /**
     * The end point is the spawner position pushed laserLength along angle z; enemy beams instead
     * end at the camera bottom, and the drawn start sits 10 units below the spawner.
     */
    public final void updateLaserBeam() {
        if (laserBeam == null) return;
        laserBeam.disposed = false;
        float finalX = Utility.rotatePointGetX(position.x, position.y, position.x + laserLength, position.y, z);
        float finalY = Utility.rotatePointGetY(position.x, position.y, position.x + laserLength, position.y, z);
        if (parent.typeId == 100) {
            finalY = CameraController.getBottom();
        }
        laserBeam.startPoint.x = position.x;
        laserBeam.startPoint.y = position.y + 10;
        laserBeam.endPoint.x = finalX;
        laserBeam.endPoint.y = finalY;
        // half of the beam's scaled thickness
        int w = (int) (laserBeam.animation.getFrameHeight() * mapInfo.scale[1]) / 4;
        // The quad is offset by w on each side, across the beam. For a horizontal beam (angle 0)
        // the offsets are (0, w), giving the points (0, w), (0, -w), (r2x, -w) and (r2x, w) around
        // the spawner origin.
        float angle = Utility.atan((position.y - finalY) / (position.x - finalX));
        float r1x = w * Utility.sin(angle);
        float r1y = w * Utility.cos(angle);
        float r2x = finalX - position.x;
        float r2y = finalY - position.y;
        CollisionPoly poly = laserBeam.collision.collisionPoly;
        poly.points[0].x = 0.0f - r1x;
        poly.points[0].y = 0.0f + r1y;
        poly.points[1].x = 0.0f + r1x;
        poly.points[1].y = 0.0f - r1y;
        poly.points[2].x = r2x + r1x;
        poly.points[2].y = r2y - r1y;
        poly.points[3].x = r2x - r1x;
        poly.points[3].y = r2y + r1y;
        poly.origin[0] = position.x;
        poly.origin[1] = position.y;
        laserBeam.updateCollider();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean isInsideRect(Rect other) {
        // Checking against a rect also marks the spawner as selectable.
        this.isSelectable = true;
        return super.isInsideRect(other);
    }

    /**
     * The order matters: the position is settled first (camera, path, then the parent bone, which
     * overrides both), so shots fired later in the update leave from this frame's position, and
     * follow-ups run after firing.
     */
    @Override
    public void updateAnimation() {
        if (chainLightningEnabled) {
            chainLightningManager.updateChain();
            // Each chain timer tick starts a new chain at the object the map finds closest to the
            // player.
            if (this.chainTimer.update()) {
                GameObject nextSpree = PolygonMap.getInstance().findClosestObject(ViewGameplay.playerQuery.get(), null);
                if (nextSpree != null) {
                    this.chainLightningManager.startChain(nextSpree);
                }
            }
        }
        updateLaserBeam();
        saveLastPosition();

        z += (angularVelocity);
        z = Utility.normalizeAngle(z);

        if (followCamera) {
            initCameraOffsets();

            // Keeps the offset from the camera center captured at first use, scaled by zoom: with
            // an initial width of 800, an offset of 100 becomes 200 when the view widens to 1600.
            float xScale = CameraController.getWidth() / initialCameraWidth;
            float xOffset = cameraOffsetX * xScale;
            this.position.x = CameraController.getCenterX() - xOffset;
            float yScale = CameraController.getHeight() / initialCameraHeight;
            float yOffset = cameraOffsetY * yScale;
            this.position.y = CameraController.getCenterY() - yOffset;
        }
        if (path != null) {
            movePathPoint();
        }
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            if (rotateWithParent) {
                if (useLengthOffset) {
                    // useLengthOffset chooses the bone's world rotation over its local rotation.
                    z = ownerRotationOffset - parentBone.getWorldRotationX();
                } else {
                    z = ownerRotationOffset - parentBone.getRotation();
                }
            }
            setScaleXY(parentBone.getScaleX(), parentBone.getScaleY());
        }
        if (spawnTimer.updateWithDelta(healthMultiplier)) {
            fireSpawnCycle();
        }
        updateChildrenPositions();
        // Each recorded bullet gets one full cycle of the linked spawner at its position, so 3
        // bullets cause 3 cycles; the linked spawner ends up at the last bullet.
        if (linkedSpawner != null && linkedSpawnTimer != null && linkedSpawnTimer.update()) {
            for (int i = 0; i < spawnedBullets.size(); i++) {
                Point bulletPosition = spawnedBullets.get(i).position;
                linkedSpawner.position.x = bulletPosition.x;
                linkedSpawner.position.y = bulletPosition.y;
                linkedSpawner.fireFromParent(this.entityName);
            }
            linkedSpawnTimer.deactivate();
            // The list is cleared here only when there are no speed changes or this timer is
            // strictly longer than the speed timer's current length, so bullets stay for pending
            // speed steps.
            if (speedChangeTimer == null || linkedSpawnTimer.getMaxTime() > speedChangeTimer.getMaxTime()) {
                spawnedBullets.clear();
            }
        }
        if (speedChangeTimer != null && speedChangeTimer.update()) {
            for (int i = 0; i < spawnedBullets.size(); i++) {
                CustomBullet bullet = spawnedBullets.get(i);
                // The multiplier is looked up under the timer's seconds, which come from the same
                // cumulative values used as keys. Factors compound, so 2 then 0.5 brings a bullet
                // back to its original speed.
                bullet.offset.x *= speedMultipliers.get(speedChangeTimer.getTimeInSeconds());
                bullet.offset.y *= speedMultipliers.get(speedChangeTimer.getTimeInSeconds());
            }
            if (speedChangeTimes.size() > 0) {
                float newMaxTime = speedChangeTimes.first();
                speedChangeTimes.remove(speedChangeTimes.first());
                speedChangeTimer.setTimeInSeconds(newMaxTime);
            } else {
                speedChangeTimer.deactivate();
                // This is the same rule as for the linked timer: clear only when no linked timer
                // exists or this timer is the later one or ends at the same time.
                if (linkedSpawnTimer == null || speedChangeTimer.getMaxTime() >= linkedSpawnTimer.getMaxTime()) {
                    spawnedBullets.clear();
                }
            }

        }
    }

    @Override
    public void moveBy(float XDel, float YDel, float OffDel, float maxX, float maxY) {
        // Does nothing when all deltas are zero or when a parent bone places the spawner.
        if (OffDel == 0 && YDel == 0 && XDel == 0) return;
        if (parentBone != null) return;

        saveLastPosition();

        position.x += XDel;
        position.y += YDel;

        // After the raw move, the position is transformed around the parent using maxX and maxY,
        // and the difference is added as a correction.
        float newX = Utility.transformPointX(parent.position.x, parent.position.y, position.x, position.y, maxX, maxY);
        float newY = Utility.transformPointY(parent.position.x, parent.position.y, position.x, position.y, maxX, maxY);
        float XDelTmp = newX - position.x;
        float YDelTmp = newY - position.y;
        if (applyAngularDelta) z += OffDel;

        position.x += XDelTmp;
        position.y += YDelTmp;

        // The spatial grid is only updated when a map instance exists.
        if (PolygonMap.getInstance() != null && gameObject != null) {
            PolygonMap.getInstance().spatialGrid.updateObject(this);
        }

        updateChildrenPositions();

    }

    @Override
    public void onCameraUpdate() {
        // Uses the offsets captured by initCameraOffsets, and skips the update while the camera is
        // locked.
        if (!followCamera || CameraController.isLocked()) return;
        float xScale = CameraController.getWidth() / initialCameraWidth;
        float xOffset = cameraOffsetX * xScale;
        if (position == null) position = new Point();
        this.position.x = CameraController.getCenterX() - xOffset;
        float yScale = CameraController.getHeight() / initialCameraHeight;
        float yOffset = cameraOffsetY * yScale;
        this.position.y = CameraController.getCenterY() - yOffset;
        // The bounds become a 100 by 100 box centred on the new position.
        top = position.y - (50);
        bottom = position.y + (50);
        right = position.x + (50);
        left = position.x - (50);
    }

    @Override
    public void onSwitchFloat(Switch_v2 switch2, String entityName, float value) {
        // Handled on its own, so it does not block the later checks.
        if (entityName.equals("angularVelocity")) {
            this.angularVelocity = value;
        }
        if (entityName.equalsIgnoreCase("activate")) {
            // Only exactly 1 activates; any other value stops the spawner.
            if (value == 1)
                activateSpawner();
            else
                deactivateSpawner();
        }
        if (entityName.equalsIgnoreCase("spawnInterval")) {
            spawnTimer.setTimeInSeconds(value);
        } else if (entityName.equalsIgnoreCase("targetPlayer")) {
            this.targetPlayer = value == 1;
        } else if (entityName.equalsIgnoreCase("destroyAllBullets")) {
            destroyBullets();
        }
    }

    @Override
    public void onSwitchString(Switch_v2 switch2, String entityName, String value) {
        if (entityName.equalsIgnoreCase("followCamera")) {
            this.followCamera = value.equals("true");
        }
    }

    @Override
    public void onAnimationComplete(int entityName) {
    }

    @Override
    public void onAnimationEvent(int entityName, float entityLife, String event) {
    }

    public final void clearVfxReference(Entity entity) {
        // Every VFX start and event callback routes here; the match is by uniqueId, so only this
        // spawner's own impact effect frees the slot.
        if (impactEffect != null && entity.uniqueId == impactEffect.uniqueId) {
            impactEffect = null;
        }
    }

    @Override
    public void onAfterCreated() {
        try {
            // Integer division drops odd remainders: a boundsWidth of 5 gives 2 on each side.
            left = position.x - boundsWidth / 2;
            right = position.x + boundsWidth / 2;
            top = position.y - boundsHeight / 2;
            bottom = position.y + boundsHeight / 2;
        } catch (Exception e) {
            Debug.log("ID ................ "+typeId);
            e.printStackTrace();
        }
    }

    public final String getConfigString(String fieldName) {
        // A map variable overrides the shared default; the default lookup still runs on every
        // call, because Java evaluates the argument first.
        return mapInfo.variables.getOrDefault(fieldName, configAttributes.attributes.get(fieldName));
    }

    @Override
    public void drawEntity(PolygonSpriteBatch mainGLSurfaceView, Point cameraPoint) {
        // Lightning bolts draw whenever the chain is enabled; everything after this draws only in
        // debug view.
        if (chainLightningEnabled) {
            chainLightningManager.drawBolts(mainGLSurfaceView, cameraPoint);
        }
        if (Debug.showDebug) {
            drawDebugRectangle(mainGLSurfaceView, cameraPoint);
            // A grey 50 by 50 square marks the spawner, with a 6 by 6 magenta dot on its exact
            // position.
            Bitmap.drawFilledRect(mainGLSurfaceView, position.x - cameraPoint.x - 25, position.y - cameraPoint.y - 25, 50, 50, 175, 175, 175, 255);
            Bitmap.drawFilledRect(mainGLSurfaceView, position.x - cameraPoint.x - 3, position.y - cameraPoint.y - 3, 6, 6, 255, 0, 255, 255);
            if (path != null) path.draw(mainGLSurfaceView, cameraPoint);

            drawDirectionArrow(mainGLSurfaceView, cameraPoint);

            if (!debugLabel.equals("")) {
                Bitmap.drawStringAtPoint(mainGLSurfaceView, "" + debugLabel, position.x, position.y, cameraPoint);
            }

        }
    }

    @Override
    public void dispose() {
        if (isDisposing) {
            return;
        }
        isDisposing = true;
        // Owned objects are disposed and the references nulled before the base class disposes.
        if (spawnTimer != null) {
            spawnTimer.dispose();
        }
        spawnTimer = null;
        if (ownerEntity != null) {
            ownerEntity.dispose();
        }
        ownerEntity = null;
        if (boundingRect != null) {
            boundingRect.dispose();
        }
        boundingRect = null;
        super.dispose();
        isDisposing = false;
    }

    public final void initCameraOffsets() {
        // Each axis is captured once, while its value is still 0. Example: camera center y 300,
        // spawner y 250 gives cameraOffsetY 50, so the spawner stays 50 above the center.
        if (initialCameraHeight == 0) {
            initialCameraHeight = CameraController.getHeight();
            cameraOffsetY = CameraController.getCenterY() - position.y;
        }
        if (initialCameraWidth == 0) {
            initialCameraWidth = CameraController.getWidth();
            cameraOffsetX = CameraController.getCenterX() - position.x;
        }
    }

    /**
     * Forward mode wraps (0,1,2,0,1,2 for 3 slots). Otherwise the index bounces and repeats each
     * end slot: 0,1,2,2,1,0,0,1 and so on.
     */
    public final void advanceSpreadIndex() {
        if (spreadMode == DIRECTION_FORWARD) {
            if (spreadIndex == offsetSteps)
                spreadIndex = 0;
        } else if (spreadIndex == -1) {
            spreadStep = 1;
            spreadIndex = 0;
        } else if (spreadIndex == offsetSteps) {
            spreadStep = -1;
            spreadIndex = offsetSteps - 1;
        }
    }

    protected BulletSpawner() {
        super(0);
        // Spawners are type 353 (tested by EnemyCustomAnim and deactivateFinishedSpawners); the
        // one shot-parameter bag is shared by every shot, with this spawner as the owner.
        typeId = 353;
        bulletData = new BulletData(this);
    }

    public interface MultiValueElement {
        public float getValue();
    }

    /**
     * Cycles through its elements in order and wraps to the first after the last, so each call
     * also advances index.
     */
    public class MultiValueList {
        public int index;
        public ArrayList<MultiValueElement> values;

        public float nextValue() {
            MultiValueElement element = this.values.get(this.index);
            this.index++;
            if (this.index >= this.values.size())
                this.index = 0;
            return element.getValue();
        }
    }

    /**
     * Draws a new random float between min and max on every read.
     */
    public class RangeFloat implements MultiValueElement {
        /**
         * minimum valid value
         */
        public float min;
        /**
         * max valid value
         */
        public float max;

        @Override
        public float getValue() {
            return PlatformService.getRandomFloat(min, max);
        }
    }

    /**
     * Draws a random integer, passing max + 1 as the upper bound, and returns it as a float.
     */
    public class RangeInt implements MultiValueElement {
        /**
         * minimumvalid value
         */
        public int min;
        /**
         * max valid value
         */
        public int max;

        @Override
        public float getValue() {
            return PlatformService.getRandomInt(min, max + 1);
        }
    }

    /**
     * Always returns the same value; a list of these gives a fixed repeating pattern, such as
     * angles 0, 45 and 90 for a sweeping fan.
     */
    public class SingleFloat implements MultiValueElement {
        public float value;

        @Override
        public float getValue() {
            return this.value;
        }
    }

    /** Starts the spawner (same as activateSpawner); caller names who asked, for logs. */
    public void activate(String caller) {
        activateSpawner();
    }

    /** Stops the spawner (same as deactivateSpawner). */
    public void deactivate() {
        deactivateSpawner();
    }
}
