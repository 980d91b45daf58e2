/*
 * Base type for each entity on a game map: it holds position, edges, depth, scale, health,
 * parent–child links, cinematic timelines, switch and bullet-spawner links, and the visual effects
 * it has spawned. The EntityMapInfo constructor reads a map record's attributes into fields.
 * onCreatedAllObjects then resolves the links that need other entities, looked up by name in
 * PolygonMap.entitiesByName. Each frame, updateEntity saves the last position, runs either the
 * active cinematic frame or the subclass's updateLogic, then moves children by the parent's
 * change, updates the health bar and recomputes depth. Spine events arrive through
 * onParticleEvent, and destroyAll, destroy and releaseReferences tear the entity and its links
 * down.
 */
package com.taltavik.gamemanager;

import com.taltavik.Pathfinding.NodeV2;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.cinematic.CinematicEventListener;
import com.taltavik.gamemanager.cinematic.EntityTimeLineManager;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.particleEngine.ParticleEffectEventListener;
import com.taltavik.gamemanager.permanence.SpinePermanenceParticle;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.HealthBar;
import com.taltavik.newgameproject.ObjectBottom;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.Trail;
import com.taltavik.newgameproject.TrailJsonData;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineEventData;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.Color;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;

public abstract class Entity implements AnimationEventListener, CinematicEventListener, ParticleEffectEventListener {

    /**
     * Shared counter for ids. Each new entity takes its current value as uniqueId and then
     * increments it, so the first entity built gets 0 and each later construction gets the next
     * integer.
     */
    public static int entityCounter;

    public String name;

    //Entity data
    public final int uniqueId = Entity.entityCounter++;
    /**
     * Boxed copy of uniqueId, taken during field initialisation, so both start equal.
     */
    public Integer idKey = uniqueId;
    /**
     * Edges in map coordinates. readBounds fills them. isInside and isInsideRect treat top as the
     * smaller y and bottom as the larger, so y grows downward.
     */
    public float top;
    public float bottom;
    /**
     * Sort key. initDepth sets it to the map layer plus an id fraction, and updateDepth later
     * rebuilds it from baseDepth plus the lowest point of the entity.
     */
    public float depth;
    /**
     * Copied from depth in onCreatedAllObjects. updateDepth adds the scaled lowest point to this
     * value instead of to the current depth, so repeated updates do not accumulate.
     */
    public float baseDepth;
    public float left;
    public float right;
    public int typeId;
    public Point position = new Point();
    public float rotation = 0.0F;
    public Point velocity = new Point();

    public Enemy enemy;
    public Bullet bullet;
    public float luminance;
    public ArrayList<String> debugLines;
    public boolean canSpawnVFX;

    public float speed;
    public boolean locked;
    public boolean invulnerable;
    public boolean paused;
    public boolean sleeping;
    public boolean collected;
    public boolean solid;
    public boolean grounded;
    public boolean triggered;
    public boolean dying;
    public boolean initialized;
    public boolean flipped;
    public boolean selected;
    public boolean interactable;
    public boolean highlighted;
    public boolean sticky;
    public boolean attached;
    public int layer;
    public int score;
    public int[] stateIds;
    public String[] stringData;
    public Bone targetBone;
    public DictionaryKeyValue<Integer, Long> startTimes = new DictionaryKeyValue<>();
    public DictionaryKeyValue<Integer, Long> endTimes = new DictionaryKeyValue<>();
    public float speedMultiplier = 1.0F;
    public int selectedIndex = -1;
    public int spawnCount = 0;

    public static void clearStatic() {
    }

    public int getUniqueId() {
        return uniqueId;
    }

    //Bounds Methods
    public float getTop() {
        return top;
    }

    public float getBottom() {
        return bottom;
    }

    public float getLeft() {
        return left;
    }

    public float getRight() {
        return right;
    }

    public float getWidth() {
        return getDefaultWidth();
    }

    public float getDefaultWidth() {
        return 0.0F;
    }

    public float getDefaultHeight() {
        return 0.0F;
    }

    public boolean isInside(Rect rect) {
        return (position.x > rect.getLeft() && position.x < rect.getRight() && position.y > rect.getTop() && position.y < rect.getBottom());
    }

    //Animation
    public float opacity = 1.0F;

    public void playAnimationEvent(String event) {
        playAnimation(event);
    }

    public void playAnimation(String animation) {
        if (animation.contains("*")) {
            String[] splitBySpace = animation.split("\\*");
            this.animation.setAnimation(PlatformService.stringToId(splitBySpace[0]), true, Integer.parseInt(splitBySpace[1]));
        }

        else {
            this.animation.setAnimation(PlatformService.stringToId(animation), true, -1);
        }
    }

    ///////////////LOADING//////////////
    public Point scaleVector;
    public Point offset;

    public Color color;

    public HealthBar healthBar;


    //////////HIERARCHY STUFF/////

    public boolean isGUIEntity;
    public boolean givePowerUp;

    /**
     * Holds the InvalidEntity placeholder (typeId -1) rather than null while the entity has no
     * parent, so moveBy, wouldCreateCycle and resolveParentBone can read it directly.
     * releaseReferences is the only code here that sets it to null.
     */
    public Entity parent;
    public Bone parentBone;
    /**
     * Created on the first addChild together with childNames. addChild and removeChild change both
     * lists together, so they list the same children.
     */
    public ArrayList<Entity> children;
    //MetaData
    public Animation animation;
    public Bone feetBone;
    public GameObject gameObject;
    public String parentName;
    public ArrayList<String> childNames;
    public CollisionPoly collisionPoly;
    public CollisionPoly secondaryCollisionPoly;
    public ObjectBottom bottomObject;
    public Slot attachment;

    public boolean hidden;
    public float health;
    public float maxHealth;
    public float damage;
    public PathWay path;
    /**
     * 0 loops, 1 ping-pongs and 2 runs once. readPathType and the changePathType switch set these
     * values.
     */
    public int pathType = 0;
    public boolean snapToEdge;
    public boolean frozen;
    public boolean active;
    public boolean toRemove;
    public boolean releasing = false;

    //Cinematic Reference
    public DictionaryKeyValue<String, Entity> activeVfx;
    /**
     * Manager of the cinematic that is running now, or null. startCinematic picks it from
     * timeLineManagers, and onFinish or clearCinematics drops it.
     */
    public EntityTimeLineManager timeLineManager;
    /**
     * Keyed by the cinematic's unique id. startCinematic looks up this key, so addTimeLine must
     * have stored a manager under that id first.
     */
    public DictionaryKeyValue<Integer, EntityTimeLineManager> timeLineManagers = new DictionaryKeyValue<>();
    public boolean isCinematicPlaying;
    /**
     * -1 applies only the timeline frame. 0 also updates animation and collision. 1 also runs
     * updateLogic. See updateCinematicTimeline.
     */
    public int cinematicUpdateType = -1;

    //Map info Reference
    public EntityMapInfo mapInfo;
    public EntityMapInfo initialMapInfo;

    public boolean enabled;
    public boolean followPlayerX;
    public float followPlayerXLerp;
    public boolean spawnAtPlayerX;
    public boolean spawnAtPlayerY;
    /**
     * Position and rotation at the start of the frame or move. updateChildrenPositions subtracts
     * these to get the delta it passes to the children.
     */
    public float lastX;
    public float lastY;
    public float lastRotation;
    //LIFE CYCLE
    public ArrayList<EntityLifecycleListener> lifecycleListeners = new ArrayList<>();
    /**
     * moveBy reads none of these. readBounds uses only the absolute X and Y values, so negative
     * scales still give left below right.
     */
    public float scaleX = 1.0F;
    public float scaleY = 1.0F;
    public float scaleZ = 1.0F;
    public float volume = 1.0F;
    public float maxVolume = 1.0F;

    //Switches
    public DictionaryKeyValue<String, Switch_v2> switchesToActivate;
    /**
     * Keyed by the short name that bulletSpawnerEvent animation events carry.
     * registerBulletSpawners fills it.
     */
    public DictionaryKeyValue<String, BulletSpawner> bulletSpawnersToActivate;

    /////DEBUG/////////////
    public ArrayList<Point> pathPoints;
    //////////////////////

    ///////PATH FOLLOWING//
    public int updateInterval = 1;
    /**
     * Counts updateEntity calls up to updateInterval and then returns to 0.
     */
    public int updateCounter;
    public ArrayList<NodeV2> pathNodes;
    public Wave wave;
    ///////////////
    //TUTORIALS
    public Entity[] tutorialEntities;

    /**
     * resetParent runs first so parent is never null during construction. The remaining lines give
     * each entity its own collections and a white colour.
     */
    public Entity() {
        resetParent();
        scaleVector = new Point(1.0F, 1.0F, 1.0F);
        offset = new Point();
        color = new Color(1.0F, 1.0F, 1.0F, 1.0F);
        activeVfx = new DictionaryKeyValue<>();
        switchesToActivate = new DictionaryKeyValue<>();
        bulletSpawnersToActivate = new DictionaryKeyValue<>();
        luminance = 1.0F;
        debugLines = new ArrayList<>();
        this.canSpawnVFX = true;
        // Goes through the setter so that a subclass override sees the initial enabled state.
        setEnabled(true);
        pathNodes = new ArrayList<>();
    }

    ///Group Entity
    public void attachToGroup(Slot slot, Entity entity) {
        // Binds the entity to the Spine slot and records the slot on the entity, so detachTimeLine
        // can undo the binding and drawDebugInfo can skip painting it.
        SpineSkeleton.attachToSlot(slot, entity);
        entity.attachment = slot;
    }

    /**
     * Builds an entity from a map record. mapInfo must be set before initDepth, because initDepth
     * reads the layer from mapInfo.position.
     */
    public Entity(EntityMapInfo entityMapInfo) {
        this();
        this.mapInfo = entityMapInfo;
        try {
            // A malformed layer value is only printed, and depth then keeps its default of 0.
            initDepth();
        } catch (Exception e) {
            e.printStackTrace();
        }
        initialMapInfo = entityMapInfo;
        originalMapInfo = entityMapInfo;
        name = entityMapInfo.name;
        setPosition(entityMapInfo.position);
        // Uses the third rotation value, the one about the screen's depth axis.
        rotation = entityMapInfo.rotation[2];
        setScaleXY(entityMapInfo.scale[0], entityMapInfo.scale[1]);
        // steamScaleY replaces only the Y scale read just above. For example, scale {2,2} with
        // steamScaleY "0.5" gives scaleX 2 and scaleY 0.5.
        if (entityMapInfo.attributes.containsKey("steamScaleY")) {
            setScaleXY(getScaleX(), Float.parseFloat(entityMapInfo.attributes.get("steamScaleY")));
        }
        velocity = new Point(0.0F, 0.0F);
        opacity = 1.0f;
        readColor(entityMapInfo);
        // Copies the colour after readColor, so bounds starts with the map tint rather than white.
        bounds = new Color(color);
        readParent(entityMapInfo.attributes);
        // Depends on position having been set just above, because the bar is built around the
        // entity's position.
        healthBar = createHealthBar(entityMapInfo);
        readPathType(entityMapInfo);
        readVolume(entityMapInfo);
        readCinematicUpdateType(entityMapInfo);
        readSpawnAtPlayer(entityMapInfo);
        readFollowPlayerX(entityMapInfo);
        // Case-insensitive "true" in extraAttributes. A missing extraAttributes map or key leaves
        // the entity a non-GUI entity.
        this.isGUIEntity = entityMapInfo.extraAttributes != null && entityMapInfo.extraAttributes.getOrDefault("isGUIEntity", "false").equalsIgnoreCase("true");
        // The key's presence alone matters, and its value is ignored. The entity is built and at
        // once marked for removal.
        if (entityMapInfo.attributes.containsKey("removeForSteam"))
            setToRemove(true);
        if (entityMapInfo.attributes.containsKey("givePowerUp"))
            givePowerUp = true;

        pathPoints = new ArrayList<Point>();

    }

    public void addPathPoint(Point point) {
        // Stores a new Point, so later changes to the caller's point do not move the debug path.
        pathPoints.add(new Point(point));
    }

    public void reset() {
        onReset();
    }

    public boolean wouldCreateCycle(Entity potentialParent) {
        // Walks up this entity's parent chain and reports whether the candidate child is already
        // an ancestor. For example, if A is B's parent, then B.addChild(A) finds A in B's chain
        // and is refused. The placeholder parent (typeId -1) ends the walk.
        if (parent.typeId == -1) {
            return false;
        }
        if (parent.equals(potentialParent)) {
            Debug.print("CAN NOT ADD CHILD : CHILD IS PARENT  ",(short)2);
            return true;
        }
        return parent.wouldCreateCycle(potentialParent);

    }

    // For clearing timeline events
    public void clearCinematics(){
        // Removes this entity from the cinematic of every registered manager and drops each entry
        // through the iterator, so the map is empty afterwards.
        Iterator<Integer> i = timeLineManagers.keyIterator();
        while(i.hasNext()){
            timeLineManagers.get(i.next()).cinematic.removeEntity(this);
            i.remove();
        }
        // Also ends any active cinematic locally, so updateEntity returns to updateLogic.
        if(timeLineManager!=null){
            isCinematicPlaying = false;
            timeLineManager = null;
        }
    }

    public abstract void onAnimationEvent(int trackIndex, float time, String eventName);

    public abstract void onAnimationComplete(int trackIndex);

    public void updateChildren(){
        if (children != null) {
            // Only recurses. The base class does nothing at any level, so subclasses supply the
            // real work.
            for (int iterator = 0; iterator < children.size(); iterator++) {
                children.get(iterator).updateChildren();
            }
        }
    }

    /**
     * Calls every registered listener in registration order. create invokes this after onCreate.
     */
    public final void notifyLifecycleCreated() {
        for (int i = 0; i < lifecycleListeners.size(); i++) {
            lifecycleListeners.get(i).onEntityCreated(this);
        }
    }

    public final void notifyLifecycleDestroyed() {
        for (int i = 0; i < lifecycleListeners.size(); i++) {
            lifecycleListeners.get(i).onEntityDestroyed(this);
        }
        // Listeners are dropped after the destroyed notice, so a later call notifies no one.
        lifecycleListeners.clear();
    }

    public void deallocate() {}

    public void prepare() {}

    public void releaseResources() {}


    public boolean hasCollision(){
        // True only when a game object exists and has a collision attached.
        return gameObject != null && gameObject.collision != null;
    }

    public void onActivated() {}

    public void addLifecycleListener(EntityLifecycleListener entityLifecycleListener) {
        lifecycleListeners.add(entityLifecycleListener);
    }

    public boolean isActive(){
        return active;
    }
    //Event Methods
    public void onIdle(){
        updateAndRefresh();
    }

    public abstract void updateLogic();

    public void activate() {
        // Sets the flag before onActivated so the hook sees the entity as active. A bar set to
        // show on activation is handed to the gameplay view here.
        active = true;
        onActivated();
        if (healthBar != null) {
            if(healthBar.displayMode == Constants.SHOW_HP_BAR.onActivation){
                transferHealthBar();
            }
        }
    }


    public final void activateBulletSpawner(String event){
        // The event text is split at commas and the second field is the key. For example,
        // "bulletSpawnerEvent,left" activates the spawner registered as "left". Text without a
        // comma has no second field and the index throws.
        String[] splitData = event.split(",");
        BulletSpawner bulletSpawner = bulletSpawnersToActivate.get(splitData[1]);
        if(bulletSpawner !=null)
            bulletSpawner.activateSpawner();
    }

    public void onStateChanged(int state) {

    }

    public void onTypeChanged(int type) {

    }

    public void onLateUpdate() {

    }

    /**
     * Base entities always count as on screen and visible. Subclasses narrow these tests.
     */
    public boolean isOnScreen(Rect rect) {
        return true;
    }

    public boolean isVisibleIn(Rect rect) {
        return true;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    public void saveLastPosition() {
        lastX = position.x;
        lastY = position.y;
        lastRotation = rotation;
    }

    public void addChild(Entity child) {
        // Refuses a child that is already an ancestor, which keeps the hierarchy a tree.
        if (wouldCreateCycle(child)) {
            return;
        }
        if (children == null) {
            children = new ArrayList<>();
            childNames = new ArrayList<>();
        }
        // A real previous parent gives the child up first, so one child is never listed under two
        // parents. The placeholder parent is skipped.
        if (child.parent != null && child.parent.typeId != -1) {
            child.detachFromParent();
        }
        children.add(child);
        childNames.add(child.name);
        child.parent = this;
    }

    public void removeChild(Entity child) {
        // Even when this entity has no child list, the child's parent is still reset to the
        // placeholder.
        if (children != null) {
            children.remove(child);
            childNames.remove(child.name);
        }
        child.resetParent();
    }

    public void onChildAdded(int childCount, Entity child) {}

    public void resetParent() {
        // Shared placeholder object rather than null. Its typeId of -1 marks it as no parent
        // throughout this class.
        parent = InvalidEntity.getInstance();
    }

    public void setHealthBar(String jsonPath, Bone bone) {
        // Replaces any existing bar with one tied to the given bone.
        healthBar = new HealthBar(this, jsonPath, position, bone);
    }

    public HealthBar createHealthBar(EntityMapInfo entityMapInfo2) {
        // The showHPBar attribute value is passed to the bar as its data path. Without that key
        // the entity gets no bar.
        if (entityMapInfo2.attributes.containsKey("showHPBar")) {
            HealthBar healthBar = new HealthBar(this, entityMapInfo2.attributes.get("showHPBar"), position);
            entityMapInfo2.attributes.getOrDefault("bossBar", "false").equals("true");
            // fadeOut is set unless the map says "false". A missing key counts as "true".
            if (entityMapInfo2.attributes.getOrDefault("fadeOutBar", "true").equals("true")) {
                healthBar.fadeOut = true;
            }
            return healthBar;
        }
        return null;
    }

    // Hands the health bar over to the gameplay view's primary or secondary slot
    public final void transferHealthBar() {
        // Moves the bar into the gameplay view's primary or secondary slot and clears it here.
        // updateHealthBar then finds it there by uniqueId. A bar with another display mode stays
        // on the entity.
        healthBar.prepareTransfer();
        if (healthBar.displayMode == Constants.SHOW_HP_BAR.primary) {
            ViewGameplay.healthBar = healthBar;
            healthBar = null;
        } else {
            if (healthBar.displayMode == Constants.SHOW_HP_BAR.secondary) {
                ViewGameplay.secondaryHealthBar = healthBar;
                healthBar = null;
            }
        }
    }

    public void updateCamera() {
        // Volume is restored to maxVolume each frame while the camera controller is enabled.
        if (CameraController.isEnabled()) {
            resetVolume();
        }
    }

    public void moveBy(float x, float y, float angle, float cosDepthAngle, float sinDepthAngle) {

        // Saves the start so updateChildrenPositions below can compute the delta this move caused.
        saveLastPosition();
        position.x += x;
        position.y += y;

        // After the shift, the position is turned about the parent's position by the given cosine
        // and sine. This is how a child follows its parent's rotation.
        float newX = Utility.rotatePointX(parent.position.x, parent.position.y, position.x, position.y, cosDepthAngle, sinDepthAngle);
        float newY = Utility.rotatePointY(parent.position.x, parent.position.y, position.x, position.y, cosDepthAngle, sinDepthAngle);

        position.x += newX - position.x;
        position.y += newY - position.y;

        // Only entities with a game object need their collision entry refreshed, and only when a
        // map exists.
        if (PolygonMap.getInstance() != null && gameObject != null) {
            PolygonMap.getInstance().collisionManager.refresh(this);
        }
        // Cascades the move, so a whole subtree follows a single call.
        updateChildrenPositions();
    }

    public void updateChildrenPositions() {
        if (children == null)
            return;

        // x and y are the change in position and z the change in rotation since saveLastPosition.
        // For example, a move from (10,0) to (15,2) with no turn sends (5,2,0) plus the cosine and
        // sine of 0 to each child.
        float x = position.x - lastX;
        float y = position.y - lastY;
        float z = rotation - lastRotation;
        // With no change there is nothing to pass down, which also stops the recursion through
        // still subtrees.
        if (x == 0 && z == 0 && y == 0) {
            return;
        }
        float cosine = Utility.cos(z);
        float sine = Utility.sin(z);
        for (int iterator = 0; iterator < children.size(); iterator++) {
            children.get(iterator).moveWithParent(x, y, z, cosine, sine);
        }
    }

    public void readCinematicUpdateType(EntityMapInfo entityMapInfo) {
        // A missing key gives -1. The two known names give 0 or 1. Any other text leaves the
        // current value untouched.
        String n = entityMapInfo.attributes.getOrDefault("cinematicUpdateType", null);
        if (n == null) {
            setCinematicUpdateType(-1);
        } else {
            if (n.equalsIgnoreCase("updateAnimationAndCollision"))
                setCinematicUpdateType(0);
            else if (n.equalsIgnoreCase("updatePhysics"))
                setCinematicUpdateType(1);
        }
    }

    public void setCinematicUpdateType(int val) {
        cinematicUpdateType = val;
    }

    public void setPathType(int val) {
        // Leaving "once" (2) resets the path, so a path that has finished can run again under the
        // new type.
        int type = pathType;
        pathType = val;
        if (type == 2) {
            path.reset();
        }
    }

    //Drawing
    public void drawDebugInfo(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch renderContext, Point screenOffset) {
        // The lines are rebuilt on every call, so they show only the current frame's values.
        debugLines.clear();
        // Entities bound to a slot are not painted here.
        if (attachment == null) {
            paintEntity(renderContext, screenOffset);
        }
        if (Debug.showEntityInfo) {
            if (gameObject != null) {
                // HP and damage lines appear only for entities with a game object and only when
                // the values are nonzero.
                if (maxHealth != 0) {
                    debugLines.add("HP: " +  health +" / " +  maxHealth);
                }
                if (damage != 0) {
                    debugLines.add("dmg: " + damage);
                }
            }
            if (animation != null && animation.skeleton != null) {
                String s = PlatformService.idToString(animation.currentAnimation);
                if (s != null) {
                    debugLines.add("anim: " + s);
                }
            }
        }
    }

    public void paintEntity(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch renderContext, Point screenOffset) {
        // typeId 9997 is drawn with its own blend pair, and every other entity with the common
        // one.
        if (typeId == 9997) {
            renderContext.setBlendFunction(774, 1);
        } else {
            renderContext.setBlendFunction(770, 771);
        }
        // && binds tighter than ||. So everything draws while hideObjects is off. While it is on,
        // only entities with no game object that are not VFX, AdditiveVFX or ParticleFX still
        // draw.
        if (!Debug.hideObjects || gameObject == null && !(this instanceof VFX) && !(this instanceof AdditiveVFX)
                && !(this instanceof ParticleFX)) {
            drawEntity(renderContext, screenOffset);
        }
    }

    public final void drawDebugEntity(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch renderContext, Point screenOffset) {
        drawOverlay(renderContext, screenOffset);
        // Frozen entities get a translucent green box over their edges.
        if (frozen) {
            Bitmap.drawFilledRect(renderContext, left - screenOffset.x, top - screenOffset.y, Math.abs(left - right), Math.abs(top - bottom), 0, 255, 0, 150);
        }

        // The loop condition also checks the debug flag and the list on every pass, so it draws
        // nothing when either is off or absent.
        for (int iterator = 0; Debug.showDebugLines && pathPoints != null && iterator < pathPoints.size(); iterator++) {
            Point targetPosition = pathPoints.get(iterator);
            Bitmap.drawLineFromPoint(renderContext, position.x, position.y, targetPosition.x, targetPosition.y, 2, 255, 0, 0, 255, screenOffset);
        }
        if (Debug.showDebugLines && bottomObject != null) {
            Bitmap.drawLineFromPoint(renderContext, position.x, position.y, bottomObject.position.x, bottomObject.position.y, 2, 255, 255, 0, 255, screenOffset);
        }
    }

    public void drawOverlay(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch renderContext, Point screenOffset) {

    }

    public void drawBackground(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch canvas) {

    }

    public void drawForeground(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch canvas, Point screenOffset) {

    }

    public abstract void drawEntity(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch renderContext, Point screenOffset);

    public void drawDebugRectangle(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch renderContext, Point screenOffset) {
        // Each edge gets its own colour, so the four sides can be told apart.
        if (Debug.showBounds) {
            Bitmap.drawLineSimple(renderContext, left - screenOffset.x, top - screenOffset.y, left - screenOffset.x, bottom - screenOffset.y, 3, 255, 255, 0, 255);
            Bitmap.drawLineSimple(renderContext, right - screenOffset.x, top - screenOffset.y, right - screenOffset.x, bottom - screenOffset.y, 3, 255, 150, 0, 255);
            Bitmap.drawLineSimple(renderContext, right - screenOffset.x, top - screenOffset.y, left - screenOffset.x, top - screenOffset.y, 3, 64, 224, 208, 255);
            Bitmap.drawLineSimple(renderContext, right - screenOffset.x, bottom - screenOffset.y, left - screenOffset.x, bottom - screenOffset.y, 3, 0, 0, 255, 255);
        }

    }

    public void drawChildLinks(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch renderContext, Point screenOffset) {
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                Entity child = children.get(i);
                // Each link is drawn in two halves split at the midpoint, green near the parent
                // and orange near the child, which shows the link's direction.
                Bitmap.drawLineSimple(renderContext, position.x - screenOffset.x, position.y - screenOffset.y, (position.x + child.position.x) / 2 - screenOffset.x, (position.y + child.position.y) / 2 - screenOffset.y, 3, 0, 255, 0, 255);
                Bitmap.drawLineSimple(renderContext, (position.x + child.position.x) / 2 - screenOffset.x, (position.y + child.position.y) / 2 - screenOffset.y, child.position.x - screenOffset.x, child.position.y - screenOffset.y, 3, 255, 165, 0, 255);
            }
        }
    }

    public void drawDebugPath(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch renderContext, Point screenOffset) {
        if (Debug.showDebugLines) {
            Bitmap.drawMarkerDiff(renderContext, position, screenOffset);
        }
    }

    public void drawTutorialEntities(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch renderContext, Point screenOffset) {
        if (tutorialEntities != null) {
            // Null slots from unknown names are skipped.
            for (int i = 0; i < tutorialEntities.length; i++) {
                if (tutorialEntities[i] != null)
                    tutorialEntities[i].drawEntity(renderContext, screenOffset);
            }
        }
    }

    public void drawTutorialEntitiesOverlay(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch renderContext, Point screenOffset) {
        if (tutorialEntities != null) {
            // Draws with drawEntity, the same as drawTutorialEntities.
            for (int i = 0; i < tutorialEntities.length; i++) {
                if (tutorialEntities[i] != null)
                    tutorialEntities[i].drawEntity(renderContext, screenOffset);
            }
        }
    }

    /**
     * updateEntity compares the counter for equality, so an interval of 0 or below never matches
     * and onIntervalUpdate never runs.
     */
    public void setUpdateInterval(int interval) {
        this.updateInterval = interval;
    }

    public void setScale(float scale) {
        this.scaleX = scale;
        this.scaleY = scale;
        this.scaleZ = scale;
    }

    public void setScaleXY(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /**
     * Sets both current and maximum health, as setMaxHealth does too.
     */
    public void setHealth(float health){
        this.health = health;
        maxHealth = health;
    }

    public void setPosition(float[] attr){
        // Replaces the Point object instead of writing into it. Holders of the old Point keep the
        // old coordinates.
        position = new Point(attr);
    }

    public void setMaxHealth(float maxHealth) {
        this.maxHealth = maxHealth;
        health = maxHealth;
    }


    public void onValuesChanged(int animationLoopCount, int offset, int length) {

    }

    public void onRangeChanged(int offset, int animationLoopCount, int length) {

    }

    public void detachFromParent() {
        // Clears the bone link and then leaves the parent's lists. With the placeholder parent,
        // the call goes to the placeholder.
        parentBone = null;
        parent.removeChild(this);
    }

    public void detachAllChildren() {
        if (children != null) {
            // Walks backward because each detach removes the child from this same list. Going
            // forward would skip entries as the indices shift.
            for (int i = children.size() - 1; i >= 0; i--) {
                children.get(i).detachFromParent();
            }
            // The list is normally empty by now. Clearing also covers a child whose parent field
            // pointed elsewhere.
            children.clear();
        }
    }

    public void removeAllChildren() {
        if (children != null) {
            // Walks backward because a detach removes the child from this list while the loop
            // runs.
            for (int i = children.size() - 1; i >= 0; i--) {
                Entity child = children.get(i);
                // Destroyable children are marked for removal and stay linked until the clear
                // below. Others are detached and live on.
                if (child.isDestroyable()) {
                    child.setToRemove(true);
                } else {
                    child.detachFromParent();
                }
            }
            children.clear();
            childNames.clear();
            // Nulls the lists, so the next addChild creates them again.
            children = null;
            childNames = null;
        }
        // Also removes this entity from its own parent after the children are handled.
        detachFromParent();
    }

    public final void destroyAll(){
        // Teardown order: slot binding, spawned effects, skeleton, subclass hook, health bar
        // slots, listeners and, last, cinematic registrations.
        detachTimeLine();
        clearExtraReferences();
        Iterator<String> s = activeVfx.keyIterator();
        while (s.hasNext()) {
            String str = s.next();
            Entity en = activeVfx.get(str);
            // typeId 354 entries are ParticleFX. They are stopped and reset rather than removed.
            if(en.typeId==354) {
               ParticleFX p = ((ParticleFX)en);
               p.stopAnimation();
               p.resetState();
            }
            else if(en.typeId==433){
                // A sprite effect is removed only when its loopCount is -1. Other sprite effects
                // are left to finish.
                if(((SpriteVFX)en).loopCount == -1)
                    en.setToRemove(true);
            }
            else{
                en.setToRemove(true);

            }
        }

        // The skeleton is stopped before onDestroy, so subclass cleanup sees no running animation.
        stopSkeleton();
        onDestroy();
        clearHealthBarReferences();
        notifyLifecycleDestroyed();
        clearCinematics();
    }

    public final void clearExtraReferences() {}

    public void onDestroy() {
        cleanUp();
    }

    public void cleanUp() {}

    public final void clearHealthBarReferences() {
        // The gameplay view's slots are cleared only once health has reached zero or below, and
        // only for the bar whose entity has this uniqueId.
        if (health <= 0) {
            if (ViewGameplay.healthBar != null && ViewGameplay.healthBar.entity.uniqueId == uniqueId) {
                ViewGameplay.healthBar = null;
            }
        }
        if (health <= 0) {
            if (ViewGameplay.secondaryHealthBar != null && ViewGameplay.secondaryHealthBar.entity.uniqueId == uniqueId) {
                ViewGameplay.secondaryHealthBar = null;
            }

        }
    }

    public void onPathCreated(PathWay pathWay) {
        Debug.log("Created Path with name " + pathWay.name);
    }

    public void onEnabled() {

    }

    public void addTimeLine(int id, EntityTimeLineManager entityTimeLineManager) {
        // The manager is pointed at this entity before it is stored, so it can apply frames as
        // soon as startCinematic picks it.
        entityTimeLineManager.setEntity(this);
        timeLineManagers.put(id, entityTimeLineManager);
    }

    public final void onCinematicEvent(String handlerName, String[] parameters) {
        Debug.log("Cinematic Event in " + name + " action " + handlerName);
        // Needs a cinematic to be running, because it reads the cinematic from timeLineManager.
        handleCinematicEvent(handlerName, parameters, timeLineManager.cinematic);
    }

    public void handleCinematicEvent(String handlerName, String[] parameters, Cinematic cinematic) {
        // A cinematic aimed at another entity by name forwards the event to that entity. Only the
        // target, or an untargeted cinematic, handles it here.
        if (cinematic.targetEntityName != null && PolygonMap.entitiesByName.get(cinematic.targetEntityName) != this) {
            PolygonMap.entitiesByName.get(cinematic.targetEntityName).handleCinematicEvent(handlerName, parameters, cinematic);
        } else {
            switch (handlerName) {
                case "unHide":
                    hidden = false;
                    break;
                case "hide":
                    hidden = true;
                    break;
                case "setParent":
                    // parameters[1] names the other entity. setParent makes that entity this one's
                    // parent, and setChild below makes it a child.
                    PolygonMap.entitiesByName.get(parameters[1]).addChild(this);
                    break;
                case "breakFromParent":
                    this.detachFromParent();
                    break;
                case "setChild":
                    this.addChild(PolygonMap.entitiesByName.get(parameters[1]));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onAnimationLoop(int trackIndex, int loopCount) {

    }

    public void onCinematicStart(Cinematic cinematic) {

    }

    public void onCinematicUpdate(Cinematic cinematic) {

    }

    public void onTimeLineEvent(CinematicTimeLine timeLine, float animTime, Cinematic cinematic) {

    }

    public void propagateCinematic(Cinematic cinematic) {
        // Forwards only to a different named target. The target itself falls through and does
        // nothing in this base class.
        if (cinematic.targetEntityName != null && PolygonMap.entitiesByName.get(cinematic.targetEntityName) != this) {
            PolygonMap.entitiesByName.get(cinematic.targetEntityName).propagateCinematic(cinematic);
        }
    }

    public void onVFXStart(VFX vfx, int iD) {

    }

    public void onVFXEvent(VFX vfx, int time, float animTime, String eventData) {

    }

    public void onAdditiveVFXStart(AdditiveVFX vfx, int iD) {

    }

    public void onAdditiveVFXEvent(AdditiveVFX vfx, int time, float animTime, String eventData) {

    }

    public void onFireVFXStart(FireVFX vfx, int iD) {

    }

    public void onFireVFXEvent(FireVFX vfx, int time, float animTime, String eventData) {

    }

    public void onSpriteVFXStart(SpriteVFX vfx, int iD) {

    }

    public void onParticleAttached(ParticleFX fx) {}

    public void drawAfterEntities(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch renderContext, Point screenOffset) {}

    public void drawHealthBar(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch renderContext, Point screenOffset) {
        if (healthBar != null) {
            healthBar.draw(renderContext, screenOffset);
        }
    }

    public final void updateTimeLinesForCinematic() {
        // Applies each timeline of the active manager to this entity. With no cinematic running it
        // does nothing.
        if (timeLineManager != null) {
            for (Iterator<CinematicTimeLine> iterator1 = timeLineManager.timeLines.valueIterator(); iterator1.hasNext(); ) {
                CinematicTimeLine timeLine = iterator1.next();
                timeLine.apply(this);
            }
        }
    }

    public final void readPathType(EntityMapInfo entityMapInfo) {
        // The key's presence alone turns snapping on, and its value is ignored.
        snapToEdge = entityMapInfo.attributes.containsKey("snapToEdge");
        String type = "loop";
        if (entityMapInfo.attributes.containsKey("pathType")) {
            type = entityMapInfo.attributes.get("pathType");
        }
        // Anything other than pingPong or once, including the default "loop", leaves pathType as
        // it was, which is 0 unless set earlier.
        if (type.equalsIgnoreCase("pingPong")) {
            pathType = 1;
        } else if (type.equalsIgnoreCase("once")) {
            pathType = 2;
        }
    }

    public void readParent(DictionaryKeyValue<String, String> attributes) {
        if (attributes.containsKey("parent")) {
            parentName = attributes.get("parent");
        }
    }

    public void readFollowPlayerX(EntityMapInfo entityMapInfo) {
        String follow = entityMapInfo.attributes.getOrDefault("followPlayerX", null);
        // Absent or "false" means off. Other text leaves the field unchanged.
        if (follow == null) {
            followPlayerX = false;
        } else if (follow.equalsIgnoreCase("true")) {
            followPlayerX = true;
            // The lerp falls back to 0.5 when missing or not a number. For example, "abc" prints
            // the error and gives 0.5.
            String lerp = entityMapInfo.attributes.getOrDefault("followPlayerXLerp", null);
            if (lerp != null) {
                try {
                    followPlayerXLerp = Float.parseFloat(lerp);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    followPlayerXLerp = 0.5F;
                }
            } else {
                followPlayerXLerp = 0.5F;
            }
        } else if (follow.equalsIgnoreCase("false")) {
            followPlayerX = false;
        }
    }

    public void readSpawnAtPlayer(EntityMapInfo entityMapInfo) {
        String spawnX = entityMapInfo.attributes.getOrDefault("spawnAtPlayerX", null);
        if (spawnX == null) {
            spawnAtPlayerX = false;
        } else if (spawnX.equalsIgnoreCase("true")) {
            spawnAtPlayerX = true;
        } else if (spawnX.equalsIgnoreCase("false")) {
            spawnAtPlayerX = false;
        }
        // Same rules as for the X flag: absent or "false" is off, "true" is on, and other text
        // changes nothing.
        String spawnY = entityMapInfo.attributes.getOrDefault("spawnAtPlayerY", null);
        if (spawnY == null) {
            spawnAtPlayerY = false;
        } else if (spawnY.equalsIgnoreCase("true")) {
            spawnAtPlayerY = true;
        } else if (spawnY.equalsIgnoreCase("false")) {
            spawnAtPlayerY = false;
        }
    }

    public void readColor(EntityMapInfo entityMapInfo) {
        float[] values = entityMapInfo.color;
        // The map colour must supply at least four values, read as red, green, blue and alpha.
        color = new Color(values[0], values[1], values[2], values[3]);
    }

    public void readVolume(EntityMapInfo entityMapInfo) {
        // Without a maxVolume key the current maxVolume, 1 by default, is kept.
        maxVolume = entityMapInfo.attributes.containsKey("maxVolume") ? Float.parseFloat(entityMapInfo.attributes.get("maxVolume")) : maxVolume;
        Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("useVolumeScaling", "true"));
    }

    public void detachTimeLine() {
        // Undoes attachToGroup by unbinding the entity from its Spine slot. Entities without a
        // slot are skipped.
        if (attachment != null) {
            SpineSkeleton.detachFromSlot(attachment, this);
            attachment = null;
        }
    }

    public void loadTutorialEntities() {
        if (mapInfo != null) {
            if (mapInfo.attributes != null) {
                try {
                    // Names are separated by "|". For example, "arrow|hand" gives two slots,
                    // filled by looking up each name. Any exception is printed and the list stays
                    // as far as it got.
                    String allTutorialEntities = mapInfo.attributes.get("entitiesToDrawForTuts");
                    if (allTutorialEntities != null) {
                        String[] eachTutorialEntity = Utility.splitString(allTutorialEntities, "\\|");
                        tutorialEntities = new Entity[eachTutorialEntity.length];
                        for (int iterator = 0; iterator < eachTutorialEntity.length; iterator++) {
                            tutorialEntities[iterator] = PolygonMap.entitiesByName.get(eachTutorialEntity[iterator]);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void onCreatedAllObjects(){
        // Captures the layer depth before anything calls updateDepth, which adds to this base.
        baseDepth = depth;
        Debug.log("onCreatedAllObjects call for: " + this );
        loadTutorialEntities();
        registerSwitches();
        registerBulletSpawners();
        // Needs parent to be set already. A parentBone attribute naming a missing bone throws
        // here.
        resolveParentBone();
        onAfterCreated();
        findFeetBone();
    }

    public final void create() {
        // The subclass setup runs before listeners hear that the entity was created.
        onCreate();
        notifyLifecycleCreated();
    }

    public void onCreate() {
        init();
    }

    public void init() {}

    // Set once a VFX has been spawned from an animation event
    public boolean vfxSpawned;

    @Override
    public void onParticleEvent(int trackIndex, float time, String eventName) {
        // Effect spawning runs first, then the permanence check, then the switch and spawner
        // triggers. After those come trails and the forwarded-animation case, and last the
        // subclass hook.
        handleParticleEvent(trackIndex, time,eventName);
        handleSpineEvent(time,eventName);
        if(eventName.contains("switchEvent"))
            handleSwitchEvent(eventName);
        if(eventName.contains("bulletSpawnerEvent"))
            activateBulletSpawner(eventName);
        // Track 75 events are trail template names. The name's id selects the template, and a
        // match spawns a trail at the entity's position.
        if(trackIndex == 75){
            if(eventName!=null && Trail.trailTemplates!=null){
                int nameAsID = PlatformService.stringToId(eventName);
                TrailJsonData trailJsonData = Trail.trailTemplates.get(nameAsID);
                if(trailJsonData!=null){
                    Trail.spawnRepeated(trailJsonData, position.x, position.y, false, null, this);
                }
            }
        }
        // Track 6969 events carry an animation name to play on this entity. They return early, so
        // the subclass never sees them.
        if (trackIndex == 6969) {
            playAnimationEvent(eventName);
            return;
        }
        onAnimationEvent(trackIndex, time, eventName);
    }

    @Override
    public void onAnimationStateComplete(int trackIndex) {
        onAnimationComplete(trackIndex);
    }

    public final void handleParticleEvent(int trackIndex, float animationTime, String eventName) {
        // Looks up the event record for the exact animation time. The entity must have an
        // animation with a skeleton, because this lookup reads both before any check.
        SpineEventData event = animation.skeleton.eventsByTime.get(animationTime);
        // Spawning needs canSpawnVFX and an event marked SPAWN_VFX. A STOP_VFX event takes the
        // branch further down.
        if (canSpawnVFX && event != null && event.command == SpineEventData.Command.SPAWN_VFX ) {
            if(animation!=null && animation.skeleton!=null) {
                Debug.logVerbose("Received Particle Start Event: | "+ this +"| " + eventName+" | anim: "+PlatformService.idToString(animation.currentAnimation));

                String bone = event.boneName;
                int depthOffset = event.depthOffset;
                int id = event.id;
                VFXData vfxData = event.vfxData;
                String effectKey = event.effectKey;
                Entity timeLineEffect = null;
                // Once any effect has spawned, events with a negative id spawn nothing more.
                if(vfxSpawned && id<0) {
                    return;
                }
                String rigToFollow = event.slotName;
                Slot parentObject = null;
                // A slot name makes the new effect ride on that slot. Without a slot name it only
                // follows the bone.
                if(rigToFollow!=null)
                    parentObject = animation.skeleton.spineSkeleton.findSlot(rigToFollow);

                Bone followerBone = animation.skeleton.spineSkeleton.findBone(bone);
                // A missing bone is reported and the event is dropped, so the skeleton data must
                // name real bones.
                if (followerBone == null) {
                    GameError.report("Bone missing: " + bone + " from: " +  animation.skeleton.resourcePath + " in: " + this + " | anim: "+PlatformService.idToString(animation.currentAnimation), 1);
                    return;
                }
                float rotation = event.rotation;

                // When following the bone, its world rotation replaces the fixed one. With
                // flipWithSkeleton on an unflipped skeleton, 180 is added, so a bone at 30 gives
                // 210.
                if (event.followBoneRotation) {
                    rotation = followerBone.getWorldRotationX();
                    if (event.flipWithSkeleton) {
                        if (!animation.skeleton.spineSkeleton.getFlipX())
                            rotation = rotation + 180.0F;
                    }
                }

                // Only the first branch that matches runs: trail, then particle, then additive,
                // then sprite, then fire.
                if (vfxData.trailIndex != -999) {
                    timeLineEffect = VFXData.createTrail(vfxData, position, false, -1, rotation, followerBone.getScaleX(), false, this, true, followerBone, event.trailOptions);
                    if (timeLineEffect != null) {
                        Trail trail = (Trail) timeLineEffect;
                        trail.depth = depth + depthOffset;
                        // Depth is the entity's depth plus the offset plus a random hundredths
                        // fraction, so effects at one offset do not share an exact depth. For
                        // example, 3.042 + 2 + 37/100 gives 5.412.
                        trail.depth = trail.depth + PlatformService.random(10, 99) / 100.0f;
                    }
                } else if (vfxData.particleData != null) {
                    float particleEngineAngle = rotation;
                    // The particle engine angle is 90 more than the bone rotation. For example, a
                    // bone at 30 emits at 120.
                    if (event.followBoneRotation)
                        particleEngineAngle = rotation + 90.0f;
                    timeLineEffect = VFXData.createEffect(vfxData, position, false, -1, particleEngineAngle, followerBone.getScaleX(), false, this, true, followerBone);
                    if (timeLineEffect != null) {
                        ParticleFX particleFX = (ParticleFX)timeLineEffect;
                        // Only alignToAngle events pass the angle on to the particle effect.
                        if (event.alignToAngle) {
                            particleFX.setAnimationSpeed(particleEngineAngle);
                        }
                        particleFX.resetState();
                        particleFX.depth = depth + depthOffset;
                        particleFX.depth = particleFX.depth + PlatformService.random(10, 99) / 100.0f;
                        onParticleAttached(particleFX);
                    }
                } else if (vfxData.additiveIndex != 0) {
                    // Additive and sprite effects receive the event id. Trails and particles above
                    // get -1.
                    timeLineEffect = VFXData.createEffect(vfxData, position, false, id, rotation, followerBone.getScaleX(), false, this, true, followerBone);
                    if (timeLineEffect != null) {
                        timeLineEffect.depth = depth + depthOffset;
                        timeLineEffect.depth = timeLineEffect.depth + PlatformService.random(10, 99) / 100.0f;

                    } } else if (vfxData.spriteIndex != 0) {
                    timeLineEffect = VFXData.createEffect(vfxData, position, false, id, rotation, followerBone.getScaleX(), false, this, true, followerBone);
                    if (timeLineEffect != null) {
                        timeLineEffect.depth = depth + depthOffset;
                        timeLineEffect.depth = timeLineEffect.depth + PlatformService.random(10, 99) / 100.0f;
                    }
                }
                else if(vfxData.fireData != null){
                    timeLineEffect = VFXData.createEffect(vfxData, position, false, id, rotation, followerBone.getScaleX(), false, this, false, followerBone);
                    if (timeLineEffect != null) {
                        timeLineEffect.depth = depth + depthOffset;
                        timeLineEffect.depth = timeLineEffect.depth + PlatformService.random(10, 99) / 100.0f;
                    }
                }

                // The key is "effectKey/bone", for example "smoke/hand". A new effect under a used
                // key first ends the old one.
                if (timeLineEffect != null) {
                    // Clearing existing VFX on the same key
                    Entity prevEnt = activeVfx.get(effectKey + "/" + bone);
                    // Old particles (354) are stopped and reset, old trails (360) have their timer
                    // stopped, and anything else is marked for removal.
                    if (prevEnt != null) {
                        if (prevEnt.typeId == 354) {
                            ParticleFX particleFX2 = (ParticleFX)prevEnt;
                            particleFX2.stopAnimation();
                            particleFX2.resetState();
                        } else if (prevEnt.typeId == 360) {
                            Trail particleFX2 = (Trail)prevEnt;
                            particleFX2.stopTimer();
                        }
                        else{
                            prevEnt.setToRemove(true);
                        }
                    }
                    // Stores the new effect so a later STOP_VFX event or destroyAll can find it.
                    activeVfx.put(effectKey + "/" + bone, timeLineEffect);
                    // Binds the effect to the slot found above and records the slot on the effect.
                    if (parentObject!=null) {
                        attachToGroup(parentObject, timeLineEffect);
                    }
                    // Set after any successful spawn. It is what blocks negative-id events above.
                    vfxSpawned = true;
                }
            }
        }else if (event !=null && event.command == SpineEventData.Command.STOP_VFX) {
            if(animation!=null && animation.skeleton!=null) {
                Debug.log("Received Particle Stop Event: " + this + ": " + eventName);

                String effectKey = event.effectKey;
                String bone = event.boneName;

                Entity prevEnt = activeVfx.get(effectKey + "/" + bone);
                if (prevEnt != null) {
                    // While a resume is pending, a particle effect is only stopped. Every other
                    // case marks the effect for removal.
                    if(prevEnt.typeId == 354 && Game.isResumePending) {
                        ParticleFX particleFX2 = (ParticleFX) prevEnt;
                        particleFX2.stopAnimation();
                    }else {
                        prevEnt.setToRemove(true);

                    }
                }

            }
        }
    }

    public final void handleSpineEvent(float animationTime, String eventName) {
        // Only an event whose time is exactly 26.0 spawns a permanence particle.
        if(animationTime==26.0F){
            SpinePermanenceParticle.spawn(this, animation.skeleton, eventName);
        }
    }

    public void setToRemove(boolean val){
        this.toRemove = val;
    }

    public void onStep() {

    }

    // Depth is the map layer with the unique id appended as a fraction
    public void initDepth() {
        // Builds the number as text: the layer truncated to an integer, then ".0", then the id.
        // For example, layer 3 and id 42 give "3.042", which parses to 3.042.
        depth = Float.parseFloat((int) mapInfo.position[2] + ".0" + uniqueId);
    }

    public final void destroy() {
        // Subclass hooks run before the entity is handed to Deallocator.
        deallocate();
        releaseResources();
        Deallocator.deallocate(this,null,false);
    }

    public final void onFinish(Cinematic cinematic) {
        // Only the cinematic this entity is running can end it. The unique id match ignores finish
        // notices from others.
        if (this.timeLineManager != null && this.timeLineManager.cinematic.uniqueId == cinematic.uniqueId) {
            this.timeLineManager = null;
            isCinematicPlaying = false;

            propagateCinematic(cinematic);
        }
    }

    public final void startCinematic(Cinematic cinematic) {
        // A different running cinematic is deactivated first, so at most one drives the entity.
        if (this.timeLineManager != null && this.timeLineManager.cinematic.uniqueId != cinematic.uniqueId) {
            Debug.log("Deactivating Cinematic: " + this.timeLineManager.cinematic + " in  " + this + " because of: " + cinematic.name);
            this.timeLineManager.cinematic.deactivate();
        }
        // The manager must have been registered through addTimeLine under this cinematic's id,
        // because start is called on it without a check.
        EntityTimeLineManager manager = this.timeLineManager = timeLineManagers.get(cinematic.getUniqueId());
        isCinematicPlaying = true;
        manager.start();
        onCinematicStart(cinematic);
    }

    public void setPositionSnapped(float x, float y) {
        // Without snapToEdge the call changes nothing.
        if (snapToEdge) {
            position.x = x;
            position.y = y;
        }
    }

    public void onSwitchFloat(Switch_v2 o, String s, float v1) {
        Debug.print("===", (short) 2);
        Debug.print("Switch event called for: " + name + ", but has not been implemented", (short) 2);
        Debug.print("Switch: " + o + ", Attribute: " + s + ", value: " + v1, (short) 2);
        Debug.print("===", (short) 2);
    }

    public void onSwitchString(Switch_v2 sw, String attribute, String value) {
        Debug.print("===", (short) 2);
        Debug.print("Switch event called for: " + name + ", but has not been implemented", (short) 2);
        Debug.print("Switch: " + sw + ", Attribute: " + attribute + ", value: " + value, (short) 2);
        Debug.print("===", (short) 2);
    }

    public final void handleSwitchString(Switch_v2 switch_v2, String attribute, String value) {
        // Known attributes act on path, parenting or health bar. Any other attribute goes to
        // onSwitchString.
        switch (attribute) {

            case "changeDirection":
                path.setDirection(value);
                break;

            case "setParent":
                PolygonMap.entitiesByName.get(value).addChild(this);
                break;

            case "breakFromParent":
                this.detachFromParent();
                break;

            case "setChild":
                this.addChild(PolygonMap.entitiesByName.get(value));
                break;

            case "hpBarVisible":
                // Only "true" does anything. A bar set to show on activation is left for activate
                // to hand over.
                switch (value) {

                    case "true":
                        if (healthBar != null) {
                            if (healthBar.displayMode != Constants.SHOW_HP_BAR.onActivation)
                                transferHealthBar();
                        }
                        break;

                }
                break;

            case "changePath":
                PathWay.assignPath(this, value, -1);
                break;

            case "changePathType":
                // "loop" gives 0, "once" gives 2, and any other value gives ping-pong (1).
                switch (value) {
                    case "loop":
                        setPathType(0);
                        break;

                    case "once":
                        setPathType(2);
                        break;

                    default:
                        setPathType(1);
                        break;
                }
                break;


            default:
                onSwitchString(switch_v2, attribute, value);
                break;
        }
    }

    public final void handleSwitchEvent(String event) {
        // The second comma field is the switch key. For example, "switchEvent,open" triggers the
        // switch registered as "open". A missing key does nothing.
        String[] splitData = event.split(",");
        Switch_v2 toActivate = switchesToActivate.get(splitData[1]);
        if (toActivate != null)
            toActivate.trigger();
    }

    public final void resetAndUpdate() {
        // Clears active before onIdle, so the entity stays inactive after the refresh.
        active = false;
        onIdle();
    }

    public final void handleSwitchFloat(Switch_v2 switchV2, String attribute, float value) {
        // Attribute names are matched case-insensitively. Unknown names change nothing, but
        // onSwitchFloat below still runs for every attribute.
        if (attribute.equalsIgnoreCase("positionX")) {
            position.x = value;
        } else if (attribute.equalsIgnoreCase("positionY")) {
            // The Y value is stored negated. For example, 120 sets position.y to -120.
            position.y = -value;
        } else if (attribute.equalsIgnoreCase("reset")) {
            // -999 acts as the "no reset" value.
            if (value == -999.0F) {
                return;
            }
            reset();
        } else if (attribute.equalsIgnoreCase("HP")) {
            this.setMaxHealth(value);
        }
        // Runs after the built-in handling, even for attributes handled above.
        onSwitchFloat(switchV2, attribute, value);
    }

    public final void registerSwitches() {
        if (mapInfo != null && mapInfo.attributes != null) {
            // "---" stands for a missing attribute and means no switches.
            String toBeActivated = mapInfo.attributes.getOrDefault("switchToActivate", "---");
            switch (toBeActivated) {
                case "---":
                    return;

                default:
                    // The format is "key-entityName" pairs separated by commas. For example,
                    // "open-door1,close-door2" maps "open" to the entity door1 and "close" to
                    // door2. Each pair is split at hyphens and the first two pieces are used.
                    String[] splitSwitchData = toBeActivated.split(",");

                    for (String switchData : splitSwitchData) {

                        String[] nameKeyValue = switchData.split("-");
                        // The named entity is cast to Switch_v2, so naming an entity of another
                        // type throws ClassCastException.
                        switchesToActivate.put(nameKeyValue[0], (Switch_v2) PolygonMap.entitiesByName.get(nameKeyValue[1]));
                    }
            }
        }
    }

    public final void registerBulletSpawners(){
        if (mapInfo != null && mapInfo.attributes != null) {
            // Same pair format as registerSwitches, with each named entity cast to BulletSpawner.
            String toBeActivated = mapInfo.attributes.getOrDefault("bulletSpawnerToActivate", "---");
            switch (toBeActivated) {
                case "---":
                    return;

                default:
                    String[] splitSwitchData = toBeActivated.split(",");

                    for (String switchData : splitSwitchData) {

                        String[] nameKeyValue = switchData.split("-");
                        bulletSpawnersToActivate.put(nameKeyValue[0], (BulletSpawner) PolygonMap.entitiesByName.get(nameKeyValue[1]));
                    }
            }
        }
    }

    public final void updateHealthBar() {
        // Updates the bar wherever it lives now: on the entity, or in the gameplay view's primary
        // or secondary slot, matched by uniqueId.
        if (healthBar != null) {
            healthBar.update();

        }
        else if (ViewGameplay.healthBar != null && ViewGameplay.healthBar.entity.uniqueId == uniqueId) {
            ViewGameplay.healthBar.update();
        }
        else if (ViewGameplay.secondaryHealthBar != null && ViewGameplay.secondaryHealthBar.entity.uniqueId == uniqueId) {
            ViewGameplay.secondaryHealthBar.update();
        }
        // Runs every frame, so the view's slot is freed once this entity's health is zero or
        // below.
        clearHealthBarReferences();
    }

    public final void updateCinematicTimeline() {
        // The hook runs even when no cinematic manager is set.
        beforeCinematicUpdate();
        if (timeLineManager != null) {
            timeLineManager.applyFrame();
            // Chooses the extra work for this frame from cinematicUpdateType. -1 does nothing
            // beyond applying the frame.
            if(cinematicUpdateType==0) {
                if(animation!=null)
                    animation.update();
                if(gameObject!=null && gameObject.collision!=null)
                    gameObject.collision.update();
            }else if(cinematicUpdateType==1){
               updateLogic();
            }
            afterUpdate();
        }
    }

    public final void updateCinematic(Cinematic cinematic) {
        // The manager advances only while playing. The subclass hook runs in either case.
        if (isCinematicPlaying) {
            timeLineManager.update();
        }
        onCinematicUpdate(cinematic);
    }

    public void onAfterCreated(){}

    public void updateAndRefresh() {
        // Stops the skeleton and then reapplies the current cinematic timelines, so the pose comes
        // from the timelines alone.
        stopSkeleton();
        updateTimeLinesForCinematic();
    }

    public void stopSkeleton(){
        if (animation != null && animation.skeleton != null){
            animation.skeleton.stop();
        }
    }

    public Point findNearestPathPoint() {
        Point destination = ViewGameplay.getPlayer().position;
        Point nearest = null;
        // Starts at the largest int value. With no path points, null is returned.
        float minDistance = Integer.MAX_VALUE;
        for (int i = 0; i < pathPoints.size(); i++) {
            Point target = pathPoints.get(i);
            float distance = Utility.distance(target, destination);
            // A strict less-than keeps the first of several points at the same distance.
            if (distance < minDistance) {
                minDistance = distance;
                nearest = target;
            }
        }
        return nearest;
    }

    public void afterUpdate() {
    }

    public void beforeCinematicUpdate() {
    }

    public void onRefresh() {
    }

    public boolean isPersistent() {
        return true;
    }

    public boolean onCollision(Collision collision) {
        return false;
    }

    public PolygonFace[] getPolygonFaces() {
        return null;
    }

    public boolean isDestroyable() {
        return true;
    }

    // Sorting depth follows the lowest point of the entity
    public void updateDepth() {
        // The lowest point comes from the bottom object if there is one, else from the feet bone,
        // else from the bottom edge.
        float depthMultiplier = bottom;
        if (bottomObject != null) {
            depthMultiplier = bottomObject.position.y;
        } else if (feetBone != null) {
            depthMultiplier = feetBone.getWorldY();
        }
        // For example, baseDepth 3.042 and a feet bone at y 480 give 3.042 + 0.48 = 3.522. Lower
        // entities sort with a larger depth.
        depth = baseDepth + depthMultiplier / 1000.0F;
    }

    public boolean isRemoved() {
        return toRemove;
    }

    public void onIntervalUpdate() {}

    public final void updateEntity() {

        // A frozen entity skips the whole frame, including children and depth.
        if (frozen) {
            return;
        }
        // Saved before any movement, so updateChildrenPositions at the end sees the whole frame's
        // change.
        saveLastPosition();
        updateCamera();
        // While a cinematic plays, updateLogic runs only if cinematicUpdateType is 1.
        if (isCinematicPlaying) {
            updateCinematicTimeline();
        } else {
            updateLogic();
        }
        // For example, with an interval of 3 the hook runs on calls 3, 6 and 9. An interval of 1
        // runs it every frame.
        if (++updateCounter == updateInterval) {
            updateCounter = 0;
            onIntervalUpdate();
        }

        // Runs after logic, so children follow this frame's move. Depth comes next and uses the
        // final position.
        updateChildrenPositions();
        updateHealthBar();
        updateDepth();
        onLateUpdate();
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScaleZ() {
        return scaleZ;
    }

    public void setBottomObject(ObjectBottom object) {
        this.bottomObject = object;
    }

    public void createParachute() {

        // Missing values become "0", and a value of 0 is not copied onto the parachute. Text that
        // is not a number throws.
        float gravity = Float.parseFloat(mapInfo.attributes.getOrDefault("parachuteGravity", "0"));
        float maxDownwardVelocity = Float.parseFloat(mapInfo.attributes.getOrDefault("parachuteMaxDownwardVelocity", "0"));
        // The copy is made before this entity's record is changed below, so it does not inherit
        // the new parent key.
        EntityMapInfo entityMapInfo = new EntityMapInfo(mapInfo);
        entityMapInfo.name = "parachute." + PlatformService.random(111, 555);
        // This entity's record now names the parachute as its parent, and the parachute records
        // this entity as the one it is active with.
        mapInfo.attributes.put("parent", entityMapInfo.name);
        entityMapInfo.attributes.put("activeWithChild", mapInfo.name);
        // Removes any parent key carried over from the original record, so the parachute itself
        // has no parent.
        entityMapInfo.attributes.remove("parent");
        if (gravity != 0)
            entityMapInfo.attributes.put("gravity", gravity + "");
        if (maxDownwardVelocity != 0)
            entityMapInfo.attributes.put("maxDownwardVelocity", maxDownwardVelocity + "");
        // Placed at the entity's position with a depth one less than the entity's.
        entityMapInfo.position = new float[]{position.x, position.y, depth - 1};
        Entity parachute = new Parachute(entityMapInfo);
        // The parachute adopts this entity, which also detaches it from any earlier real parent.
        parachute.addChild(this);
        parachute.gameObject = null;
        // Registered with the map's entity list under this entity's name and attributes.
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), parachute, mapInfo.name, mapInfo.attributes);
    }

    public static void unloadBitmap(Bitmap bitmap) {
    }

    public void resetVolume() {
        volume = maxVolume;
    }

    public void findFeetBone() {
        if (animation != null && animation.skeleton != null) {
            // Only a bone literally named "feet" counts. When it is absent, updateDepth falls back
            // to the bottom edge.
            feetBone = animation.skeleton.spineSkeleton.findBone("feet");
        }
    }

    public final void resolveParentBone() {
        // Runs only when no bone is set yet and the parent has an animation. The parent's skeleton
        // must exist, since it is read without a check.
        if (parentBone == null && parent.animation != null) {
            if (mapInfo != null && mapInfo.attributes != null && mapInfo.attributes.containsKey("parentBone")) {
                String boneName = String.valueOf(mapInfo.attributes.get("parentBone"));
                parentBone = parent.animation.skeleton.spineSkeleton.findBone(boneName);
                if (parentBone == null) {
                    // A named bone that the parent lacks stops loading with an exception instead
                    // of leaving the link empty.
                    throw new RuntimeException("Parent Bone not found: " + boneName + " in parent: " + parent);
                }
            }
        }
    }

    public void releaseReferences() {
        // Guards against re-entry. Releasing the parent releases its children, which lead back
        // here, and the flag makes those calls return at once.
        if (releasing) {
            return;
        }
        // Every linked object is released as well: switches, spawners, parent, children, wave and
        // health bar. So one call reaches the whole connected hierarchy.
        releasing = true;
        if (mapInfo != null) {
            mapInfo.release();
        }
        mapInfo = null;
        if (initialMapInfo != null) {
            initialMapInfo.release();
        }
        initialMapInfo = null;
        if (switchesToActivate != null) {
            Iterator<String> iterator = switchesToActivate.keyIterator();
            while (iterator.hasNext()) {
                Switch_v2 switchToRelease = switchesToActivate.get(iterator.next());
                if (switchToRelease != null) {
                    switchToRelease.releaseReferences();
                }
            }
            switchesToActivate.clear();
        }
        switchesToActivate = null;
        if (bulletSpawnersToActivate != null) {
            Iterator<String> iterator = bulletSpawnersToActivate.keyIterator();
            while (iterator.hasNext()) {
                BulletSpawner spawnerToRelease = bulletSpawnersToActivate.get(iterator.next());
                if (spawnerToRelease != null) {
                    spawnerToRelease.releaseReferences();
                }
            }
            bulletSpawnersToActivate.clear();
        }
        bulletSpawnersToActivate = null;
        if (gameObject != null) {
            gameObject.releaseReferences();
        }
        gameObject = null;
        if (position != null) {
            position.release();
        }
        position = null;
        if (velocity != null) {
            velocity.release();
        }
        velocity = null;
        if (enemy != null) {
            enemy.releaseReferences();
        }
        enemy = null;
        if (bullet != null) {
            bullet.releaseReferences();
        }
        bullet = null;
        color = null;
        if (path != null) {
            path.release();
        }
        path = null;
        // The parent is released recursively before the link is cut. With the placeholder parent,
        // the shared placeholder receives this call.
        if (parent != null) {
            parent.releaseReferences();
        }
        parent = null;
        // Null entries in the child list are skipped.
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i) != null) {
                    children.get(i).releaseReferences();
                }
            }
            children.clear();
        }
        children = null;
        if (childNames != null) {
            childNames.clear();
        }
        childNames = null;
        stateIds = null;
        if (lifecycleListeners != null) {
            lifecycleListeners.clear();
        }
        lifecycleListeners = null;
        if (timeLineManager != null) {
            timeLineManager.release();
        }
        timeLineManager = null;
        if (offset != null) {
            offset.release();
        }
        offset = null;
        if (scaleVector != null) {
            scaleVector.release();
        }
        scaleVector = null;
        stringData = null;
        if (wave != null) {
            wave.releaseReferences();
        }
        wave = null;
        targetBone = null;
        if (healthBar != null) {
            healthBar.release();
        }
        healthBar = null;
        // The flag is cleared at the end, so a later call runs the release again.
        releasing = false;
    }

    public void onReset() {}

    @Override
    public String toString() {
        // Example: a Parachute named "p1" prints as "[Parachute :: p1]".
        return "[" + getClass().getSimpleName() + " :: " + name + "]";
    }

    ////////////// Members the map, the base loop and other entities use //////////////

    /** Same record as {@link #initialMapInfo} (the map info this entity was created from). */
    public EntityMapInfo originalMapInfo;
    /** Draw depth of the entity inside its layer (used by the renderers and the parallax math). */
    public float z;
    public float healthMultiplier = 1.0F;
    public String entityName;
    /** Tint of the entity, rgba 0..1 (r=a, g=b, b=c, a=d in the obfuscated build). */
    public Color bounds = new Color(1.0F, 1.0F, 1.0F, 1.0F);
    public int spawnedCount;
    /** True while the entity lies outside the map's update rect (set by PolygonMap every frame). */
    public boolean isCulled;
    public boolean isAttached;
    public boolean isSpawned;
    public boolean isTemporary;
    public boolean isDead;
    public boolean isTouchable = true;
    public int ID;
    public int entityType;
    public float baseScale = 1.0F;
    public Bone shadow;
    public String[] stateNames;
    /** Drawn mirrored / driven by a mirrored cinematic (decorations, empty objects). */
    public boolean isFlipped;
    /** Updated even while outside the map's update rect. */
    public boolean alwaysUpdate;
    /** First PolygonMap.entityGrid cell holding the entity, null while it is not in the grid. */
    public PolygonMap.EntityGrid.Cell gridNode;
    /** Frame of PolygonMap in which the entity was last updated / drawn (one update per frame). */
    public int mapFrame = -1;
    public int drawStamp;
    /** Cells of PolygonMap.entityGrid this entity was put in. */
    public int[] indices = new int[0];

    public float getHeight() {
        return getDefaultHeight();
    }

    public void setScale(float scaleX, float scaleY) {
        setScaleXY(scaleX, scaleY);
    }

    /** Animation step; PolygonMap calls it every frame after updateEntity(). */
    public void updateAnimation() {
    }

    /** Called by PolygonMap.postUpdate() after every entity has been updated. */
    public void postUpdate() {
    }

    /** Called by PolygonMap just before updateEntity(). */
    public void onBeforeLogic() {
    }

    /** Called by PolygonMap just after updateAnimation(). */
    public void onAfterLogic() {
    }

    /** Releases what the entity loaded; PolygonMap calls it when the map is unloaded. */
    public void dispose() {
    }

    /** Update culling: the entity is updated only while this answers true for the update rect. */
    public boolean isInsideRect(Rect rect) {
        // Edges are inclusive, so an entity whose edge just touches the rect counts as inside.
        // isInside, by contrast, excludes a position that lies exactly on an edge.
        return right >= rect.getLeft() && left <= rect.getRight() && bottom >= rect.getTop() && top <= rect.getBottom();
    }

    /** Moves the entity with its parent; the default is {@link #moveBy}. */
    public void moveWithParent(float x, float y, float angle, float cosDepthAngle, float sinDepthAngle) {
        // Subclasses can override this to react to parent movement differently from a direct
        // moveBy.
        moveBy(x, y, angle, cosDepthAngle, sinDepthAngle);
    }

    public void initCinematicUpdateType(EntityMapInfo entityMapInfo) {
        readCinematicUpdateType(entityMapInfo);
    }

    /** Sets the edges from the map bounds {left, top, right, bottom}, scaled, around the position. */
    public void readBounds(EntityMapInfo entityMapInfo) {
        if (entityMapInfo.bounds != null && entityMapInfo.bounds.length >= 4) {
            // Offsets are scaled by the absolute scale. For example, position (100,200), bounds
            // {-10,-40,10,0} and scale (-2,1) give left 80, top 160, right 120 and bottom 200.
            left = position.x + entityMapInfo.bounds[0] * Math.abs(getScaleX());
            top = position.y + entityMapInfo.bounds[1] * Math.abs(getScaleY());
            right = position.x + entityMapInfo.bounds[2] * Math.abs(getScaleX());
            bottom = position.y + entityMapInfo.bounds[3] * Math.abs(getScaleY());
        }
    }

    /** Extra cinematic hook a handleCinematicEvent override may call; the default does nothing. */
    public void onCinematicEvent(String handlerName, String[] parameters, Cinematic cinematic) {
    }

    /** Re-applies the running cinematic's timelines to the entity. */
    public void refreshCinematics() {
        updateTimeLinesForCinematic();
    }

    /** A message another entity or a switch sends. */
    public void onMessage(int messageId, float value, String data) {
    }

    /** An event another entity sends to this one: reaches the entity's message hook, onChildAdded. */
    public void onEvent(int eventId, Entity sender) {
        // The event id arrives as onChildAdded's childCount argument, and the sender arrives as
        // the child.
        onChildAdded(eventId, sender);
    }

    public void onLinkEvent(int eventId, Entity sender) {
        onEvent(eventId, sender);
    }

    public void onExternalEvent(int eventId, Entity sender) {
        onEvent(eventId, sender);
    }

    /** Whether a switch may test its collision against this entity. */
    public boolean canCollide(Collision collision) {
        return true;
    }

    /** Re-reads the position-derived state (edges, depth and children). */
    public void refresh() {
        // Children are moved first, and depth is then taken from the current lowest point.
        updateChildrenPositions();
        updateDepth();
    }
}
