/*
 * A map decoration driven by a Spine skeleton. The constructor builds the skeleton from the given
 * resources, then reads map properties such as scale, axis locks, depth, activation and animation
 * mixes, and computes a bounding box widened by depth. Each frame, updateAnimation follows an
 * optional parent bone and offsets the skeleton by the camera distance times moveSpeed, so layers
 * with depth shift against the camera. The edge getters and visibility tests apply the same kind
 * of shift to the stored bounds. Switch scripts and cinematic events toggle visibility, activation
 * and the current animation, and drawEntity renders only when visible, active, not hidden and not
 * disabled.
 */
package com.taltavik.gamemanager.decorations;

import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.BlendMode;
import com.esotericsoftware.spine.Slot;

public class DecorationAnimation extends Entity {

    public SkeletonResources skeletonResources;
    public int flipDirection;
    /**
     * Copy of position refreshed in each active updateAnimation; isVisibleIn and isInsideRect
     * measure the depth shift from it.
     */
    public Point cachedPosition;

    public boolean ignoreParentBoneScale, rotateWithParent, active;

    public boolean lockX;
    public boolean lockY;
    /**
     * Depth factor set in init as -z/1000 when |z| > 20, otherwise 0; for example z = 500 gives
     * -0.5.
     */
    public float moveSpeed;

    /**
     * Counts only the updateAnimation calls made while active.
     */
    public int frameCounter = 0;
    /**
     * Set while dispose runs so a nested call returns at once.
     */
    public boolean disposing = false;
    public float animWidth;
    public float animHeight;
    public CollisionSpine collision;
    public boolean visible;
    public boolean disabled;

    public DecorationAnimation (SkeletonResources spineContainer, EntityMapInfo mapInfo) {
        super(mapInfo);

        typeId = 99913;

        // Must exist before the bounds and update code read it, so it is copied from position
        // before the animation is built.
        cachedPosition = new Point(position);
        // createAnimation must run before init, because init reads the skeleton's slots and the
        // animation size.
        createAnimation(spineContainer);
        init(spineContainer, mapInfo);

        // Built after init, so the collision shape uses the skeleton with its initial animation
        // applied.
        createCollision();

        //Hide Condition
        String ac = mapInfo.properties.get("hideCondition");
        if (ac != null) {
            Utility.splitString(ac, "\\|");
        }


        if (mapInfo.properties.containsKey("mixing")) {
            String mixing = mapInfo.properties.get("mixing");
            applyMixing(mixing);
        }

        // init uses absolute scales, so a negative X scale in the map becomes a horizontal flip
        // instead of a negative scale.
        flipDirection = Utility.getSign(mapInfo.scale[0]);
        // Runs after init, so an explicit "visible" property overrides the visibility that init
        // derived from "activate"; drawing still also needs active.
        visible = Boolean.parseBoolean(mapInfo.properties.getOrDefault("visible", "true"));
        Boolean.parseBoolean(mapInfo.properties.getOrDefault("ignoreDeltaTime", "false"));

    }

    /**
     * While inactive, updateAnimation returns early and drawEntity draws nothing.
     */
    public void deactivate () {
        visible = false;
        active = false;
    }

    public boolean intersectsRect (Rect rect) {
        // Overlap test between the path's extent and rect, with y growing downward (top below
        // bottom in value); edges that only touch do not count.
        return (path.minX < (rect.getLeft() + rect.getWidth()) && path.maxX > rect.getLeft() && (path.minY < rect.getBottom() && path.maxY > rect.getTop()));
    }

    public void createAnimation (SkeletonResources skeletonResources) {
        this.skeletonResources = skeletonResources;

        try {
            this.animation = new SkeletonAnimation(this, new SpineSkeleton(this, skeletonResources));
            this.animation.spineSkeleton.sharedData = skeletonResources.sharedData;
        } catch (Exception e) {
            // Any failure while building the skeleton is rethrown unchecked, so the constructor
            // fails instead of leaving animation unset.
            throw new RuntimeException(e);
        }
    }

    public void draw (PolygonSpriteBatch p, Point cameraPoint) {
        // isSpawned is true once hasAdditiveBlend has found a slot using additive blending.
        SpineSkeleton.render(p, animation.spineSkeleton.skeleton, cameraPoint, isSpawned);

        if (this.bounds != null) {
            animation.spineSkeleton.skeleton.setColor(bounds);
        }
    }

    public final void init (SkeletonResources skeletonResources, EntityMapInfo mapInfo) {
        // Only magnitudes are stored; the sign of X scale is handled by flipDirection.
        setScaleXY(Math.abs(mapInfo.scale[0]), Math.abs(mapInfo.scale[1]));

        // Only the exact lowercase string "true" enables a lock, unlike parseBoolean below, which
        // ignores case.
        lockX = mapInfo.properties.getOrDefault("lockX", "false").equals("true");
        lockY = mapInfo.properties.getOrDefault("lockY", "false").equals("true");

        rotateWithParent = !Boolean.parseBoolean(mapInfo.properties.getOrDefault("dontRotateWithParentBone", "false"));

        // The animation is set and applied first so that updateSize measures the chosen animation.
        setInitialAnimation(skeletonResources, mapInfo);
        hasAdditiveBlend();
        updateSize();

        // Bounds are the map position plus or minus half the scaled size, for example x = 100,
        // width 40, scale 2 gives left 60 and right 140; top is the smaller y value.
        left = mapInfo.position[0] - (animWidth / 2 * Math.abs(mapInfo.scale[0]));
        right = mapInfo.position[0] + (animWidth / 2 * Math.abs(mapInfo.scale[0]));
        top = mapInfo.position[1] - (animHeight / 2 * Math.abs(mapInfo.scale[1]));
        bottom = mapInfo.position[1] + (animHeight / 2 * Math.abs(mapInfo.scale[1]));


        if (mapInfo.properties.containsKey("moveWithPlayer")) {
            // Overwrites z in both the map info and the position, so the depth expansion and
            // moveSpeed below use this value.
            mapInfo.position[2] = Float.parseFloat(mapInfo.properties.get("moveWithPlayer"));
            position.z = mapInfo.position[2]; // z-order
        }

        ignoreParentBoneScale = Boolean.parseBoolean(mapInfo.properties.getOrDefault("ignoreParentBoneScale", "false"));

        if (mapInfo.properties.containsKey("frameRate")) {
            Integer.parseInt(mapInfo.properties.get("frameRate"));
        }

        //Expand bounds by depth
        if (Math.abs(mapInfo.position[2]) < 1000) {

            // Each side grows by |z|/(1000 - |z|) times (2.2 view sizes plus the scaled animation
            // size), halved. For example, z = 500 gives a factor of 1, and with a view width of
            // 800 and a width of 100, each side grows by 930. The |z| < 1000 guard keeps the
            // divisor positive.
            left -= (Math.abs(mapInfo.position[2]) / (1000 - Math.abs(mapInfo.position[2])) * ((GameManager.viewWidth) * 2.2f + animWidth * getScaleX())) / 2;
            right += (Math.abs(mapInfo.position[2]) / (1000 - Math.abs(mapInfo.position[2])) * ((GameManager.viewWidth) * 2.2f + animWidth * getScaleX())) / 2;
            top -= (Math.abs(mapInfo.position[2]) / (1000 - Math.abs(mapInfo.position[2])) * ((GameManager.viewHeight) * 2.2f + animHeight * getScaleY())) / 2;
            bottom += (Math.abs(mapInfo.position[2]) / (1000 - Math.abs(mapInfo.position[2])) * ((GameManager.viewHeight) * 2.2f + animHeight * getScaleY())) / 2;
        }

        if (Math.abs(mapInfo.position[2]) > 20) {
            // Positive depth gives a negative speed; for example z = 200 gives -0.2, and depths of
            // 20 or less do not shift at all.
            moveSpeed = -(float) (mapInfo.position[2]) / 1000f;
        } else {
            moveSpeed = 0;
        }

        // Both flags come from "activate", which must be exactly "true" to activate.
        visible = active = mapInfo.properties.getOrDefault("activate", "true").equals("true");
    }

    @Override
    public float getLeft () {
        // Shifts the stored edge by the view center's distance from position times moveSpeed, or
        // by nothing when the axis is locked. For example, center 500, position 300 and speed -0.2
        // give -40.
        float diff = (float) ((PolygonMap.viewRect.getCenterX() - position.x) * ((lockX) ? 0f : moveSpeed));
        return left + diff;
    }

    @Override
    public float getRight () {
        float diff = (float) ((PolygonMap.viewRect.getCenterX() - position.x) * ((lockX) ? 0f : moveSpeed));
        return right + diff;
    }

    @Override
    public float getTop () {
        float diff = (float) ((PolygonMap.viewRect.getCenterY() - position.y) * ((lockY) ? 0f : moveSpeed));
        return top + diff;
    }

    @Override
    public float getBottom () {
        float diff = (float) ((PolygonMap.viewRect.getCenterY() - position.y) * ((lockY) ? 0f : moveSpeed));
        return bottom + diff;
    }

    @Override
    public boolean isVisibleIn (Rect rect) {
        // Same shift as the edge getters, but measured from this rect's center to cachedPosition;
        // GUI entities always count as visible.
        float moveDiffX = (float) ((rect.getCenterX() - cachedPosition.x) * ((lockX) ? 0f : moveSpeed));
        float moveDiffY = (float) ((rect.getCenterY() - cachedPosition.y) * ((lockY) ? 0f : moveSpeed));

        return isGUIEntity || (left + moveDiffX < rect.right && right + moveDiffX > rect.left && top + moveDiffY < rect.bottom && bottom + moveDiffY > rect.top);
    }

    public void setSkeletonPosition (float tx, float ty, float x, float y) {
        animation.spineSkeleton.skeleton.setX(tx + x);
        animation.spineSkeleton.skeleton.setY(ty + y);
    }

    /**
     * Stops at the first additive slot; it only ever sets isSpawned to true and never clears it.
     */
    public void hasAdditiveBlend () {
        Array list = animation.spineSkeleton.skeleton.getSlots();

        for (int i = 0; i < list.size; i++) {
            if (((Slot) list.get(i)).getData().getBlendMode() == BlendMode.additive) {
                isSpawned = true;
                return;
            }
        }
    }

    /**
     * Entries are separated by "|" and each is "from,to,seconds" or "all,seconds", for example
     * "idle,walk,0.2|all,0.1". An "all" entry sets every pair and skips any entries after it.
     * Other shapes are reported and skipped, and a non-numeric duration makes parseFloat throw.
     */
    public final void applyMixing (String mixing) {
        String[] mixingData = mixing.split("\\|");

        for (int j = 0; j < mixingData.length; j++) {
            String[] eachMix = mixingData[j].split(",");
            if (eachMix.length == 3) {
                animation.spineSkeleton.setMix(eachMix[0], eachMix[1], Float.parseFloat(eachMix[2]));
            } else if (eachMix.length == 2 && eachMix[0].equals("all")) {
                setAllMixes(eachMix[1]);
                return;
            } else {
                GameError.report("Error in Mixing: " + entityName);
            }
        }
    }

    public void setInitialAnimation (SkeletonResources skeletonResources, EntityMapInfo mapInfo) {
        String animName = mapInfo.properties.getOrDefault("animToSet", "default");

        // A missing or empty "animToSet" both fall back to the "default" animation.
        if (animName.equals("")) {
            animName = "default";
        }

        // If the named animation throws IllegalArgumentException, "default" is tried. If that
        // throws too, the error is swallowed and the animation stays as it was.
        try {
            animation.setAnimation(PlatformService.getAnimationId(animName), false, -1);
            animation.update();
        } catch (IllegalArgumentException e) {
            try {
                animation.setAnimation(PlatformService.getAnimationId("default"), false, -1);
                animation.update();
            } catch (IllegalArgumentException e2) {

            }
        }
    }

    @Override
    public void onReset () {

    }

    @Override
    public void updateLogic () {
        // empty function
    }

    @Override
    public void updateAnimation () {
        // Inactive decorations keep their last pose and position.
        if (!active) {
            return;
        }

        // When attached to a bone, position follows the bone's world position; rotation and scale
        // follow too unless switched off by the map flags read in init.
        if (parentBone != null) {

            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            if (rotateWithParent) {
                rotation = parentBone.getRotation();
            }
            if (!ignoreParentBoneScale) {
                setScaleXY(parentBone.getScaleX(), parentBone.getScaleY());
            }
        }

        cachedPosition.x = position.x;
        cachedPosition.y = position.y;

        // Offset of the camera from the decoration times moveSpeed. For example, camera x 1000,
        // position 600 and speed -0.3 place the skeleton 120 units left of position.
        float x = (float) ((CameraController.getPositionX() - cachedPosition.x) * ((lockX) ? 0f : moveSpeed));
        float y = (float) ((CameraController.getPositionY() - cachedPosition.y) * ((lockY) ? 0f : moveSpeed));

        frameCounter++;

        setSkeletonPosition(cachedPosition.x, cachedPosition.y, x, y);
        // Pushes flip, scale and rotation to the root bone after the skeleton has been placed.
        syncSkeleton();
    }

    @Override
    public void onAnimationComplete (int animationType) {

    }

    @Override
    public void onAnimationEvent (int eventType, float currentFrame, String eventTag) {

    }

    @Override
    public void onAfterLogic () {
        // Repeats the bone following after logic, so position, rotation and scale match the bone's
        // state at that point.
        if (parentBone != null) {

            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();

            if (rotateWithParent) {
                rotation = parentBone.getRotation();
            }

            if (!ignoreParentBoneScale) {
                setScaleXY(parentBone.getScaleX(), parentBone.getScaleY());
            }
        }
    }

    @Override
    public void onBeforeLogic () {
        // Sets the root bone's flip, scale and rotation without applyTransform; syncSkeleton is
        // the method that applies them.
        animation.spineSkeleton.skeleton.setFlipX(flipDirection == -1);
        animation.spineSkeleton.skeleton.getRootBone().setScaleX(getScaleX());
        animation.spineSkeleton.skeleton.getRootBone().setScaleY(getScaleY());
        animation.spineSkeleton.skeleton.getRootBone().setRotation(rotation);
    }

    public void updateSize () {
        // Size of the current animation; init bases its bounds on it and isInsideRect uses it
        // unscaled.
        animWidth = animation.getWidth();
        animHeight = animation.getHeight();
    }

    public void syncSkeleton () {

        // The root bone values must be set before applyTransform so the transform includes them.
        this.animation.spineSkeleton.skeleton.setFlipX(this.flipDirection == -1);
        this.animation.spineSkeleton.skeleton.getRootBone().setScaleX(this.getScaleX());
        this.animation.spineSkeleton.skeleton.getRootBone().setScaleY(this.getScaleY());
        this.animation.spineSkeleton.skeleton.getRootBone().setRotation(this.rotation);
        this.animation.spineSkeleton.applyTransform();
        this.animation.setPosition(this.position.x, this.position.y);

        // Collision shapes are updated here only for GUI entities.
        if (isGUIEntity) {
            if (collision != null) {
                collision.update();
            }
        }
    }

    @Override
    public void onAfterCreated () {
        // Replaces the bounds computed in init, including the depth expansion, with the
        // animation's bounding rect.
        left = animation.boundingRect.getLeft();
        top = animation.boundingRect.getTop();
        bottom = animation.boundingRect.getBottom();
        right = animation.boundingRect.getRight();
    }

    @Override
    public boolean isInsideRect (Rect rect) {
        float moveDiffX = (float) ((rect.getCenterX() - cachedPosition.x) * ((lockX) ? 0f : moveSpeed));
        float moveDiffY = (float) ((rect.getCenterY() - cachedPosition.y) * ((lockY) ? 0.0f : moveSpeed));

        // The box here is centered on cachedPosition with the unscaled animation size, unlike the
        // scaled bounds built in init.
        if (isGUIEntity
                || ((cachedPosition.x - (animWidth / 2) + moveDiffX < rect.right && cachedPosition.x + (animWidth / 2) + moveDiffX > rect.left)
                && (cachedPosition.y - (animHeight / 2) + moveDiffY < rect.bottom && cachedPosition.y + (animHeight / 2) + moveDiffY > rect.top))) {
            return true;
        }
        return false;
    }

    @Override
    public void moveWithParent (float dx, float dy, float dRotation, float cos, float sin) {
        // Only decorations without a parent bone move here; bone-attached ones follow the bone in
        // updateAnimation instead.
        if (parentBone == null) {
            beforeParentMove();

            // First applies the parent's translation, then rotates the result around the parent's
            // position using the cos and sin passed in.
            position.x += dx;
            position.y += dy;

            // rotate the new position around the parent
            float newX = Utility.rotatePointX(parent.position.x, parent.position.y, position.x, position.y, cos, sin);
            float newY = Utility.rotatePointY(parent.position.x, parent.position.y, position.x, position.y, cos, sin);
            position.x += (newX - position.x);
            position.y += (newY - position.y);

            rotation += dRotation;

            // The spatial grid is updated only when a map exists and this entity already has a
            // grid node.
            if (PolygonMap.getInstance() != null && gridNode != null) {
                PolygonMap.getInstance().entityGrid.updateEntity(this);
            }

            afterParentMove();
        }
    }


    /**
     * Called by moveWithParent before the parent's move is applied: remembers the position and
     * rotation, so this animation's own children follow by the change (as in Entity.moveBy).
     */
    public void beforeParentMove () {
        saveLastPosition();
    }

    /**
     * Called by moveWithParent after the parent's move was applied: the collision shape follows
     * the new position, then this animation's own children move by the change.
     */
    public void afterParentMove () {
        if (PolygonMap.getInstance() != null && gameObject != null) {
            PolygonMap.getInstance().collisionManager.refresh(this);
        }
        updateChildrenPositions();
    }

    @Override
    public void dispose () {
        // Re-entrant calls return at once; the flag is cleared at the end, and because the fields
        // are nulled, a later call only repeats the null-checked steps and the superclass dispose.
        if (disposing) {
            return;
        }
        disposing = true;

        if (animation != null) {
            animation.deallocate();
        }
        animation = null;

        if (skeletonResources != null) {
            skeletonResources.dispose();
        }
        skeletonResources = null;

        if (cachedPosition != null) {
            cachedPosition.deallocate();
        }
        cachedPosition = null;

        if (collision != null) {
            collision.deallocate();
        }
        collision = null;

        // The superclass is disposed only after this class's own resources.
        super.dispose();
        disposing = false;
    }

    @Override
    public void onSwitchFloat (Switch_v2 script, String property, float value) {
        if (property.equalsIgnoreCase("visible")) {
            // Only exactly 1 makes the decoration visible; any other value hides it.
            visible = ((value == 1) ? true : false);
        }

        if (property.equalsIgnoreCase("remove")) {
            setToRemove(value == 1);
        } else if (property.equalsIgnoreCase("activate")) {
            // For "activate", 1 activates and 0 deactivates; other values are ignored.
            if (value == 1) {
                activate2();
            } else if (value == 0) {
                deactivate();
            }
        }
    }

    @Override
    public void onSwitchString (Switch_v2 script, String property, String value) {
        if (property.equalsIgnoreCase("visible")) {
            visible = value.equalsIgnoreCase("true");
        } else if (property.equalsIgnoreCase("defaultAnim")) {
            // Changes only the stored property, so the new animation applies at the next
            // activate2, not immediately.
            mapInfo.properties.put("animToSet", value);
        } else if (property.equals("animToSet")) {
            // Value is "name*count", for example "run*3" gives loop count 3; without "*" the count
            // is -1, and a non-numeric count makes parseInt throw. Unlike the other properties,
            // the name match here is case-sensitive.
            String[] data = value.split("\\*");

            String animName = data[0];
            int loopCount;
            if (data.length == 1) {
                loopCount = -1;
            } else {
                loopCount = Integer.parseInt(data[1]);
            }

            animation.setAnimation(PlatformService.getAnimationId(animName), true, loopCount);
        }
    }

    @Override
    public void onCinematicEvent (String event, String[] params, Cinematic cinematic) {
        super.onCinematicEvent(event, params, cinematic);

        if ("visible".equals(event)) {
            // Reads the second parameter, so a "visible" event needs at least two params.
            visible = Boolean.parseBoolean(params[1]);
        }

        if (event.equalsIgnoreCase("activate")) {
            activate2();
        } else if (event.equalsIgnoreCase("deactivate")) {
            deactivate();
        }
    }

    @Override
    public void initCinematicUpdateType (EntityMapInfo mapInfo) {
        // A missing value or "updateAnimationAndCollision" gives type 0 and "updatePhysics" gives
        // 1; any other value leaves the type unchanged.
        String updateType = mapInfo.properties.getOrDefault("cinematicUpdateType", null);

        if (updateType == null) {
            setCinematicUpdateType(0);
        } else if (updateType.equalsIgnoreCase("updateAnimationAndCollision")) {
            setCinematicUpdateType(0);
        } else if (updateType.equalsIgnoreCase("updatePhysics")) {
            setCinematicUpdateType(1);
        }
    }

    @Override
    public void drawEntity (PolygonSpriteBatch p, Point cameraPoint) {
        if (!visible || hidden || !active || disabled) {
            return;
        }

        draw(p, cameraPoint);

    }

    public void activate2 () {
        visible = true;
        active = true;
        // Restarts the "animToSet" animation on every activation; setInitialAnimation ignores the
        // null resources argument.
        setInitialAnimation(null, mapInfo);
    }

    public final void setAllMixes (String value) {
        // Sets a mix for every ordered pair, including each animation with itself, so 3 animations
        // give 9 mixes.
        float mix = Float.parseFloat(value);
        Array slots1 = animation.spineSkeleton.skeleton.getData().getAnimations();
        for (int i = 0; i < slots1.size; i++) {
            com.esotericsoftware.spine.Animation from = (com.esotericsoftware.spine.Animation) slots1.get(i);
            for (int j = 0; j < slots1.size; j++) {
                com.esotericsoftware.spine.Animation to = (com.esotericsoftware.spine.Animation) slots1.get(j);
                animation.spineSkeleton.setMixBetween(from, to, mix);
            }
        }
    }

    public void createCollision () {
        // Wraps the skeleton built in createAnimation, so it must run after that.
        collision = new CollisionSpine(animation.spineSkeleton.skeleton);
    }
}
