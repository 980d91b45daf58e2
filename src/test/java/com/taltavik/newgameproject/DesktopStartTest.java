/*
 * Builds the desktop game on a temporary preferences file that holds one remote-config value, and
 * saves progress before any frame runs. It then drives frames until level select replaces the
 * splash and checks four things: GL drawing happened, a gamepad press clears GameGDX.touchInput,
 * the file's coin value reached Player.scoreBonus, and no thread is parked in an extensions
 * sleepMillis frame.
 */
package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.Controllers;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.desktop.PlatformUtilitiesDesktop;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.starts.HeadlessHost;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.newgameproject.views.ViewSplash;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Storage;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Map;

/**
 * The desktop start (GameGDX with the desktop platform, driven headless): splash, then level
 * select, with the stored remote-config values of the run (-Dprefs.file) and no thread left
 * waiting for an extensions start that only Android has.
 */
public class DesktopStartTest {

    @Test
    public void savedProgressOpensLevelSelectAfterTheSplash() throws Exception {
        File run = File.createTempFile("run", ".properties");
        Files.write(run.toPath(), "_remote_config_/COINS_TO_ADD_LEVEL_CLEAR=7\n".getBytes("UTF-8"));
        // Set before the host and game are created, so the game starts with this file already
        // named.
        System.setProperty("prefs.file", run.getPath());
        HeadlessHost host = new HeadlessHost(new GameGDX(new PlatformUtilitiesDesktop()));
        // Flushed before the first frame, so the splash already sees level 7 unlocked and a launch
        // count of 3.
        host.getPreferences(Storage.PREFERENCES_NAME).putString("lastLevelUnlocked_NEW", "7").putString("launchCount", "3").flush();
        host.runFrames(10);
        assertTrue(GameManager.currentCanvas instanceof ViewSplash);
        // The wait is bounded by 45 s of real time, not by a frame count; the assert after the
        // loop fails if level select never came.
        long end = System.currentTimeMillis() + 45000;
        while (!(GameManager.currentCanvas instanceof ViewLevelSelect) && System.currentTimeMillis() < end) {
            host.runFrames(10);
        }
        assertTrue(GameManager.currentCanvas instanceof ViewLevelSelect);
        assertTrue(host.gl.calls("glDrawElements") > 0);
        // the desktop gamepad backend is in the build: a pad's button press reaches the game
        GameGDX.touchInput = true;
        // Every int-returning Controller method answers 0 and every other method null, which is
        // all the first listener needs to take a press of button 0.
        Controller pad = (Controller) Proxy.newProxyInstance(Controller.class.getClassLoader(), new Class<?>[] {Controller.class},
                (proxy, method, args) -> method.getReturnType() == int.class ? 0 : null);
        Controllers.getListeners().first().buttonDown(pad, 0);
        assertFalse(GameGDX.touchInput);
        assertEquals(7, Player.scoreBonus);
        // Any frame in a class of the riextensions package whose method is sleepMillis fails the
        // test, and the failure message is that thread's name.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                assertFalse(thread.getKey().getName(), frame.getClassName().startsWith("com.taltavik.riextensions") && frame.getMethodName().equals("sleepMillis"));
            }
        }
    }
}
