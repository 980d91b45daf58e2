/*
 * Runs a cafe station that holds food orders in skeleton-bone slots, cooks or changes them, hands
 * them to the player and grows its slot count with upgrades. The constructor looks up the
 * container id for the current level, loads its skeleton and info, then builds the slots;
 * loadTutorialEntities later links child containers and records base foods. A tap saves the shake
 * pose and sends the player to walk; when a DestinationPoint child (id 622) arrives,
 * handleDestinationAction runs the action named by info.tapActionType. The static lists and pools
 * are shared by every instance and feed the random food-chain generator.
 */
package com.taltavik.newgameproject.cafe;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.player.DestinationPoint;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;

/**
 * Food container with slots that hold and cook food orders.
 */
public class CafeFoodContainer extends GameObject {

    // Static food generator pools
    public static NumberPool<String> baseFoodPool;
    /**
     * Base food ids added in loadTutorialEntities; baseFoodPool is built from this list only once,
     * on the first generateRandomFoodChain call, so names added after that call are not in the
     * pool.
     */
    public static ArrayList<String> baseFoodNames;
    /**
     * Holds only containers that got a container id, so every entry has info and containerName
     * set; the stage filters search this list.
     */
    public static ArrayList<CafeFoodContainer> allContainers;
    /**
     * Holds every constructed container, including those whose level gives no container id.
     */
    public static ArrayList<CafeFoodContainer> activeContainers;
    /**
     * Grow-only list of food ids; registerFoodIds extends it by one element for each new id.
     */
    public static String[] registeredFoodIds;
    public static NumberPool<String> randomFoodPool;

    /**
     * Stays null for containers without a container id, which is why drawing, updating and hit
     * testing check it first.
     */
    public ContainerInfo info;

    // Slot-based state
    public ArrayList<ContainerSlot> slots;

    // Upgrade state
    public int upgradeLevel;

    /**
     * Food this container creates, taken from info.createFoodName; it is added to baseFoodNames
     * and used for createFood orders.
     */
    public String foodId;
    public String containerName;
    /**
     * Animation id hashed from info.clickAnim; onTap plays it and onAnimationComplete compares
     * finished ids against it.
     */
    public int soundId;
    /**
     * Set by the parent's loadTutorialEntities from its "belongsTo" list; a child with a parent
     * forwards its shake and highlight to the parent and skips slot presses.
     */
    public CafeFoodContainer parentContainer;
    public VFX highlightEffect;
    /**
     * The glow is only drawn while this is true; it starts false and becomes true once any order
     * panel holds an order matching this container.
     */
    public boolean highlighted;
    /**
     * Children are hidden every frame in updateAnimation and drawn through this container's
     * drawSlots instead.
     */
    public ArrayList<CafeFoodContainer> childContainers;

    /**
     * Serve time for the current upgrade level, read from info.cookingTimes in
     * setupSlotsForUpgrade.
     */
    public float cookTime;
    /**
     * Read from info.burningTimes for the current level and passed to order.startServing.
     */
    public float cookSpeed;

    /**
     * Idle animation id stored by playAnimation; the click animation returns to it when it
     * completes.
     */
    public int animationId;
    /**
     * Making animation for the current upgrade level; only ids above zero are played when food
     * starts cooking.
     */
    public int stageAnimationId;

    // Where the waitress is sent when this container is tapped
    public float dropX;
    public float dropY;
    /**
     * Destination of the last DestinationPoint child; the tap action uses it to pick the slot
     * nearest to where the player arrived.
     */
    public float targetX, targetY;

    // Shake effect
    public SpineSkeleton effectSkeleton;
    /**
     * Bone in the separate shake skeleton whose offset, rotation and scale are copied onto this
     * container while a shake runs.
     */
    public Bone shakeBone;
    /**
     * The main skeleton's root bone captured when a shake starts, with its original position in
     * savedX and savedY.
     */
    public Bone savedTransform;
    public boolean hasSavedTransform;
    /**
     * savedShakeTime holds the shake bone's world rotation at shake start and is the baseline for
     * the rotation delta.
     */
    public float savedX, savedY, savedShakeTime;
    /**
     * Multiplies the root bone scale in updateSkeletonAndCollision; set from the shake bone's
     * scale while shaking and reset to 1 when the shake ends.
     */
    public float shakeScale;

    public Sound pickSound;

    public CafeFoodContainer(SkeletonResources skeleton, EntityMapInfo mapInfo) {
        // The level maps the lowercased entity name to a container id; null, empty or "---" leaves
        // a container with no info, slots or collision.
        super(372, mapInfo);

        String containerID = LevelInfo.getCurrentLevel().containerIds.get(entityName.toLowerCase());
        // Such containers are only added to activeContainers and return here, so nothing below
        // runs for them.
        if (containerID == null || containerID.equals("") || containerID.equals("---")) {
            if (activeContainers == null) activeContainers = new ArrayList<>();
            activeContainers.add(this);
            return;
        }

        // The shake skeleton is built before the main one so it exists for the first
        // updateShakeTransform.
        initShakeSkeleton();

        Debug.v("Creating container: " + entityName + ", containerID: " + containerID);
        info = CafeJsonInfo.getContainer(containerID);
        String cookingSound = info.cookingSound;
        if (cookingSound != null) {
            pickSound = SoundManager.loadSound(PlatformService.stringToId(cookingSound), info.cookingSound);
        }

        // The skeleton argument is replaced by the one cached for info.path.
        skeleton = BitmapCacher.getSkeletonByPath(info.path);
        try {
            // initSkeleton must run before CollisionSpine and initFromInfo, which both read
            // this.animation.
            initSkeleton(skeleton);
        } catch (Exception e) {
            e.printStackTrace();
        }

        collision = new CollisionSpine(this.animation.spineSkeleton.skeleton);
        // Reads upgrade level and slot bones, so it needs the skeleton just built.
        initFromInfo(mapInfo.properties);

        playAnimation(info.idleAnim);

        if (info.clickAnim != null) {
            soundId = PlatformService.stringToId(info.clickAnim);
        }

        flipX = true;

        if (activeContainers == null) activeContainers = new ArrayList<>();

        if (allContainers == null) {
            allContainers = new ArrayList<>();
            baseFoodNames = new ArrayList<>();
        }

        allContainers.add(this);
        activeContainers.add(this);

        updateSkeletonAndCollision();
        updateSkeletonAndCollision();

        // Glow effect for containers the level lists as highlighted
        ArrayList<String> flagged = LevelInfo.getCurrentLevel().getHighlightedEntities();
        // The glow is created hidden and not highlighted; updateHighlightForOrders later switches
        // highlighted on when an order matches.
        if (flagged != null && flagged.contains(entityName)) {
            highlightEffect = VFX.spawnFollowingDefault(VFX.glowVfxId, animation.spineSkeleton.skeleton.getRootBone(), true, -1, this);
            highlightEffect.setScale(info.glowVfxScale);
            highlightEffect.hidden = true;
            highlighted = false;
        }
    }

    // ==================== FOOD CHAIN GENERATION ====================

    public static void registerFoodIds(String foodIDs) {
        if (foodIDs == null) return;
        String[] ff = foodIDs.split(",");
        for (int i = 0; i < ff.length; i++) {
            String foodID = ff[i];
            if (registeredFoodIds == null) registeredFoodIds = new String[0];
            boolean found = false;
            for (int j = 0; j < registeredFoodIds.length; j++) {
                if (registeredFoodIds[j].equals(foodID)) {
                    found = true;
                    break;
                }
            }
            // An id that is already registered is skipped, and ids listed after it in the same
            // string are still added.
            if (found) continue;
            registeredFoodIds = Utility.extendArray(registeredFoodIds, 1);
            registeredFoodIds[registeredFoodIds.length - 1] = foodID;
            // The created pool is not stored anywhere.
            new NumberPool<>(registeredFoodIds);
        }
    }

    /**
     * Edits the given list in place and returns that same list, so callers may ignore the result.
     * "raw" is kept, a single name stays only if some container in allContainers has that
     * containerName, and a comma list of alternatives is replaced by the names from findFirstStage
     * or dropped when none exist. For example, [raw, grill, fryer,oven] with only grill and oven
     * containers becomes [raw, grill, oven]. It needs allContainers to exist, meaning at least one
     * container with an id was constructed.
     */
    public static ArrayList<String> filterStages(ArrayList<String> stages) {
        logFoodGen("-- checking containers in level --");
        for (int i = 0; i < stages.size(); i++) {
            String stage = stages.get(i);
            logFoodGen("consider stage: " + stage);
            if (stage.equals("raw")) continue;

            if (!stage.contains(",")) {
                boolean found = false;
                for (int j = 0; j < allContainers.size(); j++) {
                    CafeFoodContainer container = allContainers.get(j);
                    String name = container.containerName;
                    if (name.equals(stage)) {
                        found = true;
                        logFoodGen("found: " + name);
                        break;
                    }
                }
                if (!found) {
                    logFoodGen("NOT FOUND: " + stage);
                    // After a removal the next element shifts to index i, so i is stepped back to
                    // check it.
                    stages.remove(i);
                    i--;
                }
            } else {
                String selected = findFirstStage(stage.split(","));
                if (selected != null) {
                    stages.remove(i);
                    // No step back here: the slot is replaced, not removed, so the loop goes on to
                    // the next element.
                    stages.insert(i, selected);
                } else {
                    stages.remove(i);
                    i--;
                }
            }
        }
        return stages;
    }

    /**
     * Collects containers whose info marks them for the quick shop, in construction order.
     */
    public static ArrayList<CafeFoodContainer> getFlaggedContainers() {
        ArrayList<CafeFoodContainer> result = new ArrayList<>();
        for (int i = 0; i < allContainers.size(); i++) {
            CafeFoodContainer c = allContainers.get(i);
            if (c.info.showInQuickShop) result.add(c);
        }
        return result;
    }

    /**
     * Returns the first container whose containerName matches, or null; only containers with an id
     * are searched.
     */
    public static CafeFoodContainer findContainerByName(String name) {
        for (int i = 0; i < allContainers.size(); i++) {
            CafeFoodContainer c = allContainers.get(i);
            if (c.containerName.equals(name)) return c;
        }
        return null;
    }

    /**
     * Matches on foodId, skipping containers that create no food; the first match in allContainers
     * wins.
     */
    public static CafeFoodContainer findContainerByFood(String foodId) {
        for (int i = 0; i < allContainers.size(); i++) {
            CafeFoodContainer c = allContainers.get(i);
            if (c.foodId != null && c.foodId.equals(foodId)) return c;
        }
        return null;
    }

    /**
     * Builds a chain of a base food followed by a prefix of its filtered stages. For example, with
     * filtered stages [grill, plate], a food that cannot be served raw and a random index of 0,
     * the index becomes 1 and the chain is [base, grill, plate]; with one stage the loop stops at
     * j < n, so only one stage is added. A stage that still holds alternatives contributes one of
     * them chosen by PlatformService.getRandom.
     */
    public static ArrayList<String> generateRandomFoodChain() {
        ArrayList<String> chain = new ArrayList<>();
        if (baseFoodPool == null) {
            // The pool is fixed to baseFoodNames as it is now; later additions to the list are not
            // picked up.
            String[] names = (String[]) baseFoodNames.toArray();
            baseFoodPool = new NumberPool<>(names);
        }

        String baseFood = baseFoodPool.getNext();
        logFoodGen("======= picked random base food: " + baseFood + " =========");
        chain.add(baseFood);

        // Throws if the picked base food has no entry in CafeJsonInfo.foodInfos.
        CafeFoodInfo info = CafeJsonInfo.foodInfos.get(baseFood);
        ArrayList<String> stages = Utility.toArrayList(info.stages);
        logFoodGen("canBeServedRaw: " + info.canBeServedRaw);
        logFoodGen("stages: " + stages);
        // The "raw" marker survives filtering, so it can appear in the chain as a stage.
        filterStages(stages);
        logFoodGen("filtered stages: " + stages);

        int n = stages.size();
        logFoodGen("nOOfStages: " + n);
        int i = PlatformService.getRandom(n);
        logFoodGen("randomStage picked: " + i);
        // A food that cannot be served raw gets at least two stages when that many remain, since
        // index 0 is moved up to 1.
        if (!info.canBeServedRaw && i == 0) {
            i++;
            logFoodGen("randomStage changed: " + i);
        }

        for (int j = 0; j <= i && j < n; j++) {
            String stage = null;
            try {
                stage = (String) stages.get(j);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String[] split = stage.split(",");
            if (split.length > 1) {
                String selected = split[PlatformService.getRandom(split.length)];
                chain.add(selected);
            } else {
                chain.add(split[0]);
            }
        }
        return chain;
    }

    /**
     * Turns each child of the JSON node into [name, stage...], where the name goes through
     * Utility.cleanName. For example, a child "soup" holding ["boil","bowl"] gives [soup, boil,
     * bowl], and an empty child "bread" gives [bread, raw]. If the stages cannot be read as
     * strings, the error is printed and the list keeps only the name. A null node gives an empty
     * result.
     */
    public static ArrayList<ArrayList<String>> buildStageLists(JsonValue orderNode) {
        ArrayList<ArrayList<String>> result = new ArrayList<>();
        if (orderNode == null) return result;

        for (int i = 0; i < orderNode.size; i++) {
            JsonValue order = orderNode.get(i);
            ArrayList<String> list = new ArrayList<>();
            list.add(Utility.cleanName(order.name));

            if (order.size == 0) {
                // No stages listed: served raw
                list.add("raw");
            } else {
                try {
                    String[] stages = order.asStringArray();
                    for (int j = 0; j < stages.length; j++) {
                        list.add(stages[j]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            result.add(list);
        }
        return result;
    }

    /**
     * Output depends only on Game.isInternetReady; when it is false every food-generation log line
     * is dropped.
     */
    public static void logFoodGen(String text) {
        if (Game.isInternetReady) System.out.println("[FOODGEN] " + text);
    }

    /**
     * Returns every candidate that names an existing container, joined with commas in input order,
     * or null if none does. For example, [grill, oven, fryer] with grill and fryer containers
     * gives "grill,fryer".
     */
    public static String findFirstStage(String[] stages) {
        String result = null;
        for (int i = 0; i < stages.length; i++) {
            String stage = stages[i];
            logFoodGen("consider stage: " + stage);
            for (int j = 0; j < allContainers.size(); j++) {
                CafeFoodContainer container = allContainers.get(j);
                String name = container.containerName;
                if (name.equals(stage)) {
                    result = (result == null ? "" : result + ",") + stage;
                    break;
                }
            }
        }
        if (result == null) {
            logFoodGen("NOT FOUND ANY OF THE ABOVE");
        } else {
            logFoodGen("found: " + result);
        }
        return result;
    }

    @Override
    public boolean containsPoint(float mouseX, float mouseY) {
        // Auto-fill containers never take taps; containers without a collision, such as those with
        // no container id, report no hit.
        if (collision != null && (info == null || !info.autoFill)) {
            return collision.isInside(mouseX, mouseY);
        }
        return false;
    }

    @Override
    public void onAnimationEvent(int id, float startX, String rectID) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public void onAnimationComplete(int animId) {
        // When the click animation ends, the container switches back to the idle animation stored
        // in animationId.
        if (animId == soundId) {
            animation.setAnimation(animationId, false, -1);
        }
        // A finished shake resets rotation and scale and puts the root bone back at the position
        // saved in saveShakeTransform.
        if (animId == Constants.SHAKE_ANIMATION) {
            rotation = 0;
            hasSavedTransform = false;
            shakeScale = 1f;
            if (savedTransform != null) {
                savedTransform.setX(savedX);
                savedTransform.setY(savedY);
            }
        }
    }

    @Override
    public void onTap(float mouseX, float mouseY) {
        // A tap on a locked slot is handled by the slot
        if (tryPressSlot(mouseX, mouseY)) return;

        // The shake plays on the parent container if there is one
        if (parentContainer != null) {
            parentContainer.saveShakeTransform();
        } else {
            saveShakeTransform();
        }

        // The walk target starts at the path point nearest this container, can take the chosen
        // slot's x, and then gets the info offsets.
        Point pathPos = findNearestPathPoint();
        dropX = pathPos.x;
        dropY = pathPos.y;
        // slotPosition starts as the container's own position object, but set() is only called on
        // a newly made Point, so the position itself is never changed.
        Point slotPosition = position;
        ContainerSlot entry = findNearestSlot(mouseX, mouseY);
        if (entry != null) {
            slotPosition = new Point(entry.foodBone.getWorldX(), entry.foodBone.getWorldY());
            // When the slot already holds an order, the order's position is used instead of the
            // bone position.
            if (entry.hasOrder()) slotPosition.set(entry.order.position);
        }
        if (entry != null && info.useSlotXForWaitress) {
            dropX = entry.foodBone.getWorldX();
        }
        dropX += info.waitressOffsetX;
        dropY += info.waitressOffsetY;
        // The player walks with this container as target; the action itself runs later, in
        // handleDestinationAction, once a DestinationPoint child arrives.
        ViewGameplay.getPlayer().walkTo(dropX, dropY, this, true, slotPosition.x, slotPosition.y, mouseX, mouseY);

        if (info.clickAnim != null) animation.setAnimation(soundId, true, 1);

        // Remove highlight glow once the player interacts with this container
        if (highlightEffect != null && highlighted) {
            highlightEffect.setToRemove(true);
            highlightEffect = null;
        }

        // Also remove highlight from parent if child was tapped
        if (parentContainer != null) parentContainer.releaseHighlight();
    }

    public boolean hasNextUpgrade() {
        // Levels run from 0 to levelCount - 1; for example, with levelCount 3, levels 0 and 1 have
        // a next upgrade and level 2 does not. A container without info reports none.
        return info != null && upgradeLevel < info.levelCount - 1;
    }

    /**
     * Scans every order on every panel; a single match sets highlighted, and nothing here sets it
     * back to false.
     */
    public final void updateHighlightForOrders() {
        ArrayList<FoodOrderPanel> panels = FoodOrderPanel.panels;
        if (panels == null) return;

        for (int i = 0; i < panels.size(); i++) {
            FoodOrderPanel p = panels.get(i);
            ArrayList<CafeFoodOrder> orders = p.orders;
            for (int j = 0; j < orders.size(); j++) {
                CafeFoodOrder order = orders.get(j);
                if (order.matchesContainer(this)) {
                    highlighted = true;
                }
            }
        }
    }

    /**
     * Removes the glow only once it has been switched on; a glow that was never highlighted is
     * kept.
     */
    public final void releaseHighlight() {
        if (highlightEffect != null && highlighted) {
            highlightEffect.setToRemove(true);
            highlightEffect = null;
        }
    }

    /**
     * Runs only while the making animation is playing and, once no food is ready, switches back to
     * the current level's animation. A parent checks only its children, not its own slots, and
     * waits while any child still has ready food.
     */
    public final void updateStageSound() {
        if (animation.currentAnimationId != stageAnimationId) return;

        if (childContainers != null) {
            for (int i = 0; i < childContainers.size(); i++) {
                if (childContainers.get(i).hasReadyFood()) return;
            }
            animation.setAnimation(info.animations[upgradeLevel], false, -1);
        } else if (!hasReadyFood()) {
            animation.setAnimation(info.animations[upgradeLevel], false, -1);
        }
    }

    /**
     * Places one of the player's orders into the slot nearest the given point, but only if that
     * slot is empty. The primary tray is searched before the secondary one, and the first order
     * that accepts this containerName is taken off the player and placed with pickSound.
     */
    public final boolean tryServeFromPlayer(float mouseX, float mouseY) {
        Player player = ViewGameplay.getPlayer();
        ContainerSlot nearest = findNearestSlot(mouseX, mouseY);
        if (nearest == null || nearest.hasOrder()) return false;
        ArrayList<CafeFoodOrder> queued = player.primaryTray.getOrders();
        for (int i = 0; i < queued.size(); i++) {
            CafeFoodOrder order = queued.get(i);
            if (order.canAddIngredient(containerName)) {
                player.removeOrder(order);
                placeOrderInSlot(order, nearest, pickSound);
                return true;
            }
        }

        ArrayList<CafeFoodOrder> finished = player.secondaryTray.getOrders();
        for (int i = 0; i < finished.size(); i++) {
            CafeFoodOrder order = finished.get(i);
            if (order.canAddIngredient(containerName)) {
                player.removeOrder(order);
                placeOrderInSlot(order, nearest, pickSound);
                return true;
            }
        }

        return false;
    }

    /**
     * Quick-shop containers and children never take slot presses. Because findNearestSlot always
     * returns the closest slot, a tap anywhere is used for an upgrade when that closest slot is
     * not unlocked (exiting false).
     */
    public final boolean tryPressSlot(float mouseX, float mouseY) {
        if (info.showInQuickShop || parentContainer != null) return false;
        ContainerSlot entry = findNearestSlot(mouseX, mouseY);
        if (entry == null || entry.exiting) return false;
        entry.tryUpgrade();
        return true;
    }

    /**
     * Only slots whose bone is in the next level's bone list but not in this level's stay active.
     * For example, level 0 bones "a,b" and level 1 bones "a,b,c" leave only the slot on bone c
     * active. At the last level there is no next list, so every slot becomes inactive.
     */
    public final void updateSlotVisibility(ContainerInfo info, int level) {
        String[] currentBones = info.bones[level].split(",");
        String[] prevBones = level + 1 < info.levelCount
                ? info.bones[level + 1].split(",")
                : new String[0];
        ArrayList<String> bonesToShow = subtractStages(currentBones, prevBones);
        for (int j = 0; j < slots.size(); j++) {
            ContainerSlot entry = slots.get(j);
            boolean shouldShow = bonesToShow.contains(entry.foodBone.getData().getName());
            if (shouldShow) {
                entry.active = true;
            } else {
                entry.showLevel = false;
                entry.active = false;
            }
        }
    }

    @Override
    public void loadTutorialEntities() {
        super.loadTutorialEntities();

        // "belongsTo" lists entity ids of child containers; ids that are missing or not containers
        // are skipped.
        String tags = mapInfo.properties.get("belongsTo");
        if (tags != null) {
            if (childContainers == null) childContainers = new ArrayList<>();
            String[] ids = tags.split(",");
            for (int i = 0; i < ids.length; i++) {
                Entity e = PolygonMap.entityMap.get(ids[i]);
                if (e instanceof CafeFoodContainer) {
                    CafeFoodContainer child = (CafeFoodContainer) e;
                    child.parentContainer = this;
                    childContainers.add(child);
                }
            }
        }

        // This must run before the first generateRandomFoodChain call, or this food is left out of
        // the base pool.
        if (foodId != null) {
            baseFoodNames.add(foodId);
        }

        // Children are brought to the parent's stored level without writing to storage; a child
        // already at its last level is left unchanged.
        if (childContainers != null) {
            for (int i = 0; i < childContainers.size(); i++) {
                CafeFoodContainer child = childContainers.get(i);
                if (child.hasNextUpgrade()) {
                    child.setUpgradeLevel(false, upgradeLevel);
                }
            }
        }
    }

    /**
     * If the player has room, a new order of this container's food goes straight into the player's
     * hands with the "hand" animation; otherwise the tutorial hand is attached to the bin.
     */
    public final void spawnHandTutorial() {
        if (ViewGameplay.getPlayer().canHoldMore()) {
            CafeFoodOrder tutorialOrder = CafeFoodOrder.createOrder(foodId, position, 100, 6);
            tutorialOrder.playAnim("hand");
            ViewGameplay.getPlayer().addOrder(tutorialOrder);
        } else {
            TutorialHand2.getInstance().attachToBin();
        }
    }

    // Slot helpers
    public final ContainerSlot findSlotFor(String foodId) {
        // The foodId argument plays no part; the first unlocked empty slot is returned.
        return findEmptySlot();
    }

    /**
     * Takes the first unlocked empty slot across the children in child order, or null; this needs
     * childContainers to be non-null.
     */
    public final ContainerSlot findSlotForFood(String targetFoodId) {
        for (int i = 0; i < childContainers.size(); i++) {
            CafeFoodContainer child = childContainers.get(i);
            ContainerSlot entry = child.findSlotFor(targetFoodId);
            if (entry != null && !entry.hasOrder()) {
                return entry;
            }
        }
        return null;
    }

    @Override
    public void onChildAdded(int id, Entity child) {
        super.onChildAdded(id, child);
        // Only children with this id are handled, and they are treated as DestinationPoint; their
        // destination becomes the target and the tap action runs right away.
        if (id == 622) {
            DestinationPoint dp = (DestinationPoint) child;
            targetX = dp.destinationX;
            targetY = dp.destinationY;
            handleDestinationAction();
        }
    }

    /**
     * An order whose collision contains the point wins first; otherwise the slot with the closest
     * food bone is returned, locked slots included. Bones 99999 units or more away are never
     * chosen, and an empty slot list gives null.
     */
    public final ContainerSlot findNearestSlot(float screenX, float screenY) {
        for (int i = 0; i < slots.size(); i++) {
            ContainerSlot entry = slots.get(i);
            if (entry.hasOrder() && entry.order.collision.isInside(screenX, screenY)) {
                return entry;
            }
        }
        ContainerSlot nearest = null;
        float bestDist = 99999f;
        for (int i = 0; i < slots.size(); i++) {
            ContainerSlot entry = slots.get(i);
            float dist = Utility.distance(screenX, screenY, entry.foodBone.getWorldX(), entry.foodBone.getWorldY());
            if (dist < bestDist) {
                bestDist = dist;
                nearest = entry;
            }
        }
        return nearest;
    }

    /**
     * Returns the first slot that is unlocked at the current level and holds no order.
     */
    public final ContainerSlot findEmptySlot() {
        ArrayList<ContainerSlot> entries = slots;
        for (int i = 0; i < slots.size(); i++) {
            ContainerSlot entry = slots.get(i);
            if (entry.exiting && entry.order == null) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Returns the entries of prevStages that are not in currentStages, in prevStages order; for
     * example, current [a,b] and prev [a,b,c] give [c].
     */
    public final ArrayList<String> subtractStages(String[] currentStages, String[] prevStages) {
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < prevStages.length; i++) {
            String stage = prevStages[i];
            if (!Utility.arrayContains(currentStages, stage)) {
                result.add(stage);
            }
        }
        return result;
    }

    /**
     * Each container gets its own SpineSkeleton built on the shared shake resource, so shakes of
     * different containers do not interfere.
     */
    public final void initShakeSkeleton() {
        BitmapCacher.loadShakeSkeleton();
        effectSkeleton = new SpineSkeleton(this, BitmapCacher.shakeSkeleton);
        effectSkeleton.setAnimation(Constants.SHAKE_ANIMATION, 1);
        shakeBone = effectSkeleton.skeleton.findBone("shake");
        shakeScale = 1f;
    }

    /**
     * Counts only unlocked slots whose order is serving or burning; no slots means no ready food.
     */
    public boolean hasReadyFood() {
        if (slots == null) return false;
        for (int i = 0; i < slots.size(); i++) {
            ContainerSlot entry = slots.get(i);
            if (entry.exiting && entry.hasOrder() && (entry.order.isServing() || entry.order.isBurning())) {
                return true;
            }
        }
        return false;
    }

    public boolean isMaxUpgrade() {
        // Unlike hasNextUpgrade, this reads info without a null check.
        return upgradeLevel >= info.levelCount - 1;
    }

    public void initSkeleton(SkeletonResources skeleton) {
        // With a null resource or a failed build, the old animation field is kept.
        if (skeleton == null) return;
        try {
            animation = new SkeletonAnimation(this, new SpineSkeleton(this, skeleton));
            animation.spineSkeleton.resourceData = skeleton.data;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first matching order on the primary tray gets this container's stage and the method
     * returns. Only if none matches are secondary-tray orders checked, and this second loop does
     * not return, so every matching order there gets the stage.
     */
    public final void modifyFoodOrders() {
        Player player = ViewGameplay.getPlayer();

        ArrayList<CafeFoodOrder> queued = player.primaryTray.getOrders();
        for (int i = 0; i < queued.size(); i++) {
            CafeFoodOrder order = queued.get(i);
            if (order.canAddIngredient(containerName)) {
                order.addStage(info.name);
                order.playAnim(null);
                return;
            }
        }

        ArrayList<CafeFoodOrder> finished = player.secondaryTray.getOrders();
        for (int i = 0; i < finished.size(); i++) {
            CafeFoodOrder order = finished.get(i);
            if (order.canAddIngredient(containerName)) {
                order.addStage(info.name);
                order.playAnim(null);
            }
        }
    }

    /**
     * "cook" first tries to pick up food from the slot near the target and, if that fails, to drop
     * an order from the player.
     */
    public final void handleDestinationAction() {
        if ("cook".equals(info.tapActionType)) {
            if (tryServeHandFood(targetX, targetY)) return;
            if (tryServeFromPlayer(targetX, targetY)) return;
        }
        if ("modifyFood".equals(info.tapActionType)) modifyFoodOrders();

        if (info.tapActionType.equals("sendFoodToPlayer")) {
            ViewGameplay.getPlayer();
            serveAtTarget();
        }

        // "createFood" with children fills the children's free slots; without children it gives
        // the food to the player's hands.
        if (info.tapActionType.equals("createFood")) {
            if (childContainers != null) {
                // Fill every free slot of the child containers
                ContainerSlot entry = findSlotForFood(foodId);
                // The loop ends because placeOrderInSlot sets entry.order, so a filled slot is no
                // longer returned by findSlotForFood.
                while (entry != null) {
                    CafeFoodOrder order = CafeFoodOrder.createOrder(foodId, position, 0, 6);
                    if (childContainers != null) {
                        entry.getContainer().placeOrderInSlot(order, entry, pickSound);
                        if (entry.getContainer().info.tapActionType.equals("cook") && stageAnimationId > 0) {
                            animation.setAnimation(stageAnimationId, true, -1);
                        }
                    }
                    entry = findSlotForFood(foodId);
                }
            } else {
                spawnHandTutorial();
            }
        }
    }

    /**
     * All slot backs are drawn before any slot front, so every front layer covers every back layer
     * across slots.
     */
    public void drawSlots(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch canvas, Point pos) {
        SpineSkeleton.drawSkeleton(canvas, animation.spineSkeleton.skeleton, pos);
        collision.paint(canvas, pos);
        for (int i = 0; i < slots.size(); i++) slots.get(i).paintBack(canvas, pos);
        for (int i = 0; i < slots.size(); i++) slots.get(i).paintFront(canvas, pos);
    }

    @Override
    public void updateLogic() {
    }

    @Override
    public void drawEntity(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch canvas, Point pos) {
        // Containers without info draw nothing; children hidden by their parent also skip here and
        // are drawn through the parent.
        if (info == null || hidden) return;

        if (highlightEffect != null && highlighted) {
            SpineSkeleton.drawSkeleton(canvas, highlightEffect.animation.spineSkeleton.skeleton, pos);
        }

        drawSlots(canvas, pos);

        if (childContainers != null) {
            for (int i = 0; i < childContainers.size(); i++) {
                childContainers.get(i).drawSlots(canvas, pos);
            }
        }
    }

    @Override
    public void updateAnimation() {
        // Slots update before auto-fill runs, so each frame's actions see the latest order states.
        if (info == null) return;

        // Update all slots
        Iterator<ContainerSlot> it = slots.iterator();
        while (it.hasNext()) {
            it.next().update();
        }

        // Auto-fill containers act without being tapped
        if (info.autoFill) {
            if (childContainers != null) {
                // A parent with children acts only when some child has a free unlocked slot; a
                // container without children runs its action every frame.
                ContainerSlot entry = findSlotForFood(null);
                if (entry != null) {
                    handleDestinationAction();
                }
            } else if (childContainers == null) {
                handleDestinationAction();
            }
        }

        if (highlightEffect != null && !highlighted) {
            updateHighlightForOrders();
        }

        updateStageSound();
        // Hiding children each frame keeps them from drawing themselves; the parent draws their
        // slots in drawEntity.
        updateSkeletonAndCollision();
        if (childContainers != null) {
            for (int i = 0; i < childContainers.size(); i++) {
                childContainers.get(i).hidden = true;
            }
        }
        updateShakeTransform();
    }

    /**
     * The upgrade level comes from storage under "upgradeLevel_" plus the container name and
     * defaults to info.startUpgradeAt; a stored value that is not a number makes parseInt throw.
     */
    public final void initFromInfo(DictionaryKeyValue<String, String> properties) {
        foodId = info.createFoodName;
        registerFoodIds(foodId);

        containerName = info.name;

        // Restore upgrade level from storage
        upgradeLevel = Integer.parseInt(Storage.getString("upgradeLevel_" + containerName, info.startUpgradeAt + ""));

        if (containerName == null || containerName.equals("---")) {
            playDefaultAnim(mapInfo);
            slots = new ArrayList<>();
        } else {
            // The local info, fetched again by containerName, hides the field inside this branch.
            ContainerInfo info = CafeJsonInfo.getContainer(containerName);
            if (info.totalBones != null) {
                int n = info.totalBones.length;
                slots = new ArrayList<>(n);
                for (int i = 0; i < n; i++) {
                    // One slot per entry of totalBones, numbered from 1; which of them are
                    // unlocked is decided by setupSlotsForUpgrade.
                    ContainerSlot entry = new ContainerSlot(this, i + 1);
                    slots.add(entry);
                }
                setupSlotsForUpgrade(info, upgradeLevel);
                animation.setAnimation(info.animations[upgradeLevel], false, -1);
                stageAnimationId = info.makingAnimations[upgradeLevel];
            } else if (info.levelCount > 1) {
                // Multi-level container without slots
                animation.setAnimation(info.animations[upgradeLevel], false, -1);
                stageAnimationId = info.makingAnimations[upgradeLevel];
                slots = new ArrayList<>();
            } else {
                playAnimation(info.idleAnim);
                slots = new ArrayList<>();
            }
        }
    }

    /**
     * With auto-fill on this container or its parent, the first order placed in a slot gets a
     * serve time of 0.01 and marks the slot's flag; later orders in that slot use cookTime.
     */
    public final void placeOrderInSlot(CafeFoodOrder order, ContainerSlot entry, Sound soundToPlay) {
        float serveTime = cookTime;
        if (info.autoFill || (parentContainer != null && parentContainer.info.autoFill)) {
            if (!entry.flag) {
                entry.flag = true;
                serveTime = 0.01f;
            }
        }

        entry.order = order;
        addChild(order);
        if (entry.levelSlot != null) attachToGroup(entry.levelSlot, order);
        if (order.isSelectable()) order.parentBone = entry.foodBone;
        // The order records this container's stage and info before cooking starts.
        order.addStage(info.name);
        order.onContainerChanged(info);
        order.depth = depth + order.depth / 10;

        // Only "cook" containers start the timer, passing the slot's spawn and price bones; the
        // making animation plays if this level has one.
        if (info.tapActionType.equals("cook")) {
            order.startServing(this, serveTime, cookSpeed, entry.spawnBone, soundToPlay, entry.priceBone);
            if (stageAnimationId > 0) {
                animation.setAnimation(stageAnimationId, true, -1);
            }
        }
    }

    /**
     * Takes the order from the slot nearest the point into the player's hands. The player must
     * have room and the slot must hold an order. A burned order is picked up with "burned_hand"
     * and its timers are left running, while a serving order that is not burned stays. Any other
     * order is picked up with "hand" and its timers are stopped. The slot is reset after a pickup.
     */
    public final boolean tryServeHandFood(float mouseX, float mouseY) {
        Player player = ViewGameplay.getPlayer();
        if (!player.canHoldMore()) return false;
        ContainerSlot nearest = findNearestSlot(mouseX, mouseY);
        if (nearest == null || nearest.order == null) return false;
        CafeFoodOrder order = nearest.order;
        if (order.isServing() || order.isBurned()) {
            if (order.isBurned()) {
                order.detachFromParent();
                order.playAnim("burned_hand");
                player.addOrder(order);
                nearest.reset();
                return true;
            }
            return false;
        }
        order.detachFromParent();
        order.playAnim("hand");
        player.addOrder(order);
        nearest.reset();
        order.stopTimers();
        return true;
    }

    public final void serveAtTarget() {
        tryServeHandFood(targetX, targetY);
    }

    /**
     * Uses the map property "animToSet", or "default" when it is missing. If setAnimation rejects
     * the id, "default" is tried with 1 as its last argument, and a second failure is ignored.
     */
    public void playDefaultAnim(EntityMapInfo mapInfo) {
        String animID = mapInfo.properties.getOrDefault("animToSet", "default");
        if (animation == null) return;
        try {
            animation.setAnimation(PlatformService.stringToId(animID), false, -1);
        } catch (IllegalArgumentException ex1) {
            try {
                animation.setAnimation(PlatformService.stringToId("default"), false, 1);
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    public void saveShakeTransform() {
        // Without wobble there is no shake; otherwise the current shake bone rotation becomes the
        // baseline for the rotation delta.
        if (!info.wobble) return;
        savedShakeTime = shakeBone.getWorldRotationX();
        Bone bone = animation.spineSkeleton.skeleton.getRootBone();
        // If a shake is already running, the root bone is first put back at its saved position, so
        // repeated taps do not stack offsets.
        if (hasSavedTransform && savedTransform != null) {
            savedTransform.setX(savedX);
            savedTransform.setY(savedY);
        }
        savedTransform = bone;
        savedX = bone.getX();
        savedY = bone.getY();
        // Restarts the shake animation; hasSavedTransform then lets updateShakeTransform copy its
        // motion.
        effectSkeleton.setAnimation(Constants.SHAKE_ANIMATION, 1);
        hasSavedTransform = true;
    }

    @Override
    public void playAnimation(String animID) {
        if (animID == null) return;
        // The "name*count" form passes count as the third setAnimation argument, where the plain
        // form passes -1; for example, "idle*3" plays the id of "idle" with 3. A count that is not
        // a number throws.
        if (animID.contains("*")) {
            String[] parts = animID.split("\\*");
            animation.setAnimation(PlatformService.stringToId(parts[0]), true, Integer.parseInt(parts[1]));
            animationId = PlatformService.stringToId(parts[0]);
            animation.setAnimation(animationId, true, Integer.parseInt(parts[1]));
        } else {
            animationId = PlatformService.stringToId(animID);
            animation.setAnimation(animationId, true, -1);
        }
    }

    @Override
    public void onAfterCreated() {
        if (collision != null) {
            // The bounds are a box centered on position, sized by the collision or the animation
            // times the scale; for example, width 100, scale 2 and x 500 give left 400 and right
            // 600.
            left = position.x - collision.getWidth() * getScaleX() / 2f;
            right = position.x + collision.getWidth() * getScaleX() / 2f;
            top = position.y - collision.getHeight() * getScaleY() / 2f;
            bottom = position.y + collision.getHeight() * getScaleY() / 2f;
        } else if (animation != null) {
            left = position.x - animation.getWidth() * getScaleX() / 2f;
            right = position.x + animation.getWidth() * getScaleX() / 2f;
            top = position.y - animation.getHeight() * getScaleY() / 2f;
            bottom = position.y + animation.getHeight() * getScaleY() / 2f;
        }
    }

    public final void updateSkeletonAndCollision() {
        // The root scale combines the shake scale, info.scale and the entity scale; this needs
        // info and collision, so it is only reached for containers that have them.
        animation.spineSkeleton.skeleton.getRootBone().setScale(shakeScale * info.scale * getScaleX());
        animation.update();
        collision.update();
    }

    @Override
    public String toString() {
        if (info != null) return super.toString() + " " + info.name;
        return super.toString();
    }

    public final void updateShakeTransform() {
        if (animation == null || animation.spineSkeleton == null) return;
        // The shake skeleton follows position and scale and is flipped opposite to the main
        // skeleton.
        effectSkeleton.skeleton.getRootBone().setScale(getScaleX());
        effectSkeleton.skeleton.setFlipX(!animation.spineSkeleton.skeleton.getFlipX());
        effectSkeleton.skeleton.setX(position.x);
        effectSkeleton.skeleton.setY(position.y);
        effectSkeleton.update();
        // While shaking, the shake bone's offset from its root moves the saved root bone, the
        // change in rotation from the baseline is added to rotation each frame, and the bone's
        // scale feeds shakeScale.
        if (hasSavedTransform) {
            float shakeX = shakeBone.getWorldX();
            float shakeY = shakeBone.getWorldY();
            float deltaX = effectSkeleton.skeleton.getRootBone().getWorldX() - shakeX;
            float deltaY = effectSkeleton.skeleton.getRootBone().getWorldY() - shakeY;
            float delta = savedShakeTime - shakeBone.getWorldRotationX();
            rotation += delta;
            savedTransform.setX(savedX + deltaX);
            savedTransform.setY(savedY + deltaY);
            shakeScale = shakeBone.getScaleX();
        }
    }

    /**
     * -999 is the sentinel setUpgradeLevel reads as "one level up".
     */
    public void advanceUpgrade() {
        setUpgradeLevel(true, -999);
    }

    public void setUpgradeLevel(boolean saveToStorage, int level) {
        // Levels at or above bones.length are clamped; for example, with 3 bone lists, stepping up
        // from level 2 gives 3, which becomes 2.
        if (level == -999) upgradeLevel++;
        else upgradeLevel = level;

        if (upgradeLevel >= info.bones.length) {
            Debug.v("CRASH AVERTED: " + info + ", upgrade: " + upgradeLevel + ",  bones: " + info.bones.length);
            upgradeLevel = info.bones.length - 1;
        }

        if (info.totalBones != null) {
            setupSlotsForUpgrade(info, upgradeLevel);
            animation.setAnimation(info.animations[upgradeLevel], false, -1);
            stageAnimationId = info.makingAnimations[upgradeLevel];
        } else if (info.levelCount > 1) {
            animation.setAnimation(info.animations[upgradeLevel], false, -1);
            stageAnimationId = info.makingAnimations[upgradeLevel];
        }

        // Only the direct call saves the level; children step up without saving, and since
        // initFromInfo restores from storage the next load reads only the stored level.
        if (saveToStorage) {
            Storage.saveString("upgradeLevel_" + containerName, upgradeLevel + "");
        }

        if (childContainers != null) {
            // Each child that still has a next upgrade steps up one level when the parent does.
            for (int i = 0; i < childContainers.size(); i++) {
                CafeFoodContainer child = childContainers.get(i);
                if (child.hasNextUpgrade()) {
                    child.setUpgradeLevel(false, -999);
                }
            }
        }
    }

    public final void setupSlotsForUpgrade(ContainerInfo info, int upgradeLevel) {
        // Each per-level entry is a comma list indexed by slot; spawn, price and draw-order lists
        // are optional, and "---" in the draw-order list means no draw slot.
        String[] bones = info.bones[upgradeLevel].split(",");
        String[] spawnBones = info.timerBones[upgradeLevel] != null ? info.timerBones[upgradeLevel].split(",") : null;
        String[] priceBones = info.readyBones[upgradeLevel] != null ? info.readyBones[upgradeLevel].split(",") : null;
        String[] levelSlots = info.drawOrderSlots[upgradeLevel] != null ? info.drawOrderSlots[upgradeLevel].split(",") : null;

        for (int i = 0; i < slots.size(); i++) {
            ContainerSlot entry = slots.get(i);
            // The first slotCounts[level] slots are unlocked with their level bones; later slots
            // only get their bone from totalBones so they can be placed and tapped for upgrades.
            if (i < info.slotCounts[upgradeLevel]) {
                entry.foodBone = animation.spineSkeleton.skeleton.findBone(bones[i]);
                entry.exiting = true;
                if (spawnBones != null) entry.spawnBone = animation.spineSkeleton.skeleton.findBone(spawnBones[i]);
                if (priceBones != null) entry.priceBone = animation.spineSkeleton.skeleton.findBone(priceBones[i]);
                if (levelSlots != null && !levelSlots[i].equals("---"))
                    entry.levelSlot = animation.spineSkeleton.skeleton.findSlot(levelSlots[i]);
            } else {
                String boneName = info.totalBones[i];
                entry.foodBone = animation.spineSkeleton.skeleton.findBone(boneName);
            }
            entry.setInfo(info);
        }

        if (info.cookingTimes != null) cookTime = info.cookingTimes[upgradeLevel];
        if (info.burningTimes != null) cookSpeed = info.burningTimes[upgradeLevel];

        // This runs after the bones are assigned, since visibility is decided by each slot's bone
        // name.
        updateSlotVisibility(info, upgradeLevel);
    }

    /** Stage lists of a JSON recipe/combo array (same reading as buildStageLists). */
    public static ArrayList<ArrayList<String>> parseCombos(JsonValue node) { return buildStageLists(node); }

    /**
     * Same reading as buildStageLists.
     */
    public static ArrayList<ArrayList<String>> parseRecipes(JsonValue node) { return buildStageLists(node); }

    /**
     * Same as generateRandomFoodChain, including building baseFoodPool on first use.
     */
    public static ArrayList<String> getRandomCombo() { return generateRandomFoodChain(); }

    /** An order put in a slot of this container's skeleton is drawn by that slot (its parentObject). */
    @Override
    public void attachToGroup(com.esotericsoftware.spine.Slot slot, Entity entity) {
        // The base class attaches the entity first; an order then records this container as its
        // parentObject.
        super.attachToGroup(slot, entity);
        if (entity instanceof CafeFoodOrder) ((CafeFoodOrder) entity).parentObject = this;
    }
}
