/*
 * Drives the tutorial pointing hand, a single GameObject registered with PolygonMap and reachable
 * through getInstance. On each animation update it asks findTarget for the entity the player
 * should act on next, from what the player is holding, orders that panels can take, needed
 * containers, and the dust bin. It then jumps onto that entity and picks an idle animation that
 * marks pans or juice/freezer pans. delayTimer gates retargeting: while it runs, the hand keeps
 * its current target. attachToBin pins the hand to the bin until detach. containsPoint is always
 * false, so taps pass through the hand.
 */
package com.taltavik.newgameproject.cafe;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class TutorialHand2 extends GameObject {
    /**
     * resetHint uses holdDuration for the player's new holdTimer and hintDelay for the new
     * delayTimer.
     */
    public static float holdDuration = 250.0f;
    public static float hintDelay = 4.0f;
    public static final int idleAnim = PlatformService.stringToId("idle");
    public static final int idle2Anim = PlatformService.stringToId("idle2");
    public static final int idle3Anim = PlatformService.stringToId("idle3");

    /**
     * This holds the last constructed hand; the constructor sets it and resetInstance clears it.
     */
    public static TutorialHand2 instance;
    public Entity target;
    public boolean active;
    public boolean attached;
    /**
     * findTarget sets these only when hints are on and the chosen container is a pan type.
     * updateAnimation clears them before each search and uses them to choose idle2 or idle3.
     */
    public boolean panTarget, juiceTarget;
    public Timer delayTimer;
    public boolean hintEnabled;

    public static TutorialHand2 createInstance()
    {
        TutorialHand2 tutorialHand2 = new TutorialHand2();
        // Adding the hand to PolygonMap is what gets it drawn and updated; the constructor already
        // stores it in instance.
        PolygonMap.getInstance().addEntity(tutorialHand2);
        return tutorialHand2;

    }

    /**
     * The hand starts inactive with a stopped timer taken from the level's tutorialDelay. It does
     * nothing until show, attachToBin or activateAttached. Hints start on only on tutorial levels.
     */
    public TutorialHand2() {
        super(-1);
        animation = new SkeletonAnimation(this, BitmapCacher.tutorialHandSkeleton);
        instance = this;
        depth = 100;
        baseDepth = 100;
        delayTimer = new Timer(LevelInfo.getCurrentLevel().tutorialDelay);
        setActive(false);
        collision = new CollisionSpine(animation.spineSkeleton.skeleton);
        delayTimer.stop();

        if (LevelInfo.getCurrentLevel().isTutorialLevel()) {
            hintEnabled = true;
        }
    }

    public static TutorialHand2 getInstance() {
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * When the player's hands are empty, the hand points at the first global order a panel can
     * take, or at nothing if that order is being served. Failing that, it points at the container
     * for the first panel order that is not ready to serve, or at nothing. When the hands hold
     * something, the order of checks is: trash goes to the bin, then a pending panel order, then a
     * tray panel order. After those come the container for the next ingredient of a tray order,
     * then the same for pending orders. The bin is the final fallback.
     */
    public final Entity findTarget()
    {
        Player player = ViewGameplay.getPlayer();

        if (player.pendingOrders.getOrderCount() <= 0 && player.trayOrders.getOrderCount() <= 0)
        {
            /*
             * Point at an order that some panel can take; if it is already being served, point nowhere.
             * Otherwise point at a container that an unfinished panel order still needs.
             */

            ArrayList<CafeFoodOrder> orders = CafeFoodOrder.allOrders;
            for (int i = 0; (orders != null) && (i < orders.size()); i++)
            {
                CafeFoodOrder ins = orders.get(i);

                {
                    CafeFoodOrder panelOrder = FoodOrderPanel.findCompatibleOrder(ins);
                    if (panelOrder != null)
                    {
                        if (ins.isServing())
                        {
                            // An order already being served hides the hand, because
                            // updateAnimation hides it on a null target.
                            return null;
                        }
                        return ins;
                    }
                }
            }

            {
                ArrayList<FoodOrderPanel> orderPanels = FoodOrderPanel.panels;
                for (int i = 0; orderPanels != null && (i < orderPanels.size()); i++) {
                    FoodOrderPanel panel = orderPanels.get(i);
                    ArrayList<CafeFoodOrder> panelOrders = panel.orders;

                    for (int j = 0; j < panelOrders.size(); j++) {
                        CafeFoodOrder order = panelOrders.get(j);
                        if (!order.isReadyToServe())
                        {
                            // The container is matched by the food id of the unfinished panel
                            // order.
                            CafeFoodContainer scrContainer = CafeFoodContainer.findContainerByFood(order.info.foodId);
                            if (scrContainer!=null)
                            {
                                return scrContainer;
                            }
                        }
                    }
                }
            }

            return null;
        }

        /*
         * Player has order on hands
         */

        {
            /*
             * Player has trash food on hands
             */

            if (player.isHoldingTrash())
                return CafeDustBin.getInstance();

        }

        /*
         * If player has order to be served on hands, then take player to order Panel
         */

        CafeFoodOrder order = player.pendingOrders.findPanelOrder();
        // Pending orders are checked for a panel match before tray orders.
        if(order != null)
            return order;

        order = player.trayOrders.findPanelOrder();
        if(order != null) {

            return order;

       }

        if (player.trayOrders.getOrderCount() > 0)
        {

            ArrayList<CafeFoodOrder> trayOrders = player.trayOrders.getOrders();
            for (int i = 0; i < trayOrders.size(); i++)
            {

                order = trayOrders.get(i);
                CafeFoodOrder scrOrder = FoodOrderPanel.findCompatibleOrder(order);
                if(scrOrder != null)
                {
                    {
                        // The next ingredient is the panel order's ingredient at the index equal
                        // to the held order's ingredient count. For example, a held order with 2
                        // ingredients picks the panel order's third ingredient. If no container is
                        // found, the next tray order is tried.
                        CafeFoodContainer scrContainer = CafeFoodContainer.findContainerByName(scrOrder.ingredients.get(order.ingredients.size()));
                        if (scrContainer != null) {
                            if (hintEnabled && scrContainer.info.name.equals("pan"))
                            {
                                panTarget = true;
                            }
                            else if (hintEnabled && scrContainer.info.name.equals("donutPan"))
                            {
                                panTarget = true;
                            }
                            else if (hintEnabled && (scrContainer.info.name.equals("juicePan") || scrContainer.info.name.equals("freezerPan")))
                            {
                                juiceTarget = true;
                            }
                            return scrContainer;
                        } else {
                            continue;
                        }
                    }

                }
                else
                {
                    // The tags are comma-separated, so "a,b" tries the container named a first,
                    // then b.
                    String[] nextCourse = order.getNextStageTags().split(",");
                    for (int j = 0; j < nextCourse.length; ++j) {
                        CafeFoodContainer nextContainer = CafeFoodContainer.findContainerByName(nextCourse[j]);
                        if (nextContainer!=null)
                        {
                            return nextContainer;
                        }
                    }
                }
            }
        }


        if(player.pendingOrders.getOrderCount() > 0)
        {
            ArrayList<CafeFoodOrder> pendingOrders = player.pendingOrders.getOrders();

            for (int i = 0; i < pendingOrders.size(); i++) {

                order = pendingOrders.get(i);

                CafeFoodOrder order2 = FoodOrderPanel.findCompatibleOrder(order);
                if (order2 != null) {
                    CafeFoodContainer scrContainer = CafeFoodContainer.findContainerByName(order2.ingredients.get(order.ingredients.size()));
                    if (scrContainer != null)
                        return scrContainer;

                } else {
                    String[] nextCourse = order.getNextStageTags().split(",");
                    for (int j = 0; j < nextCourse.length; ++j) {
                        CafeFoodContainer nextContainer = CafeFoodContainer.findContainerByName(nextCourse[j]);
                        if (nextContainer!=null)
                        {
                            return nextContainer;
                        }
                    }
                }
            }
        }
        // With nothing else to point at while holding something, the hand points at the bin.
        return CafeDustBin.getInstance();
    }


    public boolean isHintEnabled() {
        return hintEnabled;
    }

    /**
     * show clears the target and restarts the delay, so a new target is picked only once the
     * duration has elapsed.
     */
    public void show(float duration) {
        setActive(true);
        clearPendingRetarget();
        delayTimer.setDuration(duration);
        delayTimer.start();
        target = null;
        attached = false;
        hintEnabled = true;
    }

    public boolean hitsTarget(float aim_x, float aim_y) {
        // The target's own drawn area counts as a hit, and so does any named hitbox of the hand;
        // an empty name is a miss. Without a target, nothing hits.
        if (target == null)
            return false;
        // The target's own drawn area counts, and so does any named hitbox of the hand (an empty
        // name is a miss). Without a target, nothing hits.
        if (target instanceof GameObject && ((GameObject) target).containsPoint(aim_x, aim_y))
            return true;
        return !collision.spineCollision.getHitBoxName(aim_x, aim_y).equals("");
    }

    public boolean isAttached() {
        return attached;
    }

    public final boolean isTargetNotBin() {
        return CafeDustBin.getInstance() != target;
    }

    /**
     * While the target is the bin this is always false, so the hand stays on the bin even when
     * findTarget returns something else.
     */
    public final boolean isNewTarget(Entity scrTarget) {
        if (CafeDustBin.getInstance() == target)
            return false;
        return (target != scrTarget);
    }

    public void attachToBin() {
        setActive(true);
        attached = true;
        hidden = false;

        // Targeting the bin turns off retargeting through isNewTarget; stopping the timer removes
        // the delay.
        target = CafeDustBin.getInstance();
        delayTimer.stop();
    }

    public void detach() {
        // Only an attached hand is deactivated here; the target is always cleared and the hand
        // hidden.
        if (attached) {
            setActive(false);
        }
        target = null;
        delayTimer.stop();
        hidden = true;
        attached = false;
    }

    public void resetHint() {
        hintEnabled = false;
        // The delay timer is replaced with a stopped timer of hintDelay seconds, and the player's
        // hold timer is rebuilt with holdDuration.
        delayTimer = new Timer(hintDelay);
        ViewGameplay.getPlayer().holdTimer = new Timer(holdDuration);
        delayTimer.stop();
    }

    public void clearPendingRetarget() {
        hidden = false;
    }

    public void activateAttached() {
        setActive(true);
        attached = true;
        hidden = false;
    }

    /**
     * This only clears active; hidden and target keep their values.
     */
    public void deactivate(float duration) {
        setActive(false);
    }

    @Override
    public void drawEntity(PolygonSpriteBatch e, Point cameraOffset) {
        if (hidden)
            return;
        if (!active)
            return;
        SpineSkeleton.renderWithOffset(e, animation.spineSkeleton.skeleton, cameraOffset);
        collision.paint(e, cameraOffset);
    }

    @Override
    public void updateLogic() {
    }

    @Override
    public void updateAnimation() {
        try {
            // The hand waits out its delay, then may pick a target below.
            if(delayTimer.update()){
                delayTimer.stop();
            }
            if (!active)
                return;

            panTarget = false;
            juiceTarget = false;
            Entity scrTarget = findTarget();
            // With no target found, the hand hides unless it is on the bin. A bin target falls
            // through to the next check, where isNewTarget is false, so the hand stays on the bin.
            if (scrTarget == null && isTargetNotBin()) {
                hidden = true;
                target = null;
            } else if (!delayTimer.isRunning() && isNewTarget(scrTarget)) {
                hidden = false;
                target = scrTarget;
                delayTimer.stop();
            }

            if (target != null)
            {
                // A lerp factor of 1.0 moves the hand straight onto the target's position.
                position.x = Utility.lerp(position.x, target.position.x, 1.0F);
                position.y = Utility.lerp(position.y, target.position.y, 1.0F);
                if(juiceTarget)
                {
                    animation.setAnimation(idle3Anim, false, -1);
                }
                else if(panTarget)
                {
                    animation.setAnimation(idle2Anim, false, -1);
                }
                else
                {
                    animation.setAnimation(idleAnim, false, -1);
                }
            }

            // The root scale is forced to 0.5 each frame, before the animation updates.
            animation.spineSkeleton.skeleton.getRootBone().setScale(0.5f);
            this.animation.update();
            collision.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The hand only points: a tap on it reaches the object under it (hitsTarget gates that tap). */
    @Override
    public boolean containsPoint(float x, float y) {
        return false;
    }

    @Override
    public boolean isInsideRect(Rect rect) {
        // The hand reports being inside any rect, so rect checks never exclude it.
        return true;
    }

    @Override
    public void onAnimationEvent(int skeletonIndex, float animationIndex, String eventString) {
    }

    @Override
    public void onAnimationComplete(int animationName) {
    }

    @Override
    public void deallocate() {
    }

    /** Stops showing the hint (the recipe of the hint was served). */
    public void stopShowing() { resetHint(); }
}
