package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.starts.AndroidGame;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.platform.GameGDX;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Android start: AndroidLauncher hosted by Robolectric runs GameGDX through the splash to
 * level select; the extensions ask the player's age first and start once it is answered, and
 * their remote config (a value stored before the start) reaches the first level select.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidStartTest {

    @Test
    public void launcherAsksTheAgeStartsTheExtensionsAndOpensLevelSelectFromSavedProgress() {
        RuntimeEnvironment.getApplication().getSharedPreferences("_remote_config_", Context.MODE_PRIVATE).edit()
                .putString("LEADERBOARD_SHOW_BUTTON_LEVEL_THRESHOLD", "1").commit();
        AndroidLauncher launcher = AndroidGame.startToLevelSelect(7);
        assertTrue(GameGDX.initStep > 3);
        assertTrue(ExtensionManager.activity == launcher);
        assertTrue(ExtensionManager.ageConsentGranted);
        assertEquals("18", Utility.getStoredString("userAge", "0"));
        assertTrue(ExtensionManager.userConsent);
        assertTrue(ExtensionManager.modulesStarted);
        assertTrue(Game.isRemoteConfigLoaded);
        assertTrue(GameManager.currentCanvas instanceof ViewLevelSelect);
        assertEquals(7, LevelInfo.getLastUnlockedLevel());
        assertNotNull(((ViewLevelSelect) GameManager.currentCanvas).leaderboardButton);
    }
}
