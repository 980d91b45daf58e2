/*
 * Runs an enemy whose body is a Spine skeleton and whose behaviour comes from map attributes, with
 * each missing key filled from one shared CSV config. The constructor loads that config, builds
 * the skeleton and collision, reads every attribute through readConfig, sizes the bounds and
 * applies animation mixing. Each frame, updateLogic picks a movement mode from pathState: follow
 * an entry-path skeleton, ease back onto the parent bone, ride the parent bone, or move under its
 * own velocity. updateTrailsAndCamera then advances the skeleton, collision, warning indicator and
 * trails. On death, updateActiveState starts a die animation, and onAnimComplete later either
 * switches to an explode animation or removes the enemy.
 */
package com.taltavik.newgameproject.enemies;

import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ExplosionFrame;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.BitmapTrail;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletTrailMetaData;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.BlendMode;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class EnemyCustomAnim extends Enemy {
  /**
   * Animation id that checkNearTarget plays once the enemy comes within 900 units of its parent
   * bone.
   */
  public static final int landAnimId = PlatformService.getId("land");
  /**
   * Shared by all instances and loaded once by loadConfigs. getAttribute falls back to its
   * attribute table for any key the map entry lacks, and readConfig takes the default hp and speed
   * from it.
   */
  public static ConfigrationAttributes configAttributes;

  /**
   * Static, so all instances share it; the first constructor to run creates it, and renderEnemy
   * draws it as a ray toward the player for snipers.
   */
  public static Bitmap rayBitmap;


  /**
   * Time scale pushed onto the skeleton every frame in updateTrailsAndCamera.
   */
  public float animationDeltaTime;
  /**
   * Reused on every render to hold the enemy position before the parallax shift is added.
   */
  public Point cameraPoint;

  public float explosiveDamage;
  public boolean removeIfNoChildren;

  /**
   * Radius used on death when killAllEnemiesOnDie is set; every non-boss EnemyCustomAnim within it
   * is sent 999 damage through onDamaged.
   */
  public float enemyDestroyRadius;
  public String trailType;
  /**
   * Stays false until the first updateTrailsAndCamera call, which initialises both trails again
   * with a fixed tail factor and segment step.
   */
  public boolean trailsInitialized = false;
  /**
   * Taken from the sign of the map X scale. A value of -1 flips the skeleton on X and adds 180
   * degrees to aimed rotations.
   */
  public int facing;
  /**
   * When non-zero and rotateTargetBone is off, updateLogic forces the bone named "targetBone" to
   * this rotation every frame.
   */
  public float fixedTargetBoneRotation;

  public boolean killAllEnemiesOnDie;


  /**
   * Set to -z/1000 when the depth magnitude is over 20; for example z = 500 gives -0.5.
   * renderEnemy scales the camera-to-enemy gap by this factor.
   */
  public float parallaxFactor;


  /**
   * Null when the dieAnimation attribute is "-1". In that case death removes the enemy at once
   * instead of playing an animation.
   */
  public int[] dieAnimIds;
  public boolean critDmgOnly;
  public SkeletonResources skeletonResources;
  public boolean targetPlayer;
  /**
   * Half-second delay, started in the constructor, before updateEntry may mark the enemy as
   * entered.
   */
  public Timer entryTimer;
  /**
   * Set once the enemy has shown in the camera rect after entryTimer finished. From then on,
   * leaving the removal rect removes it, unless its parent is still inside that rect.
   */
  public boolean entered;

  public boolean isSniper;
  /**
   * Filled from tintEnemyNames in onAfterLoad; propagateEvent forwards each event to every entry.
   */
  public Enemy[] tintEnemies;
  public String tintEnemyNames;
  public boolean shakeOnHurt;

  public boolean hurtsEnemyAndPlayer;
  public boolean ignoreEnemyBullets;

  public boolean ignoreParentDamage;

  public boolean resetRotationOnDie;

  public boolean rotateTargetBone;

  public boolean boundsReset;

  /**
   * The next four arrays are parallel and indexed by bone: bones whose names contain "targetBone",
   * the angle to aim at, the current world angle, and the lerp speed for each bone.
   */
  public Bone[] targetBones;
  public float[] boneTargetAngles;
  public float[] boneLerpSpeeds;
  public float[] boneAngles;
  public boolean dashPlayer;

  public boolean showWarningIndicator;

  public boolean moveInScreen;

  /**
   * These four values are fractions of camera width or height, measured inward from each edge, and
   * they shape the box that bounceInScreen keeps the enemy in.
   */
  public float moveLeftLimit;
  public float moveRightLimit;
  public float moveTopLimit;
  public float moveBottomLimit;

  /**
   * Lerp factor that pathState 3 uses to pull the position toward the parent bone.
   */
  public float parentBoneLerp;


  /**
   * Created only when velocitySets exists. Each time it expires, updateVelocityLerp moves on to
   * the next set.
   */
  public Timer velocityTimer;

  /**
   * Built by readConfig only when the velocityX attribute holds a comma-separated list; otherwise
   * it stays null.
   */
  public ArrayList<VelocitySet> velocitySets;
  public int velocitySetIndex;
  public float velocityLerp;


  public boolean rotateWithMovement;
  public boolean ignoreBullets;
  /**
   * initSkeleton sets this to 2 when an entry path animation is configured. It becomes 3 when the
   * entry animation completes or ignoreParentBoneTimer expires, and drops back to 0 once the enemy
   * is within one unit of its parent bone.
   */
  public int pathState;

  public SpineSkeleton warningIndicatorSkeleton;
  public SpineSkeleton entryPathSkeleton;


  /**
   * True when the configured starting velocity is non-zero and dashPlayer is off. It lets a
   * detached enemy run updateVelocityLerp without moveInScreen.
   */
  public boolean hasInitialVelocity;
  /**
   * Raw attribute text. Null makes the indicator loop without end; any other value must parse as
   * an integer play count.
   */
  public String warningLoopCount;

  /**
   * Looked up by name in onAfterLoad, then moved to this enemy's position and activated on death.
   */
  public BulletSpawner dieBulletSpawner;

  public boolean rotateWithParentBone;
  public BulletTrailMetaData trailLeftMeta;
  public BulletTrailMetaData trailRightMeta;
  public float spriteHeight;
  public float spriteWidth;

  /**
   * Set on the first visible render of a dashing enemy, so the dash direction is fixed only once.
   */
  public boolean dashStarted;
  /**
   * Latch that limits the land animation to a single play.
   */
  public boolean nearTargetTriggered;
  public Bone entryBone;

  public boolean shakeOnHurtBig;

  public boolean ignoreParentBoneScale;
  /**
   * While this timer is enabled, the enemy ignores its parent bone and moves on its own velocity.
   * When it expires, pathState becomes 3 and the enemy eases back.
   */
  public Timer ignoreParentBoneTimer;
  public BitmapTrail trailLeft;
  public BitmapTrail trailRight;
  public boolean removeSpawnerOnDie;
  /**
   * Parallel to nextAnimNames. When the animation with nextAnimIds[i] completes, nextAnimNames[i]
   * is passed to playAnim.
   */
  public int[] nextAnimIds;
  public String[] nextAnimNames;

  public VFXData dieVfx;

  public int entryAnimId;
  public boolean trailActive;
  public boolean disposed = false;

  /**
   * Copied into each particle effect's boundsMultiplier by setParticleScale.
   */
  public float vfxBoundsMultiplier;

  /**
   * When set, renderEnemy applies no parallax shift on that axis.
   */
  public boolean lockX;
  public boolean lockY;

  /**
   * Velocity that offset lerps toward. It starts equal to the configured velocity, and
   * bounceInScreen flips its signs at the screen limits.
   */
  public Point bounceVelocity;
  /**
   * Set when the enemy starts with a negative vertical velocity and a warning indicator. The
   * indicator's upper clamp then moves down to 20% of the camera height below the centre.
   */
  public boolean useAltCameraTop;
  public Timer randomAnimTimer;
  public int[] randomAnimIds;

  /**
   * True when the skeleton has the explode animation; a finished die animation then switches to it
   * instead of removing the enemy, unless moveInScreen is set.
   */
  public boolean hasExplosiveObject;

  public EnemyCustomAnim(SkeletonResources e, EntityMapInfo mapInfo1) {
    super(432, mapInfo1);

    // The config has to exist before readConfig, because getAttribute falls back to it for every
    // key.
    loadConfigs();
    BitmapCacher.initialize();

    cameraPoint = new Point(position);
    // Must run before any line that reads animation.spineSkeleton, including the bone lookup and
    // collision setup below.
    initSkeleton(e);

    boundingBoxBone = animation.spineSkeleton.skeleton.findBone("boundingbox");

    collision = new CollisionSpine(animation.spineSkeleton.skeleton);

    // Runs after the skeleton exists, because setupTrails, which readConfig calls, looks up trail
    // bones on it.
    readConfig(mapInfo1.attributes);


    // Looks up the explode animation by name in the skeleton data; a null result means this enemy
    // has no explode step.
    hasExplosiveObject = animation.spineSkeleton.skeleton.getData().findAnimation(PlatformService.getAnimName(Constants.EXPLOSIVE_OBJECT.EXPLODE)) != null;

    // Has to follow readConfig, which sets hurtsEnemyAndPlayer.
    if (hurtsEnemyAndPlayer) collision.setLayer("environmentalDamage");
    else collision.setLayer("enemyLayer");

    initSizeAndFlags(e, mapInfo1);

    updateWarningIndicator();

    // One update gives the animation and collision shapes the initial pose before the first frame.
    animation.update();
    collision.update();

    String temp = mapInfo1.attributes.get("hideCondition");
    if (temp != null) Utility.splitString(temp, "\\|");

    // The format is "from,to,time" entries separated by "|", or "all,time"; see applyMixing.
    if (mapInfo1.attributes.containsKey("mixing")) applyMixing(mapInfo1.attributes.get("mixing"));

    applyConfig(configAttributes);
    mapInfoConfigApplied = true;
    // initSizeAndFlags stores only the absolute scale, so mirroring comes from this sign through
    // flipX and not from a negative scale.
    facing = Utility.getSign(mapInfo1.scale[0]);

    bounceVelocity = new Point();
    bounceVelocity.copyFrom(offset);

    // collectTargetBones reads the rotateTargetBoneLerp attribute, so that key must resolve
    // whenever rotateTargetBone is on.
    if (rotateTargetBone) {
      collectTargetBones();
    }

    entryTimer = new Timer(0.5f);
    entryTimer.activate();

    if (rayBitmap == null) {
      rayBitmap = new Bitmap("Images/lasers/anticipations/ray.png");
      rayBitmap.setWrapMode(1, 0);
    }

    if (offset.y < 0 && showWarningIndicator) {
      useAltCameraTop = true;
    }
  }

  /**
   * Returns early once the shared config is loaded, so only the first constructor to run reads the
   * CSV.
   */
  public static void loadConfigs() {
    if (configAttributes != null) {
      return;
    }
    configAttributes = new ConfigrationAttributes("Configs/GameObjects/enemies/EnemyCustomAnim.csv");
  }


  @Override
  public void playAnimationString(String anim) {
    playAnim(anim);
  }

  @Override
  public void updateActiveState() {
    if (killAllEnemiesOnDie) {
      ArrayList<GameObject> enemies = PolygonMap.getInstance().getGameObjects();
      for (int i = 0; i < enemies.size(); i++) {
        GameObject objj = enemies.get(i);
        if (objj instanceof EnemyCustomAnim) {
          EnemyCustomAnim obj1 = ((EnemyCustomAnim) objj);

          // Bosses are skipped. The damage goes through onDamaged, so targets that are immune or
          // filter this source keep their health.
          if (!obj1.isBoss && Utility.distance(position, obj1.position) <= enemyDestroyRadius) {
            obj1.onDamaged(this, 999);
          }

        }
      }
    }
    if (dieBulletSpawner != null) {
      dieBulletSpawner.position.set(position);
      dieBulletSpawner.activate(entityName);
    }

    // A boss also moves to a layer that ignores collisions, so nothing hits it during its die
    // animation.
    if (isBoss) {
      MusicManager.stopAll();
      SoundManager.stopAll();
      collision.setLayer("ignoreCollisions");
    }

    trailActive = false;
    // When off camera, no die animation runs and the enemy is removed right away.
    if(!Utility.isInsideRect(this, PolygonMap.cameraRect)) {
      trailActive = false;
      setToRemove(true);
      return;
    }

    if (dieAnimIds != null) {

      if (resetRotationOnDie) {
        rotation = 0;
      }
      // Picks one configured die animation at random and plays it with a loop count of 1.
      int animationID = dieAnimIds[PlatformService.random(dieAnimIds.length)];
      animation.setAnimation(animationID, false, 1);
      randomizeShake();
      healthBar = null;
      if (givesPowerUp) {
        resetState();
      }

      // Children whose typeId is 353 are treated as BulletSpawner: each is deactivated and marked
      // for removal.
      if (children != null && removeSpawnerOnDie) {
        Iterator<Entity> it = children.iterator();
        while (it.hasNext()) {
          Entity obj1 = it.next();
          if (obj1.typeId == 353) {
            BulletSpawner spawner = (BulletSpawner) obj1;
            spawner.deactivate();
            trailActive = false;
            spawner.setToRemove(true);
          }
        }
      }

    } else {
      // With no die animation configured, removal is immediate.
      trailActive = false;
      setToRemove(true);
    }
  }

  @Override
  public void updateColorTint() {

    if (tintTimer.step(healthMultiplier)) {
      tintTimer.deactivate();
    }
    updateTint();

    if (tintResetTimer.step(healthMultiplier)) {
      tintResetTimer.deactivate();

      if (mapInfo != null && mapInfo.tint != null) {
        bounds.set(mapInfo.tint[0], mapInfo.tint[1], mapInfo.tint[2], mapInfo.tint[3]);
      } else {
        bounds.set(1, 1, 1, 1);
      }

      tintTimer.activate();
    }
  }

  @Override
  public void onCustomEvent(int animationId, float frameTime, String eventName) {
    if (animationId == 2) {
      notifyParentBone(eventName);
    }


    if (animationId == 56) isImmune = true;
    else if (animationId == 57) isImmune = false;

    if (!eventName.contains("trailEffect")) {
      super.onCustomEvent(animationId, frameTime, eventName);
      if (animationId == 6969) {
        playAnimationString(eventName);
      }
    }
  }

  /**
   * Expects "boneA-boneB,type,int,int" with at least four comma sections, and the third and fourth
   * must parse as integers. For example, "wingL-wingR,smoke,1,2" builds one trail on each named
   * bone. trailActive is set even when the type is fireTrail or there are not exactly two bone
   * names; those cases build no trails.
   */
  public final void setupTrails(String trailEffect) {
    if(trailEffect != null) {
      trailActive = true;
      String[] sections = trailEffect.split(",");
      String[] positions = sections[0].split("-");

      trailType = sections[1];
      Integer.parseInt(sections[2]);
      Integer.parseInt(sections[3]);

      if(trailType.equals("fireTrail")) {
        return;
      }

      if(positions.length != 2) {
        return;
      }
      trailLeft = new BitmapTrail();
      trailRight = new BitmapTrail();

      trailLeftMeta = new BulletTrailMetaData(trailType, this, 3, 0, animation.spineSkeleton.skeleton.findBone(positions[0]),6 , 150);
      trailRightMeta = new BulletTrailMetaData(trailType, this, 3, 0, animation.spineSkeleton.skeleton.findBone(positions[1]),6 , 150);

      trailLeft.init(trailLeftMeta, this);
      trailRight.init(trailRightMeta, this);
    }
  }

  @Override
  public boolean isVisibleIn(Rect rect) {
    if (showWarningIndicator && rect.id == PolygonMap.cameraRect.id) {
      return true;
    }
    if (pathState == 2) {
      if (rect.id == PolygonMap.entryRect.id) {
        return true;
      }
    }
    return super.isVisibleIn(rect);
  }

  /**
   * Sets the same mix time for every ordered pair of animations, self pairs included, so n
   * animations give n² entries.
   */
  public final void setAllBlendTimes(String s) {
    float time = Float.parseFloat(s);
    Array<com.esotericsoftware.spine.Animation> animations = animation.spineSkeleton.skeleton.getData().getAnimations();
    for (int i = 0; i < animations.size; i++) {
      com.esotericsoftware.spine.Animation from = animations.get(i);
      for (int i2 = 0; i2 < animations.size; i2++) {
        com.esotericsoftware.spine.Animation to = animations.get(i2);
        animation.spineSkeleton.setMix(from, to, time);
      }

    }
  }

  /**
   * Sends link event 619 to each child whose parentBone attribute matches one of the
   * comma-separated names. A child matched by two names receives the event twice. Each child must
   * have mapInfo.
   */
  public final void notifyParentBone(String data) {
    if (data != null) {
      String[] boneNames = data.split(",");
      if (children == null || children.size() <= 0) {
        return;
      }
      for (int i = 0; i < children.size(); i++) {
        Entity child = children.get(i);
        for (int j = 0; j < boneNames.length; j++) {
          String name = boneNames[j];
          String parentBoneName = child.mapInfo.attributes.get("parentBone");
          if (parentBoneName != null && parentBoneName.equals(name)) {
            child.onLinkEvent(619, this);
          }
        }
      }
    }

  }

  /**
   * Parses "animId,nextAnim" pairs separated by "|". For example, "idle,attack*2" makes a
   * completed idle play "attack*2". Each pair needs a comma, and the second half must suit
   * playAnim.
   */
  public final void parseNextAnims(String s) {
    if (s == null) {
      return;
    }
    String[] parts = s.split("\\|");

    nextAnimIds = new int[parts.length];
    nextAnimNames = new String[parts.length];


    for (int i = 0; i < parts.length; i++) {
      String part = parts[i];
      String[] split = part.split(",");
      nextAnimIds[i] = PlatformService.getId(split[0]);
      nextAnimNames[i] = split[1];
    }
  }

  /**
   * Only marks the enemy as entered once it has been seen in the camera rect after the half-second
   * entry delay, so enemies that spawn off screen are not removed before they arrive.
   */
  public final void updateEntry() {
    if (entryTimer.update()) {
      entryTimer.deactivate();
    }

    //if not entered in screen
    if (!entered && super.isVisibleIn(PolygonMap.cameraRect) && !entryTimer.isEnabled()) {
      entered = true;
    }

    //already entered once
    if (entered && !Utility.isInsideRect(this, PolygonMap.removalRect)) {
      if (parent != null) {
        //check the parent against the same rect
        if (!Utility.isInsideRect(parent, PolygonMap.removalRect)) {
          trailActive = false;
          setToRemove(true);
        }
      } else {
        trailActive = false;
        setToRemove(true);
      }
    }
  }


  /**
   * With camera left 0, width 1000 and moveRightLimit 0.1, an x above 900 turns the x velocity
   * negative. While boundsReset is true, a flip happens only if the velocity points outward, which
   * lets an enemy that starts outside drift in; the first flip clears it. After that, the abs
   * calls make repeat checks past a limit harmless.
   */
  public final void bounceInScreen() {
    //bounce within the screen limits
    float leftBoundFinal = CameraController.getRight() - CameraController.getWidth() * moveRightLimit;
    float rightBoundFinal = CameraController.getLeftEdge() + CameraController.getWidth() * moveLeftLimit;
    float topBoundFinal = CameraController.getTopEdge() + CameraController.getHeight() * moveTopLimit;
    float bottomBoundFinal = CameraController.getBottom() - CameraController.getHeight() * moveBottomLimit;

    if (position.x > leftBoundFinal && (!boundsReset || bounceVelocity.x > 0)) {
      bounceVelocity.x = -Math.abs(bounceVelocity.x);
      boundsReset = false;
    } else if (position.x < rightBoundFinal && (!boundsReset || bounceVelocity.x < 0)) {
      bounceVelocity.x = Math.abs(bounceVelocity.x);
      boundsReset = false;
    }

    if (position.y > bottomBoundFinal && (!boundsReset || bounceVelocity.y > 0)) {
      bounceVelocity.y = -Math.abs(bounceVelocity.y);
      boundsReset = false;
    } else if (position.y < topBoundFinal && (!boundsReset || bounceVelocity.y < 0)) {
      bounceVelocity.y = Math.abs(bounceVelocity.y);
      boundsReset = false;
    }
  }

  public final void pickRandomDieAnim() {
    int dieAnim = randomAnimIds[PlatformService.random(randomAnimIds.length)];
  }

  @Override
  public void setFacing(int i) {
    facing = i;
  }

  public void updateWarningIndicator() {
    if (showWarningIndicator) {
      if (warningLoopCount == null) {
        warningIndicatorSkeleton.playAnimation("missileIndicator", true);
      } else {
        warningIndicatorSkeleton.playAnimationTimes("missileIndicator", Integer.parseInt(warningLoopCount));
      }
    }
  }

  public final void collectTargetBones() {
    ArrayList<Bone> temp = new ArrayList<Bone>();
    for (Bone bone : animation.spineSkeleton.skeleton.getBones()) {
      if (bone.getData().getName().contains("targetBone")) {
        temp.add(bone);
      }
    }

    if (temp.size() < 1) {
      return;
    }

    String fixedLerp = getAttribute("rotateTargetBoneLerp");


    DictionaryKeyValue<String, Float> lerpSpeeds = new DictionaryKeyValue<>();
    String[] items = fixedLerp.split(",");
    float fixedLerpValue = -999;
    for (int i = 0; i < items.length; i++) {
      String[] keyValue = items[i].split("-");
      if (keyValue.length == 1) {
        fixedLerpValue = Float.parseFloat(keyValue[0]);
        break;
      }

      String boneName = keyValue[0];
      float angle = Float.parseFloat(keyValue[1]);
      lerpSpeeds.put(boneName, angle);
    }

    targetBones = new Bone[temp.size()];
    boneAngles = new float[targetBones.length];
    boneTargetAngles = new float[targetBones.length];
    boneLerpSpeeds = new float[targetBones.length];
    for (int i = 0; i < targetBones.length; i++) {
      targetBones[i] = (Bone) temp.get(i);
      if (fixedLerpValue != -999) {
        boneLerpSpeeds[i] = fixedLerpValue;
      } else {
        float temp2 = lerpSpeeds.get(targetBones[i].getData().getName());
        boneLerpSpeeds[i] = temp2;
      }
    }


  }

  @Override
  public void onBulletHit(Entity bullet) {

    if (critDmgOnly && !isHittableBullet(bullet)) {
      return;
    }
    if (shakeOnHurt && !isImmune) {
      if (shakeOnHurtBig) {
        onHurtBig(bullet, Constants.HURT_BIG);
      } else {
        onHurt(bullet);
      }
    }
  }


  @Override
  public void updateTargetBones() {
    for (int i = 0; i < targetBones.length; i++) {
      boneTargetAngles[i] = EnemyUtils.getAngle(enemy, targetBones[i]);
      boneAngles[i] = Utility.normalizeAngle(-targetBones[i].getWorldRotationX());
      float a = Utility.lerpAngle(boneAngles[i], boneTargetAngles[i], boneLerpSpeeds[i]);
      float rot = Utility.normalizeAngle(a - boneAngles[i]) * (animation.spineSkeleton.skeleton.getFlipX() ? -1 : 1);
      targetBones[i].setRotation(targetBones[i].getRotation() + rot);
    }
  }

  public final void randomizeShake() {
    int maxShakes = PlatformService.randomBetween(1, 2);
    for (int i = 0; i < maxShakes; i++) {
      int offsetX = PlatformService.randomBetween(-100, 100);
      int offsetY = PlatformService.randomBetween(-100, 100);
    }

  }

  /**
   * Linear search; returns -1 when no chain is configured or nothing matches.
   */
  public final int findNextAnimIndex(int animId) {
    int i = 0;
    while (nextAnimIds != null && i < nextAnimIds.length) {
      if (nextAnimIds[i] == animId) {
        return i;
      }
      i++;
    }
    return -1;
  }

  /**
   * True while ignoreParentBoneTimer is enabled. updateLogic snaps to the parent bone only when
   * this returns false.
   */
  public final boolean isVelocityTimerDone() {
    return ignoreParentBoneTimer.isEnabled();
  }

  /**
   * Sets the bounds around the map position as plus or minus half the sprite size times the
   * absolute scale, then widens them for depth. It also sets the lock flags and the initial
   * animation, and notes whether any slot draws with additive blending.
   */
  public final void initSizeAndFlags(SkeletonResources e, EntityMapInfo mapInfo) {
    setScale(Math.abs(mapInfo.scale[0]), Math.abs(mapInfo.scale[1]));

    lockX = mapInfo.attributes.getOrDefault("lockX", "false").equals("true");
    lockY = mapInfo.attributes.getOrDefault("lockY", "false").equals("true");

    setInitialAnim(e, mapInfo);

    Array<Slot> slots = animation.spineSkeleton.skeleton.getSlots();
    for (int i = 0; i < slots.size; i++) {
      Slot slot = slots.get(i);
      BlendMode temp = slot.getData().getBlendMode();
      if (temp == BlendMode.additive) {
        hasAdditive = true;
        break;
      }
    }

    spriteWidth = animation.getWidth();
    spriteHeight = animation.getHeight();


    left = mapInfo.position[0] - spriteWidth / 2f * Math.abs(mapInfo.scale[0]);
    right = mapInfo.position[0] + spriteWidth / 2f * Math.abs(mapInfo.scale[0]);
    top = mapInfo.position[1] - spriteHeight / 2f * Math.abs(mapInfo.scale[1]);
    bottom = mapInfo.position[1] + spriteHeight / 2f * Math.abs(mapInfo.scale[1]);

    if (mapInfo.attributes.containsKey("moveWithPlayer")) {
      // The moveWithPlayer attribute replaces the map depth, which then drives the widening and
      // the parallax factor below.
      mapInfo.position[2] = Float.parseFloat(mapInfo.attributes.get("moveWithPlayer"));
      position.z = mapInfo.position[2];
    }

    //widen the bounds for the parallax depth
    if (Math.abs(mapInfo.position[2]) < 1000) {
      // With |z| = 500 the ratio is 500/500 = 1, so left drops by half of (2.2 screen widths plus
      // the scaled sprite width); |z| = 250 gives a third of that. A depth of 1000 or more skips
      // this step, which keeps the divisor positive.
      float temp = ((Math.abs(mapInfo.position[2]) / (1000 - Math.abs(mapInfo.position[2]))) * (GameManager.screenWidth * 2.2f + animation.getWidth() * getScaleX())) / 2;
      left = (left) - temp;
      float temp2 = ((Math.abs(mapInfo.position[2]) / (1000 - Math.abs(mapInfo.position[2]))) * (GameManager.screenWidth * 2.2f + animation.getWidth() * getScaleX())) / 2;
      right = (right) + temp2;
      float temp3 = ((Math.abs(mapInfo.position[2]) / (1000 - Math.abs(mapInfo.position[2]))) * (GameManager.screenHeight * 2.2f + animation.getHeight() * getScaleY())) / 2;
      top = (top) - temp3;
      float temp4 = ((Math.abs(mapInfo.position[2]) / (1000 - Math.abs(mapInfo.position[2]))) * (GameManager.screenHeight * 2.2f + animation.getHeight() * getScaleY())) / 2;
      bottom = (bottom) + temp4;
    }


    if (Math.abs(mapInfo.position[2]) > 20) {
      parallaxFactor = -mapInfo.position[2] / 1000f;
    } else {
      parallaxFactor = 0;
    }
  }

  @Override
  public void onAfterLoad() {
    super.onAfterLoad();

    if (tintEnemyNames != null) {
      String[] names = tintEnemyNames.split(",");
      tintEnemies = new Enemy[names.length];
      for (int i = 0; i < names.length; i++) {
        String str = names[i];
        Entity objhere = PolygonMap.entityByName.get(str);

        tintEnemies[i] = (Enemy) objhere;
      }
    }

    String bulletSpawnerToActivate = getAttribute("dieBulletSpawnerToActivate");
    if (!bulletSpawnerToActivate.equals("null")) {
      dieBulletSpawner = (BulletSpawner) PolygonMap.entityByName.get(bulletSpawnerToActivate);
    }

  }

  /**
   * True only for an entity that carries bullet data marked critical.
   */
  public final boolean isHittableBullet(Entity bullet) {
    if (bullet != null && bullet.bullet != null && bullet.bullet.isCritical) {
      return true;
    }
    return false;
  }

  public final boolean isDieAnim(int animId) {
    if (dieAnimIds == null) return false;
    for (int i = 0; i < dieAnimIds.length; i++) {
      if (animId == dieAnimIds[i]) {
        return true;
      }

    }
    return false;
  }

  @Override
  public void onAnimComplete(int currentAnimation) {
    int a = findNextAnimIndex(currentAnimation);
    if (a != -1) {
      playAnim(nextAnimNames[a]);
    }
    if (currentAnimation == entryAnimId) {
      pathState = 3;
    } else if (isDieAnim(currentAnimation)) {
      if (hasExplosiveObject && !moveInScreen) {
        collision = null;

        animation.setAnimation(Constants.EXPLOSIVE_OBJECT.EXPLODE, false, -1);
      } else {
        detachFromParent();

        trailActive = false;
        setToRemove(true);

      }

      targetBones = null;
    }
  }

  /**
   * "---" in entryPathAnim means no entry path, leaving pathState at 0. Otherwise the entry
   * animation runs on entryPathSkeleton at the configured time scale and carries the enemy on its
   * "enemyBone". Errors are printed, and they are rethrown only when the main animation failed to
   * build.
   */
  public void initSkeleton(SkeletonResources e) {
    skeletonResources = e;
    try {
      animation = new SkeletonAnimation(this, new SpineSkeleton(this, e));
      animation.spineSkeleton.atlas = e.atlas;

      String path = getAttribute("entryPathAnim");
      if (path.equals("---")) {
        entryAnimId = 0;
        pathState = 0;
      } else {
        entryAnimId = PlatformService.getId(path);
        entryBone = entryPathSkeleton.skeleton.findBone("enemyBone");
        entryPathSkeleton.setAnimation(entryAnimId, false);

        float deltaTime = getFloatAttribute("entryPathDeltaTime");
        entryPathSkeleton.setTimeScale(deltaTime);

        pathState = 2;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      if (animation == null) throw new RuntimeException(ex);
    }
  }

  @Override
  public void onLinkEvent(int eventId, Entity obj) {
    if (eventId == 619) {
      showWarningIndicator = true;
      updateWarningIndicator();
    }
    super.onLinkEvent(eventId, obj);
  }

  public final void updateBounceMove() {

    updateVelocityLerp();

    //check for screen bounds
    bounceInScreen();

  }

  /**
   * Moves by the current offset scaled by healthMultiplier, then lerps offset toward
   * bounceVelocity. With three velocity sets, the third expiry brings the index to 3, which equals
   * the size; the timer then stops, and the last velocity stays in place.
   */
  public final void updateVelocityLerp() {
    //updating position
    position.x += offset.x * healthMultiplier;
    position.y += offset.y * healthMultiplier;

    //updating offset speed
    offset.x = Utility.lerp(offset.x, bounceVelocity.x, velocityLerp);
    offset.y = Utility.lerp(offset.y, bounceVelocity.y, velocityLerp);

    //Velocity
    if (velocitySets != null) {
      if (velocityTimer.update()) {
        velocitySetIndex++;
        if (velocitySets.size() == velocitySetIndex) {
          velocityTimer.deactivate();
          return;
        }
        bounceVelocity.x = velocitySets.get(velocitySetIndex).a;
        bounceVelocity.y = velocitySets.get(velocitySetIndex).b;
        velocityLerp = velocitySets.get(velocitySetIndex).c;
        float time = velocitySets.get(velocitySetIndex).d;
        velocityTimer.setDuration(time);
        velocityTimer.activate();
      }
    }
  }


  /**
   * While the indicator is on and the enemy is outside the camera, only the indicator is drawn.
   * The first time the enemy is inside, the indicator is switched off for good and the enemy
   * itself is drawn.
   */
  public final void setInitialAnim2(PolygonSpriteBatch e, Point cameraPoint) {

    if (showWarningIndicator && !super.isVisibleIn(PolygonMap.cameraRect)) {
      SpineSkeleton.render(e, warningIndicatorSkeleton.skeleton, cameraPoint);
    } else {
      showWarningIndicator = false;
      EnemyUtils.render(this, e, cameraPoint);
    }
  }

  /**
   * Applies only to an alive enemy that has both a parent bone and an entry animation. The land
   * animation then plays once, when the distance to the bone drops below 900.
   */
  public final void checkNearTarget() {
    if (nearTargetTriggered) {
      return;
    }

    if (parentBone == null || entryAnimId == 0) {
      return;
    }
    if (health <= 0) {
      return;
    }

    float distanceFromNearest = Utility.getDistance(position.x, position.y, parentBone.getWorldX(), parentBone.getWorldY());
    if (distanceFromNearest < 900) {
      nearTargetTriggered = true;
      animation.setAnimation(landAnimId, false, 1);
    }
  }

  /**
   * Values in the map attributes override the config for every key read here. getAttribute returns
   * null when neither has a key, so a missing numeric key makes the parse throw.
   */
  public final void readConfig(DictionaryKeyValue<String, String> mapInfoAttr) {
    //applying HP

    float health = mapInfoAttr.containsKey("HP") ? Float.parseFloat(mapInfoAttr.get("HP")) : configAttributes.hp;
    maxHealth = health;
    this.health = health;


    damage = getFloatAttribute("acidicBodyDamage");
    isPolygonWarning = Boolean.parseBoolean(getAttribute("showWarningLine"));
    Boolean.parseBoolean(getAttribute("isSolidBody"));

    speed = mapInfoAttr.containsKey("speed") ? Float.parseFloat(mapInfoAttr.get("speed")) : configAttributes.speed;
    String attribute = getAttribute("velocityX");
    // A comma list builds one VelocitySet per velocityX entry, so velocityY, velocityTimer and
    // velocityLerp need at least as many entries. The first set applies at once and its duration
    // starts velocityTimer.
    if (attribute.contains(",")) {
      String[] speedXparts = attribute.split(",");
      String[] speedYparts = getAttribute("velocityY").split(",");
      String[] velocityTimerparts = getAttribute("velocityTimer").split(",");
      String[] velocityLerpparts = getAttribute("velocityLerp").split(",");

      velocitySets = new ArrayList<VelocitySet>(speedXparts.length);

      for (int i = 0; i < speedXparts.length; i++) {
        VelocitySet temp = new VelocitySet();
        temp.a = Float.parseFloat(speedXparts[i]);
        temp.b = Float.parseFloat(speedYparts[i]);
        temp.d = Float.parseFloat(velocityTimerparts[i]);
        temp.c = Float.parseFloat(velocityLerpparts[i]);

        velocitySets.add(temp);
      }

      velocitySetIndex = 0;
      offset.x = velocitySets.get(velocitySetIndex).a;
      offset.y = velocitySets.get(velocitySetIndex).b;
      velocityLerp = velocitySets.get(velocitySetIndex).c;

      float time = velocitySets.get(velocitySetIndex).d;
      velocityTimer = new Timer(time);
      velocityTimer.activate();
    } else {
      offset.x = Float.parseFloat(getAttribute("velocityX"));
      offset.y = Float.parseFloat(getAttribute("velocityY"));
      velocityLerp = Float.parseFloat(getAttribute("velocityLerp"));
    }


    isImmune = Boolean.parseBoolean(getAttribute("isImmune"));
    isSniper = Boolean.parseBoolean(getAttribute("isSniper"));
    rotateWithParentBone = !Boolean.parseBoolean(getAttribute("dontRotateWithParentBone"));
    ignoreBullets = Boolean.parseBoolean(getAttribute("ignoreBullet")) || Boolean.parseBoolean(getAttribute("ignoreBullets"));
    ignoreEnemyBullets = Boolean.parseBoolean(getAttribute("ignoreEnemyBullet"));
    hurtsEnemyAndPlayer = Boolean.parseBoolean(getAttribute("hurtEnemyAndPlayer"));
    explosiveDamage = Float.parseFloat(getAttribute("explosiveDamage"));
    targetPlayer = Boolean.parseBoolean(getAttribute("targetPlayer"));

    dashPlayer = Boolean.parseBoolean(getAttribute("dashPlayer"));
    ignoreParentBoneScale = Boolean.parseBoolean(getAttribute("ignoreParentBoneScale"));
    removeSpawnerOnDie = Boolean.parseBoolean(getAttribute("removeBulletSpawnerOnDie"));
    shakeOnHurt = Boolean.parseBoolean(getAttribute("shakeOnHurt"));
    shakeOnHurtBig = Boolean.parseBoolean(getAttribute("shakeOnHurtBig"));
    ignoreParentDamage = Boolean.parseBoolean(getAttribute("ignoreDamageFromParent"));
    resetRotationOnDie = Boolean.parseBoolean(getAttribute("resetRotationOnDie"));

    showWarningIndicator = Boolean.parseBoolean(getAttribute("showWarningIndicator"));
    isBoss = Boolean.parseBoolean(getAttribute("isBoss"));

    warningLoopCount = getAttribute("WarningLoopCount");

    parentBoneLerp = getFloatAttribute("parentBoneLerp");
    vfxBoundsMultiplier = Float.parseFloat(getAttribute("vfxBoundsMultiplier"));

    moveInScreen = Boolean.parseBoolean(getAttribute("moveInScreen"));

    rotateTargetBone = Boolean.parseBoolean(getAttribute("rotateTargetBone"));

    // Must follow both velocity branches and the dashPlayer read.
    hasInitialVelocity = (offset.x != 0 || offset.y != 0) && !dashPlayer;

    killAllEnemiesOnDie = Boolean.parseBoolean(getAttribute("killAllEnemiesOnDie"));
    enemyDestroyRadius = Float.parseFloat(getAttribute("enemyDestroyRadius"));

    rotateWithMovement = Boolean.parseBoolean(getAttribute("rotateWithMovement"));

    if (isBoss) {
      damage = 12;
    }
    // A fixedTargetBoneRotation value that does not parse leaves the rotation at 0; the stack
    // trace is printed only in debug mode.
    try {
      fixedTargetBoneRotation = getFloatAttribute("fixedTargetBoneRotation");

    } catch (Exception e1) {
      if (Debug.debug)
        e1.printStackTrace();
    }
    // moveInScreen starts with boundsReset set, so bounceInScreen lets an enemy that begins
    // outside the box enter it.
    if (moveInScreen) {
      boundsReset = true;

      String temp = "moveInScreenLeftLimit";
      moveLeftLimit = getFloatAttribute(temp);
      temp = "moveInScreenRightLimit";
      moveRightLimit = getFloatAttribute(temp);
      temp = "moveInScreenTopLimit";
      moveTopLimit = getFloatAttribute(temp);
      temp = "moveInScreenBottomLimit";
      moveBottomLimit = getFloatAttribute(temp);
    }

    dieAnimIds = null;

    critDmgOnly = Boolean.parseBoolean(getAttribute("critDmgOnly"));

    String temp = "";
    temp = "ignoreParentBoneTime";
    // A time above zero starts the enemy detached from its parent bone until the timer expires.
    float timer = getFloatAttribute(temp);
    ignoreParentBoneTimer = new Timer(timer);
    if (timer > 0) {
      ignoreParentBoneTimer.activate();
    }

    temp = "dieAnimation";
    String animToSet = getAttribute(temp);
    if (!animToSet.equals("-1")) {
      String[] split = animToSet.split(",");
      dieAnimIds = new int[split.length];
      for (int i = 0; i < dieAnimIds.length; i++) {
        dieAnimIds[i] = PlatformService.getId(split[i]);
      }
    }

    hidden = !Boolean.parseBoolean(getAttribute("visible"));

    dieVfx = VFXData.fromString(getAttribute("dieVFXType"));

    // nextAnim is read from the map attributes only, with no config fallback.
    parseNextAnims(mapInfo.attributes.get("nextAnim"));

    if (mapInfo.attributes.containsKey("enemyToTint")) {
      tintEnemyNames = getAttribute("enemyToTint");
    }

    // Needs the skeleton, because trail bones are found by name.
    setupTrails(getAttribute("trailEffect"));

    animationDeltaTime = Float.parseFloat(getAttribute("animationDeltaTime"));
    removeIfNoChildren = Boolean.parseBoolean(getAttribute("removeIfNoChildren"));
  }

  /**
   * Map value first, then config value; the result is null when neither has the key.
   */
  public final String getAttribute(String temp) {
    return mapInfo.attributes.getOrDefault(temp, configAttributes.attributes.get(temp));
  }

  public final float getFloatAttribute(String temp) {
    return Float.parseFloat(mapInfo.attributes.getOrDefault(temp, configAttributes.attributes.get(temp)));
  }

  /**
   * -57.295776 is -180/π, so the last-frame movement turns into degrees offset by 90. For example,
   * dx = 0 and dy = 5 gives atan2 = π/2, and the angle comes out as 0.
   */
  public final void faceVelocity() {
    if (!rotateWithMovement) {
      return;
    }
    float dx = position.x - lastX;
    float dy = position.y - lastY;
    float angle = -57.295776f * (MathUtils.atan2(dy, dx)) + 90;
    rotation = Utility.normalizeAngle(Utility.lerpAngle(rotation, angle, 1));
  }

  /**
   * An "all,time" entry sets every pair and stops processing the remaining entries. Any other
   * entry without exactly three parts shows an error and processing continues.
   */
  public final void applyMixing(String mixingData) {
    String[] mixings = mixingData.split("\\|");
    for (int i = 0; i < mixings.length; i++) {
      String[] info = mixings[i].split(",");
      if (info.length == 3) {
        animation.spineSkeleton.setMixByName(info[0], info[1], Float.parseFloat(info[2]));
      } else if (info.length == 2 && info[0].equals("all")) {
        setAllBlendTimes(info[1]);
        return;
      } else {
        GameError.showError("Error in Mixing: " + entityName);
      }
    }
  }

  /**
   * Names containing "plane" get a loop value of 1, and all others get -1. If the id is rejected,
   * "default" is tried next; if that fails too, the animation is left as it was.
   */
  public void setInitialAnim(SkeletonResources e, EntityMapInfo mapInfo) {
    String anim = mapInfo.attributes.getOrDefault("animToSet", "default");
    int loop = anim.contains("plane") ? 1 : -1;
    try {
      animation.setAnimation(PlatformService.getId(anim), false, loop);
    } catch (IllegalArgumentException i) {
      try {
        animation.setAnimation(PlatformService.getId("default"), false, loop);
      } catch (IllegalArgumentException j) {
      }
    }
  }

  @Override
  public void onSwitchFloat(Switch_v2 self, String id, float value) {
    if (id.equalsIgnoreCase("visible")) {
      hidden = value == 1 ? false : true;
    } else if (id.equalsIgnoreCase("speed")) {
      speed = value;
    } else if (id.equalsIgnoreCase("isImmune")) {
      isImmune = value == 1 ? true : false;
    } else if (id.equalsIgnoreCase("takeDamage")) {
      applyDamage(this, value);
    } else if (id.equalsIgnoreCase("explode")) {
      if (hurtsEnemyAndPlayer) {
        new ExplosionFrame().spawn(position, animation.getWidth(), animation.getHeight(), "playerExplosion", explosiveDamage, dieVfx, 1);
      }
      applyDamage(this, 999);
    }
  }

  /**
   * Syncs the skeleton with the entity every frame: time scale, root scale, flip from facing, and
   * an animation update before the collision update, so collision follows the new pose.
   */
  public void updateTrailsAndCamera() {
      this.animation.spineSkeleton.setTimeScale(this.animationDeltaTime);
      this.animation.spineSkeleton.skeleton.getRootBone().setScaleX(this.getScaleX());
      this.animation.spineSkeleton.skeleton.getRootBone().setScaleY(this.getScaleY());
      this.animation.spineSkeleton.skeleton.setFlipX(this.facing == -1);
      this.animation.update();
      if (this.collision != null) {
         this.collision.update();
      }

      // The indicator is clamped into the camera box, inset 10% from each edge, so it stays on
      // screen while pointing toward the hidden enemy.
      if (this.showWarningIndicator && !super.isVisibleIn(PolygonMap.cameraRect)) {
         float x = this.position.x;
         float y = this.position.y;
         float left = CameraController.getLeft() + CameraController.getWidth() * 0.1F;
         float right = CameraController.getRight() - CameraController.getWidth() * 0.1F;
         float top = CameraController.getTop() + CameraController.getHeight() * 0.1F;
         if (this.useAltCameraTop) {
            top = CameraController.getCenterY() + CameraController.getHeight() * 0.2F;
         }

         float bottom = CameraController.getBottom() - CameraController.getHeight() * 0.1F;
         x = Utility.clamp(left, right, x);
         y = Utility.clamp(top, bottom, y);
         this.warningIndicatorSkeleton.skeleton.setPosition(x, y);
         this.warningIndicatorSkeleton.updateFrame();
      }

      if (!this.trailsInitialized) {
         this.trailsInitialized = true;
         if (this.trailLeft != null) {
            this.trailLeft.init(this.trailLeftMeta, this);
            this.trailLeft.tailFactor = 0.15F;
            this.trailLeft.segmentStep = 0.009F;
         }

         if (this.trailRight != null) {
            this.trailRight.init(this.trailRightMeta, this);
            this.trailRight.tailFactor = 0.15F;
            this.trailRight.segmentStep = 0.009F;
         }
      }

      if (this.trailLeft != null) {
         this.trailLeft.update();
      }

      if (this.trailRight != null) {
         this.trailRight.update();
      }

   }

  @Override
  public void onSwitchString(Switch_v2 self, String id, String value) {
    if (id.equalsIgnoreCase("visible")) {
      hidden = value.equalsIgnoreCase("true") ? false : true;
    } else if (id.equalsIgnoreCase("defaultAnim")) {
      mapInfo.attributes.put("animToSet", value);
    } else if (id.equals("animToSet")) {
      if (isDieAnim(animation.currentAnimation)) {
        return;
      }
      playAnim(value);
    } else if (id.equalsIgnoreCase("isImmune")) {
      isImmune = Boolean.parseBoolean(value);
    } else if (id.equalsIgnoreCase("ignoreBullets")) {
      ignoreBullets = Boolean.parseBoolean(value);
    } else if (id.equalsIgnoreCase("explode")) {
      applyDamage(this, 999);
    }
  }

  @Override
  public void renderEnemy(PolygonSpriteBatch e, Point cameraPoint1) {

    if (!hidden && dashPlayer && !dashStarted) {
      float dashRotation = EnemyUtils.getAngle(this, target);
      rotation = dashRotation;
      rotation += 180 * (facing == -1 ? 1 : 0);
      offset.x = Utility.cosDeg(rotation);
      offset.y = -Utility.sinDeg(rotation);
      dashStarted = true;
    }

    if (isSniper && rayBitmap != null && !hidden && targetBones != null && targetBones[0] != null) {
      Bitmap.drawRotated(e, rayBitmap, targetBones[0].getWorldX(), targetBones[0].getWorldY() - rayBitmap.getHeight() / 2, -1, -1, (int) Utility.distance(position, ViewGameplay.instance.getPlayer().position), 25, 0, rayBitmap.getHeight() / 2, (float) Utility.angleBetween(
          position, ViewGameplay.instance.getPlayer().position), 1, 1, cameraPoint1);
    }


    if (!hidden) {
      cameraPoint.x = position.x;
      cameraPoint.y = position.y;

      // For example, with a factor of -0.5, camera centre x 1000 and enemy x 600, the shift is
      // -200, so the skeleton is drawn at 400.
      float temp = (CameraController.getCenterX() - cameraPoint.x) * (lockX ? 0 : parallaxFactor);
      float temp2 = (CameraController.getCenterY() - cameraPoint.y) * (lockY ? 0 : parallaxFactor);

      animation.spineSkeleton.skeleton.setX(cameraPoint.x + temp);
      animation.spineSkeleton.skeleton.setY(cameraPoint.y + temp2);

      setInitialAnim2(e, cameraPoint1);

      drawDebugEntity(e, cameraPoint1);

      if (path != null) {
        path.paint(e, cameraPoint1);
      }

    }

    // Registers the enemy with the trail manager on every render, including hidden frames.
    if (trailLeft != null || trailRight != null) {
      CustomBulletManager.getInstance().addTrailEntity(this);
    }
    if (Debug.debug) {
      if (killAllEnemiesOnDie) {
        Bitmap.drawCircle(e, new Vector2(position.x, position.y), enemyDestroyRadius, 5, 200, 255, 255, 255, 255);
      }
    }
    if (Debug.showDebugText) {
      debugLines.add("hurtEnemiesAndPlayer: " + hurtsEnemyAndPlayer);
    }
  }

  @Override
  public void propagateEvent(Entity e) {
    super.propagateEvent(e);
    if (tintEnemies != null) {
      for (int i = 0; i < tintEnemies.length; i++) {
        tintEnemies[i].propagateEvent(e);
      }
    }
  }

  @Override
  public void onResetState() {
    super.onResetState();
    animation.spineSkeleton.skeleton.getRootBone().setScaleX(this.getScaleX());
    animation.spineSkeleton.skeleton.getRootBone().setScaleY(this.getScaleY());
    animation.spineSkeleton.skeleton.setFlipX(this.facing == -1);
    if (collision != null) {
      collision.update();
    }

    updateColorTint();
  }

  @Override
  public void moveBy(float srcCameraDeltaX, float srcCameraDeltaY, float
      srcCameraDeltaRot, float locationLerpFactor, float rotationLerpFactor) {
    saveLastPosition();

    //calculate position
    position.x += srcCameraDeltaX;
    position.y += srcCameraDeltaY;

    float destinationX = Utility.rotateX(parent.position.x, parent.position.y, position.x, position.y, locationLerpFactor, rotationLerpFactor);
    float destinationY = Utility.rotateY(parent.position.x, parent.position.y, position.x, position.y, locationLerpFactor, rotationLerpFactor);


    //now position the object
    position.x = position.x + (destinationX - position.x);
    position.y = position.y + (destinationY - position.y);
    rotation += srcCameraDeltaRot;

    if (PolygonMap.getInstance() != null && gameObject != null) {
      PolygonMap.getInstance().grid.update(this);
    }

    updateChildrenPositions();

  }

  @Override
  public void renderTrails(PolygonSpriteBatch g, Point cameraPoint) {
    if (trailActive) {
      if (trailLeft != null) {
        trailLeft.paint(g, cameraPoint);
      }
      if (trailRight != null) {
        trailRight.paint(g, cameraPoint);
      }
    }


  }

  @Override
  public void onDamaged(Entity bullet, float damage) {
    if (isImmune) {
      return;
    }
    if (ignoreParentDamage && bullet != null && parent != null && bullet.uniqueId == (parent.uniqueId)) {
      return;
    }

    if (bullet != null && bullet.isAttached && bullet.bullet != null) {
      if (critDmgOnly && !bullet.bullet.isCritical) {
        //critical bullets only
        bullet.onLinkEvent(12, this);
        return;
      }
      if (ignoreEnemyBullets && bullet.bullet.ownerType == 2) {
        //bullet belongs enemy
        return;
      }
      if (ignoreBullets && bullet.bullet.ownerType == 1) {
        // bullet belongs player
        return;
      }
    }

    super.onDamaged(bullet, damage);

  }


  @Override
  public void playAnim(String animToPlay) {
    String[] split = animToPlay.split("\\*");
    int animId = PlatformService.getId(split[0]);
    int loopCount = Integer.parseInt(split[1]);
    animation.setAnimation(animId, true, loopCount);
    if (animToPlay.contains("entry")) {
      animation.update();
      animation.update();
    }
  }

  @Override
  public void updateBounds() {
    if (collision != null) {
      left = collision.getLeft() - 20;
      right = collision.getRight() + 20;
      top = collision.getTop() - 20;
      bottom = collision.getBottom() + 20;
    } else if (animation != null) {
      left = position.x - animation.getWidth() / 2 - 20;
      right = position.x + animation.getWidth() / 2 + 20;
      top = position.y - animation.getHeight() / 2 - 20;
      bottom = position.y + animation.getHeight() / 2 + 20;
    }
  }

  @Override
  public void setParticleScale(ParticleFX p) {
    if (p != null) {
      p.boundsMultiplier = vfxBoundsMultiplier;
    }


  }


  @Override
  public void updateLogic() {
    if (path != null) {
      updatePath();
    }

    if (targetBones != null) {
      updateTargetBones();
    }

    if (removeIfNoChildren) {
      if (children != null && children.size() == 0 && !isRemoved()) {
        setToRemove(true);
      }
    }
    updateEntry();

    if (randomAnimTimer != null && randomAnimTimer.update()) {
      pickRandomDieAnim();
    }

    checkNearTarget();

    //pathState 2: following the entry path, 3: moving back onto the parent bone

    if (pathState == 2) {
      //follow camera on enter states
      entryPathSkeleton.skeleton.setPosition(CameraController.getCenterX(), CameraController.getCenterY());
      if (health > 0) {
        entryPathSkeleton.updateFrame();
      }
      position.moveTo(entryBone.getWorldX(), entryBone.getWorldY());
      if (rotateWithParentBone) {
        rotation = entryBone.getRotation();
      } else {
        faceVelocity();
      }

      if (!ignoreParentBoneScale) {
        setScale(entryBone.getScaleX(), entryBone.getScaleY());
      }

    } else if (pathState == 3) {
      if (health > 0) {
        position.x = Utility.lerp(position.x, parentBone.getWorldX(), parentBoneLerp);
        position.y = Utility.lerp(position.y, parentBone.getWorldY(), parentBoneLerp);
        // Once within one unit on both axes, the enemy leaves state 3 and rides the parent bone
        // again.
        if (Math.abs(position.x - parentBone.getWorldX()) < 1 && Math.abs(position.y - parentBone.getWorldY()) < 1) {
          pathState = 0;
        }
      }

      if (rotateWithParentBone) {
        rotation = parentBone.getRotation();
      }
      // Eases the rotation toward 0 with a lerp factor of 0.1 each frame.
      rotation = Utility.normalizeAngle(Utility.lerpAngle(rotation, 0, 0.1f));

    } else {
      //normal states like hover idle, targeting, etc

      if (parentBone != null && (!isVelocityTimerDone())) {
        position.x = parentBone.getWorldX();
        position.y = parentBone.getWorldY();
        if (rotateWithParentBone) {
          rotation = parentBone.getRotation();
        } else {
          rotation = Utility.normalizeAngle(Utility.lerpAngle(rotation, 0, 0.1f));
        }
        if (!ignoreParentBoneScale) {
          setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }

      } else {
        // Detached movement: bounce inside the screen box, or keep the configured velocity.
        if (moveInScreen) {
          updateBounceMove();
        } else if (hasInitialVelocity) {
          updateVelocityLerp();
        }
        faceVelocity();
      }
    }

    // Aiming at the target replaces whatever rotation the movement step set.
    if (targetPlayer) {
      float targetRotation = EnemyUtils.getAngle(this, target);
      rotation = targetRotation;
      rotation += 180 * (facing == -1 ? 1 : 0);
    } else if (offset.x != 0 || offset.y != 0) {
      //updating position applying offset

      if (!moveInScreen && dashPlayer && dashStarted) {
        // A speed of 0 falls back to 10 units per frame for the dash.
        position.x += offset.x * (speed == 0 ? 10 : speed);
        position.y += offset.y * (speed == 0 ? 10 : speed);
      }
    }

    // When the detach timer expires, the enemy is sent back to the parent bone through state 3.
    if (ignoreParentBoneTimer.update()) {
      pathState = 3;
      ignoreParentBoneTimer.deactivate();
    }

    if (followLerp) {
      setPosition(new float[]{MathUtils.lerp(position.x, ViewGameplay.instance.getPlayer().position.x, followPlayerXLerp), position.y});
    }

    updateTrailsAndCamera();


    // True only when the enemy is neither immune nor ignoring bullets.
    hasUpdated = !isImmune && !ignoreBullets;
    try {
      // A skeleton without a bone named "targetBone" throws here; the exception is caught and
      // printed.
      if ((fixedTargetBoneRotation != 0) && !rotateTargetBone) {
        animation.spineSkeleton.skeleton.findBone("targetBone").setRotation(fixedTargetBoneRotation);
      }
    } catch (Exception e1) {
      e1.printStackTrace();
    }

  }

  @Override
  public void onDeactivate() {

  }

  @Override
  public void onSleep() {

  }

  @Override
  public void dispose() {

    if (disposed) return;
    if (rayBitmap != null) rayBitmap.dispose();
    rayBitmap = null;
    if (trailLeft != null) {
      trailLeft.deallocate();
    }
    trailLeft = null;
    if (trailLeftMeta != null) {
      trailLeftMeta.deallocate();
    }
    trailLeftMeta = null;
    if (trailRightMeta != null) {
      trailRightMeta.deallocate();
    }
    trailRightMeta = null;

    if (trailRight != null) {
      trailRight.deallocate();
    }
    trailRight = null;
    disposed = true;



    if (animation != null) animation.deallocate();
    animation = null;
    if (skeletonResources != null)
      skeletonResources.dispose();
    skeletonResources = null;
    if (cameraPoint != null) cameraPoint.deallocate();
    cameraPoint = null;
    if (collision != null) collision.deallocate();
    collision = null;
    super.dispose();

    disposed = false;
  }

  /**
   * a and b hold an x and y velocity, c holds the lerp factor, and d holds the duration for
   * velocityTimer; readConfig fills them and updateVelocityLerp applies them.
   */
  public class VelocitySet {
    public float a;
    public float b;
    public float c;
    public float d;
  }

  @Override
  public void renderOverlay(PolygonSpriteBatch e, Point cameraPoint) {

  }


  /** Scales x and y separately (same as setScaleXY). */
  public void setScale(float scaleX, float scaleY) {
    setScaleXY(scaleX, scaleY);
  }
}
