package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;

import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.newgameproject.starts.AndroidGame;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.admanager.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** On the Android start: watching the video on the level-clear screen pays the reward, through the Unity Ads stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RewardedVideoTest {

    @Test
    public void watchAdOnLevelClearTriplesTheCoins() {
        AndroidGame.startToLevelSelect(7);
        Storage.save("rateApp", "rated");   // a player who rated the game already: no rating prompt on level clear
        AndroidGame.playFromLevelSelect();
        ScoreManager.addAmountCollected(40);
        ViewGameplay.getInstance().onLevelClear();
        AndroidGame.runUntil(() -> ViewGameplay.currentScreen instanceof ScreenLevelClear && boxAt("watchAds_box") != null
                && AdManager.isAdCached("video1"));
        int coins = ScoreManager.getTotalCoins();

        int[] watchAd = boxAt("watchAds_box");
        AndroidGame.tap(watchAd[0], watchAd[1]);
        AndroidGame.runUntil(() -> ScoreManager.getAmountCollected() != 40);

        // "You earned 120 coins": the level's 40 are paid again, and the screen's coins become three times 40
        assertEquals(coins + 40, ScoreManager.getTotalCoins());
        assertEquals(3 * 40, ScoreManager.getAmountCollected());
    }

    private static int[] boxAt(String name) {
        ScreenLevelClear screen = (ScreenLevelClear) ViewGameplay.currentScreen;
        for (int px = 0; px < 1280; px += 8) {
            for (int py = 0; py < 720; py += 8) {
                if (screen.collision.getBoxAt(px, py).equals(name)) {
                    return new int[] {px, py};
                }
            }
        }
        return null;
    }
}
