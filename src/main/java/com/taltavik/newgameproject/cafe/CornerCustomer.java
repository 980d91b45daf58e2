/*
 * Runs one cafe customer from spawn to exit. The constructor picks skeleton resources, builds the
 * animation, collision and order panel, claims a free queue slot and starts a random order-wait
 * timer. updateAnimation branches on the integer state: 2 walks to the slot and switches to 3 once
 * there and the slot may order; 3 only ticks the order timer; 4 walks off and frees the slot.
 * Animation-complete callbacks chain idle loops, and after the happy or angry reaction they call
 * leave, which sets state 4. The static lists are shared by all instances, and onIdle drops an
 * instance from activeCustomers.
 */
package com.taltavik.newgameproject.cafe;

import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;

public class CornerCustomer extends GameObject {

    //abstract classes overrides
    public void initialize() {

    }

    @Override
    public void drawEntity(PolygonSpriteBatch renderer, Point offsetPoint) {
        // The order panel is drawn after the skeleton so it lies over it.
        SpineSkeleton.render(renderer, animation.spineSkeleton.skeleton, offsetPoint);
        orderPanel.drawEntity(renderer, offsetPoint);
        collision.paint(renderer, offsetPoint);
        // The order debug overlay appears only in non-release desktop builds while this customer
        // is selected in the debug editor.
        if (PlatformService.isDesktop() && !Game.isReleaseBuild && DebugEntityEditor.getInstance().isSelected(this))
            orderPanel.renderOrders(renderer, offsetPoint);
    }

    @Override
    public void onAnimationEvent(int trackID, float time, String event) {
        // Orders are laid out only on the "orderCall" event fired at time zero on track 0.
        if (trackID == 0 && time == 0 && "orderCall".equals(event))
            orderPanel.layoutOrders();
    }

    @Override
    public void onAnimationComplete(int trackID) {
        // When any idle loop ends, another random one is picked so the idle keeps varying.
        if (isWaitingAnimation(trackID)) {
            playRandomWaitAnimation();
            return;
        }

        // The order-call animation leads into idle loops, while the happy or angry reaction set in
        // finishOrder leads to leaving.
        if (trackID == ANIM_WAITING_ORDER_CALL)
            playRandomWaitAnimation();
        else if (trackID == ANIM_WAITING_HAPPY || trackID == ANIM_WAITING_ANGRY)
            leave();
    }

    @Override
    public void updateLogic() {
    }

    @Override
    public void updateAnimation() {
        if (state == 2) {//FIXME do when state is changed
            if (queueSlot != null) {
                Point p = queueSlot.getPosition(this);

                // Only x is stepped toward the slot, with a step of 5; y snaps straight to the
                // slot's y.
                position.x = Utility.moveTowards(position.x, p.x, 5);
                position.y = p.y;
                // While away from the slot the entry animation is set again each frame. At the
                // slot, an idle loop starts only if entry is still playing, so a running idle is
                // not restarted.
                if (isAtSlot(p)) {
                    if (animation.currentAnimation == ANIM_ENTRY)
                        playRandomWaitAnimation();
                } else
                    animation.setAnimation(ANIM_ENTRY, false, -1);
                if (queueSlot.canOrder && isAtSlot(p)) {
                    // The customer turns toward the camera's x, so one standing right of it faces
                    // left (-1).
                    direction = position.x > CameraController.getPositionX() ? -1 : 1;
                    setState(3);
                } else {

                    // Facing follows movement since lastX, and a zero difference keeps the current
                    // facing.
                    float f = position.x - lastX;
                    if (f > 0)
                        direction = 1;
                    else if (f < 0)
                        direction = -1;
                }
                float depthScale = queueSlot.depthScale;
            }
            updateOrderTimer();
        } else if (state == 4) {

            // The exit target lies 10% of the camera width left of the camera x, e.g. camera x
            // 1000 and width 800 give 920.
            float targetX = CameraController.getPositionX() - CameraController.getWidth() * 0.1f;

            position.x = Utility.moveTowards(position.x, targetX, 5);
            // Within 5 units of the target, the skeleton resources go back to the pool, the entity
            // is marked for removal and the slot is released.
            if (Math.abs(position.x - targetX) <= 5) {// remove customer once nearly off screen
                CustomerSpawner.preloadResources(animation.spineSkeleton.resources);
                setToRemove(true);
                queueSlot.removeCustomer(this, false);
            }
        } else if (state == 3) {
            updateOrderTimer();
        }

        // The panel follows the customer at an offset of +50 in x and -350 in y.
        orderPanel.position.x = position.x + 50;
        orderPanel.position.y = position.y - 350;
        orderPanel.updateAnimation(); // update food order panel
        // A direction of -1 flips the skeleton horizontally.
        animation.spineSkeleton.skeleton.setFlipX(direction == -1); // apply flipX
        animation.update(); // apply spine updates
        collision.update(); // update collisions
    }

    @Override
    public void onTap(float distance, float scale) {
        orderPanel.onTap(distance, scale);
    }

    @Override
    public void updateDepth() {
        // The queue owner's depth is used unless it holds the -999 sentinel.
        if (queueSlot != null && queueSlot.owner.baseDepth != -999)
            baseDepth = queueSlot.owner.baseDepth;
        super.updateDepth();
    }

    public void setState(int state) {
        this.state = state;
        // Entering state 3 plays the order call once; its "orderCall" event lays out the orders
        // and its completion starts the idle loops.
        if (state == 3)
            animation.setAnimation(ANIM_WAITING_ORDER_CALL, false, 1);
    }

    //====
    public static final int ANIM_ENTRY = PlatformService.stringToID("entry");
    public static final int ANIM_EXIT = PlatformService.stringToID("exit");
    public static final int ANIM_WAITING_ANGRY = PlatformService.stringToID("waiting_angry");
    public static final int ANIM_WAITING_HAPPY = PlatformService.stringToID("waiting_happy");
    public static final int ANIM_WAITING_ORDER_CALL = PlatformService.stringToID("waiting_orderCall");

    /**
     * Holds the IDs of the skeleton animations whose names contain "waiting_stand"; both the idle
     * check and the random idle pick read it.
     */
    public ArrayList<Integer> waitingAnimIds;
    public FoodOrderPanel orderPanel;
    public CafeCornerCustomerQueue.QueueSlot queueSlot;
    /**
     * 2 is walking to or waiting at the slot, 3 is ordering and 4 is exiting. It stays at the
     * default 0 when no free slot was found.
     */
    public int state;

    /**
     * Every constructed customer is added here, and nothing in this class removes it;
     * activeCustomers loses entries in onIdle.
     */
    public static ArrayList<CornerCustomer> customers;
    public static ArrayList<CornerCustomer> activeCustomers;
    public Timer orderTimer; // every customer has an order timer = how much time the customer waits before the order is complete
    /**
     * Set by finishOrder; it blocks taps and keeps the order timer from failing the order again.
     */
    public boolean leaving;

    public CornerCustomer(SkeletonResources resources, CafeCornerCustomerQueue queue, int customerIndex) {
        super(367);
        // The shared lists are created on first construction.
        if (customers == null)
            customers = new ArrayList<>();
        if (activeCustomers == null)
            activeCustomers = new ArrayList<>();

        if (resources == null) {// no resources given, so take them from the pool
            resources = BitmapCacher.customerSkeletonPool.obtain();
            // If the obtained set is already on an active customer (matched by name), one more set
            // is obtained, and that second set is not checked.
            if (isResourceInUse(resources))// already used by an active customer, so take another
                resources = BitmapCacher.customerSkeletonPool.obtain();
            if (resources == null) {// still none ready, so request loading and ask the pool again
                BitmapCacher.customerSkeletonPool.requestLoad();
                resources = BitmapCacher.customerSkeletonPool.obtain();
            }
        } else {
            // Explicit resources still trigger a load request on the pool.
            BitmapCacher.customerSkeletonPool.requestLoad();
        }

        SpineSkeleton skeleton = new SpineSkeleton(this, resources);
        animation = new SkeletonAnimation(this, skeleton);

        collision = new CollisionSpine(animation.spineSkeleton.skeleton);

        customers.add(this);
        activeCustomers.add(this);
        waitingAnimIds = new ArrayList<>();
        // Scans every animation in the skeleton data for idle loops by name.
        Array animationList = animation.spineSkeleton.skeleton.getData().getAnimations();
        for (int i = 0; i < animationList.size; i++) {
            com.esotericsoftware.spine.Animation anim = (com.esotericsoftware.spine.Animation) animationList.get(i);
            if (anim.getName().contains("waiting_stand")) {
                waitingAnimIds.add(SpineSkeleton.getAnimationId(anim));
            }
        }

        // Blends entry into the order call over 0.5 so the switch is not abrupt.
        animation.spineSkeleton.setMix("entry", "waiting_orderCall", 0.5f);
        orderPanel = new FoodOrderPanel(this, customerIndex);
        // Orders of type 4 go to the special queue for this customer index instead of the given
        // queue.
        CafeCornerCustomerQueue targetQueue = orderPanel.getOrderType() == 4 ? CafeCornerCustomerQueue.getSpecialQueue(customerIndex) : queue;
        CafeCornerCustomerQueue.QueueSlot slot = targetQueue.getFreeSlot();
        if (slot != null) {
            slot.assign(this);

            queueSlot = slot;
            state = 2;
            animation.setAnimation(ANIM_ENTRY, false, -1);
            position.y = slot.points.get(0).y;// start at the first point's y
            // lastX gets the same value, so the first facing check measures movement from the
            // spawn point.
            position.x = lastX = CameraController.getPositionX() - 500;// spawn off screen so the customer walks to the slot
        }
        flipX = true;

        // order wait time is a random value in the level's "min-max" range
        String randL = LevelInfo.getCurrentLevel().getOrderWaitRange();

        String[] parts = randL.split("-");
        // Both bounds are parsed as floats and truncated, and the upper one gets +1, e.g. "10-20"
        // calls randomFloatInRange(10, 21).
        float d2 = PlatformService.randomFloatInRange((int) Float.parseFloat(parts[0]), (int) Float.parseFloat(parts[1]) + 1);
        orderTimer = new Timer(d2);
        orderTimer.start();
        leaving = false;


    }

    // whether an active customer already uses these resources
    public static boolean isResourceInUse(SkeletonResources resources) {
        // Null resources never count as in use.
        if (resources == null) return false;
        for (int i = 0; i < activeCustomers.size(); i++) {

            if (activeCustomers.get(i).animation.spineSkeleton.resources.name.equals(resources.name))//compare by name
                return true;//used
        }


        return false;
    }

    public static void spawn(CafeCornerCustomerQueue queue, SkeletonResources resources, int customerIndex) {

        CornerCustomer c = new CornerCustomer(resources, queue, customerIndex);
        // The entity is registered under "customer" plus a random int.
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), c, "customer" + PlatformService.randomInt(), null);//name set to customer random int
    }

    @Override
    public boolean containsPoint(float tx, float ty) {
        // A leaving customer ignores all taps.
        if (leaving) {
            return false;
        }
        if (collision.isInside(tx, ty) || orderPanel.containsPoint(tx, ty))
        {
            return true;

        }
        return false;
    }


    public boolean isAtSlot(Point p) {
        // The customer counts as at the slot within 1 unit on both axes.
        return Math.abs(position.x - p.x) <= 1 && Math.abs(position.y - p.y) <= 1;
    }

    public void leave() {
        // Level completion is checked before the exit animation and state 4 begin.
        CustomerSpawner.instance.checkLevelCompletion();
        animation.setAnimation(ANIM_EXIT, false, -1);
        state = 4;
    }

    public void finishOrder(boolean success) {
        // The spawner's counters are updated first, whatever the outcome.
        CustomerSpawner.instance.onCustomerExited();
        leaving = true;
        if (success) {
            ScoreManager.onCustomerServed();
            animation.setAnimation(ANIM_WAITING_HAPPY, false, 1);
            // The effect name is the prefix plus a number from randomInRange(1, count + 1), e.g.
            // "happy" with 7 gives names like "happy3".
            playEffect("happy", 7);
            // Flags the panel so it grants the reward for this order.
            orderPanel.giveReward = true;

        } else {
            animation.setAnimation(ANIM_WAITING_ANGRY, false, 1);
            playEffect("angry", 8);
        }

    }

    public final boolean isWaitingAnimation(int animID) {
        for (int i = 0; i < waitingAnimIds.size(); i++) {
            if (animID == waitingAnimIds.get(i))
                return true;
        }
        return false;
    }

    public final void playRandomWaitAnimation() {
        ArrayList<Integer> animIds = waitingAnimIds;
        // Picks a random idle from waitingAnimIds and plays it looped.
        Integer id = animIds.get(PlatformService.randomBelow(animIds.size()));
        animation.setAnimation(id, true, 1);
    }

    public void playEffect(String mapName, int effectCount) {
        int vfxID = PlatformService.stringToID(mapName + PlatformService.randomInRange(1, effectCount + 1));
        // The effect follows the skeleton's "vfx" bone, one depth step above the customer, at
        // scale 0.3.
        Entity vfx = VFX.spawnFollowingDefault(vfxID, animation.spineSkeleton.skeleton.findBone("vfx"), false, 1, this);
        if (vfx != null) {
            vfx.baseDepth = baseDepth + 1;
            vfx.setScale(0.3f);
        }
    }

    @Override
    public boolean isInsideRect(Rect r) {
        // Reports true for any rect.
        return true;
    }

    @Override
    public boolean isVisibleIn(Rect rect) {
        // Reports true for any rect.
        return true;
    }

    @Override
    public void onIdle() {
        super.onIdle();
        // Once idle, these resources no longer count in isResourceInUse.
        activeCustomers.remove(this);
    }

    public final void updateOrderTimer() {
        float speedFactor = 1.0f;
        // With the doubleWaitAnim item bought the timer runs at half speed, so a 10 s wait lasts
        // 20 s.
        if (QuickShop.isItemBought(QuickShop.doubleWaitAnim))
            speedFactor = 0.5f;
        // When the timer expires on a customer not yet leaving, the order fails, the panel closes
        // and the timer stops.
        if (!leaving && orderTimer.updateScaled(speedFactor)) {
            finishOrder(false);//customer waited too long, leave and fail order
            orderPanel.closePanel();
            orderTimer.stop();
        }
    }


    /** Facing: 1 = right, -1 = left (the skeleton is flipped for -1). */
    public int direction = 1;
}
