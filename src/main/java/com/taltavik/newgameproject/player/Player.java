/*
 * Runs the player of the cafe levels: it walks to points that map entities queue, carries food
 * orders in two hands, picks its animations from its movement and from what the hands hold, and
 * plays the serving sequence that ends a level. Each frame, updateAnimation drives the work in a
 * fixed order: hand positions, idle logic, A* steering on the current moving platform, arrival
 * checks that call back the entity that queued the point, the skeleton and collision, the timers,
 * and the serve orbs. The animation ids, run speeds, config cache and serveTimer are static, so
 * every Player instance shares them. The constructor must load the config before initTimers,
 * because the idle timer reads timeToIdle, and it must build the skeleton before the collision box
 * that wraps it.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.Pathfinding.AStarV2;
import com.taltavik.Pathfinding.NodeV2;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.AboveGUIEntitiy;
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
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.controller.ControllerListener;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.CheckpointInfo;
import com.taltavik.newgameproject.ConfettiGenerator;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.cafe.CafeFoodContainer;
import com.taltavik.newgameproject.cafe.CafeFoodOrder;
import com.taltavik.newgameproject.cafe.QuickShop;
import com.taltavik.newgameproject.cafe.TutorialHand2;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.newgameproject.screens.ScreenSaveME;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LinkedList;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;

import org.json.JSONArray;
import org.json.JSONException;

public class Player extends GameObject implements ControllerListener {

    /**
     * Hand-dependent animation ids. The applyXHandSet methods overwrite them together with the run
     * and fall ids below. Because they are static, one choice applies to every Player instance.
     */
    public static int idleAnimSetId;
    /**
     * Step per update that Utility.approach moves along each axis. loadConfig reads it from
     * PlayerConfig.csv and sets it to 0 when the key is missing, so the player would not move;
     * getRunSpeedX and getRunSpeedY double it during a speed boost.
     */
    public static float runSpeedX;
    public static float runSpeedY;
    /**
     * Cached across instances and loaded only when null; clearStatic drops it so that the next
     * loadConfig reads the file again.
     */
    public static DictionaryKeyValue<String, String> playerConfig;
    public static int levelClearBonus = 100;
    public static float boostSpeedFactor = 2.0F;
    public static float normalSpeedFactor = 1.0F;
    /**
     * When true, followPath steers through A* nodes and moveAlongPath only checks for arrival.
     * When false, moveAlongPath walks in a straight line to the head of the queue.
     */
    public static boolean isFollowingPath = true;
    public static int sideRunAnimId;
    public static int downRunAnimId;
    public static int upRunAnimId;
    /**
     * Ids of the five random idle clips. isIdleAnim tests against exactly these, and playIdleAnim
     * picks one of them when idleTimer expires.
     */
    public static final int idleAnimId = PlatformService.getId("idle");
    public static final int idle2AnimId = PlatformService.getId("idle2");
    public static final int idle3AnimId = PlatformService.getId("idle3");
    public static final int idle4AnimId = PlatformService.getId("idle4");
    public static final int idle5AnimId = PlatformService.getId("idle5");
    public static final int victoryAnimId = PlatformService.getId("state_victory");
    /**
     * Blank finals that the static block near the end of the class assigns.
     */
    public static final int threeStarAnimId;
    public static final int twoStarAnimId;
    public static final int oneStarAnimId;
    public static final int sadAnimId;
    public static float playerScale = 1.0f;
    public static int fallAnimA;
    public static int fallAnimB;
    /**
     * Static 0.12 s interval: each expiry in updateServeOrbs serves one more container, so a level
     * with 5 containers takes about 0.6 s to score.
     */
    public static Timer serveTimer;
    /**
     * Computed once at class load from the screen size at that moment. Being static final, it does
     * not follow later changes to the screen size.
     */
    public static final float confettiOriginX;
    public static final float confettiOriginY;
    /**
     * drawEntity draws the skeleton only when this is true and the entity is not hidden. The
     * "visible" config key and the "visible" switch set it.
     */
    public boolean isVisible;
    public PlayerStateManager stateManager;
    /** Index of this player (0 for the first), the key of its guns in PlayerSupplies/PlayerInventory. */
    public int playerIndex;
    public float currentScale;
    /**
     * updateLogic overwrites it with the position each logic step.
     */
    public Point lastPosition;
    /**
     * The durations are set in initTimers. updateTimers stops each timer when it expires, and the
     * isX queries read isEnabled, so each effect lasts one timer run.
     */
    public Timer invincibleTimer;
    public Timer shieldTimer;
    /**
     * A one-shot delay of 1.0 s; when it expires, updateTimers shows the start ad and stops it.
     */
    public Timer startupTimer = new Timer(1.0f);
    public boolean isDisposed = false;
    public Timer speedBoostTimer;
    public Timer magnetTimer;
    public Point serveTargetPoint = new Point();
    public Point serveOrbScreenPoint = new Point();
    /**
     * FIFO queue of walk targets, of which only the head is used. moveAlongPath removes the head
     * on arrival, and each point is also registered in PolygonMap.
     */
    public LinkedList<DestinationPoint> destinationPoints;
    public boolean pinRotationFlag;
    public float pinRotation;
    public int controllerId;
    public Bone rootBone;
    /**
     * Index into pathNodes of the waypoint being walked to. A new search resets it to 1, so node 0
     * of the found path is skipped.
     */
    public int pathStepIndex;
    /**
     * Ticks every 1/25 s while a speed boost runs; each tick spawns a trail VFX when the player is
     * not standing or falling.
     */
    public Timer trailSpawnTimer;
    public Timer idleTimer;
    /**
     * Default of 5 s; the config key timeToIdle replaces it before initTimers builds idleTimer
     * from it.
     */
    private float timeToIdle = 5;
    public int saveMeAttempt = 0;
    /**
     * The moving polygon whose bounds held the player when it was created. Its pathFinder is the
     * one followPath uses; while it is null, followPath does nothing.
     */
    public DecorationPolygonMoving currentPlatform;
    /**
     * updateServeOrbs reads container serveBaseIndex + servedCount and advances servedCount by
     * servedIncrement on each serveTimer tick.
     */
    public int serveBaseIndex;
    public int servedCount = 0;
    public int servedIncrement = 1;
    /**
     * The target that the current path was searched for. Together with currentTarget, it lets
     * followPath run A* only when the target changes. The value (-1, -1) in currentTarget means
     * there is no target.
     */
    public Point previousTarget = new Point(-1, -1);
    public Point currentTarget = new Point();
    public PlayerHand leftHand;
    public PlayerHand rightHand;
    /**
     * Flat list of both hands' orders in pick-up order; serveFirstOrder serves index 0, the
     * oldest.
     */
    public ArrayList<CafeFoodOrder> heldOrders;
    /**
     * Its duration is the level's hint delay. It runs only while the player stands idle, and on
     * expiry playIdleAnim shows the tutorial hand.
     */
    public Timer levelTimer;
    /** The hands under the names the cafe code uses: primary/pending = left hand, secondary/tray = right hand. */
    public PlayerHand primaryTray, pendingOrders;
    public PlayerHand secondaryTray, trayOrders;
    /** Tutorial hold: while it runs, the tutorial hand keeps pointing at its target (set by TutorialHand2). */
    public Timer holdTimer;
    /** Name of the map object the player was last sent to (analytics "playerPosition"). */
    public String positionName = "";
    /** Set by kill(); cleared by respawn(). */
    public boolean isDead;
    /** Price multiplier of the quick-shop boosters (remote config QUICK_SHOP_MULTIPLIER). */
    public static float speedBoost = 1.0f;
    /** Coins added when a level is cleared (remote config COINS_TO_ADD_LEVEL_CLEAR). */
    public static int scoreBonus = levelClearBonus;
    /** Animation speed of the player (slow motion sets it through ViewGameplay.setTimeScale). */
    public static float animScale = 1.0f;

    public Player() {
        this(-1, null, null);
    }

    public Player(EntityMapInfo entityMapInfo) {
        this(-1, null, entityMapInfo);
    }

    /**
     * The steps run in dependency order: config (speeds, timeToIdle), skeleton and state manager,
     * collision on that skeleton, then timers that read timeToIdle. Health defaults to 10 unless
     * the saved JSON has a value for the level.
     */
    public Player(int index, BulletData bulletData, EntityMapInfo entityMapInfo) {
        super(100);
        Debug.print("Player start");
        releaseStateData(bulletData);
        // The index passed in is stored as the inherited spawnedCount; the no-argument
        // constructors pass -1.
        this.spawnedCount = index;

        loadConfig(entityMapInfo);
        initPlayer(entityMapInfo);
        // Must follow initPlayer, since CollisionSpineAABB wraps the skeleton that initPlayer
        // creates.
        initCollision();
        collision.setLayer("playerLayer");
        destinationPoints = new LinkedList<>();

        maxHealth = 10;
        health = maxHealth;

        // The key is the 1-based level number as a string, e.g. level index 0 reads key "1". A
        // missing key or a bad value only prints the exception and keeps health at 10.
        if (Game.savedJson != null) {
            try {
                int currentLevelId = LevelInfo.getCurrentLevel().getLevelIndex();

                maxHealth = Game.savedJson.getInt("" + (currentLevelId + 1));
                health = maxHealth;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        initTimers();

        saveMeAttempt = 0;
        leftHand = new PlayerHand(this, "left1", "left2", "left3");
        rightHand = new PlayerHand(this, "right1", "right2", "right3");
        // The aliases are the same two PlayerHand objects, so an order added through one name is
        // visible through the other.
        primaryTray = pendingOrders = leftHand;
        secondaryTray = trayOrders = rightHand;
        heldOrders = new ArrayList<>();

        float levelDuration = LevelInfo.getCurrentLevel().hintDelay;

        levelTimer = new Timer(levelDuration);
    }

    /**
     * Each of these four setters swaps all six shared ids together, so the run, idle and fall
     * animations always match one hand layout. updateConstantsForHands chooses which setter runs.
     */
    public static void applyBothHandsSet() {
        sideRunAnimId = Constants.Player.RUN_SIDE_BOTH;
        downRunAnimId = Constants.Player.RUN_DOWN_BOTH;
        upRunAnimId = Constants.Player.RUN_UP_BOTH;
        idleAnimSetId = Constants.Player.IDLE_BOTH;
        fallAnimA = Constants.Player.FALL_A_BOTH;
        fallAnimB = Constants.Player.FALL_B_BOTH;
    }

    public static void applyLeftHandSet() {
        sideRunAnimId = Constants.Player.RUN_SIDE_LEFT;
        downRunAnimId = Constants.Player.RUN_DOWN_LEFT;
        upRunAnimId = Constants.Player.RUN_UP_LEFT;
        idleAnimSetId = Constants.Player.IDLE_LEFT;
        fallAnimA = Constants.Player.FALL_A_LEFT;
        fallAnimB = Constants.Player.FALL_B_LEFT;
    }

    public static void applyRightHandSet() {
        sideRunAnimId = Constants.Player.RUN_SIDE_RIGHT;
        downRunAnimId = Constants.Player.RUN_DOWN_RIGHT;
        upRunAnimId = Constants.Player.RUN_UP_RIGHT;
        idleAnimSetId = Constants.Player.IDLE_RIGHT;
        fallAnimA = Constants.Player.FALL_A_RIGHT;
        fallAnimB = Constants.Player.FALL_B_RIGHT;
    }

    public static void applyNoHandSet() {
        sideRunAnimId = Constants.Player.RUN_SIDE_EMPTY;
        downRunAnimId = Constants.Player.RUN_DOWN_EMPTY;
        upRunAnimId = Constants.Player.RUN_UP_EMPTY;
        idleAnimSetId = Constants.Player.IDLE_EMPTY;
        fallAnimA = Constants.Player.FALL_A_EMPTY;
        fallAnimB = Constants.Player.FALL_B_EMPTY;
    }

    public static void clearStatic() {
        playerConfig = null;
    }

    /**
     * Picks the set from the order counts: both hands non-empty gives the both-hands set, then
     * right only, then left only, else empty. For example, left=1 and right=0 gives the left set.
     * The animation already playing is not replaced here; callers or the next movement update
     * switch to it.
     */
    public final void updateConstantsForHands() {
        if (leftHand.getOrderCount() > 0 && rightHand.getOrderCount() > 0) {
            applyBothHandsSet();
        } else if (rightHand.getOrderCount() > 0) {
            applyRightHandSet();
        } else if (leftHand.getOrderCount() > 0) {
            applyLeftHandSet();
        } else {
            applyNoHandSet();
        }
    }

    /**
     * Events are matched by substring. "playerExit" spawns an additive effect that follows the
     * "body" bone. "saveMe" sets the save-me price and returns. Any other event goes to the state
     * manager.
     */
    @Override
    public void onAnimationEvent(int entry, float time, String event) {
        if (event.contains("playerExit")) {
            AdditiveVFX.create(PlatformService.getId("playerExit"), this.position.x, this.position.y, true, 1, 0, 1, false, 1, 1, 1, 1, 1, this, true, this.animation.spineSkeleton.skeleton.findBone("body"));
        } else if (event.contains("saveMe")) {
            // Price 100 applies when there is no config JSON or when reading the level's array
            // throws.
            int attemptPrice = 100;

            JSONArray savedPrices;
            // stays true while the price list still has an entry for this attempt
            boolean priceAvailable = true;
            // The array under the 1-based level key holds one price per attempt. With [50, 100]:
            // attempt 0 costs 50, attempt 1 costs 100, and attempt 2 runs out of entries, so the
            // price stays at the last value and the next-level screen is requested instead.
            if (Game.configJson != null) {
                try {
                    savedPrices = Game.configJson.getJSONArray("" + (LevelInfo.getCurrentLevel().getLevelIndex() + 1));

                    if (savedPrices.length() > saveMeAttempt) {
                        attemptPrice = savedPrices.getInt(saveMeAttempt);
                    } else {
                        priceAvailable = false;
                        attemptPrice = savedPrices.getInt(savedPrices.length() - 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            ScreenSaveME.setPrice(attemptPrice);
            // The counter advances only while the list still has entries, so once it is exhausted
            // every later event requests the next-level screen again.
            if (priceAvailable) {
                saveMeAttempt++;
            } else {
                ViewGameplay.requestScreen(ViewGameplay.nextLevelScreen);
            }
            return;
        } else {
            stateManager.onAnimationEvent(entry, time, event);
        }
    }

    @Override
    public void onAnimationComplete(int anim) {
        // When one of the five random idle clips ends, the idle countdown restarts and the player
        // goes back to the idle of the current hand set.
        if (isIdleAnim(anim)) {
            idleTimer.start();
            animation.setAnimation(idleAnimSetId, false, -1);
        }
    }

    public void initCollision() {
        collision = new CollisionSpineAABB(this.animation.spineSkeleton.skeleton, this);
    }

    /**
     * -999 for both small-platform coordinates marks a destination that has no small-platform
     * point.
     */
    public void addDestination(float x, float y, Entity callerSwitch, boolean playSFX, float checkX, float checkY) {
        addDestinationPoint(x, y, callerSwitch, playSFX, checkX, checkY, -999, -999);
    }

    /**
     * checkX decides the facing on arrival, and caller receives the arrival event, so caller must
     * not be null. The point is added to PolygonMap as well as to the queue.
     */
    public void addDestinationPoint(float x, float y, Entity callerSwitch, boolean playSFX, float checkX, float checkY, float smallPlatformX, float smallPlatformY) {
        DestinationPoint p = new DestinationPoint();
        p.position.x = x;
        p.position.y = y;

        p.checkX = checkX;
        p.checkY = checkY;
        p.smallPlatformX = smallPlatformX;
        p.smallPlatformY = smallPlatformY;

        p.caller = callerSwitch;
        destinationPoints.add(p);
        PolygonMap.getInstance().add(p);

        if (playSFX) {
            SoundManager.playSound(225, false);
        }
    }

    @Override
    public void findFeetBone() {
        if (animation != null) {
            if (animation.spineSkeleton != null)
                feetBone = animation.spineSkeleton.skeleton.findBone("root");
        }
    }

    /**
     * Does nothing while the level-end timer runs or a popup is open. Otherwise it stops music and
     * spawners, locks this controller and moves the registered player to a collision layer that
     * ignores collisions. It also enables the laser beam of every child with entity type 353, then
     * starts the level-clear timer. updateServeOrbs calls it after the last container is served.
     */
    public void stopPlayerInput() {
        if (ViewGameplay.levelEndTimer.isEnabled()) {
            return;
        }
        if (ViewGameplay.activePopup != null) {
            return;
        }
        MusicManager.stopAll();
        BulletSpawner.deactivateFinishedSpawners();
        offset.y = 0;
        ControllerManager.lock(controllerId);
        ViewGameplay.playerQuery.get().collision.setLayer("ignoreCollisions");
        ArrayList<Entity> entities = ViewGameplay.playerQuery.get().children;
        if (entities != null) {
            for (Iterator<Entity> it = entities.iterator(); it.hasNext(); ) {
                Entity g = it.next();
                if (g != null) {
                    // bullet spawners that carry a laser beam
                    if (g.entityType == 353) {
                        LaserBeam beam = ((BulletSpawner) g).laserBeam;
                        if (beam != null) {
                            beam.setEnabled(true);
                        }
                    }
                }
            }
        }
        ViewGameplay.getInstance().startLevelClearTimer();
    }

    @Override
    public void handleCinematicEvent(String event, String[] parameters, Cinematic cinematic) {
        super.handleCinematicEvent(event, parameters, cinematic);
        if (event.equals("deltaTime")) {
            // parameters[1] is "factor-duration" with an optional third part for the fade-in, e.g.
            // "0.5-2" gives factor 0.5, duration 2 and the default fade-in of 0.2.
            String[] arguments = Utility.split(parameters[1], "-");
            Float factor = Float.parseFloat(arguments[0]);
            Float duration = Float.parseFloat(arguments[1]);
            Float fadeInDuration = 0.2f;
            if (arguments.length > 2) {
                fadeInDuration = Float.parseFloat(arguments[2]);
            }
            ViewGameplay.startSlowMotion(factor, duration, fadeInDuration);
        } else if (event.equals("autoMoveInAir")) {

        }
    }

    public void resetInvincibleTimer() {
        invincibleTimer.start();
    }

    /**
     * Starting serveTimer begins the scoring loop in updateServeOrbs. The victory animation then
     * makes playIdleAnim and moveAlongPath return early, and the held orders are dropped and
     * re-enabled.
     */
    public void startLevelClear() {
        serveTimer.start();
        HUDManager.hudEnabled = false;
        QuickShop.enabled = false;
        this.animation.setAnimation(victoryAnimId, false, -1);
        releaseHandOrders();
    }

    @Override
    public void updateDepth() {
        super.updateDepth();
    }

    /**
     * Boost and trail start together, and updateTimers stops both when the boost expires.
     */
    public void resetTrailTimers() {
        speedBoostTimer.start();
        trailSpawnTimer.activate(true);
    }

    public void resetShieldTimer() {
        shieldTimer.start();
    }

    public void setControllerId(int controller) {
        this.controllerId = controller;
    }

    public void resetMagnetTimer() {
        magnetTimer.start();
    }

    public final float computeScale() {
        if (position.y < CameraController.getMinY()) {
            return 1.0f;
        } else if (position.y > CameraController.getMinY() && position.y < CameraController.getMaxY()) {
            float range = CameraController.getMaxY() - CameraController.getMinY();
            float playerRange = position.y - CameraController.getMinY();
            float percent = playerRange / range;
            return 1.0f + (percent * 0.0f);
        } else if (position.y > CameraController.getMaxY()) {
        }

        return 1.0f;
    }

    /**
     * Sets the same crossfade for every ordered pair of animations, n² pairs including each one
     * with itself. initPlayer passes "0.1f", which Float.parseFloat accepts because Java's float
     * syntax allows a trailing f.
     */
    public final void setAllMixTimes(String timeString) {
        float time = Float.parseFloat(timeString);
        Array boneArray = this.animation.spineSkeleton.skeleton.getData().getAnimations();

        for (int i = 0; i < boneArray.size; i++) {
            com.esotericsoftware.spine.Animation b1 = (com.esotericsoftware.spine.Animation) boneArray.get(i);

            for (int j = 0; j < boneArray.size; j++) {
                com.esotericsoftware.spine.Animation b2 = (com.esotericsoftware.spine.Animation) boneArray.get(j);
                this.animation.spineSkeleton.setMix(b1, b2, time);
            }
        }
    }

    /**
     * Steers along an A* path on the current platform toward the head of the queue. It runs only
     * with isFollowingPath, a platform and a queued point. The search runs only when the target
     * differs from previousTarget, so a target that stays the same reuses the path across frames.
     */
    public final void followPath() {
        if (!isFollowingPath) {
            return;
        }

        Point furniturePoint = null;
        if (destinationPoints.size() > 0) {
            furniturePoint = destinationPoints.get(0).position;
            currentTarget.copyFrom(furniturePoint);
        }

        if (currentPlatform != null && furniturePoint != null) {
            // These are the nearest graph nodes to the player and to the target. When they are the
            // same node, the player walks straight to the point instead of using the path.
            int polygonStart = currentPlatform.getClosestNodeIndex(position.x, position.y);
            int polygonEnd = currentPlatform.getClosestNodeIndex(currentTarget.x, currentTarget.y);

            if (hasTargetChanged() && hasTarget()) {
                previousTarget.x = currentTarget.x;
                previousTarget.y = currentTarget.y;
                pathStepIndex = 1;
                AStarV2 pathfinder = currentPlatform.pathFinder;
                ArrayList<NodeV2> path = pathNodes;
                NodeV2[] nodes = pathfinder.nodes;
                pathfinder.findPath(path, nodes[polygonStart], nodes[polygonEnd]);
                pathNodes = path;
            }

            boolean reachedWaypoint = polygonStart == polygonEnd;
            Point localTarget = Point.ZERO;

            // Path waypoints are the node positions shifted by 80 on y. A waypoint counts as
            // reached within 1 unit, and then the index moves on in the same frame. For a 4-node
            // path, indices 1 and 2 use the first branch and index 3 the second.
            Point destination = new Point();
            if (pathNodes != null && pathNodes.size() > 0 && !reachedWaypoint) {
                if (pathStepIndex < pathNodes.size() - 1) {
                    NodeV2 node = pathNodes.get(pathStepIndex);
                    destination.setXY(node.x, node.y + 80);
                    if (isAtPosition(destination.x, destination.y)) {
                        pathStepIndex++;
                        node = pathNodes.get(pathStepIndex);
                        destination.setXY(node.x, node.y + 80);
                    }
                } else if (pathStepIndex == pathNodes.size() - 1) {
                    NodeV2 node = pathNodes.get(pathStepIndex);
                    destination.setXY(node.x, node.y + 80);
                    // At the last node, the player heads straight to the point and the path state
                    // is cleared. The next frame copies the same queue head back into
                    // currentTarget, which equals previousTarget, so no new search runs and the
                    // empty pathNodes sends the player straight to the point.
                    if (isAtPosition(destination.x, destination.y)) {
                        destination.setXY(destinationPoints.get(0).position.x, destinationPoints.get(0).position.y);
                        currentTarget.x = -1;
                        currentTarget.y = -1;
                        pathStepIndex = 1;
                        pathNodes.clear();
                    }
                }
            } else {
                destination.setXY(destinationPoints.get(0).position.x, destinationPoints.get(0).position.y);
            }

            // Approaches each axis separately at its own speed, so a diagonal move can finish one
            // axis before the other.
            position.x = Utility.approach(position.x, destination.x, getRunSpeedX());
            position.y = Utility.approach(position.y, destination.y, getRunSpeedY());
        }
    }

    /**
     * Returns early during the victory animation. The idle countdown runs only while the hand-set
     * idle plays with both hands empty, and any other state stops it. The level (hint) timer runs
     * while any idle plays. Both expiries are handled below.
     */
    public final void playIdleAnim() {
        if (animation.currentAnimation == victoryAnimId) {
            return;
        }
        if (isRunAnim() && leftHand.getOrderCount() == 0 && rightHand.getOrderCount() == 0) {
            if (!idleTimer.isEnabled()) {
                idleTimer.start();
            }
        } else {
            idleTimer.stop();
        }

        if (isRunAnim() || (isIdleAnim(animation.currentAnimation))) {
            if (!levelTimer.isEnabled()) {
                levelTimer.start();
            }
        } else {
            levelTimer.stop();
        }

        // Plays one of the five random idle clips once; onAnimationComplete then restarts the
        // countdown.
        if (idleTimer.update()) {
            switch (PlatformService.randomInt(5)) {
                case 0:
                    animation.setAnimation(idleAnimId, false, 1);
                    break;
                case 1:
                    animation.setAnimation(idle2AnimId, false, 1);
                    break;
                case 2:
                    animation.setAnimation(idle3AnimId, false, 1);
                    break;
                case 3:
                    animation.setAnimation(idle4AnimId, false, 1);
                    break;
                case 4:
                    animation.setAnimation(idle5AnimId, false, 1);
                    break;
            }
        }

        // Stopped first so that the tutorial hand is activated only once per idle stretch.
        if (levelTimer.update()) {
            levelTimer.stop();
            TutorialHand2.getInstance().activateAttached();
        }
    }

    public void setPosition(float x, float y) {
        this.position.x = x;
        this.position.y = y;
    }

    @Override
    public boolean isVisibleIn(Rect rect) {
        return true;
    }

    public final void spawnServeEffect() {
        VFX.spawnFollowing(randomTrailId(), rootBone, false, 1, 1.0F, this);
    }

    @Override
    public void postUpdate() {
    }

    /**
     * Takes the first moving polygon whose bounding rectangle contains the player as
     * currentPlatform. The width and height use absolute differences, so the order of the edges
     * does not matter. A failure while setting the shadow is printed and does not stop creation.
     */
    @Override
    public void onAfterCreated() {
        super.onAfterCreated();
        TutorialHand2.createInstance();
        for (int i = 0; i < PolygonMap.getInstance().movingPolygons.count(); i++) {
            DecorationPolygonMoving poly = PolygonMap.getInstance().movingPolygons.get(i);
            float polyW = Math.abs(poly.left - poly.right), polyH = Math.abs(poly.top - poly.bottom);
            Rect r = new Rect(poly.left, poly.top, polyW, polyH);
            if (isInside(r)) {
                currentPlatform = poly;
                break;
            }
        }
        try {
            updateShadowLayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Values 1 to 5 map to the five fast-serve trails; any other value falls back to the first
     * trail.
     */
    public final int randomTrailId() {
        int rand = PlatformService.randomRange(1, 6);
        if (rand == 1) {
            return VFX.fastServeTrail1Id;
        }
        if (rand == 2) {
            return VFX.fastServeTrail2Id;
        }
        if (rand == 3) {
            return VFX.fastServeTrail3Id;
        }
        if (rand == 4) {
            return VFX.fastServeTrail4Id;
        }
        if (rand == 5) {
            return VFX.fastServeTrail5Id;
        }

        return VFX.fastServeTrail1Id;
    }

    /**
     * Compares the position with the inherited lastX/lastY. With no movement, it switches to the
     * hand-set idle unless a random idle clip or a fall is playing. With movement, the larger axis
     * wins and a tie counts as vertical: dx=3, dy=-5 plays the up-run, and dx=-6, dy=2 plays the
     * side-run facing left.
     */
    public final void updateAnimationByMovement() {
        float dx = position.x - lastX;
        float dy = position.y - lastY;
        if (dx == 0 && dy == 0) {
            if (!isIdleAnim(animation.currentAnimation) && !isFallAnim(animation.currentAnimation)) {
                animation.setAnimation(idleAnimSetId, false, -1);
            }
        } else {
            if (Math.abs(dx) > Math.abs(dy)) {
                facingDirection = dx > 0 ? 1 : -1;
                animation.setAnimation(sideRunAnimId, false, -1);
            } else {
                if (dy < 0) {
                    animation.setAnimation(upRunAnimId, false, -1);
                } else {
                    animation.setAnimation(downRunAnimId, false, -1);
                }
            }
        }
    }

    @Override
    public void onLoad() {
        ViewGameplay.playerQuery.set(this);
    }

    /**
     * The boost state is read from the player that ViewGameplay returns, not from this instance. A
     * config speed of 4 becomes 8 during a boost.
     */
    public final float getRunSpeedX() {
        float runSpeedX = Player.runSpeedX;
        if (ViewGameplay.getPlayer().isSpeedBoosted()) {
            runSpeedX *= 2;
        }
        return runSpeedX;
    }

    /**
     * Shows exactly one of the two shadow slots, chosen by the level's light flag.
     */
    public final void updateShadowLayer() {
        if (LevelInfo.getCurrentLevel().hasLightShadow()) {
            this.animation.spineSkeleton.skeleton.setAttachment("shadow_light", "shadow");
            this.animation.spineSkeleton.skeleton.setAttachment("shadow_dark", null);
        } else {
            this.animation.spineSkeleton.skeleton.setAttachment("shadow_dark", "shadow");
            this.animation.spineSkeleton.skeleton.setAttachment("shadow_light", null);
        }
    }

    public final float getRunSpeedY() {
        float runSpeedY = Player.runSpeedY;
        if (ViewGameplay.getPlayer().isSpeedBoosted()) {
            runSpeedY *= 2;
        }

        return runSpeedY;
    }

    /**
     * Serves the oldest held order. removeHandOrder does not re-enable it, so the order is enabled
     * here and dropped from the global order list.
     */
    public void serveFirstOrder() {
        if (heldOrders.size() == 0) {
            return;
        }

        CafeFoodOrder order = heldOrders.get(0);
        removeHandOrder(order);

        order.setEnabled(true);
        CafeFoodOrder.allOrders.remove(order);
    }

    /**
     * Always false, so isBusy ignores magnetTimer.
     */
    public boolean isMagnetActive() {
        return false;
    }

    public void onLeftGunChanged(boolean isGun) {
    }

    public void onRightGunChanged(boolean isGun) {
    }

    /**
     * Only the head of the queue is handled each frame. On arrival within 1 unit, the player faces
     * right if it stands left of checkX, otherwise left. The caller then gets event 622 with the
     * point, the point is enabled and then dequeued.
     */
    public final void moveAlongPath() {
        if (animation.currentAnimation == victoryAnimId) {
            return;
        }
        updateAnimationByMovement();
        if (destinationPoints.size() > 0) {
            DestinationPoint p = destinationPoints.get(0);

            if (!isFollowingPath) {
                position.x = Utility.approach(position.x, p.position.x, getRunSpeedX());
                position.y = Utility.approach(position.y, p.position.y, getRunSpeedY());
            }
            if (isAtPosition(p.position.x, p.position.y)) {
                if (position.x < p.checkX) {
                    facingDirection = 1;
                } else {
                    facingDirection = -1;
                }
                p.caller.onExternalEvent(622, p);
                p.setEnabled(true);
                destinationPoints.remove(0);
            }
        }
    }

    /**
     * A square tolerance of 1 unit per axis: (10.5, 20.9) counts as at (10, 20), but (11.2, 20)
     * does not.
     */
    public boolean isAtPosition(float x, float y) {
        return Math.abs(position.x - x) <= 1f &&
               Math.abs(position.y - y) <= 1f;
    }

    public void releaseControllers() {
        ControllerManager.unlockAll();
    }

    /**
     * Event 612 clears the level as though a cutscene is playing; event 617 goes to the state
     * manager only if one exists.
     */
    @Override
    public void onExternalEvent(int eventId, Entity entity) {
        super.onExternalEvent(eventId, entity);
        if (eventId == 612) {
            onLevelClear(true);
        } else if (eventId == 617) {
            if (stateManager != null) {
                stateManager.onLevelEvent();
            }
        }
    }

    public final void releaseStateData(BulletData data) {
    }

    public void onCollision(Entity other, float collisionTime) {
    }

    @Override
    public void onActionPressed(AG2Action action) {
    }

    @Override
    public void onActionReleased(AG2Action action) {
    }

    /**
     * Keys are compared case-insensitively. For "lock", an argument of 1 calls releaseController,
     * which locks this player's controller; any other value unlocks every controller. "runSpeed"
     * changes only the horizontal speed. "facingDirection" ignores any value other than ±1.
     */
    @Override
    public void onSwitchFloat(Switch_v2 callerSwitch, String keyToLookFor, float argument) {
        if (keyToLookFor.equalsIgnoreCase("setParachuteState")) {

        } else if (keyToLookFor.equalsIgnoreCase("startLevelTimer")) {
            ScoreManager.startLevelTimer();
        } else if (keyToLookFor.equalsIgnoreCase("lock")) {
            if (argument == 1) {
                releaseController();
            } else {
                releaseControllers();
            }
        } else if (keyToLookFor.equalsIgnoreCase("runSpeed")) {
            runSpeedX = argument;
        } else if (keyToLookFor.equalsIgnoreCase("facingDirection")) {
            if (argument == 1 || argument == -1) {
                facingDirection = (int) argument;
            }
        } else if (keyToLookFor.equalsIgnoreCase("visible")) {
            this.isVisible = argument == 1;
        } else if (keyToLookFor.equalsIgnoreCase("levelClear")) {
            if (argument == 1) {
                onLevelClear(false);
            }
        } else if (keyToLookFor.equalsIgnoreCase("showTutorial")) {
            TutorialHand2.getInstance().show(argument);
        } else if (keyToLookFor.equalsIgnoreCase("stopTutorial")) {
            TutorialHand2.getInstance().deactivate(argument);
        }
    }

    public final boolean isFallAnim(int anim) {
        return anim == fallAnimA || anim == fallAnimB;
    }

    /**
     * "deltaTime" takes the same "factor-duration[-fadeIn]" format as the cinematic event, e.g.
     * "0.3-1.5-0.1".
     */
    @Override
    public void onSwitchString(Switch_v2 callerSwitch, String keyToLookFor, String argument) {
        if (keyToLookFor.equalsIgnoreCase("deltaTime")) {
            String[] arguments = Utility.split(argument, "-");
            Float factor = Float.parseFloat(arguments[0]);
            Float duration = Float.parseFloat(arguments[1]);
            Float fadeInDuration = 0.2f;
            if (arguments.length > 2) {
                fadeInDuration = Float.parseFloat(arguments[2]);
            }
            ViewGameplay.startSlowMotion(factor, duration, fadeInDuration);
        } else if (keyToLookFor.equalsIgnoreCase("startLevelTimer")) {
            ScoreManager.startLevelTimer();
        }
    }

    /**
     * Releases the state manager, lastPosition and startupTimer, and nulls them before the base
     * class releases the rest.
     */
    @Override
    public void deallocate() {
        if (isDisposed) {
            return;
        }
        isDisposed = true;
        if (stateManager != null) {
            stateManager.deallocate();
        }
        stateManager = null;
        if (lastPosition != null) {
            lastPosition.deallocate();
        }
        lastPosition = null;
        if (startupTimer != null) {
            startupTimer.deallocate();
        }
        startupTimer = null;
        super.deallocate();

        isDisposed = false;
    }

    public boolean isInvincible() {
        return invincibleTimer.isEnabled();
    }

    public boolean isSpeedBoosted() {
        return speedBoostTimer.isEnabled();
    }

    public boolean isEnemy() {
        return false;
    }

    @Override
    public boolean isInsideRect(Rect rect) {
        return true;
    }

    public boolean hasCompletedOrders() {
        return leftHand.hasCompletedOrder() || rightHand.hasCompletedOrder();
    }

    /**
     * The debug path draws a pin at currentTarget and lines between the raw node positions,
     * without the 80 y-offset used for walking. The colour from bounds is applied after drawing,
     * so it shows from the next frame. Collision and hand orders are painted even when the
     * skeleton is hidden.
     */
    @Override
    public void drawEntity(PolygonSpriteBatch canvas, Point cameraPos) {
        if (pathNodes != null && pathNodes.size() > 0 && Debug.showPath) {
            Bitmap b = BitmapCacher.pinBitmap;
            Bitmap.drawRotated(canvas, b, currentTarget.x - cameraPos.x - b.getWidth() / 2.0f, currentTarget.y - cameraPos.y - b.getHeight() / 2.0f, b.getWidth() / 2, b.getHeight() / 2, rotation, 0.2f, 0.2f);

            for (int i = 0; i < pathNodes.size() - 1; i++) {
                Bitmap.drawLine(canvas, pathNodes.get(i).x - cameraPos.x, pathNodes.get(i).y - cameraPos.y, pathNodes.get(i + 1).x - cameraPos.x, pathNodes.get(i + 1).y - cameraPos.y, 4, 255, 255, 255, 255, Point.ZERO);
            }
        }

        if (Debug.showPlayerInfo) {
            debugLines.add("deltTime: " + healthMultiplier);
            debugLines.add("deltaTimeWorld: " + ViewGameplay.getTimeScale());
            debugLines.add("lives: " + PlayerProfile.getLives());
            debugLines.add("pos: " + position);
        }

        if (!hidden) {
            if (isVisible) {
                SpineSkeleton.draw(canvas, this.animation.spineSkeleton.skeleton, cameraPos);
                if (bounds != null) {
                    this.animation.spineSkeleton.skeleton.setColor(bounds);
                }
            }
        }
        collision.paint(canvas, cameraPos);
        leftHand.renderOrders(canvas, cameraPos);
        rightHand.renderOrders(canvas, cameraPos);
    }

    /**
     * Matches only the five random clips, not the hand-set idle ids; isRunAnim tests those.
     */
    public final boolean isIdleAnim(int anim) {
        return anim == idleAnimId ||
                anim == idle2AnimId ||
                anim == idle3AnimId ||
                anim == idle4AnimId ||
                anim == idle5AnimId;
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch canvas, Point cameraPos) {
        drawDebugPath(canvas, cameraPos);
        DebugScreenDisplay.addText("pos: ", position);
        if (PlayerInventory.getCurrentGun(this) != null) {
            DebugScreenDisplay.addText("gun", PlayerInventory.getCurrentGun(this).name);
        }
    }

    public boolean isStateActive() {
        return stateManager != null && stateManager.isActive();
    }

    /**
     * Order matters: movement happens in followPath and moveAlongPath before the skeleton update,
     * so the pose and facing match the new position. Collision is updated after the animation so
     * the box follows the new pose. Serve orbs come last, after the timers.
     */
    @Override
    public void updateAnimation() {
        leftHand.updateOrderPositions();
        rightHand.updateOrderPositions();
        playIdleAnim();
        followPath();
        moveAlongPath();

        currentScale = computeScale();

        // Facing -1 mirrors the skeleton; the root bone scale combines the entity scale with
        // computeScale.
        animation.spineSkeleton.skeleton.setFlipX(facingDirection == -1);
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX() * currentScale);

        animation.spineSkeleton.setTimeScale(animScale);
        animation.update();
        collision.update();
        updateTimers();
        onPreServeUpdate();
        onLateUpdate();
        updateServeOrbs();
    }

    public void onPreServeUpdate() {
    }

    public void onLateUpdate() {
    }

    public void resetControls() {
    }

    public boolean isShielded() {
        return shieldTimer.isEnabled();
    }

    /**
     * True when the current animation is one of the four hand-set idle ids. playIdleAnim and
     * updateTimers read it as the standing pose.
     */
    public final boolean isRunAnim() {
        return animation.currentAnimation == Constants.Player.IDLE_EMPTY
                || animation.currentAnimation == Constants.Player.IDLE_LEFT
                || animation.currentAnimation == Constants.Player.IDLE_RIGHT
                || animation.currentAnimation == Constants.Player.IDLE_BOTH;
    }

    public final boolean hasTargetChanged() {
        return previousTarget.x != currentTarget.x || previousTarget.y != currentTarget.y;
    }

    /**
     * Each release goes to onActionReleased, which is empty in this class.
     */
    @Override
    public void releaseAllActions() {
        onActionReleased(AG2Action.RIGHT);
        onActionReleased(AG2Action.LEFT);
        onActionReleased(AG2Action.UP);
        onActionReleased(AG2Action.DOWN);
        onActionReleased(AG2Action.SHOOT);
        onActionReleased(AG2Action.JUMP);
        onActionReleased(AG2Action.THROW);
        onActionReleased(AG2Action.STOP_PLAYER);
        onActionReleased(AG2Action.CHARGE_GUN);
    }

    /**
     * (-1, -1) is the no-target marker; a point where only one coordinate is -1 still counts as a
     * target.
     */
    public final boolean hasTarget() {
        return currentTarget.x != -1 || currentTarget.y != -1;
    }

    /**
     * Each serveTimer expiry scores the container at serveBaseIndex + servedCount: a "+3" text, 3
     * points, and an orb flying to the HUD info bone. The pitch rises with progress: with 4
     * containers the step is 0.5, giving pitches of 0.5, 1.0, 1.5 and 2.0, clamped. With no active
     * containers the end check below passes at once, before any tick.
     */
    public final void updateServeOrbs() {
        int totalDestinationPoints = CafeFoodContainer.activeContainers.size();
        if (serveTimer.isEnabled()) {
            if (serveTimer.update()) {
                serveTargetPoint = CafeFoodContainer.activeContainers.get(serveBaseIndex + servedCount).position;

                serveOrbScreenPoint.x = Utility.toScreenX(serveTargetPoint.x);
                serveOrbScreenPoint.y = Utility.toScreenY(serveTargetPoint.y);
                PolygonMap.getInstance().addFloatingText("+3", 2000, serveOrbScreenPoint, new Point(0, -1.5f), 255, 255, 255, 0.8f, true, 67, Game.fontGolden);
                ScoreManager.addScore(3);
                FlyingScoreOrb orb = FlyingScoreOrb.spawn(1, serveTargetPoint, 45, Utility.toWorldX(HUDManager.infoBone.getWorldX()), Utility.toWorldY(HUDManager.infoBone.getWorldY()), false, 150, 0.001f);

                float length = 2.0f / CafeFoodContainer.activeContainers.size();
                float pos = (servedCount + 1) * (length / 1);

                SoundManager.playSoundWithPitch(Constants.SOUND.SCORE_ORB, 1, Utility.clamp(0, 2.5f, pos), 0, false);
                if (orb != null) {
                    orb.setSpritePrefix("scoreStars");
                }
                servedCount += servedIncrement;
            }
            // Runs once, because stopping serveTimer prevents this block from running again. It
            // awards the bonus and then locks input for the level end.
            if (servedCount >= totalDestinationPoints) {
                serveTimer.stop();
                awardLevelBonus();
                stopPlayerInput();
            }
        }
    }

    /**
     * At least one star starts the serving sequence; zero stars shows the start ad instead. HUD
     * and quick shop are disabled in both cases.
     */
    public void onLevelClear(boolean isCutscenePlaying) {
        int starCount = ScreenLevelClear.computeStarRating();
        HUDManager.hudEnabled = false;
        QuickShop.enabled = false;
        if (starCount >= 1) {
            startLevelClear();
        } else {
            ViewGameplay.getInstance().showStartAd();
        }
    }

    /**
     * The config is read once per class, and the speeds are parsed on every construction. The
     * "visible" value defaults to "true"; Boolean.parseBoolean gives false for any text other than
     * "true" in any case.
     */
    public final void loadConfig(EntityMapInfo entityMapInfo) {
        if (playerConfig == null) {
            playerConfig = LoadResources.loadConfig("Configs/GameObjects/Player/PlayerConfig.csv");
        }
        runSpeedX = playerConfig.containsKey("runSpeedX") ? Float.parseFloat(playerConfig.get("runSpeedX")) : 0;
        runSpeedY = playerConfig.containsKey("runSpeedY") ? Float.parseFloat(playerConfig.get("runSpeedY")) : 0;
        String sTimeIDle = "timeToIdle";
        if (playerConfig.containsKey(sTimeIDle)) {
            timeToIdle = Float.parseFloat(playerConfig.get(sTimeIDle));
        }
        isVisible = Boolean.parseBoolean(getConfigValue("visible", "true"));
    }

    public final String getConfigValue(String param, String property) {
        return playerConfig.getOrDefault(param, property);
    }

    /**
     * It locks the controller rather than unlocking it, so the "lock" switch with argument 1
     * freezes only this player.
     */
    public void releaseController() {
        ControllerManager.lock(controllerId);
    }

    @Override
    public void releaseResources() {
        if (animation != null) {
            animation.deallocate();
        }
        collision = null;
        super.releaseResources();
    }

    public boolean isBusy() {
        return isInvincible() || isSpeedBoosted() || isMagnetActive() || isShielded();
    }

    public boolean hasHandOrders() {
        return leftHand.getOrderCount() > 0 || rightHand.getOrderCount() > 0;
    }

    /**
     * The new order goes to the hand holding fewer orders, and to the left on a tie: 0/0 gives
     * left, 1/0 right, 1/1 left. Only a random idle clip is replaced here; a standing or running
     * pose switches to the new hand-set ids on the next movement update.
     */
    public void addHandOrder(CafeFoodOrder order) {
        if (leftHand.getOrderCount() <= rightHand.getOrderCount()) {
            leftHand.addOrder(order);
        } else {
            rightHand.addOrder(order);
        }

        SoundManager.playSound(226, false);
        heldOrders.add(order);
        updateConstantsForHands();
        if (isIdleAnim(animation.currentAnimation)) {
            animation.setAnimation(idleAnimSetId, false, -1);
        }
    }

    /**
     * Adds scoreBonus to the score and launches two mirrored confetti sprites 350 px left and
     * right of the screen-space origin, converted to world coordinates. They are tilted 340° and
     * 20° and attached above the GUI.
     */
    public void awardLevelBonus() {
        ConfettiGenerator.getInstance().setActive(true);
        ScoreManager.setScore(ScoreManager.getScore() + scoreBonus);
        SoundManager.playSfx(925, false);
        VFXData.loadData("sideConfetti/1");
        int confettiId = PlatformService.getId(Utility.getImagePath("Images/Sprites/sideConfetti/1"));
        float originX = confettiOriginX;
        float rightX = Utility.toWorldX(originX - -350.0F);
        float originY = confettiOriginY;
        SpriteVFX.create(confettiId, rightX, Utility.toWorldY(originY - 0.0F), false, 1, 340.0F, 2.8F, true, AboveGUIEntitiy.getInstance());
        SpriteVFX.create(confettiId, Utility.toWorldX(originX + -350.0F), Utility.toWorldY(originY - 0.0F), false, 1, 20.0F, 2.8F, false,
                AboveGUIEntitiy.getInstance());
    }

    /**
     * Each order leaves both heldOrders and its hand and is re-enabled, so it shows up again in
     * the world.
     */
    public final void releaseHandOrders() {
        ArrayList<CafeFoodOrder> leftOrders = leftHand.getOrders();
        for (int i = 0; i < leftOrders.size(); i++) {
            CafeFoodOrder order = leftOrders.get(i);
            heldOrders.remove(order);
            leftHand.removeOrder(order);
            order.setEnabled(true);
        }
        ArrayList<CafeFoodOrder> rightOrders = rightHand.getOrders();
        for (int i = 0; i < rightOrders.size(); i++) {
            CafeFoodOrder order = rightOrders.get(i);
            heldOrders.remove(order);
            rightHand.removeOrder(order);
            order.setEnabled(true);
        }
    }

    public void removeHandOrder(CafeFoodOrder order) {
        removeOrderFromHands(order, false);
    }

    /**
     * Checks both hands. With markCompleted false the order stays disabled, as removeHandOrder
     * uses it. The hand set is then refreshed and the idle of the new set is forced; a running
     * player returns to a run animation on the next movement update.
     */
    public void removeOrderFromHands(CafeFoodOrder order, boolean markCompleted) {
        if (leftHand.getOrders().contains(order)) {
            heldOrders.remove(order);
            leftHand.removeOrder(order);
            if (markCompleted) {
                order.setEnabled(true);
            }
        }

        if (rightHand.getOrders().contains(order)) {
            heldOrders.remove(order);
            rightHand.removeOrder(order);
            if (markCompleted) {
                order.setEnabled(true);
            }
        }
        updateConstantsForHands();
        animation.setAnimation(idleAnimSetId, true, -1);
    }

    /**
     * Assets must load before the skeleton is built from them. The state manager and root bone
     * need the skeleton. The player starts with the empty-hand set.
     */
    public void initPlayer(EntityMapInfo entityMapInfo) {
        BitmapCacher.loadPlayerAssets();
        createSkeleton();

        stateManager = new PlayerStateManager(this);

        initRootBone();
        applyNoHandSet();
        setAllMixTimes("0.1f");
    }

    public final void createSkeleton() {
        animation = new SkeletonAnimation(this, BitmapCacher.playerSkeleton);
    }

    public void resetAnimations() {
        animation.update();
        animation.update();
        collision.update();
    }

    /**
     * Every effect timer advances by healthMultiplier instead of real time, so changing it speeds
     * up or slows down all effect durations together. A trail spawns on each trail tick only while
     * the player is neither in a hand-set idle nor falling.
     */
    public void updateTimers() {
        if (startupTimer.updateBy(healthMultiplier)) {
            startupTimer.stop();
            ViewGameplay.getInstance().showStartAd();
        }
        if (magnetTimer.updateBy(healthMultiplier)) {
            magnetTimer.stop();
        }
        if (invincibleTimer.updateBy(healthMultiplier)) {
            invincibleTimer.stop();
        }
        if (shieldTimer.updateBy(healthMultiplier)) {
            shieldTimer.stop();
        }
        if (speedBoostTimer.updateBy(healthMultiplier)) {
            trailSpawnTimer.stop();
            speedBoostTimer.stop();
        }
        if (trailSpawnTimer.update() && !isRunAnim() && !isFallAnim(animation.currentAnimation)) {
            spawnServeEffect();
        }
    }

    public final void initRootBone() {
        rootBone = this.animation.spineSkeleton.skeleton.findBone("root");
    }

    @Override
    public void updateLogic() {
        lastPosition.x = this.position.x;
        lastPosition.y = this.position.y;
    }

    /**
     * The spawn is the map position shifted by 40 on x, unless a checkpoint exists, which replaces
     * both coordinates. The sign of scale x sets the facing and its magnitude the scale: a scale
     * of -1.2 gives facing -1 and scaleX 1.2.
     */
    public void applySpawnInfo(EntityMapInfo entityMapInfo, boolean resetPosition) {
        mapInfo = entityMapInfo;
        entityName = (entityMapInfo.name);
        if (resetPosition) {
            float startX = entityMapInfo.position[0] + 40;
            float startY = entityMapInfo.position[1];

            CheckpointInfo checkpointInfo = ViewGameplay.checkpointInfo;
            if (checkpointInfo != null) {
                startX = checkpointInfo.getX();
                startY = checkpointInfo.getY();
            }
            setPosition(startX, startY);
            position.z = (entityMapInfo.position[2]);
            facingDirection = Utility.sign(entityMapInfo.scale[0]);
            readCinematicUpdateType(entityMapInfo);

            animation.update();
            collision.update();
        }
        setScaleXY(Math.abs(entityMapInfo.scale[0]), entityMapInfo.scale[1]);
        resetAnimations();
    }

    /**
     * lastPosition starts as a copy of the position at construction. The boost, shield and
     * invincibility timers last 25 s and the magnet 60 s.
     */
    public void initTimers() {
        lastPosition = new Point(position);
        speedBoostTimer = new Timer(25);
        shieldTimer = new Timer(25);
        invincibleTimer = new Timer(25);
        trailSpawnTimer = new Timer(1 / 25f);
        idleTimer = new Timer(timeToIdle);
        magnetTimer = new Timer(60);
    }

    /** Sends the player along the map's path to a container; checkX/Y is the point that counts as arrived. */
    public void walkTo(float x, float y, Entity target, boolean playSFX, float checkX, float checkY, float smallPlatformX, float smallPlatformY) {
        // Requests made during the level end, a popup, death or serving are ignored, so nothing is
        // queued then.
        if (isActionLocked()) {
            return;
        }
        if (target != null && target.entityName != null) {
            positionName = target.entityName;
        }
        addDestinationPoint(x, y, target, playSFX, checkX, checkY, smallPlatformX, smallPlatformY);
    }

    /** Sends the player to a target without a small-platform point (the dustbin). */
    public void moveToTarget(float x, float y, Entity target, boolean playSFX, float checkX, float checkY) {
        walkTo(x, y, target, playSFX, checkX, checkY, -999, -999);
    }

    /** Puts a dish in the emptier hand. */
    public void addOrder(CafeFoodOrder order) {
        addHandOrder(order);
    }

    /** Takes a dish out of the hands (it is not re-enabled). */
    public void removeOrder(CafeFoodOrder order) {
        removeHandOrder(order);
    }

    /** True while a hand has room for another dish. */
    public boolean canHoldMore() {
        return leftHand.canAddOrder() || rightHand.canAddOrder();
    }

    /** True when a burned dish (only fit for the dustbin) is in a hand. */
    public boolean isHoldingTrash() {
        return leftHand.hasCompletedOrder() || rightHand.hasCompletedOrder();
    }

    /** Throws every held dish away (dustbin): the dishes leave the hands and the map. */
    public void discardHeldItems() {
        // Iterates over a copy because removeHandOrder removes from heldOrders. The orders are
        // marked for removal and not re-enabled.
        ArrayList<CafeFoodOrder> held = new ArrayList<>(heldOrders);
        for (int i = 0; i < held.size(); i++) {
            CafeFoodOrder order = held.get(i);
            removeHandOrder(order);
            order.setToRemove(true);
            CafeFoodOrder.allOrders.remove(order);
        }
        heldOrders.clear();
    }

    /** No new action while the level-end sequence runs, a popup is open, the player is dead or serves the final orbs. */
    public boolean isActionLocked() {
        return isDead || serveTimer.isEnabled() || ViewGameplay.levelEndTimer.isEnabled() || ViewGameplay.activePopup != null;
    }

    /** Ends the level at once as if the last customer had been served (debug key / continue button). */
    public void forceLevelClear() {
        // Does nothing once the level end or the serving has started, so the bonus cannot be
        // awarded twice.
        if (ViewGameplay.levelEndTimer.isEnabled() || serveTimer.isEnabled()) {
            return;
        }
        onLevelClear(false);
    }

    /** The player fails: input stops and the hands are emptied. */
    public void kill() {
        // Queued destinations are dropped, and the held orders are re-enabled back into the world.
        isDead = true;
        health = 0;
        releaseAllActions();
        releaseHandOrders();
        destinationPoints.clear();
    }

    /** Revives the player after kill() (save-me): full health, input back, idle pose. */
    public void respawn() {
        isDead = false;
        health = maxHealth;
        // The fresh invincibility timer gives a 25 s grace period after reviving, and every
        // controller is unlocked.
        resetInvincibleTimer();
        ControllerManager.unlockAll();
        updateConstantsForHands();
        animation.setAnimation(idleAnimSetId, true, -1);
    }

    static {
        // Static initializers run in textual order, so the star and sad ids are set here before
        // the aliases below copy them. serveTimer is created once for the class.
        PlatformService.getId("levelClear");
        twoStarAnimId = PlatformService.getId("2Star_player");
        oneStarAnimId = PlatformService.getId("1Star_player");
        sadAnimId = PlatformService.getId("state_sad");
        threeStarAnimId = PlatformService.getId("3Star_player");
        playerScale = 1.0f;
        serveTimer = new Timer(0.12f);

        confettiOriginX = (GameManager.screenWidth / 2f);
        confettiOriginY = (GameManager.screenHeight * 0.4f);
    }

    /** Result-screen animation ids under the names the screens use. */
    public static final int star1Anim = oneStarAnimId;
    /**
     * These aliases must stay below the static block, which assigns the ids they copy.
     */
    public static final int star2Anim = twoStarAnimId;
    public static final int star3Anim = threeStarAnimId;
    public static final int sadAnim = sadAnimId;

    /**
     * The player's control layout (a Controller.controllerType value) handed to
     * ControllerManager.attachPlayer; it keeps the layout in use when the player was made.
     */
    public Integer controllerConfig = com.taltavik.gamemanager.controller.Controller.controllerType;
    /** The same control layout under the name the gun-try view reads. */
    public Integer controlScheme = controllerConfig;

    /**
     * Largest downward step (map units in one update) of a turning platform that still carries
     * the player; a faster drop leaves the player behind.
     */
    public float carryThreshold = 15f;

    /** Puts the player at (x, y), e.g. when a moving platform carries it. */
    public void setPlayerPosition(float x, float y) {
        // Same effect as setPosition; z is left unchanged.
        position.x = x;
        position.y = y;
    }
}
