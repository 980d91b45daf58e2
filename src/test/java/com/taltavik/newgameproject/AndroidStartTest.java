package com.taltavik.newgameproject;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.starts.AndroidGLHost;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.newgameproject.views.ViewSplash;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Android start: AndroidLauncher hosted by Robolectric runs GameGDX through the splash to level select. */
@RunWith(RobolectricTestRunner.class)
public class AndroidStartTest {

    @Test
    public void launcherStartsExtensionsAndOpensLevelSelectFromSavedProgress() {
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        AndroidGLHost.runFrames(launcher, 1);
        Gdx.app.getPreferences(Storage.PREFERENCES_NAME).putString("lastLevelUnlocked_NEW", "7").putString("launchCount", "3").flush();
        AndroidGLHost.runFrames(launcher, 10);
        assertTrue(GameGDX.initStep > 3);
        assertTrue(ExtensionManager.activity == launcher);
        assertTrue(GameManager.currentCanvas instanceof ViewSplash);
        for (int i = 0; i < 200 && !(GameManager.currentCanvas instanceof ViewLevelSelect); i++) {
            AndroidGLHost.runFrames(launcher, 10);
        }
        assertTrue(GameManager.currentCanvas instanceof ViewLevelSelect);
    }
}
