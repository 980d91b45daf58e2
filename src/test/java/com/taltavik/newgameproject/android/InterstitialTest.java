package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.newgameproject.starts.AndroidGame;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.implementations.UnityAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** On the Android start: an interstitial (Unity Ads stand-in) plays between level clear and the level-clear screen. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    @Test
    public void levelClearPlaysAnInterstitialThenOpensTheLevelClearScreen() {
        AndroidGame.startToLevelSelect(7);
        Storage.save("rateApp", "rated");   // no rating prompt on level clear
        AdManager.minIntervalSeconds = 0;   // the least time between two full-screen ads (60 s) would skip this one
        AndroidGame.playFromLevelSelect();
        AndroidGame.runUntil(() -> AdManager.isAdCached("start") || AdManager.isAdCached("middle"));
        UnityAd.adShown = false;

        ViewGameplay.getInstance().onLevelClear();
        assertEquals(53, Game.defaultLimit);
        AndroidGame.runUntil(() -> ViewGameplay.currentScreen instanceof ScreenLevelClear);

        assertTrue(UnityAd.adShown);
        assertFalse(Game.isAdInProgress);
        assertEquals(50, Game.defaultLimit);
    }
}
