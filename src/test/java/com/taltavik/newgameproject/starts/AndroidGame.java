package com.taltavik.newgameproject.starts;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.AgeConsentPolicy;
import com.taltavik.riextensions.ExtensionManager;

import com.sun.net.httpserver.HttpServer;

import gameserver.GameServer;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * The Android start as a player meets it: AndroidLauncher hosted by Robolectric on a phone in a
 * country outside the GDPR list, with saved progress (last unlocked level, launch count 3); the
 * player answers the age dialog with "18+" when it shows; the game goes on to level select and the
 * extensions start. The extensions' analytics upload goes to the game-server stand-in.
 */
public final class AndroidGame {

    public static AndroidLauncher launcher;
    public static HttpServer server;

    private AndroidGame() {
    }

    public static AndroidLauncher startToLevelSelect(int lastUnlockedLevel) {
        launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        launcher.getSharedPreferences("com.taltavik.extension", Context.MODE_PRIVATE).edit()
                .putString("appInitializeJson", serverSettings("")).commit();
        shadowOf((TelephonyManager) launcher.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("in");
        AndroidGLHost.runFrames(launcher, 1);
        Gdx.app.getPreferences(Storage.PREFERENCES_NAME).putString("lastLevelUnlocked_NEW", "" + lastUnlockedLevel)
                .putString("launchCount", "3").flush();
        runUntil(() -> AgeConsentPolicy.instance != null && AgeConsentPolicy.instance.dialogLayout != null
                && AgeConsentPolicy.instance.dialogLayout.getParent() == launcher.layout);
        AgeConsentPolicy policy = AgeConsentPolicy.instance;
        policy.onValueChange(policy.agePicker, 0, 5);   // the picker's callback for "18+"
        policy.confirmButton.performClick();
        runUntil(() -> ExtensionManager.modulesStarted && GameManager.currentCanvas instanceof ViewLevelSelect);
        return launcher;
    }

    /**
     * The extensions' settings (AppInitializeConfig JSON) that point the analytics upload at the
     * game-server stand-in on this machine, started once, plus the given entries.
     */
    public static String serverSettings(String moreEntries) {
        try {
            if (server == null) {
                server = GameServer.start(0);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String base = "http://localhost:" + server.getAddress().getPort();
        return "{\"analyticsUrl\":\"" + base + "/analytics/upload.php\"" + moreEntries + "}";
    }

    /** Presses PLAY on level select and waits until the level is loaded and playing. */
    public static void playFromLevelSelect() {
        ViewLevelSelect levelSelect = (ViewLevelSelect) GameManager.currentCanvas;
        levelSelect.onGUIObjectSelected(levelSelect.playButton);
        runUntil(() -> GameManager.currentCanvas instanceof ViewGameplay && ViewGameplay.currentScreen == null
                && PolygonMap.getInstance() != null);
    }

    public static void tap(int x, int y) {
        Gdx.input.getInputProcessor().touchDown(x, y, 0, 0);
        AndroidGLHost.runFrames(launcher, 1);
        Gdx.input.getInputProcessor().touchUp(x, y, 0, 0);
        AndroidGLHost.runFrames(launcher, 2);
    }

    /** Runs frames (5 at a time, idling the main looper) until the condition holds; 60 s at most. */
    public static void runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            AndroidGLHost.runFrames(launcher, 5);
        }
    }
}
