package com.taltavik.newgameproject.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.starts.HeadlessHost;
import com.taltavik.platform.Storage;

import org.junit.After;
import org.junit.Test;
import sun.reflect.ReflectionFactory;

/**
 * The splash's routing: level select only past level 5 and launch 3, otherwise gameplay. The
 * splash is made without its constructor (which loads the splash image and GUI sounds): the
 * decision reads only saved progress.
 */
public class ViewSplashTest {

    private final int launchCount = GameManager.launchCount;
    private final int lastUnlocked = LevelInfo.lastUnlockedLevel;

    @After
    public void restore() {
        GameManager.launchCount = launchCount;
        LevelInfo.lastUnlockedLevel = lastUnlocked;
    }

    private static boolean opensLevelSelect(ViewSplash splash, String lastLevelUnlocked, int launches) {
        Storage.save("lastLevelUnlocked_NEW", lastLevelUnlocked);
        LevelInfo.loadLastUnlockedLevel();
        GameManager.launchCount = launches;
        return splash.shouldOpenLevelSelect();
    }

    @Test
    public void levelSelectNeedsBothProgressAndLaunches() throws Exception {
        new HeadlessHost(new ApplicationAdapter() { });          // saved progress in fresh Preferences
        ViewSplash splash = (ViewSplash) ReflectionFactory.getReflectionFactory()
                .newConstructorForSerialization(ViewSplash.class, Object.class.getDeclaredConstructor()).newInstance();
        assertFalse(Game.isDevMode);
        assertTrue(opensLevelSelect(splash, "6", 4));
        assertFalse(opensLevelSelect(splash, "5", 4));
        assertFalse(opensLevelSelect(splash, "6", 3));
    }
}
