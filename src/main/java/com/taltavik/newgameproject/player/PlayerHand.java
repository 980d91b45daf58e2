/*
 * Holds the player's cafe food orders and places them at hand bones on the player's skeleton. The
 * order limit maxOrders is static and shared by all hands. The constructor resets it to 1, and
 * updateOrderPositions raises it to 2 once the QuickShop upgrade is bought. Each position update
 * puts one order on the center bone and two orders on the left and right bones, in insertion
 * order.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.cafe.CafeFoodOrder;
import com.taltavik.newgameproject.cafe.FoodOrderPanel;
import com.taltavik.newgameproject.cafe.QuickShop;
import com.taltavik.platform.ArrayList;

import com.esotericsoftware.spine.Bone;

public class PlayerHand {
    /**
     * Static, so constructing any hand resets the limit to 1 until updateOrderPositions raises it
     * again.
     */
    public static int maxOrders = 2;
    public Bone leftBone;
    public Bone rightBone;
    public Bone centerBone;
    public ArrayList<CafeFoodOrder> orders;

    public PlayerHand(Player player, String leftBoneName, String centerBoneName, String rightBoneName) {
        // Bones are looked up once by name on the player's skeleton.
        leftBone = player.animation.spineSkeleton.skeleton.findBone(leftBoneName);
        rightBone = player.animation.spineSkeleton.skeleton.findBone(rightBoneName);
        centerBone = player.animation.spineSkeleton.skeleton.findBone(centerBoneName);
        orders = new ArrayList<>();
        maxOrders = 1;
    }

    /**
     * Add an order to the hand and show its tray
     */
    public void addOrder(CafeFoodOrder order) {
        // No capacity check here; canAddOrder reports whether another order fits.
        orders.add(order);
        order.showTray();
    }

    public int getOrderCount() {
        return orders.size();
    }

    public ArrayList<CafeFoodOrder> getOrders() {
        return orders;
    }

    /**
     * Check if hand contains any burned order
     */
    public boolean hasCompletedOrder() {
        for (int i = 0; i < orders.size(); i++) {
            // Returns true as soon as any held order reports isBurned.
            if (orders.get(i).isBurned()) return true;
        }
        return false;
    }

    /**
     * Check if hand already has an order matching a panel order
     */
    public boolean hasMatchingOrder(CafeFoodOrder panelOrder) {
        for (int i = 0; i < orders.size(); i++) {
            if (orders.get(i).isSameAs(panelOrder)) {
                return true;
            }
        }
        return false;
    }

    public boolean canAddOrder() {
        return getOrderCount() < maxOrders;
    }

    public CafeFoodOrder findPanelOrder() {
        for (int i = 0; i < orders.size(); i++) {
            // Returns the panel match of the earliest held order that has one, or null when the
            // hand is empty or nothing matches.
            CafeFoodOrder panelOrder = FoodOrderPanel.findMatchingOrder(orders.get(i));
            if (panelOrder != null) return panelOrder;
        }
        return null;
    }

    public void renderOrders(PolygonSpriteBatch g, Point cameraPos) {
        for (int i = 0; i < orders.size(); i++) {
            orders.get(i).drawHiddenOrder(g, cameraPos);
        }
    }

    /**
     * Remove an order from the hand and hide its tray
     */
    public void removeOrder(CafeFoodOrder order) {
        orders.remove(order);
        order.hideTray();
    }

    /**
     * Update positions of held orders based on current bone positions
     */
    public void updateOrderPositions() {
        // Polled on every position update, so buying the upgrade lifts the limit without
        // recreating the hand.
        if (maxOrders == 1 && QuickShop.isItemBought(QuickShop.player4FoodAnim))
            maxOrders = 2;


        // Each placed order gets applyHandOffset after being moved to its bone; other counts leave
        // positions untouched.
        if (orders.size() == 1) {
            CafeFoodOrder order = orders.get(0);
            order.position.set(centerBone.getWorldX(), centerBone.getWorldY());
            order.applyHandOffset();
        }

        if (orders.size() == 2) {
            CafeFoodOrder leftOrder = orders.get(0);
            leftOrder.position.set(leftBone.getWorldX(), leftBone.getWorldY());
            leftOrder.applyHandOffset();

            CafeFoodOrder rightOrder = orders.get(1);
            rightOrder.position.set(rightBone.getWorldX(), rightBone.getWorldY());
            rightOrder.applyHandOffset();
        }
    }
}
