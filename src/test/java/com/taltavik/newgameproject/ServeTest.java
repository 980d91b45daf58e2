/*
 * Plays a new player's first two levels on one headless desktop game by tapping, in name order,
 * each test starting from the state the previous one left. The tutorial hand first swallows taps
 * away from its target, then a served coffee pays the order's score, counts a serve and a combo,
 * and ends the hints. A dish dropped in the bin and a customer left to time out change neither the
 * serve count nor the collected amount. Serving the last customer clears the level, with the
 * stars, frontier and coin total saved to storage. The "next" box starts level two, where a
 * two-order panel lays its dishes out left to right.
 */
package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.cafe.CafeDustBin;
import com.taltavik.newgameproject.cafe.CafeFoodOrder;
import com.taltavik.newgameproject.cafe.CornerCustomer;
import com.taltavik.newgameproject.cafe.FoodOrderPanel;
import com.taltavik.newgameproject.cafe.TutorialHand2;
import com.taltavik.newgameproject.desktop.PlatformUtilitiesDesktop;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.newgameproject.starts.HeadlessHost;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewLeaderBoard;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Storage;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A new player's level 1 (the tutorial level, three coffee customers) on the headless desktop
 * start, played by tapping: the tutorial hand gates the taps, serving pays coins and a combo, the
 * dustbin takes a held dish, a customer who waits too long leaves angry, and clearing the level
 * saves its stars, adds the coins and unlocks level 2, which "next" starts; there a two-dish
 * bubble shows its dishes side by side. Tests run in name order on one game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServeTest {

    private static HeadlessHost host;
    /**
     * Total coins when level 1 starts, the baseline for checking that clearing adds exactly the
     * amount collected.
     */
    private static int coinsBefore;

    @BeforeClass
    public static void newPlayerReachesLevelOne() {
        host = new HeadlessHost(new GameGDX(new PlatformUtilitiesDesktop()));
        host.runFrames(5);
        waitFor(HeadlessHost::levelPlaying);
        coinsBefore = ScoreManager.getTotalCoins();
    }

    /**
     * Every wait in this class is bounded by the same 120000 limit passed to runUntil.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) {
        host.runUntil(condition, 120000);
    }

    private static Player waitress() {
        return ViewGameplay.getPlayer();
    }

    private static void takeACoffee() {
        Entity machine = PolygonMap.entityMap.get("coffeeMachine");
        // the upper part of the drawn machine, outside the tutorial hand's own box
        host.tap(machine.position.x, machine.position.y - 90);
        // Holding a dish with no destinations left means the waitress has reached the machine and
        // stopped.
        waitFor(() -> HeadlessHost.heldDishes() > 0 && waitress().destinationPoints.size() == 0);
    }

    @Test
    public void a_theTutorialHandGatesTapsOnLevelOne() {
        TutorialHand2 hand = TutorialHand2.getInstance();
        // Waits for both a customer and the hand to have a target, since the hand is checked right
        // after.
        waitFor(() -> HeadlessHost.orderingCustomer() != null && hand.target != null);
        assertTrue(hand.isHintEnabled());
        assertSame(PolygonMap.entityMap.get("coffeeMachine"), hand.target);

        // a tap on the dustbin while the hand points at the coffee machine is swallowed
        Entity bin = CafeDustBin.getInstance();
        host.tap(bin.position.x, bin.position.y);
        host.runFrames(30);
        // No destination was set and she stays within 50 of x 640, so the tap moved nothing.
        assertEquals(0, waitress().destinationPoints.size());
        assertEquals(640, waitress().position.x, 50);

        // the machine gives one coffee; the hand then points at the ordered coffee in the bubble
        takeACoffee();
        host.runFrames(10);
        // Exactly one coffee comes from one tap on the machine.
        assertEquals(1, HeadlessHost.heldDishes());
        assertTrue(hand.target instanceof CafeFoodOrder);
        assertTrue(((CafeFoodOrder) hand.target).inPanel);
    }

    @Test
    public void b_servingTheOrderedDishPaysCoinsAndACombo() {
        CornerCustomer customer = HeadlessHost.orderingCustomer();
        // Captured before serving, because the order list empties once the dish is delivered.
        CafeFoodOrder ordered = customer.orderPanel.orders.get(0);
        TutorialHand2 hand = TutorialHand2.getInstance();
        host.tap(hand.position.x, hand.position.y);
        waitFor(() -> customer.orderPanel.orders.size() == 0);
        assertEquals(0, HeadlessHost.heldDishes());
        assertTrue(customer.leaving);
        assertEquals(1, ScoreManager.getCustomersServed());
        // The first serve of the level makes a combo of 1.
        assertEquals(1, ComboManager.getComboCount());
        // The collected amount is compared only after the panel has left the panel list.
        waitFor(() -> !FoodOrderPanel.panels.contains(customer.orderPanel));
        assertEquals(ordered.totalScore, ScoreManager.getAmountCollected());
        assertTrue(ordered.totalScore > 0);
        // the served recipe ends the tutorial hints
        assertFalse(hand.isHintEnabled());
    }

    @Test
    public void c_theDustbinTakesAHeldDish() {
        // Throwing the dish away must not count as a serve, so the count stays at 1.
        takeACoffee();
        assertEquals(1, HeadlessHost.heldDishes());
        Entity bin = CafeDustBin.getInstance();
        host.tap(bin.position.x, bin.position.y);
        waitFor(() -> HeadlessHost.heldDishes() == 0);
        assertEquals(0, HeadlessHost.heldDishes());
        assertEquals(1, ScoreManager.getCustomersServed());
    }

    @Test
    public void d_aCustomerWhoWaitsTooLongLeavesAngryWithoutPaying() {
        waitFor(() -> HeadlessHost.orderingCustomer() != null);
        CornerCustomer customer = HeadlessHost.orderingCustomer();
        int collected = ScoreManager.getAmountCollected();
        // A fresh, already started 0.2 timer makes this customer's wait run out almost at once.
        customer.orderTimer = new Timer(0.2f);
        customer.orderTimer.start();
        waitFor(() -> customer.leaving);
        assertTrue(customer.leaving);
        // The panel leaves the list as the customer starts leaving.
        assertFalse(FoodOrderPanel.panels.contains(customer.orderPanel));
        waitFor(() -> customer.isRemoved());
        // Waited until the customer is removed: the collected amount and the serve count are
        // unchanged, and no screen opened.
        assertEquals(collected, ScoreManager.getAmountCollected());
        assertEquals(1, ScoreManager.getCustomersServed());
        assertTrue(ViewGameplay.currentScreen == null);
    }

    @Test
    public void e_clearingTheLevelSavesStarsAddsCoinsAndUnlocksTheNext() {
        // the remote config's thresholds for the leaderboard and watch-ad buttons, set to level 1
        ViewLeaderBoard.maxScoreSentinel = 1;
        ScreenLevelClear.adLevelThreshold = 1;
        waitFor(() -> HeadlessHost.orderingCustomer() != null);
        takeACoffee();
        CornerCustomer customer = HeadlessHost.orderingCustomer();
        // Tapping the order panel with the coffee in hand serves this last customer, which ends
        // the level on the screen waited for below.
        host.tap(customer.orderPanel.position.x, customer.orderPanel.position.y);
        waitFor(() -> ViewGameplay.currentScreen != null && ViewGameplay.currentScreen.screenId == 404);
        assertEquals(404, ViewGameplay.currentScreen.screenId);
        // At least one star is saved, the frontier is "2", and the coin total equals the start
        // total plus what was collected, stored as its decimal string.
        assertTrue(Integer.parseInt(Storage.get("LevelStarInfo_Level1", "0")) >= 1);
        assertEquals("2", Storage.get("lastLevelUnlocked_NEW", "1"));
        assertEquals(coinsBefore + ScoreManager.getAmountCollected(), ScoreManager.getTotalCoins());
        assertEquals("" + ScoreManager.getTotalCoins(), Storage.get("TotalCoinsCollected", ""));
        assertNotNull(((ScreenLevelClear) ViewGameplay.currentScreen).leaderboardButton);
        // The watch-ads box is looked for only after 120 more frames.
        host.runFrames(120);
        assertTrue(boxAt("watchAds_box") != null);
    }

    /**
     * Scans the whole screen on an 8-pixel grid, column by column, and returns the first point
     * whose collision box has this name, or null if none does.
     */
    private static int[] boxAt(String name) {
        ScreenLevelClear screen = (ScreenLevelClear) ViewGameplay.currentScreen;
        for (int px = 0; px < HeadlessHost.WIDTH; px += 8) {
            for (int py = 0; py < HeadlessHost.HEIGHT; py += 8) {
                if (screen.collision.getBoxAt(px, py).equals(name)) {
                    return new int[] {px, py};
                }
            }
        }
        return null;
    }

    @Test
    public void f_nextOnTheLevelClearScreenStartsLevelTwo() {
        // Both thresholds are raised above level 1 again before the game moves on.
        ViewLeaderBoard.maxScoreSentinel = 999;
        ScreenLevelClear.adLevelThreshold = 5;
        int[] next = boxAt("resume_box");
        assertNotNull(next);
        host.tap(next[0], next[1]);
        // Level ids start at 0, so id 1 is level two; the wait also requires play to be running
        // and the waitress present.
        waitFor(() -> LevelInfo.getCurrentLevel().getLevelId() == 1 && HeadlessHost.levelPlaying() && ViewGameplay.getPlayer() != null);
        assertEquals(1, LevelInfo.getCurrentLevel().getLevelId());
        assertTrue(GameManager.currentCanvas instanceof ViewGameplay);
        // The grill's presence in the map confirms the second level's map was loaded.
        assertNotNull(PolygonMap.entityMap.get("grill"));
    }

    @Test
    public void g_aTwoDishBubbleShowsItsSecondDishBesideTheFirst() {
        // Waits for a panel with two orders whose second dish's home x is no longer -999.
        waitFor(() -> twoDishPanel() != null && twoDishPanel().orders.get(1).homePosition.x != -999);
        FoodOrderPanel panel = twoDishPanel();
        float first = panel.orders.get(0).homePosition.x, second = panel.orders.get(1).homePosition.x;
        // The second dish must sit to the right of the first, less than 200 further; the message
        // shows both values.
        assertTrue(first + " then " + second, second > first && second < first + 200);
    }

    private static FoodOrderPanel twoDishPanel() {
        // Returns the first panel with exactly two orders, checking that the panel list exists, or
        // null when none has two.
        for (int i = 0; FoodOrderPanel.panels != null && i < FoodOrderPanel.panels.size(); i++) {
            FoodOrderPanel panel = FoodOrderPanel.panels.get(i);
            if (panel.orders.size() == 2) {
                return panel;
            }
        }
        return null;
    }
}
