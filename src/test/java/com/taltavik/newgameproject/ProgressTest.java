package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.desktop.PlatformUtilitiesDesktop;
import com.taltavik.newgameproject.starts.HeadlessHost;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.GameGDX;

import org.junit.Test;

/**
 * Progress is kept through Storage: a new player clears level 1 on the desktop start (headless),
 * then the program is started again on the same machine and goes on with level 2, with level 1's
 * stars and the coins earned.
 */
public class ProgressTest {

    @Test
    public void aClearedLevelsStarsUnlockAndCoinsSurviveAFreshStart() {
        HeadlessHost first = new HeadlessHost(new GameGDX(new PlatformUtilitiesDesktop()));
        first.runFrames(5);
        first.runUntil(HeadlessHost::levelPlaying, 60000);
        assertTrue(LevelInfo.isLevelLocked(1));
        // the first customer orders; every coin of the level is then collected (3 stars) and the level ends
        first.runUntil(() -> ScoreManager.getAmountTotal() > 0, 20000);
        ScoreManager.setAmountCollected(ScoreManager.getAmountTotal());
        first.runFrames(5);
        ViewGameplay.getPlayer().forceLevelClear();
        first.runUntil(() -> ViewGameplay.currentScreen != null && ViewGameplay.currentScreen.screenId == 404, 20000);
        assertEquals(404, ViewGameplay.currentScreen.screenId);
        int coins = ScoreManager.getTotalCoins();
        assertTrue(coins > 50);

        HeadlessHost second = new HeadlessHost(new GameGDX(new PlatformUtilitiesDesktop()), first);
        second.runFrames(5);
        // a player with few levels opened goes from the splash straight into the newest one: level 2
        second.runUntil(() -> GameManager.currentCanvas instanceof ViewGameplay && PolygonMap.getInstance() != null, 45000);
        assertTrue(GameManager.currentCanvas instanceof ViewGameplay);
        assertEquals(1, LevelInfo.getCurrentLevel().getLevelId());
        assertFalse(LevelInfo.isLevelLocked(1));
        assertTrue(LevelInfo.isLevelLocked(2));
        assertEquals(3, LevelInfo.getStarsForLevel(1));
        assertEquals(coins, ScoreManager.getTotalCoins());
    }
}
