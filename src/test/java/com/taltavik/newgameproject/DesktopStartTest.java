package com.taltavik.newgameproject;

import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.desktop.PlatformUtilitiesDesktop;
import com.taltavik.newgameproject.starts.HeadlessHost;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.newgameproject.views.ViewSplash;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Storage;

import org.junit.Test;

/** The desktop start (GameGDX with the desktop platform, driven headless): splash, then level select. */
public class DesktopStartTest {

    @Test
    public void savedProgressOpensLevelSelectAfterTheSplash() {
        HeadlessHost host = new HeadlessHost(new GameGDX(new PlatformUtilitiesDesktop()));
        host.getPreferences(Storage.PREFERENCES_NAME).putString("lastLevelUnlocked_NEW", "7").putString("launchCount", "3").flush();
        host.runFrames(10);
        assertTrue(GameManager.currentCanvas instanceof ViewSplash);
        long end = System.currentTimeMillis() + 45000;
        while (!(GameManager.currentCanvas instanceof ViewLevelSelect) && System.currentTimeMillis() < end) {
            host.runFrames(10);
        }
        assertTrue(GameManager.currentCanvas instanceof ViewLevelSelect);
        assertTrue(host.gl.calls("glDrawElements") > 0);
    }
}
