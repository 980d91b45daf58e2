/*
 * Pooled projectile whose behaviour comes from a BulletData: createFromPool takes an instance from
 * the static ObjectPool and runs initialize. It then registers the bullet with CustomBulletManager
 * when unarmed, or with PolygonMap's player list when armed. Each update advances the trails,
 * moves the bullet by homing or by plain movement, then sets facing, collision, bounds and expiry.
 * Bullets that are not skeletonOnly share one skeleton update per animation through
 * CustomBulletManager.customBullets, and drawForeground redraws the manager's stored meshes at
 * each bullet's position and angle. onDestroy hands the bullet back to the pool and releases its
 * trails, and poolInstance and skeletonCache must be assigned before createFromPool or initialize
 * run.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.InvalidEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.BitmapTrail;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletTrailMetaData;
import com.taltavik.newgameproject.bullets.BulletTrailPool;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;

/**
 * One class serves both enemy and player projectiles; isArmed, copied from BulletData.armed,
 * selects the manager list, the trail setup and the draw path.
 */
public class CustomBullet extends Bullet {
    /** Set while the bullet must be skipped by CustomBulletManager (neither updated nor drawn). */
    public boolean isDirty;
    /** The bullet updates and draws its own skeleton instead of the shared mesh. */
    public boolean skeletonOnly;

    //static data
    public static ObjectPool poolInstance;
    /**
     * Loaded once by loadConfig and shared by every instance; it supplies the impact effect and
     * both homing turn rates.
     */
    public static ConfigrationAttributes attributes;

    /**
     * Keyed by animation id: initialize gives a bullet a skeleton-shaped CollisionSpineAABB when
     * an entry exists and a fixed 65 by 65 CollisionAABB otherwise. It must be non-null before
     * initialize, which calls get on it.
     */
    public static DictionaryKeyValue<Integer, Integer> skeletonCache;

    /**
     * Hashed name ids; initialize compares bulletId against these to force skeletonOnly drawing.
     */
    public final static int sawLeftId = PlatformService.convertStringToInt("saw_left");
    public final static int sawRightId = PlatformService.convertStringToInt("saw_right");
    public final static int enemyBullet11Id = PlatformService.convertStringToInt("enemyBullet11");

    public boolean isEnergyBall;
    public Point savedPosition;

    /**
     * When bulletId matches this, isEnergyBall is set and passed to every animation.update call.
     */
    public int energyBallId = PlatformService.convertStringToInt("energyBall3");

    public BulletData bulletData;
    public float turnRate;
    /**
     * Grows by healthMultiplier * 16 on each homing update and ends the straight phase once it
     * reaches bulletData.range. With a multiplier of 1 and a range of 300, it reads 288 after 18
     * updates and 304 after 19, so homing begins on the 19th.
     */
    public int elapsedMoveTime;
    public Timer homingDelayTimer;
    public Timer wanderTimer;
    public Point wanderTarget;

    public Entity target;
    public boolean hasExtraAction = false;
    public boolean isReleasing = false;
    public int defaultRange = 300;
    public int defaultMoveSpeed = 10;

    public boolean flipsFacing = true;
    public float defaultSpeed;
    public Timer expiryTimer;
    public Animation alternateAnimation;
    public BitmapTrail mainTrail;
    public ArrayList<BitmapTrail> extraTrails;
    public BulletTrailMetaData trailMetaData;
    public boolean trailsInitialized;

    public ArrayList<Integer> targetExclusions;
    public Timer retargetTimer;

    /**
     * Builds the parts that survive pooling: the trail list, the skeleton animation from the
     * shared customBulletSkeletonResources, the exclusion list and a retarget timer. That timer
     * stays inactive unless initialize activates it.
     */
    public CustomBullet() {
        super(610, 2);
        savedPosition = new Point();
        extraTrails = new ArrayList<>();
        skeletonAnimation = new SkeletonAnimation(this, BitmapCacher.customBulletSkeletonResources, true);
        loadConfig();
        targetExclusions = new ArrayList<>();
        loadImpactEffect(attributes);
        retargetTimer = new Timer(1f);
    }

    /**
     * Only the first call reads the CSV; later calls keep the cached attributes.
     */
    public static void loadConfig() {
        if (attributes == null) {
            attributes = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/CustomBullet.csv");
        }
    }

    /**
     * Drops both static references, so a new pool and skeleton cache must be assigned before the
     * next createFromPool or initialize.
     */
    public static void initPoolConfig() {
        poolInstance = null;
        skeletonCache = null;
    }

    /**
     * Each pool value is a list of CustomBullet. Every non-null entry is disposed through
     * releaseResources2, its list is cleared, and then the pool is cleared and dropped.
     */
    public static void clearStaticCaches() {
        if (poolInstance != null) {
            Object[] poolItems = poolInstance.customBulletPool.getValues();
            for (int i = 0; i < poolInstance.customBulletPool.size(); i++) {
                ArrayList<CustomBullet> customBulletPoolItems = (ArrayList<CustomBullet>) poolItems[i];
                for (int j = 0; j < customBulletPoolItems.size(); j++) {
                    if (customBulletPoolItems.get(j) != null) {
                        customBulletPoolItems.get(j).releaseResources2();
                    }
                }
                customBulletPoolItems.clear();
            }
            poolInstance.clear();
        }
        poolInstance = null;
    }

    /**
     * Returns null, after logging, when the pool has nothing to give. initialize runs before
     * registration because it sets isArmed from data.armed, which picks the list.
     */
    public static CustomBullet createFromPool(BulletData data) {
        CustomBullet bullet = (CustomBullet) poolInstance.obtain(CustomBullet.class);

        if (bullet == null) {
            logPoolEmpty("CustomBullet");
            return null;
        }

        bullet.initialize(data);
        if (!bullet.isArmed) {
            EntityCreatorAlphaGuns2.addElementToCustomBulletList(CustomBulletManager.getInstance(), bullet, null);
        } else {
            EntityCreatorAlphaGuns2.addToPlayerCustomBulletList(PolygonMap.getInstance(), bullet, null);
        }
        return bullet;
    }

    public void setAsPlayerBullet() {
        collision.setTag("playerBullet");
        // spawnedCount 1 marks a player bullet, which updateTarget tests. initialize sets 2, so
        // this must be called after initialize (initFromData reads fromLaserSpawner instead).
        spawnedCount = 1;

        // Homing player bullets get an update interval of 30, and the target starts as the
        // InvalidEntity placeholder.
        if (bulletData.homing) setUpdateInterval(30);

        this.target = InvalidEntity.getInstance();
        isCulled = false;

    }

    /**
     * Parses a comma-separated event such as "trailEffect,boneA-boneB,fx,40,6,10": token 1 holds
     * dash-joined bone names, token 2 the effect name, and the optional tokens 3 to 5 the width,
     * trail count and an offset added to trailOffset. Here that gives two bones, width 40 *
     * scaleX, count 6 and offset +10. Without tokens 3 and 4, the width is half the animation
     * width times scaleX. It runs once per pooled life, until onDestroy clears trailsInitialized.
     */
    @Override
    public void onAnimationEvent(int argInt, float argFloat, String argString) {
        if (argString.contains("trailEffect") && !trailsInitialized) {
            String[] tokens = argString.split(",");
            bulletData.trailEffectName = tokens[2];
            String boneName = tokens[1];
            String[] tokens2 = boneName.split("-");
            bulletData.trailBones = new Bone[tokens2.length];
            for (int i = 0; i < bulletData.trailBones.length; i++) {
                bulletData.trailBones[i] = animation.spineSkeleton.skeleton.findBone(tokens2[i]);
            }
            int width = (int) (animation.getWidth() / 2 * getScaleX());
            if (tokens.length >= 5) {
                width = (int) (Integer.parseInt(tokens[3]) * getScaleX());
                bulletData.trailCount = Integer.parseInt(tokens[4]);
            }
            trailsInitialized = true;
            // The addition lands on the BulletData itself, so each bullet life that reaches this
            // line adds to the value again.
            if (tokens.length > 5) {
                bulletData.trailOffset += Integer.parseInt(tokens[5]);
            }

            // Homing bullets use an interval of 5 and others 2; a trailCount of 0 falls back to 8
            // for the per-bone trails.
            int instantationInterval = bulletData.homing ? 5 : 2;
            int trailCount = bulletData.trailCount;
            if (trailCount == 0) trailCount = 8;
            // Unarmed bullets store one metadata per bulletId in the manager, reusing an existing
            // entry through reset. update and initialize then build mainTrail from it. Armed
            // bullets instead get a private trail for each bone.
            if (!bulletData.armed) {
                BulletTrailMetaData metaData = CustomBulletManager.getInstance().trailMetaDatas.get(bulletData.bulletId);
                if (metaData == null) {
                    metaData = new BulletTrailMetaData(bulletData.trailEffectName, this, instantationInterval, instantationInterval, null, width, 255);
                    CustomBulletManager.getInstance().trailMetaDatas.put(bulletData.bulletId, metaData);
                } else {
                    metaData.reset(bulletData.trailEffectName, this, instantationInterval, instantationInterval, null, width, 255);
                    CustomBulletManager.getInstance().trailMetaDatas.put(bulletData.bulletId, metaData);
                }
            } else {
                for (int i = 0; i < bulletData.trailBones.length; i++) {
                    BulletTrailMetaData metaData = new BulletTrailMetaData(bulletData.trailEffectName, this, trailCount, 0, bulletData.trailBones[i], width, 255);
                    BitmapTrail trail = BulletTrailPool.obtainTrail(metaData, this);
                    if (trail != null) {
                        if (extraTrails == null) extraTrails = new ArrayList<>();
                        extraTrails.add(trail);
                    }
                }
            }
        }
    }

    @Override
    public void checkOutOfBounds() {
        // Bullets that bounce at the screen edge are never removed by leaving it.
        if (bulletData != null && bulletData.reverseAtEdge) return;
        super.checkOutOfBounds();
    }

    @Override
    public void onDestroy() {
        if (poolInstance != null)
        poolInstance.recycle(this);

        if (mainTrail != null) {
            BulletTrailPool.releaseTrail(mainTrail);
            mainTrail = null;
        }
        for (int i = 0; i < extraTrails.size(); i++) {
            BulletTrailPool.releaseTrail(extraTrails.get(i));
        }
        extraTrails.clear();
        trailsInitialized = false;
    }

    /**
     * Applies only to player bullets (spawnedCount 1) whose target has died. It excludes that
     * target and the player, then picks the closest entity within 4000, falling back to
     * InvalidEntity when none is found.
     */
    public void updateTarget() {
        if (spawnedCount == 1 && target.health <= 0) {
            targetExclusions.clear();
            this.targetExclusions.add(target.uniqueId);
            this.targetExclusions.add(ViewGameplay.playerQuery.get().uniqueId);
            target = PolygonMap.getInstance().getClosestEntity(position, 4000.0F, this.targetExclusions);
            if (target == null) {
                target = InvalidEntity.getInstance();
            }
        }
    }

    @Override
    public void releaseResources() {
        collision = null;
        isTemporary = true;
    }

    @Override
    public boolean isInsideRect(Rect other) {
        // Marks the bullet selectable as a side effect of any rectangle test.
        isSelectable = true;
        return super.isInsideRect(other);
    }

    @Override
    public void drawBullet(PolygonSpriteBatch rc, Point oPT) {
        SpineSkeleton.drawSkeleton(rc, animation.spineSkeleton.skeleton, oPT);
        drawDebugRectangle(rc, oPT);
        if (Debug.debugMode) {
            collision.paint(rc, oPT);
        }
    }

    public void renderCollision(PolygonSpriteBatch g, Point cameraOffset) {
        collision.paint(g, cameraOffset);
    }

    /**
     * Trails advance first, then position. updateFacing sets the skeleton flip from offset.x
     * before the skeleton is updated.
     */
    @Override
    public void update() {
        if (mainTrail != null) {
            mainTrail.update();
        }
        for (int i = 0; i < extraTrails.size(); i++) {
            extraTrails.get(i).update();
        }
        if (bulletData.homing) {
            updateHoming();
        } else {
            updateMovement();
        }
        applyParentOffset();
        updateFacing();
        CustomBulletManager instance = CustomBulletManager.getInstance();
        if (!skeletonOnly) {
            // Another bullet already updated this animation while the key is present, so this one
            // reuses its mesh. mainTrail is also looked up here because the unarmed metadata may
            // only be registered later by onAnimationEvent.
            if (instance.customBullets.containsKey(animation.currentAnimation)) {
                if (Debug.debugMode) {
                    DebugScreenDisplay.addDebugText("SavedSkeletonUpdates", ++PolygonMap.getInstance().savedSkeletonUpdates);
                }
                if (mainTrail == null) {
                    trailMetaData = CustomBulletManager.getInstance().trailMetaDatas.get(bulletData.bulletId);
                    if (trailMetaData != null) mainTrail = BulletTrailPool.obtainTrail(trailMetaData, this);
                }
            } else {
                // This bullet becomes the animation's representative: its skeleton is updated at
                // the origin with angle 0, so the mesh stays in local space for drawForeground.
                // Position and z are then put back.
                savedPosition.copyFrom(position);
                position.copyFrom(Point.ZERO);
                float saved = z;
                z = 0;
                instance.customBullets.put(animation.currentAnimation, this);
                animation.update(isEnergyBall);
                z = saved;
                position.copyFrom(savedPosition);
            }
        } else {
            animation.update(isEnergyBall);
        }
        // Undoes the negation from updateFacing. For example, with flipsFacing true, offset.x 3
        // and z 30, updateFacing leaves flipY false and makes z -30 for the skeleton update.
        // flipIfNeeded then sees flipY false and restores 30 before updateCollision.
        flipIfNeeded();
        updateCollision();
        checkOutOfBounds();
        if (expiryTimer != null) {
            // The expiry timer advances by healthMultiplier and deactivates the bullet once it
            // finishes.
            if (expiryTimer.update(healthMultiplier)) {
                expiryTimer.deactivate();
                deactivate();
            }
        }
    }

    /**
     * Shared scratch buffer for drawForeground; each stored mesh must fit in its 100 floats for
     * the arraycopy to succeed.
     */
    public static float[] tempVertices = new float[100];

    @Override
    public void drawForeground(PolygonSpriteBatch rc, Point oPT) {
        // The manager's dictionaries are keyed by animation and then by draw-order slot index, and
        // slots with no stored vertices are skipped. Vertices follow the PolygonSpriteBatch layout
        // of five floats, with x and y first. Each vertex is shifted by position, rotated around
        // position by z, and then moved by the camera offset.
        if (!skeletonOnly) {
            Array atlas = animation.spineSkeleton.skeleton.getDrawOrder();
            CustomBulletManager instance = CustomBulletManager.getInstance();
            DictionaryKeyValue<Integer, float[]> vertices = instance.floatMeshes.get(animation.currentAnimation);
            DictionaryKeyValue<Integer, short[]> triangles = instance.shortMeshes.get(animation.currentAnimation);
            DictionaryKeyValue<Integer, Texture> pages = instance.materialMeshes.get(animation.currentAnimation);

            int meshCount = atlas.size;

            for (int i = 0; i < meshCount; i++) {
                float[] meshVerts = vertices.get(i);
                if (meshVerts != null) {
                    short[] meshTriangles = triangles.get(i);
                    System.arraycopy(meshVerts, 0, tempVertices, 0, meshVerts.length);

                    int len = tempVertices.length;
                    for (int j = 0; j < len; j += 5) {
                        float x = tempVertices[j];
                        float y = tempVertices[j + 1];
                        x += position.x;
                        y += position.y;

                        float rotatedX = Utility.rotateX(position.x, position.y,
                                x, y, z, 1, 1);

                        float rotatedY = Utility.rotateY(position.x, position.y,
                                x, y, z, 1, 1);

                        tempVertices[j] = rotatedX - oPT.x;
                        tempVertices[j + 1] = rotatedY - oPT.y;
                    }

                    Texture page = pages.get(i);
                    rc.draw(page, tempVertices, 0, meshVerts.length,
                            meshTriangles, 0, meshTriangles.length);
                }
            }
        } else {
            SpineSkeleton.drawSkeleton(rc, animation.spineSkeleton.skeleton, oPT);
        }
        if (Debug.debugMode) {
            collision.paint(rc, oPT);
        }
    }

    /**
     * A bullet tied to a bone just copies the bone's world position, and its mirrored rotation
     * when mirrorWithBone is set, without advancing. Otherwise a finished retarget timer aims it
     * at the nearest entity other than the player within 4000. For an angle of 0 that gives an
     * offset of (baseSpeed, 0) and a z of -180. The result goes into a local variable, so the
     * target field is left unchanged.
     */
    @Override
    public void updateMovement() {
        if (bulletData.bone != null) {
            position.x = bulletData.bone.getWorldX();
            position.y = bulletData.bone.getWorldY();
            if (bulletData.mirrorWithBone) {
                z = -bulletData.bone.getRotation();
            }
        } else {
            if (retargetTimer.hasFinished()) {
                retargetTimer.deactivate();
                targetExclusions.clear();
                targetExclusions.add(ViewGameplay.playerQuery.get().uniqueId);
                Entity target = PolygonMap.getInstance().getClosestEntity(position, 4000.0F, targetExclusions);
                if (target != null) {
                    float angle = (float) Utility.angleBetween(position, target.position);
                    float x = Utility.cos(angle);
                    float y = -Utility.sin(angle);
                    z = angle - 180;
                    offset.set(x * bulletData.baseSpeed, y * bulletData.baseSpeed);
                }
            }
            if (bulletData != null && bulletData.reverseAtEdge) {
                reverseAtScreenEdge();
            }
            if (hasExtraAction) {
                applyFallSpeed();
            }
            BulletUtils.advanceBullet(this, 1);
        }
    }

    @Override
    public void drawAfterEntities(PolygonSpriteBatch g, Point oPT) {
        // Trails are drawn after entities, so they appear over them.
        if (mainTrail != null) mainTrail.draw(g, oPT);
        for (int i = 0; i < extraTrails.size(); i++) {
            extraTrails.get(i).draw(g, oPT);
        }
    }

    /**
     * The else-if chain flips at most one axis per call. An axis flips only while moving toward
     * that edge, so a bullet already heading back is not flipped again.
     */
    public final void reverseAtScreenEdge() {
        if (offset.x > 0 && right > CameraController.getRight()) {
            offset.x = -offset.x;
        } else if (offset.x < 0 && left < CameraController.getLeft()) {
            offset.x = -offset.x;
        } else if (offset.y > 0 && bottom > CameraController.getBottom()) {
            offset.y = -offset.y;
        } else if (offset.y < 0 && top < CameraController.getTop()) {
            offset.y = -offset.y;
        }
    }

    @Override
    public void onAfterCreated() {
        super.onAfterCreated();
    }

    @Override
    public void onAnimationComplete(int i) {

    }

    /**
     * Only unarmed bullets draw here.
     */
    public void renderAsEnemy(PolygonSpriteBatch rc) {
        if (!isArmed) {
            SpineSkeleton.drawSkeletonForEntity(rc, animation.spineSkeleton.skeleton, this);
        }
    }

    @Override
    public String toString() {
        // owner must be set, since its class name is read.
        return super.toString() + " owner [" + owner.getClass().getSimpleName() + "]";
    }

    /**
     * Straight phase: until range is reached, the bullet moves along z at moveSpeed scaled by
     * healthMultiplier, with the speed held in rotation. After that, speed reverts to
     * defaultSpeed. A dead target, or one whose isCulled is false, makes the bullet fly straight
     * along z. With an active delay timer the bullet homes until the timer ends, then starts
     * wandering toward a random point, and it deactivates when the wander timer ends.
     */
    public final void updateHoming() {
        elapsedMoveTime += healthMultiplier * 16f;
        //movement phase.
        if (elapsedMoveTime < bulletData.range) {
            rotation = bulletData.moveSpeed;
            position.x += -rotation * Utility.cos(z) * healthMultiplier;
            position.y += rotation * Utility.sin(z) * healthMultiplier;
            return;
        }
        rotation = defaultSpeed;
        if (target.health <= 0 || !target.isCulled) {
            offset.x = -Utility.cos(z);
            offset.y = Utility.sin(z);
            BulletUtils.moveBullet(this);
            return;
        }
        //homing phase.
        if (homingDelayTimer == null || !homingDelayTimer.isEnabled()) {
            if (wanderTimer.isEnabled()) {
                if (wanderTimer.update(healthMultiplier)) {
                    wanderTimer.deactivate();
                    deactivate();
                }
                BulletUtils.turnTowardPoint(this, wanderTarget, turnRate);
            } else {
                // wanderTimer is activated only when the delay timer finishes, so with no homing
                // delay the bullet keeps homing.
                BulletUtils.homeTowardEntity(this, target, turnRate);
            }
        } else {
            if (homingDelayTimer.update(healthMultiplier)) {
                wanderTarget = Utility.getRandomPoint();
                homingDelayTimer.deactivate();
                wanderTimer.activate();
            }
            BulletUtils.homeTowardEntity(this, target, turnRate);
        }
    }

    @Override
    public void dispose() {
        // isReleasing guards against reentry while super.dispose runs.
        if (isReleasing) return;
        isReleasing = true;
        if (alternateAnimation != null) alternateAnimation.dispose();
        alternateAnimation = null;
        super.dispose();
        isReleasing = false;
    }

    public final void flipIfNeeded() {
        if (flipsFacing) {
            if (!animation.spineSkeleton.skeleton.getFlipY()) {
                z = -z;
            }
        }
    }

    /**
     * Flips the skeleton when moving left. A bullet not moving left has z negated until
     * flipIfNeeded undoes it.
     */
    public final void updateFacing() {
        if (flipsFacing) {
            boolean comp = offset.x < 0;
            animation.spineSkeleton.skeleton.setFlipY(comp);
            if (!comp) {
                z = -z;
            }
        }
    }

    /**
     * The order matters: resetState clears the old life first, and initFromData fills homing
     * defaults before loadFromData. An expiryTime below 0 creates no expiry timer, and a
     * retargetInterval of -1 leaves retargeting inactive.
     */
    public void initialize(BulletData bulletData) {
        resetState();
        this.bulletData = bulletData;
        flipsFacing = bulletData.flipsFacing;
        if (bulletData.homing) {
            initFromData(bulletData);
        }
        if (bulletData.expiryTime >= 0) {
            expiryTimer = new Timer(bulletData.expiryTime);
            expiryTimer.activate();
        }
        if (bulletData.useAlternateAnim) {
            animation = alternateAnimation;
            isSpawned = true;
        } else {
            animation = skeletonAnimation;
            isSpawned = false;
        }
        if (animation.spineSkeleton != null) {
            positionSource = animation.spineSkeleton.skeleton.findBone("bloodBone");
        }
        animation.spineSkeleton.skeleton.setToSetupPose();
        loadFromData(bulletData);
        rotation = defaultSpeed = bulletData.baseSpeed;
        owner = bulletData.owner;
        health = bulletData.health;
        animation.setAnimation(bulletData.bulletId, false, -1);
        impactEffectId = bulletData.impactEffectId;
        maxHealth = health;
        isEnergyBall = bulletData.bulletId == energyBallId;
        // Scale is applied to the root bone so the skeleton and the spine collision match the
        // bullet's size.
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.refresh();
        this.hasExtraAction = bulletData.hasExtraAction;
        // A hiddenType of 0 leaves hidden unchanged, 1 hides the bullet and any other value shows
        // it.
        if (bulletData.hiddenType != 0) {
            hidden = (bulletData.hiddenType == 1);
        }
        if (bulletData.retargetInterval != -1) {
            retargetTimer.setDuration(bulletData.retargetInterval);
            retargetTimer.activate();
        }
        this.drawOrder = 10;
        // The offset is scaled by the speed, so (0.6, -0.8) with a baseSpeed of 10 becomes (6,
        // -8).
        offset.x *= rotation;
        offset.y *= rotation;
        this.setToRemove(false);
        this.isTemporary = false;
        this.entityMap.clear();
        this.isArmed = bulletData.armed;

        if (skeletonCache.get(animation.currentAnimation) != null) {
            collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        } else {
            collision = new CollisionAABB(this, 65, 65);
        }

        onAfterCreated();
        // Set after onAfterCreated; setAsPlayerBullet changes it to 1 afterwards.
        spawnedCount = 2;
        if (hidden) {
            collision.setTag("enemyBulletDestroyable");
        } else {
            isCulled = false;
            collision.setTag("enemyBulletNonDestroyable");
        }
        animation.spineSkeleton.skeleton.setFlipY(!flipsFacing);
        initBullet(bulletData);
        // Armed bullets and the named ids draw and update their own skeleton instead of a shared
        // mesh.
        boolean flag = isArmed || (bulletData.bulletId == sawLeftId || bulletData.bulletId == sawRightId
                || bulletData.bulletId == PlatformService.convertStringToInt("enemyBullet69") || bulletData.bulletId == enemyBullet11Id);
        skeletonOnly = flag;

        // Unarmed bullets pick up a main trail at once when a metadata for their bulletId is
        // already registered.
        if (!isArmed) {
            trailMetaData = CustomBulletManager.getInstance().trailMetaDatas.get(bulletData.bulletId);
            if (trailMetaData != null) mainTrail = BulletTrailPool.obtainTrail(trailMetaData, this);
        }
    }

    /**
     * Here cbd is the same object as bulletData, so the defaults are written back into it: a
     * moveSpeed of 0 becomes 10 and a range of 0 or less becomes 300. Laser-spawner bullets use
     * the player turn rate. The wander duration comes from PlatformService.getRandomNumber(1, 12),
     * and the player is the first target.
     */
    public final void initFromData(BulletData cbd) {
        elapsedMoveTime = 0;
        isCulled = true;
        bulletData.moveSpeed = cbd.moveSpeed == 0 ? (defaultMoveSpeed) : cbd.moveSpeed;
        bulletData.range = cbd.range > 0 ? cbd.range : defaultRange;
        defaultSpeed = cbd.baseSpeed;
        this.turnRate = attributes.homingTurnRate;
        if (cbd.fromLaserSpawner) {
            this.turnRate = attributes.playerHomingTurnRate;
        }

        if (cbd.homingDelay > 0) {
            homingDelayTimer = new Timer(cbd.homingDelay);
            homingDelayTimer.activate();
        }
        wanderTimer = new Timer(PlatformService.getRandomNumber(1, 12));
        this.target = ViewGameplay.playerQuery.get();
    }


    /** Same as dispose (the name clearStaticCaches uses). */
    public void releaseResources2() {
        dispose();
    }
}
