package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.cafe.CafeFoodContainer;
import com.taltavik.newgameproject.cafe.ContainerSlot;
import com.taltavik.newgameproject.cafe.QuickShop;
import com.taltavik.newgameproject.cafe.QuickShopItem;
import com.taltavik.newgameproject.desktop.PlatformUtilitiesDesktop;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.PlayerHand;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.starts.HeadlessHost;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Storage;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A player who has unlocked level 2 (the burger level with the grill) starts the desktop game
 * (headless) and goes straight into it. Coins are given through ScoreManager, the saved wallet.
 * Station upgrades are bought by tapping a station's next slot, boosters in the HUD's quick shop.
 * The tests run in name order on one game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UpgradeTest {

    private static HeadlessHost host;

    @BeforeClass
    public static void playerWithLevelTwoUnlockedEntersIt() {
        host = new HeadlessHost(new GameGDX(new PlatformUtilitiesDesktop()));
        host.getPreferences(Storage.PREFERENCES_NAME).putString("lastLevelUnlocked_NEW", "2").flush();
        host.runFrames(5);
        waitForLevel();
    }

    private static void waitForLevel() {
        host.runUntil(() -> HeadlessHost.levelPlaying() && PolygonMap.entityMap.get("grill") != null
                && !GameGDX.instance.running && !ScreenLoading.isActive, 60000);
        // the HUD and the quick shop button take their places in the first frames of play
        host.runFrames(10);
    }

    private static CafeFoodContainer grill() {
        return (CafeFoodContainer) PolygonMap.entityMap.get("grill");
    }

    private static void tapSlot(int index) {
        ContainerSlot slot = grill().slots.get(index);
        host.tap(slot.foodBone.getWorldX(), slot.foodBone.getWorldY());
        host.runFrames(5);
    }

    /** Opens the quick shop from its HUD button and taps the item of that type. */
    private static void buyInQuickShop(int itemType) {
        host.tap(HUDManager.shopSlot.getWorldX(), HUDManager.shopSlot.getWorldY());
        host.runFrames(10);
        assertTrue(QuickShop.isItemsVisible());
        for (QuickShopItem item : QuickShop.items) {
            if (item.itemType == itemType) {
                host.tap(item.position.getWorldX(), item.position.getWorldY());
            }
        }
        host.runFrames(30);
    }

    @Test
    public void a_tooFewCoinsRefuseTheGrillUpgrade() {
        ScoreManager.setTotalCoins(10);
        tapSlot(1);
        assertEquals(0, grill().upgradeLevel);
        assertEquals(10, ScoreManager.getTotalCoins());
        assertFalse(grill().slots.get(1).exiting);
    }

    @Test
    public void b_tappingTheGrillsNextSlotBuysItWithCoinsAndKeepsIt() {
        ScoreManager.setTotalCoins(100);
        tapSlot(1);
        CafeFoodContainer grill = grill();
        assertEquals(1, grill.upgradeLevel);
        assertEquals(70, ScoreManager.getTotalCoins());
        // the second slot now cooks, and cooking is faster
        assertTrue(grill.slots.get(1).exiting);
        assertEquals(2.5f, grill.cookTime, 0.001f);
        assertEquals("1", Storage.getString("upgradeLevel_grill", null));
        assertEquals("70", Storage.getString("TotalCoinsCollected", null));
    }

    @Test
    public void c_aSlotOfALaterLevelShowsItsLevelAndTakesNoCoins() {
        tapSlot(2);
        assertEquals(1, grill().upgradeLevel);
        assertEquals(70, ScoreManager.getTotalCoins());
        assertTrue(grill().slots.get(2).showLevel);
    }

    @Test
    public void d_theUpgradedGrillIsThereWhenTheLevelIsPlayedAgain() {
        CafeFoodContainer before = grill();
        LevelInfo.startLevelById(1);
        Game.transitionToView(500);
        host.runFrames(5);
        waitForLevel();
        assertNotSame(before, grill());
        assertEquals(1, grill().upgradeLevel);
        assertTrue(grill().slots.get(1).exiting);
        assertEquals(70, ScoreManager.getTotalCoins());
    }

    @Test
    public void e_theQuickShopRefusesABoosterWithoutCoinsAndHoldsTheWorld() {
        ScoreManager.setTotalCoins(50);
        host.tap(HUDManager.shopSlot.getWorldX(), HUDManager.shopSlot.getWorldY());
        host.runFrames(5);
        assertTrue(QuickShop.isItemsVisible());
        int elapsed = ScoreManager.getTimerElapsed();
        QuickShopItem fastCook = QuickShop.items.get(0);
        host.tap(fastCook.position.getWorldX(), fastCook.position.getWorldY());
        host.runFrames(30);
        assertFalse(QuickShop.isItemBought(QuickShop.fastCookAnim));
        assertEquals(50, ScoreManager.getTotalCoins());
        assertTrue(QuickShop.showMessage);
        assertEquals(elapsed, ScoreManager.getTimerElapsed());
        // any other tap closes the list
        host.tap(640, 300);
        assertFalse(QuickShop.isItemsVisible());
    }

    @Test
    public void f_aBoosterBoughtInTheQuickShopSpendsCoinsAndTakesEffect() {
        ScoreManager.setTotalCoins(500);
        assertEquals(1, PlayerHand.maxOrders);
        buyInQuickShop(QuickShop.player4FoodAnim);
        assertTrue(QuickShop.isItemBought(QuickShop.player4FoodAnim));
        assertEquals(200, ScoreManager.getTotalCoins());
        assertFalse(QuickShop.isItemsVisible());
        // each hand now carries two dishes
        assertEquals(2, PlayerHand.maxOrders);
    }
}
