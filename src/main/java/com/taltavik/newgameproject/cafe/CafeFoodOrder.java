/*
 * Models one dish, either cooking in the world or shown in a customer's order bubble, as a Spine
 * skeleton whose animation names come from the food name plus its ingredients. The dish's data
 * comes from CafeJsonInfo.foodInfos, so that must be loaded before any order is built.
 * generateOrderQueues fills one queue per customer, and generateOrders builds bubble dishes from
 * preset or random combos. In the world, startCooking runs a serve timer and then possibly a burn
 * timer, which updateLogic advances. When that timer finishes, finishCooking applies container
 * attachments or the idle animation, or else starts burning. Once served, completeInPanel plays
 * the tick animation, and its completion hands the dish back to the panel for removal.
 */
package com.taltavik.newgameproject.cafe;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;

public class CafeFoodOrder extends GameObject {
    /**
     * Filled only by createOrder and created on first use; bubble dishes from createPanelOrder are
     * not added.
     */
    public static ArrayList<CafeFoodOrder> allOrders;
    /**
     * Id of the tick animation played once a bubble dish is served. While it plays, the scale is
     * fixed at 0.5 and the collision size stays at its last measured value.
     */
    public static final int tickAnimId;
    static {tickAnimId = PlatformService.stringToId("tick");
    }
    public CafeFoodInfo info;
    public ArrayList<String> ingredients;
    public ArrayList<String> animNames;
    /**
     * Reaches 8 only through completeInPanel, which is the state isDone tests.
     */
    public int stage;
    public int enterAnimId;
    public int idleAnimId;
    public Timer serveTimer;
    public Timer burnTimer;
    public CafeFoodContainer sourceContainer;
    public FoodOrderPanel panel;
    /**
     * (-999, -999) means no home is set, and updateLogic skips its slide toward home.
     */
    public Point homePosition;
    public float cameraScale;
    public boolean inPanel;
    public boolean burned;
    /**
     * Last collision size measured while the tick animation was not playing.
     */
    public float cachedBoundsX;
    public float cachedBoundsY;
    public int totalScore;
    /**
     * Zero means the dish is done when cooking ends; any other value starts a burn timer of that
     * length.
     */
    public float burnDuration;
    /**
     * The bone that timer rings are drawn at; drawTimer draws nothing while it is null.
     */
    public Bone targetPosition;
    /**
     * Bone the dish attaches to after cooking ends without burning.
     */
    public Bone endPosition;
    public Sound sound;
    public long soundId;

    public CafeFoodOrder(String name, Point pos, float depth, int stage) {
        super(371);

        info = CafeJsonInfo.foodInfos.get(name);
        SkeletonResources skeletonData = BitmapCacher.loadSkeleton(info.path);

        animation = new SkeletonAnimation(this, skeletonData);

        // Every animation name in the skeleton, gathered so playAnim and getHandAnimName can check
        // that a name exists before using it.
        animNames = new ArrayList<>();
        int animations = animation.spine.skeleton.getData().getAnimations().size;
        for (int i = 0; i < animations; i++) {
            Animation anim = animation.spine.skeleton.getData().getAnimations().get(i);
            animNames.add(anim.getName());
        }

        collision = new CollisionSpine(animation.spine.skeleton, "foodPanelBox");

        ingredients = new ArrayList<>();
        // initialize clears the timers before "raw" is added. playIngredientAnim(null) then plays
        // "<food>_enter", because getAnimName leaves "raw" out.
        initialize();
        ingredients.add("raw");
        playIngredientAnim(null);
        this.stage = stage;

        position.copyFrom(pos);
        drawOrder = depth;
        initialDrawOrder = depth;

        homePosition = new Point(-999, -999);

        updateScale();
        updateScale();
    }

    // True if testCombo contains every entry of any of the invalid combos
    public static boolean isInvalidCombo(ArrayList<ArrayList<String>> invalidCombos, ArrayList<String> testCombo) {
        if (invalidCombos == null || testCombo == null)
            return false;

        for (int i = 0; i < invalidCombos.size(); i++) {
            ArrayList<String> combo = invalidCombos.get(i);

            for (int f = 0; f < combo.size(); f++) {
                if (!testCombo.contains(combo.get(f)))
                    break;

                // Reaching the last entry without breaking means every entry was found in
                // testCombo.
                if (f == combo.size() - 1)
                    return true;
            }
        }

        return false;
    }

    public static CafeFoodOrder createOrder(String name, Point pos, float depth, int stage) {
        Debug.print("Creating food order: " + name);

        CafeFoodOrder instance = new CafeFoodOrder(name, pos, depth, stage);
        PolygonMap.getInstance().addEntity(instance);

        if (allOrders == null)
            allOrders = new ArrayList<>();

        allOrders.add(instance);

        return instance;
    }

    /**
     * Builds a bubble dish with its animation stopped. It is not added to the map or to allOrders,
     * so its owning panel drives it through updateAnimation.
     */
    public static CafeFoodOrder createPanelOrder(String name, Point pos, float depth, int stage) {
        Debug.print("Creating food order: " + name);

        CafeFoodOrder instance = new CafeFoodOrder(name, pos, depth, stage);

        instance.animation.spine.animationEnabled = false;
        instance.inPanel = true;

        return instance;
    }


    /**
     * startingStage picks which preset combo each order takes, one index per order. Stages with no
     * preset, or with a "random" entry, draw random combos instead. Only random combos are redrawn
     * while they hit an invalid combo.
     */
    public static ArrayList<CafeFoodOrder> generateOrders(int count, int startingStage) {
        ArrayList<CafeFoodOrder> result = new ArrayList<>();

        ArrayList<ArrayList<String>> invalidCombos = CafeFoodContainer.parseCombos(LevelInfo.getCurrent().getInvalidCombos());

        for (int i = 0; i < count; i++) {
            ArrayList<String> combo = getPresetCombo(startingStage);

            if (combo == null)
                combo = CafeFoodContainer.getRandomCombo();

            boolean invalid = isInvalidCombo(invalidCombos, combo);

            while (invalid) {
                combo = CafeFoodContainer.getRandomCombo();
                invalid = isInvalidCombo(invalidCombos, combo);
            }

            // combo[0] is the food name and the rest are ingredients. A preset "raw" is dropped by
            // addIngredient, because the constructor already added it.
            CafeFoodOrder order = CafeFoodOrder.createPanelOrder(combo.get(0), new Point(10, 10), 0, 6);
            for (int f = 1; f < combo.size(); f++) {
                order.addIngredient(combo.get(f));
            }
            order.calculateScore();
            order.playFinalAnimation();
            result.add(order);
            startingStage++;
        }

        return result;
    }

    public static ArrayList<ArrayList<CafeFoodOrder>> orderQueues;

    /** Prepares the order lists of a level's customers (one list per customer). */
    public static void setTotalOrders(int customerCount) {
        generateOrderQueues(customerCount);
    }
    /**
     * Entries in getOrderCounts are split on "|", one per customer, and customers past the end
     * reuse the last entry. For "2|1-3" with three customers: customer 0 gets 2 orders, and
     * customers 1 and 2 each get getRandomRange(1, 4). p carries on across customers, so customer
     * 1's preset combos start at stage 2.
     */
    public static void generateOrderQueues(int count) {
        orderQueues = new ArrayList<>();

        String n = LevelInfo.getCurrent().getOrderCounts();
        String[] orders = n.split("\\|");

        int p = 0;

        for (int i = 0; i < count; i++) {
            String order;
            if (i >= orders.length)
                order = orders[orders.length - 1];
            else
                order = orders[i];

            int total = 0;

            if (order.contains("-")) {
                String[] range = order.split("-");

                int min = Integer.parseInt(range[0]);
                int max = Integer.parseInt(range[1]) + 1;

                total = PlatformService.getRandomRange(min, max);
            } else {
                total = Integer.parseInt(order);
            }

            ArrayList<CafeFoodOrder> orderQueue = generateOrders(total, p);
            orderQueues.add(orderQueue);
            p += total;
        }
    }

    /**
     * Takes the stage-th child of the level's orders node, using its name as the food and its
     * values as ingredients; a child with no values yields [food, "raw"]. Returns null past the
     * end or for names containing "random", which callers treat as a request for a random combo.
     */
    public static ArrayList<String> getPresetCombo(int stage) {
        JsonValue root = LevelInfo.getCurrent().getOrders();
        if (root == null || stage >= root.size) {
            return null;
        }

        JsonValue n = root.get(stage);
        if (n == null)
            return null;

        ArrayList<String> result = new ArrayList<>();

        if (n.name.contains("random")) {
            return null;
        }

        String foodName = Utility.normalizeName(n.name);
        result.add(foodName);

        if (n.size > 0) {
            for (int i = 0; i < n.size; i++) {
                String ingredient = n.get(i).asString();
                result.add(ingredient);
            }
        } else {
            result.add("raw");
        }
        return result;
    }

    public final void updateScale() {
        // The entity scale times the panel or world scale. For example, entity scale 1 with
        // orderPanelScale 0.5 gives 0.5 in a bubble.
        float foodScale = (getScale()) * (inPanel ? info.orderPanelScale : info.scale);
        if(animation.currentAnimation == tickAnimId){
            foodScale = 0.5f;
        }
        cameraScale = getCameraScale();
        animation.spine.skeleton.getRootBone().setScale(foodScale * cameraScale);
        animation.update();

        collision.update();
    }

    public final boolean hasAttachment(String containerName) {
        if (info.attachments == null)
            return false;

        return info.attachments.get(containerName) != null;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onAnimationEvent(int id, float frame, String eventName) {

    }

    @Override
    public void onActivate() {

    }

    public void updateObjectBounds() {

    }

    @Override
    public void onAnimationComplete(int animFinishedID) {
        // A finished tick hands the dish back to the panel for removal; a finished enter animation
        // switches to that stage's idle animation.
        if (animFinishedID == tickAnimId) {
            panel.removeOrder(this);
        } else if (animFinishedID == enterAnimId) {
            animation.setAnimation(idleAnimId, false, -1);
        }
    }
    @Override
    public void drawEntity(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch polygonSpriteBatch, Point pointPolyOffset) {
        // Only dishes held by a parent entity draw here; paintStandalone covers the rest.
        if (parentObject == null) {
            return;
        }
        SpineSkeleton.drawSkeleton(polygonSpriteBatch, animation.spine.skeleton, pointPolyOffset);

        if (ViewGameplay.debugToggle) {
            Bitmap.drawText(polygonSpriteBatch, PlatformService.idToString(animation.currentAnimation), position.x - pointPolyOffset.x, position.y - pointPolyOffset.y, 0, 0, 255, 255);
        }

        collision.paint(polygonSpriteBatch, pointPolyOffset);
    }

    @Override
    public void updateLogic() {
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
        }

        // Moves 10% of the remaining distance toward home on each update, so the dish eases in
        // rather than jumping.
        if (homePosition.x != -999 && homePosition.y != -999) {
            position.x = Utility.lerp(position.x, homePosition.x, 0.1f);
            position.y = Utility.lerp(position.y, homePosition.y, 0.1f);
        }

        updateScale();

        // Cooking runs at 2x once fast cooking is bought, and at 2.5x while the tutorial hint
        // shows, which overrides the shop speed.
        float speedScale = 1;
        if(QuickShop.isItemBought(QuickShop.fastCookAnim)){
            speedScale = 2;
        }
        if(TutorialHand2.getInstance().hintEnabled)
            speedScale = 2.5f;
        if (serveTimer != null && serveTimer.update(speedScale)) {
            finishCooking();
        }

        // Burning finishes once: the timer is deactivated, so later updates skip this block.
        if (burnTimer != null && burnTimer.update()) {
            playBurnedAnim();
            burned = true;
            burnTimer.deactivate();

            PlatformService.vibrate(100);
        }
    }

    /**
     * A dish in an order bubble is driven by its FoodOrderPanel through this call (slides home,
     * scales); a dish in the world runs updateLogic from the map's update instead.
     */
    @Override
    public void updateAnimation() {
        if (inPanel) updateLogic();
    }

    public boolean isOrder() {
        return true;
    }


    public void addIngredient(String data) {
        // Duplicates are ignored, so adding the same ingredient twice leaves the list unchanged.
        if (ingredients.contains(data))
            return;
        ingredients.add(data);
    }

    public boolean playIngredientAnim(String ingredient) {
        String anim = getCurrentAnimName();

        if (ingredient != null)
            anim += "_" + ingredient;

        return playAnim(anim);
    }

    public String getNextStage() {
        // Returns "" once every stage has an ingredient; otherwise returns the stage at the next
        // free index.
        if (info.stages.length <= ingredients.size())
            return "";

        try {
            return info.stages[ingredients.size()];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean canAddIngredient(String ingredient) {
        if (isBurned()) return false;

        // The next ingredient goes at index ingredients.size(). With stages ["", "cheese,bacon"]
        // and ingredients ["raw"], only "cheese" or "bacon" is accepted.
        if (ingredients.size() >= info.stages.length)
            return false;

        String[] options = info.stages[ingredients.size()].split(",");
        for (int i = 0; i < options.length; i++) {
            if (options[i].equals(ingredient))
                return true;
        }

        return false;
    }

    /**
     * Same food with the same ingredients in the same order.
     */
    public boolean isSameOrder(CafeFoodOrder other) {
        if (ingredients.size() != other.ingredients.size()) return false;
        if (!info.foodName.equals(other.info.foodName))
            return false;
        int m = other.ingredients.size();
        for (int i = 0; i < m; i++) {
            String ingredient = other.ingredients.get(i);

            if (!ingredient.equals(ingredients.get(i)))
                return false;
        }

        return true;
    }

    /**
     * The combo carries the food name at index 0 and ingredients from index 1, so combo[i] is
     * compared with ingredients[i-1].
     */
    public boolean matchesCombo(ArrayList<String> ingredients) {
        //(ingredients.size()-1) Removing foodName from this count
        if (this.ingredients.size() != ingredients.size() - 1)
            return false;

        if (!info.foodName.equals(ingredients.get(0)))
            return false;

        int m = ingredients.size();
        for (int i = 1; i < m; i++) {
            String ingredient = ingredients.get(i);

            if (!ingredient.equals(this.ingredients.get(i - 1)))
                return false;
        }

        return true;
    }

    /**
     * If the last ingredient has an attachment entry, it is shown by swapping skeleton
     * attachments, on top of the animation for the earlier ingredients. Otherwise the animation
     * for the full list plays. The "_hand" variant is used whenever one exists.
     */
    public void playFinalAnimation() {
        String n = ingredients.get(ingredients.size() - 1);

        if (hasAttachment(n)) {

            String anim = getAnimName(ingredients.size() - 1);
            String animHand = getHandAnimName(anim);

            playAnim(animHand);
            applyAttachments(info.attachments.get(n));

        } else {
            String anim = getCurrentAnimName();
            String animHand = getHandAnimName(anim);
            playAnim(animHand);

        }
    }

    public boolean isCooking() {
        return serveTimer != null && serveTimer.isActive();
    }

    public boolean isBurning() {
        return burnTimer != null && burnTimer.isActive();
    }

    /**
     * True when this dish's ingredients are the leading part of the other's list for the same
     * food, so a matching dish is also a prefix of itself.
     */
    public boolean isPrefixOf(CafeFoodOrder other) {
        if (this.ingredients.size() > other.ingredients.size()) return false;
        if (!info.foodName.equals(other.info.foodName))
            return false;

        for (int i = 0; i < this.ingredients.size(); i++) {
            String ingredient = other.ingredients.get(i);

            if (!ingredient.equals(this.ingredients.get(i)))
                return false;
        }

        return true;
    }

    /**
     * Sums stagesCost per ingredient, then scales by 0.23 with truncation. For example, costs 10,
     * 20 and 30 give 60, then 13.8, stored as 13. The result is also added to ScoreManager's
     * total.
     */
    public void calculateScore() {
        totalScore = 0;

        for (int i = 0; i < ingredients.size(); i++) {
            int score = info.stagesCost[i];
            totalScore += score;
        }

        totalScore *= .23f;

        ScoreManager.addAmountTotal(totalScore);
    }

    public final String getCurrentAnimName() {
        return getAnimName(ingredients.size());
    }

    // Food name followed by the first count ingredients, "raw" left out
    public final String getAnimName(int count) {
        String name = "" + info.foodName;
        for (int i = 0; i < count; i++) {
            String ingredient = ingredients.get(i);

            if (ingredient.equals("raw"))
                continue;
            name += "_" + ingredient;
        }
        return name;
    }

    public final String getHandAnimName(String anim) {
        // Uses "<anim>_hand" only when the skeleton has "<anim>_hand_enter", since playAnim
        // appends "_enter".
        if (animNames.contains(anim + "_hand_enter")) {
            anim += "_hand";
        }
        return anim;
    }

    public float getCollisionWidth() {
        if (animation.currentAnimation == tickAnimId)
            return cachedBoundsX;

        // Measures the collision and stores the result, so the tick animation's forced 0.5 scale
        // does not shrink the reported size.
        return cachedBoundsX = collision.getWidth();
    }

    public float getCollisionHeight() {
        if (animation.currentAnimation == tickAnimId)
            return cachedBoundsY;

        return cachedBoundsY = collision.getHeight();
    }



    public boolean isDone() {
        return stage == 8;
    }

    public void showTray() {
        animation.spine.skeleton.setAttachment("tray", "tray");
    }

    public void hideTray() {
        animation.spine.skeleton.setAttachment("tray", null);
    }

    public void paintStandalone(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch polygonSpriteBatch, Point pointPolyOffset) {
        // Draws only dishes without a parent, the counterpart of drawEntity.
        if (parentObject != null) {
            return;
        }
        SpineSkeleton.drawSkeleton(polygonSpriteBatch, animation.spine.skeleton, pointPolyOffset);

        if (ViewGameplay.debugToggle) {
            Bitmap.drawText(polygonSpriteBatch, PlatformService.idToString(animation.currentAnimation), position.x - pointPolyOffset.x, position.y - pointPolyOffset.y, 0, 0, 255, 255);
        }

        collision.paint(polygonSpriteBatch, pointPolyOffset);
    }

    public boolean usesContainer(CafeFoodContainer container) {
        // A dish uses a container that creates its food or that matches any of its ingredient
        // names.
        if(container.foodId != null && container.foodId.equals(info.foodName))
            return true;


        for (int i1 = 0; i1 < ingredients.size(); i1++) {
            String ingredient1 = ingredients.get(i1);

            if (ingredient1.equals(container.containerName))
                return true;
        }


        return false;
    }

    public void paintTimer(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch polygonSpriteBatch, Point offset) {
        if (isCooking()) {
            drawTimer(polygonSpriteBatch, offset,BitmapCacher.timerBgGreenBitmap,BitmapCacher.timerRingGreenBitmap,BitmapCacher.timerFillGreenBitmap, serveTimer);
        } else if (isBurning()) {
            drawTimer(polygonSpriteBatch, offset, BitmapCacher.timerBgRedBitmap,BitmapCacher.timerRingRedBitmap,BitmapCacher.timerFillRedBitmap, burnTimer);
        }
    }


    public final void drawTimer(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g, Point pointPolyOffset, Bitmap bg,Bitmap ring,Bitmap fill, Timer timer) {
        // A 0.01 duration marks instant cooking, which finishes immediately, so no ring is drawn.
        if(targetPosition == null || timer.getDuration()==0.01f)
            return;

        float x = targetPosition.getWorldX() - pointPolyOffset.x;
        float y = targetPosition.getWorldY() - pointPolyOffset.y;
        float c = rotation;
        float sX = targetPosition.getScaleX();
        float sY = targetPosition.getScaleY();
        float _a = -1;
        // The arc shrinks as time passes. For example, 1 s elapsed of 4 gives 0.25, so t1 = 270
        // degrees, starting from 90.
        float percentRemaining = timer.getElapsed() / timer.getDuration();
        float t1 = 360 - percentRemaining * 360;
        Bitmap.drawBitmap(g, bg, x - bg.getWidth()/2, y -bg.getHeight()/2,  _a, _a, _a, _a, 255, 255, 255, 255, bg.getWidth()/2,bg.getHeight()/2, c, sX, sY);

        // progress arc
        Bitmap.drawArc(g, ring, (int)(x - ring.getWidth()/2), (int)(y -ring.getHeight()/2),  t1, 90, sX, sY, 255,195,255,255);

        Bitmap.drawBitmap(g, fill, x - fill.getWidth()/2, y -fill.getHeight()/2,  _a, _a, _a, _a, 255, 255, 255, 255, fill.getWidth()/2,fill.getHeight()/2, c, sX, sY);
    }

    public void removeAttachments() {
        if (info.attachments == null)
            return;

        // Clears every slot named in every attachment group, whichever group was applied.
        int m = info.attachments.size;
        for (int i = 0; i < m; i++) {
            JsonValue node = info.attachments.get(i);

            for (int a = 0; a < node.size; a++) {
                String slot = node.get(a).name;

                animation.spine.skeleton.setAttachment(slot, null);
            }
        }
    }

    public void resetForContainer(ContainerInfo containerInfo) {
        // Replays the current stage's animation only when the new container has no attachment
        // entry for this food.
        if (!hasAttachment(containerInfo.name))
            playIngredientAnim(null);
    }

    public void applyHandOffset() {
        position.x += info.handOffsetX;
        position.y += info.handOffsetY;
    }

    @Override
    public String toString() {
        return super.toString() + info.foodName;
    }

    // Currently always 1
    public final float getCameraScale() {
        if(position.y < CameraController.getMinY()){
            return 1;
        }

        if(position.y > CameraController.getMinY() && position.y < CameraController.getMaxY()){
            float totalRange = CameraController.getMaxY() - CameraController.getMinY();

            float currentPos = position.y - CameraController.getMinY();

            float multi = (currentPos/ totalRange);

            return 1 + 0*multi;
        }

        if(position.y > CameraController.getMaxY()){
            return 1;
        }

        return 1;
    }

    public void returnHome() {
        position.x = homePosition.x;
        position.y = homePosition.y;
    }

    public void completeInPanel(FoodOrderPanel panel) {
        animation.spine.animationEnabled = true;
        removeAttachments();

        stage = 8;

        // Switching the animation back on is needed because bubble dishes are created with it off;
        // otherwise the tick would never complete.
        animation.setAnimation(tickAnimId, false, 1);

        this.panel = panel;
    }

    public final void playBurnedAnim() {
        String anim = getCurrentAnimName();
        String burnedAnim = anim + "_burned_idle";

        animation.setAnimation(PlatformService.stringToId(burnedAnim), true, -1);
    }

    /**
     * The animation name is "<current anim>_burning_idle", and the burned state later uses
     * "_burned_idle".
     */
    public void startBurning(float duration) {
        burnTimer = new Timer(duration);
        burnTimer.activate();

        String anim = getCurrentAnimName();
        String cookingAnim = anim + "_burning_idle";

        int animId = PlatformService.stringToId(cookingAnim);
        animation.setAnimation(animId, true, -1);
    }

    public boolean isBurned() {
        return burned;
    }

    public boolean playAnim(String name) {
        String enterAnimName = name + "_enter";
        String idleAnimName = name + "_idle";

        // Only the "_enter" name is checked; the "_idle" id is stored without checking and is
        // played when the enter animation completes.
        if (!animNames.contains(enterAnimName)) {
            Debug.print("ANIM NOT FOUND: " + enterAnimName);
            return false;
        }

        enterAnimId = PlatformService.stringToId(enterAnimName);
        idleAnimId = PlatformService.stringToId(idleAnimName);

        animation.setAnimation(enterAnimId, true, 1);

        return true;
    }

    public final void applyAttachments(JsonValue slots) {
        for (int i = 0; i < slots.size; i++) {
            JsonValue slot = slots.get(i);

            String slotName = slot.name;
            String attachmentName = slot.asString();

            animation.spine.skeleton.setAttachment(slotName, attachmentName);
        }
    }

    public void startCooking(CafeFoodContainer issuer, float serveDuration, float burnDuration, Bone destination, Sound sound, Bone handBone) {
        serveTimer = new Timer(serveDuration);
        serveTimer.activate();

        this.burnDuration = burnDuration;
        sourceContainer = issuer;
        targetPosition = destination;
        endPosition = handBone;

        // The 0.01 duration is the instant-cook marker: cooking finishes at once, and no sound
        // starts.
        if (serveDuration == 0.01f) {
            finishCooking();
        } else {
            this.sound = sound;
            if (sound != null) this.soundId = this.sound.play(false);
        }
    }

    public final void finishCooking() {
        serveTimer.deactivate();

        // With no burn time, the dish is done: container attachments or the idle animation are
        // applied, and the dish is moved onto the hand bone.
        if (burnDuration == 0) {
            boolean hasContainerSpecialAnim = hasAttachment(sourceContainer.info.name);
            if (hasContainerSpecialAnim) {
                applyAttachments(info.attachments.get(sourceContainer.info.name));
            } else {
                animation.setAnimation(idleAnimId, false, -1);
            }

            if (sound != null) sound.stop(soundId);

            if (endPosition != null) parentBone = endPosition;
        } else {
            startBurning(burnDuration);
        }

        animation.spine.refresh();
        SoundManager.playSound(2291, false);


    }

    public void stopCooking() {
        if (serveTimer != null) serveTimer.deactivate();
        if (burnTimer != null) burnTimer.deactivate();
        if (sound != null) sound.stop(soundId);
    }

    static {
        PlatformService.stringToId("blank");
        PlatformService.stringToId("touch");
    }

    // Names the cafe code uses for the members above (one body each).
    /**
     * The entity whose skeleton slot draws this order (set by CafeFoodContainer.attachToGroup,
     * cleared by ContainerSlot.reset); null when a slot panel, hand or order bubble draws it.
     */
    public com.taltavik.gamemanager.Entity parentObject;

    /** Draw order given at creation (restored when the order goes back home). */
    public float initialDrawOrder;

    /** Per-order setup run by the constructor before the first ingredient: no timers yet. */
    public void initialize() {
        // Only the serve timer is cleared here; burnTimer starts out null anyway, being a new
        // object's field.
        serveTimer = null;
    }

    public boolean isSameAs(CafeFoodOrder other) { return isSameOrder(other); }

    public void addStage(String stage) { addIngredient(stage); }

    public boolean isServing() { return isCooking(); }

    public boolean isReadyToServe() { return isDone(); }

    public boolean matchesContainer(CafeFoodContainer container) { return usesContainer(container); }

    public boolean matchesIngredients(ArrayList<String> list) { return matchesCombo(list); }

    public void startServing(CafeFoodContainer issuer, float serveDuration, float burnDuration, Bone destination, Sound sound, Bone handBone) {
        startCooking(issuer, serveDuration, burnDuration, destination, sound, handBone);
    }

    public void stopTimers() { stopCooking(); }

    public void onServed(FoodOrderPanel panel) { completeInPanel(panel); }

    public void onContainerChanged(ContainerInfo containerInfo) { resetForContainer(containerInfo); }

    public void resetPosition() { returnHome(); }

    /**
     * X gives the collision's right edge, while Y gives the cached height from getCollisionHeight.
     */
    public float getBoundsX() { return collision.getRight(); }

    public float getBoundsY() { return getCollisionHeight(); }

    public void drawHiddenOrder(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch batch, Point offset) { paintStandalone(batch, offset); }

    public void drawTimers(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch batch, Point offset) { paintTimer(batch, offset); }

    public String getNextStageTags() { return getNextStage(); }

    public float getScale() { return getScaleX(); }
}
