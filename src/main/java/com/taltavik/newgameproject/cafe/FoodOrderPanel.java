/*
 * Shows a corner customer's food order as a Spine speech bubble whose food-slot, coin and bar
 * bones place the ordered dishes, a coin payout and a wait-time bar. The panel works on a shared
 * queue taken from CafeFoodOrder.orderQueues. layoutOrders reveals it, plays the entry animation
 * sized to the order count and registers it in the static panels list, which the static lookups
 * search. Food added to the panel serves matching tray orders, and removeOrder scores each
 * completed dish with combo bonuses. When idle ends with no orders left, the panel exits, leaves
 * panels and pays out coins if giveReward is set.
 */
package com.taltavik.newgameproject.cafe;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.CoinStack;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;

public class FoodOrderPanel extends GameObject {

    /**
     * Panels currently on show. layoutOrders adds to it, closePanel removes from it and the static
     * lookups search it. The first constructor call creates it.
     */
    public static ArrayList<FoodOrderPanel> panels;

    public CornerCustomer customer;
    public Bone[] foodSlots;
    public Bone barBone, coinBone;
    public Bone panelEndBone;
    /**
     * Horizontal offset added to the first slot bone's X when placing the first order; each later
     * order is chained from the order before it.
     */
    public float firstOrderOffset = 10;
    /**
     * Replaced in setOrderList by the list at the given index of CafeFoodOrder.orderQueues, so the
     * panel works on that queue.
     */
    public ArrayList<CafeFoodOrder> orders;

    /**
     * Runs for 0.1 s after a combo text is stored in comboText; while it runs, a newer combo flags
     * the stored text for removal.
     */
    public Timer comboTimer = new Timer(0.1f);
    public ComboText comboText;
    /**
     * Sum of dish scores plus combo bonuses, paid through awardCoins when the panel closes with
     * giveReward set.
     */
    public int scoreEarned;
    public boolean giveReward;
    /**
     * World point of the customer's queue slot, captured on tap for the indicator.
     */
    public float targetX, targetY;

    public FoodOrderPanel(CornerCustomer c, int orderListIndex) {
        super(-1);
        BitmapCacher.loadOrderBubbleSkeleton();
        animation = new SkeletonAnimation(this, BitmapCacher.orderBubbleSkeleton);
        animation.spineSkeleton.skeleton.findBone("bar");
        setMixTimes(0.5f);

        collision = new CollisionSpine(animation.spineSkeleton.skeleton);

        // One bone per food position, named 1food to 4food; orders are placed on these slots by
        // index.
        foodSlots = new Bone[4];
        for (int i = 0; i < foodSlots.length; i++) {
            foodSlots[i] = animation.spineSkeleton.skeleton.findBone((i + 1) + "food");
        }

        barBone = animation.spineSkeleton.skeleton.findBone("bar");
        coinBone = animation.spineSkeleton.skeleton.findBone("coin");
        panelEndBone = animation.spineSkeleton.skeleton.findBone("panelEnd");

        // Posing the blank animation and refreshing the collision before first use gives the bones
        // and hit boxes world positions to read.
        animation.setAnimation(blankAnim, false, -1);
        animation.update();
        animation.update();
        collision.update();

        // Stays hidden until layoutOrders; a hidden panel ignores taps, fails hit tests and draws
        // nothing.
        this.hidden = true;
        this.customer = c;
        orders = new ArrayList<>();
        setOrderList(orderListIndex);

        // The health bar starts on the root bone and hidden; it moves to the bar bone and appears
        // when the entry animation completes.
        setHealthBar("small", animation.spineSkeleton.skeleton.getRootBone());
        healthBar.hidden = true;

        if (panels == null) {
            panels = new ArrayList<>();
        }
    }

    /**
     * Returns the first unready order, scanning shown panels in list order, that isSameAs the
     * given one, or null when none matches.
     */
    public static CafeFoodOrder findMatchingOrder(CafeFoodOrder order) {
        int count = panels.size();
        for (int i1 = 0; i1 < count; i1++) {
            FoodOrderPanel panel = panels.get(i1);
            CafeFoodOrder ownOrder = panel.findMatchingOwnOrder(order);
            if (ownOrder != null) {

                return ownOrder;
            }
        }

        return null;
    }

    /**
     * Looks in every shown panel for an unready order for which order.isPrefixOf(match) holds. If
     * the given order is already serving, it is returned itself; otherwise the panel's matching
     * order is returned. A null panels list gives null.
     */
    public static CafeFoodOrder findCompatibleOrder(CafeFoodOrder order) {
        ArrayList<FoodOrderPanel> panels1 = FoodOrderPanel.panels;
        for (int i = 0; panels1 != null && i < panels1.size(); i++) {
            FoodOrderPanel panel = panels1.get(i);
            ArrayList<CafeFoodOrder> orders = panel.orders;
            for (int i1 = 0; i1 < orders.size(); i1++) {
                CafeFoodOrder match = orders.get(i1);
                if (match.isReadyToServe()) {
                    continue;
                }
                if (order.isPrefixOf(match)) {
                    if (order.isServing()) {
                        return order;
                    }
                    return match;
                }
            }
        }

        return null;

    }

    @Override
    public void onAfterCreated() {
        // Gives the panel a 200 by 200 box centered on its position: at (500, 300) it spans x 400
        // to 600 and y 200 to 400.
        this.left = position.x - 100;
        this.right = position.x + 100;
        this.top = position.y - 100;
        this.bottom = position.y + 100;
    }

    public void onTouchReleased() {

    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onTap(float x, float y) {
        if (this.hidden) {
            return;
        }
        // Tapping a visible panel points the gameplay indicator at its customer's queue slot;
        // nothing happens if the slot has no point.
        Point point = customer.queueSlot.getPoint();

        if (point == null) {
            return;
        }

        this.targetX = point.x;
        this.targetY = point.y;

        ViewGameplay.getInstance().showIndicator(targetX, targetY, this, true, -999, -999);
    }

    @Override
    public boolean containsPoint(float p1, float p2) {
        if (this.hidden) {
            return false;
        }

        // Hit tests use the skeleton's collision shapes, not the left/right/top/bottom box.
        return collision.isInside(p1, p2);
    }

    /**
     * Sets crossfade durations only from each food count to smaller counts and from each count to
     * exit.
     */
    public final void setMixTimes(float duration) {
        animation.spineSkeleton.setMix("4food", "3food", duration);
        animation.spineSkeleton.setMix("4food", "2food", duration);
        animation.spineSkeleton.setMix("4food", "1food", duration);
        animation.spineSkeleton.setMix("4food", "exit", duration);

        animation.spineSkeleton.setMix("3food", "2food", duration);
        animation.spineSkeleton.setMix("3food", "1food", duration);
        animation.spineSkeleton.setMix("3food", "exit", duration);

        animation.spineSkeleton.setMix("2food", "1food", duration);
        animation.spineSkeleton.setMix("2food", "exit", duration);

        animation.spineSkeleton.setMix("1food", "exit", duration);
    }

    public final void addUnservedOrders() {
        // A leaving customer takes no more food.
        if (this.customer.leaving) {
            return;
        }

        // Offers each non-burned order on the primary tray, then on the secondary tray, to this
        // panel through serveOrder.
        ArrayList<CafeFoodOrder> orders = ViewGameplay.getPlayer().primaryTray.getOrders();
        for (int i = 0; i < orders.size(); i++) {
            CafeFoodOrder cafeFoodOrder = orders.get(i);
            if (cafeFoodOrder.isBurned()) {
                continue;
            }

            serveOrder(cafeFoodOrder);
        }

        orders = ViewGameplay.getPlayer().secondaryTray.getOrders();
        for (int i = 0; i < orders.size(); i++) {
            CafeFoodOrder cafeFoodOrder = orders.get(i);
            if (cafeFoodOrder.isBurned()) {
                continue;
            }

            serveOrder(cafeFoodOrder);
        }
    }

    public void closePanel() {
        // Starts the non-looping exit animation; onAnimationComplete hides the panel when it ends.
        // Once out of panels, its orders are no longer found by the static lookups.
        animation.setAnimation(exitAnim, false, 1);
        panels.remove(this);

        if (this.giveReward) {

            awardCoins();
        }
    }

    public void awardCoins() {
        // Spawns a coin stack at the coin bone and adds the accumulated scoreEarned to the
        // collected total.
        CoinStack.createAtPosition(coinBone.getWorldX(),
                coinBone.getWorldY(), false);
        ScoreManager.addAmountCollected(scoreEarned);
    }

    public final void setOrderList(int orderListIndex) {
        this.orders = CafeFoodOrder.orderQueues.get(orderListIndex);
    }

    /**
     * Same search as findMatchingOrder but limited to this panel; orders already ready to serve
     * are skipped.
     */
    public CafeFoodOrder findMatchingOwnOrder(CafeFoodOrder order) {
        int count = orders.size();
        for (int i1 = 0; i1 < count; i1++) {
            CafeFoodOrder e = orders.get(i1);
            if (e.isReadyToServe()) {
                continue;
            }
            if (e.isSameAs(order)) {
                return e;
            }
        }

        return null;
    }

    public int getOrderCount() {
        return orders.size();
    }

    /** The bubble type: how many foods it shows (1 to 4; 4 is the full bubble). */
    public int getOrderType() {
        return getOrderCount();
    }

    @Override
    public void onAnimationEvent(int trackIndex, float normalizedTime, String eventName) {

    }

    public boolean isEntryButton(int a) {
        // Compares the completed track key with the four entry animation keys.
        return a == entryAnimA || a == entryAnimB || a == entryAnimC || a == entryAnimD;
    }

    @Override
    public void onAnimationComplete(int trackIndex) {
        // After an idle pass, the bubble replays idle at the size for the remaining order count
        // or, once every order is removed, closes and plays sound 111.
        if (isPlayingIdle()) {
            if (getOrderCount() > 0) {
                playIdleForCount();
            } else {
                closePanel();
                SoundManager.setSoundLooping(111, false);
            }
        } else if (isEntryButton(trackIndex)) {
            playIdleForCount();
            this.healthBar.attachTo(barBone);
            this.healthBar.hidden = false;
        } else if (trackIndex == exitAnim) {

            this.hidden = true;
        }
    }

    public boolean isPlayingIdle() {
        return animation.currentAnimation == idleAnimA || animation.currentAnimation == idleAnimB || animation.currentAnimation == idleAnimC || animation.currentAnimation == idleAnimD;
    }

    public final void onFoodDelivered() {
        addUnservedOrders();
    }


    @Override
    public void onChildAdded(int childType, Entity child) {
        super.onChildAdded(childType, child);
        // Child type 622 triggers serving from the player's trays.
        if (childType == 622) {
            onFoodDelivered();
        }
    }

    @Override
    public void updateAnimation() {
        // Stops the combo timer once its 0.1 s elapses, so the next combo text becomes the stored
        // one.
        if (comboTimer.update()) {
            comboTimer.stop();
        }

        // Chains orders left to right. The first sits at slot 0 plus firstOrderOffset. Each later
        // one starts 30 px after the previous order's bounds X and adds a quarter of its own
        // bounds Y: with previous bounds X 200 and own bounds Y 80, x is 230 + 20 = 250. Y comes
        // from the matching slot bone.
        for (int i = 0; i < orders.size(); i++) {
            CafeFoodOrder fo = orders.get(i);
            if (i == 0) {
                fo.homePosition.set(foodSlots[i].getWorldX() + firstOrderOffset, foodSlots[i].getWorldY());
            } else {
                int bX = (int) (orders.get(i - 1).getBoundsX() + 30);
                float bY = fo.getBoundsY() / 2f / 2f;
                fo.homePosition.set((int) (bX + bY), foodSlots[i].getWorldY());
            }
            fo.updateAnimation();
        }

        CafeFoodOrder lastOrder = orders.getLast();
        if (lastOrder != null) {
            // The panel end eases 10% per frame toward 20 px past the last order, then the
            // world-minus-local difference is subtracted because setX takes a local X. With end
            // world X 300, target 400 and local X 200, the lerp gives 310 and the new local X is
            // 210.
            float x = lastOrder.getBoundsX() + 20;
            float lx = Utility.lerp(panelEndBone.getWorldX(), x, 0.1f);
            lx -= (panelEndBone.getWorldX() - panelEndBone.getX());


            panelEndBone.setX(lx);
        }

        // The bar shows the customer's remaining order time: a total of 30 s with 12 s elapsed
        // gives health 18 of 30.
        maxHealth = customer.orderTimer.getTotalTime();

        health = customer.orderTimer.getTotalTime() - customer.orderTimer.getElapsedTime();

        this.healthBar.update();
        animation.update();
        this.collision.update();
    }

    /**
     * Reveals the panel, starts the entry animation sized to the order count and registers it in
     * panels. Uses the same chaining as updateAnimation but with the previous collision right edge
     * and a quarter of the collision width, and snaps each order straight to its home position.
     */
    public void layoutOrders() {
        hidden = false;
        playEntryForCount();
        panels.add(this);

        for (int i = 0; i < orders.size(); i++) {
            CafeFoodOrder fo = orders.get(i);
            if (i == 0) {
                fo.homePosition.set(foodSlots[i].getWorldX() + firstOrderOffset, foodSlots[i].getWorldY());
            } else {
                int bX = (int) (orders.get(i - 1).collision.getRight() + 30);
                float bY = fo.collision.getWidth() / 2f / 2f;
                fo.homePosition.set((int) (bX + bY), foodSlots[i].getWorldY());
            }
            fo.resetPosition();
        }
    }

    @Override
    public void drawEntity(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g, Point cameraPoint) {
        if (this.hidden) {
            return;
        }
        SpineSkeleton.render(g, animation.spineSkeleton.skeleton, cameraPoint);
        collision.paint(g, cameraPoint);

        // Order icons drawn by the panel appear only while an idle animation plays, not during
        // entry or exit.
        if (isPlayingIdle()) {
            for (int i = 0; i < orders.size(); i++) {
                CafeFoodOrder fo = orders.get(i);
                fo.drawHiddenOrder(g, cameraPoint);

            }
        }
        drawHealthBar(g, cameraPoint);
    }

    public void renderOrders(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g, Point p) {
        for (int i = 0; i < orders.size(); i++) {
            // Writes each order's current animation name, one row per 50 px starting 200 px below
            // the panel.
            Bitmap.drawStringColoredScaled(g, PlatformService.getKeyString(orders.get(i).animation.currentAnimation), position.x - p.x, position.y + 200 + (i * 50) - p.y, 0, 0, 255, 255, 1);
        }
    }

    public final void playEntryForCount() {
        int count = getOrderCount();
        // Picks the entry variant by order count; counts outside 1 to 4 leave the current
        // animation playing.
        switch (count) {
            case 1:
                animation.setAnimation(entryAnimA, true, 1);
                break;
            case 2:
                animation.setAnimation(entryAnimB, true, 1);
                break;
            case 3:
                animation.setAnimation(entryAnimC, true, 1);
                break;
            case 4:
                animation.setAnimation(entryAnimD, true, 1);
                break;
        }
    }

    public final void playIdleForCount() {
        int count = getOrderCount();
        // Idle variant for the current count; as with entry, counts outside 1 to 4 change nothing.
        switch (count) {
            case 1:
                animation.setAnimation(idleAnimA, true, 1);
                break;
            case 2:
                animation.setAnimation(idleAnimB, true, 1);
                break;
            case 3:
                animation.setAnimation(idleAnimC, true, 1);
                break;
            case 4:
                animation.setAnimation(idleAnimD, true, 1);
                break;
        }
    }

    public void removeOrder(CafeFoodOrder order) {
        // Removing the last order finishes the customer's order before scoring, and the final dish
        // is still scored and counted in the combo.
        orders.remove(order);
        if (orders.size() == 0) {
            customer.finishOrder(true);
        }
        ComboManager.registerHit(this);
        int comboCount = ComboManager.getComboCount();
        // The bonus is the combo count minus 2, floored at 0: a combo of 5 adds 3 to the dish's
        // totalScore, and a combo of 2 adds nothing.
        int bonus = comboCount - 2;//Combo starts from 3
        if (bonus < 0) {
            bonus = 0;
        }
        this.scoreEarned += order.totalScore + bonus;
        // Combo text shows from the third hit on, at the served order's position, when
        // ComboText.acquire yields one.
        if (comboCount > 2) {
            ComboText obj1 = ComboText.acquire();
            if (obj1 != null) {
                // The new text is stored and the timer started only when the timer is idle; while
                // it runs, the stored text is flagged for removal and the stored reference stays
                // as it is.
                if (!comboTimer.isActive()) {
                    comboText = obj1;
                    comboTimer.start();
                } else {
                    comboText.setRemove(true);
                }
                Point color1 = obj1.position;
                color1.x = order.position.x;
                color1.y = order.position.y;
                obj1.showCombo(comboCount, bonus);
                obj1.depth = 50f;
                PolygonMap.getInstance().add(obj1);
            }
        }
    }


    public final void onOrderServed(CafeFoodOrder order) {
        // Plays the next of three serve sounds and notifies the order before checking the level's
        // tutorial recipes.
        playNextSound();
        order.onServed(this);

        JsonValue secretRecord = LevelInfo.getCurrentLevel().tutorialRecipes;
        // If the served order matches any tutorial recipe's ingredient list, the tutorial hand
        // stops.
        if (secretRecord != null) {
            ArrayList<ArrayList<String>> ingredients = CafeFoodContainer.parseRecipes(secretRecord);
            for (int i = 0; i < ingredients.size(); i++) {
                ArrayList<String> normalizedProgression = ingredients.get(i);
                if (order.matchesIngredients(normalizedProgression)) {
                    TutorialHand2.getInstance().stopShowing();
                }
            }
        }
    }

    public final void serveOrder(CafeFoodOrder cafeFoodOrder) {
        // Only the first unready order that isSameAs the tray order is served. The tray order is
        // then removed from gameplay and from CafeFoodOrder.allOrders, and the method returns, so
        // one tray order fills at most one panel order.
        for (int i = 0; i < orders.size(); i++) {
            CafeFoodOrder anOrder = orders.get(i);
            if (anOrder.isReadyToServe()) {
                continue;
            }

            if (anOrder.isSameAs(cafeFoodOrder)) {
                onOrderServed(anOrder);

                ViewGameplay.getInstance().removeServedOrder(cafeFoodOrder, true);
                //remove cafeFoodOrder;
                CafeFoodOrder.allOrders.remove(cafeFoodOrder);
                return;
            }
        }
    }

    /**
     * Static, so the serve sounds rotate across every panel rather than per customer.
     */
    public static int soundCycle = 0;

    public static void playNextSound() {
        // Increments before playing and wraps at 3, so from a fresh start calls play 231, 232,
        // 230, 231 and so on.
        soundCycle++;
        if (soundCycle == 3) {
            soundCycle = 0;
        }
        switch (soundCycle) {

            case 0:
                SoundManager.setSoundLooping(230, false);
                break;
            case 1:
                SoundManager.setSoundLooping(231, false);
                break;
            case 2:
                SoundManager.setSoundLooping(232, false);
                break;
        }
    }


    /**
     * Animation keys resolved once from skeleton animation names; variants A to D are chosen for
     * order counts 1 to 4.
     */
    public static final int entryAnimA = PlatformService.getKey("entry");
    public static final int entryAnimB = PlatformService.getKey("entry");
    public static final int entryAnimC = PlatformService.getKey("entry");
    public static final int entryAnimD = PlatformService.getKey("entry");

    public static final int idleAnimA = PlatformService.getKey("idle");
    public static final int idleAnimB = PlatformService.getKey("idle");
    public static final int idleAnimC = PlatformService.getKey("idle");
    public static final int idleAnimD = PlatformService.getKey("idle");

    public static final int exitAnim = PlatformService.getKey("exit");
    public static final int blankAnim = PlatformService.getKey("blank");

}
