/*
 * Drives one headless desktop game from a fresh start into level 1 and checks, in name order, that
 * a customer orders, that a tap walks the waitress to the coffee machine for a dish, that the bin
 * and a second serve work after the first customer leaves unserved, that the pause button freezes
 * the timer and the waitress, and that the floor image builds under a Turkish default locale.
 * Every test shares the one host made in the class setup and the game's static state, so each
 * starts from the world the previous one left; run alone or reordered, a test sees a different
 * world.
 */
package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.cafe.CafeDustBin;
import com.taltavik.newgameproject.cafe.CornerCustomer;
import com.taltavik.newgameproject.cafe.FoodOrderPanel;
import com.taltavik.newgameproject.cafe.TutorialHand2;
import com.taltavik.newgameproject.desktop.PlatformUtilitiesDesktop;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.starts.HeadlessHost;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.GameGDX;

import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A new player on the desktop start (headless): the splash sends them into level 1, which loads
 * behind the loading screen and is then played by tapping, as a player would. The tests run in
 * name order on one game (its statics are shared within the JVM).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameplayTest {

    /**
     * Built once in the class setup and used by every test to step frames, wait on conditions and
     * inject taps.
     */
    private static HeadlessHost host;

    @BeforeClass
    public static void newPlayerReachesLevelOne() {
        // Five warm-up frames start the splash; runUntil then keeps stepping until levelPlaying
        // reports true, bounded by 60000.
        host = new HeadlessHost(new GameGDX(new PlatformUtilitiesDesktop()));
        host.runFrames(5);
        host.runUntil(HeadlessHost::levelPlaying, 60000);
    }

    @Test
    public void a_levelLoadsAndItsSpawnerSendsACustomerWhoOrders() {
        // The level view is current and no overlay screen is open, so taps reach the world.
        assertTrue(GameManager.currentCanvas instanceof ViewGameplay);
        assertNull(ViewGameplay.currentScreen);
        Player waitress = ViewGameplay.getPlayer();
        assertNotNull(waitress);
        // The waitress starts on y 590; at the machine's stand she is on y 600.
        assertEquals(590, waitress.position.y, 0.01f);
        // PlayerConfig.csv: timeToIdle;3
        assertEquals(3, waitress.idleTimer.getDuration(), 0.001f);
        assertNotNull(PolygonMap.entityMap.get("coffeeMachine"));
        // Polls in steps of 10 frames, at most 60 times (600 frames); if no customer orders by
        // then the loop ends and the null check below fails.
        for (int i = 0; i < 60 && HeadlessHost.orderingCustomer() == null; i++) {
            host.runFrames(10);
        }
        CornerCustomer customer = HeadlessHost.orderingCustomer();
        assertNotNull(customer);
        assertEquals(480, customer.position.y, 0.01f);
        assertTrue(FoodOrderPanel.panels.size() > 0);
    }

    @Test
    public void b_tappingTheCoffeeMachineWalksTheWaitressThereAndSheTakesTheDish() {
        Entity machine = PolygonMap.entityMap.get("coffeeMachine");
        host.tap(machine.position.x, machine.position.y);
        Player waitress = ViewGameplay.getPlayer();
        // Same bounded poll, ending as soon as the waitress holds at least one dish.
        for (int i = 0; i < 60 && HeadlessHost.heldDishes() == 0; i++) {
            host.runFrames(10);
        }
        // the machine's stand (WaitressTargetPosition) is below it on the waitress's walk line, y 600
        assertEquals(machine.position.x, waitress.position.x, 1f);
        assertEquals(600, waitress.position.y, 1f);
        assertTrue(HeadlessHost.heldDishes() > 0);
    }

    @Test
    public void c_whenTheFirstCustomerLeavesWithTheCoffeeInHandTheBinFreesTheWaitressToServeTheNext() {
        Player waitress = ViewGameplay.getPlayer();
        CornerCustomer first = HeadlessHost.orderingCustomer();
        // A fresh, already started 0.2 timer makes the first customer's wait run out almost at
        // once, so they leave while the waitress still holds the coffee.
        first.orderTimer = new Timer(0.2f);
        first.orderTimer.start();
        Entity bin = CafeDustBin.getInstance();
        TutorialHand2 hand = TutorialHand2.getInstance();
        // Both must hold: the customer has left and the tutorial hand has moved to the bin, where
        // the later tap is aimed.
        host.runUntil(() -> first.leaving && hand.target == bin, 20000);
        // the next customer wants a coffee too; the held one goes in the bin, then she takes and serves a fresh one
        host.runUntil(() -> HeadlessHost.orderingCustomer() != null, 60000);
        // Captured before any tap, because orderingCustomer may report someone else once this
        // customer is served.
        CornerCustomer next = HeadlessHost.orderingCustomer();
        host.tap(bin.position.x, bin.position.y);
        host.runUntil(() -> HeadlessHost.heldDishes() == 0, 20000);
        Entity machine = PolygonMap.entityMap.get("coffeeMachine");
        // Each tap waits for the hand to point at its target first, so the tap lands where the
        // tutorial expects it.
        host.runUntil(() -> hand.target == machine, 20000);
        host.tap(machine.position.x, machine.position.y);
        // An empty destination list means she has stopped walking with the dish in hand.
        host.runUntil(() -> HeadlessHost.heldDishes() > 0 && waitress.destinationPoints.size() == 0, 20000);
        // Tapping where the hand points delivers the held coffee to the next customer's order.
        host.tap(hand.position.x, hand.position.y);
        host.runUntil(() -> next.leaving, 20000);
        // The first customer left unserved, so only the next one counts: 1.
        assertEquals(1, ScoreManager.getCustomersServed());
    }

    @Test
    public void d_thePauseButtonOpensThePauseScreenAndStopsTheWorld() {
        int x = -1, y = -1;
        // Scans the top 200 pixels in 8-pixel steps, column by column, for the first point the HUD
        // reports as the pause button; -1 marks not found.
        for (int px = 0; px < HeadlessHost.WIDTH && x < 0; px += 8) {
            for (int py = 0; py < 200 && x < 0; py += 8) {
                if (HUDManager.isPauseTouched(px, py)) {
                    x = px;
                    y = py;
                }
            }
        }
        assertTrue(x >= 0);
        host.tap(x, y);
        // A few frames let the pause screen open before it is checked.
        host.runFrames(5);
        assertNotNull(ViewGameplay.currentScreen);
        assertEquals(401, ViewGameplay.currentScreen.screenId);
        // Timer and waitress x are taken before 120 more frames; both unchanged afterwards show
        // the world is stopped.
        int elapsed = ScoreManager.getTimerElapsed();
        float waitressX = ViewGameplay.getPlayer().position.x;
        host.runFrames(120);
        assertEquals(elapsed, ScoreManager.getTimerElapsed());
        assertEquals(waitressX, ViewGameplay.getPlayer().position.x, 0.001f);
    }

    @Test
    public void e_onATurkishDeviceTheMapStillBuildsItsFloorImage() {
        // "DecorationImage" lower-cases to "decorationımage" under the Turkish rules
        Locale previous = Locale.getDefault();
        // The default locale is JVM-wide, so the finally block puts back the previous one even if
        // the assertion fails, keeping later tests unaffected.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            // Rebuilds the floor's game object from its map info through the entity creator while
            // the Turkish rules are in force.
            EntityMapInfo floor = PolygonMap.entityMap.get("floor").mapInfo;
            assertNotNull(new EntityCreatorAlphaGuns2().getGameObject(PolygonMap.getInstance(), floor));
        } finally {
            Locale.setDefault(previous);
        }
    }
}
