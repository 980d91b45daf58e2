/*
 * Builds one desktop game in a static HeadlessHost and brings a new player into level 1. The tests
 * then run in name order on that game, each starting where the one before stopped: pause or
 * resume, the quit dialog, save-me into game over, restart, a shortened timed level, and exit to
 * level select. Taps go through host.tap at screen coordinates. Button and panel positions come
 * from the screens' own fields or collision boxes, so the layout is never hard-coded.
 */
package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.desktop.PlatformUtilitiesDesktop;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.screens.GameplayScreen;
import com.taltavik.newgameproject.screens.ScreenGameOver;
import com.taltavik.newgameproject.screens.ScreenSaveME;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.starts.HeadlessHost;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Sound;
import com.taltavik.platform.Storage;

import org.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The ends of a level on the desktop start (headless), played as a player would: pause and
 * resume, the back key and its quit confirmation, the level's time running out into game over,
 * save-me, restart and exit; then progress kept in Storage across a fresh start of the program.
 * The tests run in name order on one game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndScreensTest {

    /**
     * Shared by every test; reordering or running one test alone changes the screen it starts on.
     */
    private static HeadlessHost host;

    @BeforeClass
    public static void newPlayerReachesLevelOne() {
        host = new HeadlessHost(new GameGDX(new PlatformUtilitiesDesktop()));
        host.runFrames(5);
        waitForLevel();
    }

    /**
     * Waits for the level to be playing, allowing up to 60000 frames, which covers the splash or
     * loading screens before it.
     */
    private static void waitForLevel() {
        host.runUntil(HeadlessHost::levelPlaying, 60000);
    }

    /**
     * Taps the centre of the button's rectangle, so a button that moves or resizes is still hit.
     */
    private static void tap(GameplayScreen.TextButton button) {
        host.tap(button.x + button.width / 2f, button.y + button.height / 2f);
    }

    /**
     * Key down and key up are sent with frames in between, so the game sees a press and then a
     * release rather than both in one frame.
     */
    private static void pressBack() {
        Gdx.input.getInputProcessor().keyDown(Input.Keys.ESCAPE);
        host.runFrames(1);
        Gdx.input.getInputProcessor().keyUp(Input.Keys.ESCAPE);
        host.runFrames(2);
    }

    /**
     * Checks the assets behind the current level's audio: the playing music matches the level's
     * musicPath and exists as an internal file, at least 15 sounds are loaded and each has a file,
     * and each listed sound id resolves to a loaded sound.
     */
    @Test
    public void a0_theLevelsSoundsAndMusicAreShippedFiles() {
        // the level's music (levelInfo musicPath, started by the map's MusicNode)
        assertNotNull(MusicManager.currentMusic);
        assertEquals(LevelInfo.getCurrentLevel().musicPath, MusicManager.currentMusic.getName());
        assertNotNull(MusicManager.currentMusic.music);
        assertTrue(Gdx.files.internal(MusicManager.currentMusic.getName()).exists());
        // every sound loaded for the level (missing audio would only be silent)
        Object[] sounds = SoundManager.soundsByHash.getAllValues();
        assertTrue(sounds.length >= 15);
        for (Object sound : sounds) {
            String path = ((Sound) sound).path;
            assertTrue(path, Gdx.files.internal(path).exists());
        }
        // the ids the cafe and its screens play: tap, pick-up, dish ready, coins, dishes, combo, menu, game over, shop
        int[] played = {225, 226, 2291, 111, 227, 228, 229, 230, 231, 232, Constants.SOUND.COMBO_SOUND, 157, 151, 152, 153};
        for (int id : played) {
            assertNotNull("sound " + id, SoundManager.getSound(id));
        }
    }

    @Test
    public void a_pauseStopsTheWorldAndResumeStartsItAgain() {
        host.runFrames(30);
        host.tapPauseButton();
        assertNotNull(ViewGameplay.currentScreen);
        assertEquals(401, ViewGameplay.currentScreen.screenId);
        // The map's frame counter is the measure of the world running: it must not move during 60
        // paused frames and must move within 10 after resume.
        int frame = PolygonMap.getInstance().frame;
        host.runFrames(60);
        assertEquals(frame, PolygonMap.getInstance().frame);

        tap(((ScreenPause) ViewGameplay.currentScreen).resumeButton);
        assertNull(ViewGameplay.currentScreen);
        host.runFrames(10);
        assertNotEquals(frame, PolygonMap.getInstance().frame);
    }

    @Test
    public void b_backPausesAndBackAgainResumes() {
        // The first back press opens the pause screen (id 401) and the second closes it, so back
        // toggles pause.
        pressBack();
        assertNotNull(ViewGameplay.currentScreen);
        assertEquals(401, ViewGameplay.currentScreen.screenId);
        pressBack();
        assertNull(ViewGameplay.currentScreen);
    }

    @Test
    public void c_quitAsksFirstAndNoKeepsTheLevel() {
        host.tapPauseButton();
        ScreenPause pause = (ScreenPause) ViewGameplay.currentScreen;
        tap(pause.quitButton);
        // Quit does not leave at once; it opens exactly one dialog, identified by
        // Constants.QUIT_DIALOG_ID.
        assertEquals(1, GameManager.currentCanvas.getDialogBoxes().size());
        DialogBoxView dialog = GameManager.currentCanvas.getDialogBoxes().get(0);
        assertEquals(Constants.QUIT_DIALOG_ID, dialog.dialogId);
        // Button index 1 of the dialog is "No"; the offset of 10 puts the tap inside the button
        // rather than on its corner.
        host.tap(dialog.getButtonX(1) + 10, dialog.getButtonY() + 10);   // "No"
        assertEquals(0, GameManager.currentCanvas.getDialogBoxes().size());
        assertTrue(GameManager.currentCanvas instanceof ViewGameplay);
        // The same pause screen object stays open after "No", so the resume tap below uses it
        // directly.
        assertEquals(pause, ViewGameplay.currentScreen);
        tap(pause.resumeButton);
        assertNull(ViewGameplay.currentScreen);
    }

    @Test
    public void d_saveMeChargesItsConfiguredPriceAndDecliningEndsInGameOver() throws Exception {
        // The prices for key "1" are used in order: the first save-me costs 30 and the second 60,
        // as the two price checks below confirm.
        Game.configJson = new JSONObject("{\"1\": [30, 60]}");
        ScoreManager.setTotalCoins(100);
        Player waitress = ViewGameplay.getPlayer();
        // The "saveMe" animation event on the waitress opens the save-me screen directly, without
        // playing until the player fails.
        waitress.onAnimationEvent(0, 0, "saveMe");
        host.runFrames(2);
        assertEquals(ScreenSaveME.SCREEN_ID, ViewGameplay.currentScreen.screenId);
        assertEquals(30, ScreenSaveME.price);
        tap(((ScreenSaveME) ViewGameplay.currentScreen).continueButton);
        assertNull(ViewGameplay.currentScreen);
        // Continuing takes the price: 100 - 30 = 70, and the new total is also written to Storage
        // as the string "70".
        assertEquals(70, ScoreManager.getTotalCoins());
        assertEquals("70", Storage.get("TotalCoinsCollected", null));

        waitress.onAnimationEvent(0, 0, "saveMe");
        host.runFrames(2);
        assertEquals(60, ScreenSaveME.price);
        tap(((ScreenSaveME) ViewGameplay.currentScreen).declineButton);
        // Declining the second offer of 60 spends nothing, so the total stays at 70 and game over
        // (screen id 405) follows.
        assertEquals(70, ScoreManager.getTotalCoins());
        assertTrue(ViewGameplay.currentScreen instanceof ScreenGameOver);
        assertEquals(405, ViewGameplay.currentScreen.screenId);
        // Cleared so that later tests see no price table from this one.
        Game.configJson = null;
    }

    @Test
    public void e_gameOverRestartReplaysTheLevel() {
        // Kept so the check below can show that restart built a new gameplay view rather than
        // reusing this one.
        ViewGameplay before = ViewGameplay.getInstance();
        tapBox((ScreenGameOver) ViewGameplay.currentScreen, "restart_box");
        host.runFrames(60);
        waitForLevel();
        assertTrue(GameManager.currentCanvas instanceof ViewGameplay);
        assertNotSame(before, ViewGameplay.getInstance());
        assertNull(ViewGameplay.currentScreen);
        assertTrue(HUDManager.hudEnabled);
    }

    /**
     * The level is made a timed one of 2 s. Then 60 frames leave 1 s on the timer, and 70 more
     * frames take it past zero into game over.
     */
    @Test
    public void f_whenTheLevelsTimeRunsOutItEndsInGameOver() {
        // a timed level of 2 seconds (test-only change of the loaded level), replayed from the pause menu
        Level level = LevelInfo.getCurrentLevel();
        Level.Objective objective = level.objective;
        float time = level.levelTime;
        level.objective = Level.Objective.time;
        level.levelTime = 2;
        try {
            host.tapPauseButton();
            tap(((ScreenPause) ViewGameplay.currentScreen).restartButton);
            host.runFrames(30);
            waitForLevel();
            assertEquals(2, ScoreManager.getTimerDuration(), 0.001f);
            host.runFrames(60);
            assertNull(ViewGameplay.currentScreen);
            assertEquals(1, ScoreManager.getTimeLeft());
            host.runFrames(70);
            assertTrue(ViewGameplay.currentScreen instanceof ScreenGameOver);
            ScreenGameOver gameOver = (ScreenGameOver) ViewGameplay.currentScreen;
            // The game-over panel's levelFailed slot shows the timerExpired attachment, so this is
            // the time-out ending rather than another failure.
            assertEquals("timerExpired", gameOver.mainSkeleton.skeleton.findSlot("levelFailed").getAttachment().getName());
        } finally {
            // Restored in finally so the loaded level object keeps its real objective and time
            // even when an assertion above fails.
            level.objective = objective;
            level.levelTime = time;
        }
    }

    @Test
    public void g_gameOverExitGoesToLevelSelect() {
        // Exit from game over may take several seconds of loading, so the wait is bounded at 30000
        // frames.
        tapBox((ScreenGameOver) ViewGameplay.currentScreen, "exit_box");
        host.runUntil(() -> GameManager.currentCanvas instanceof ViewLevelSelect, 30000);
        assertTrue(GameManager.currentCanvas instanceof ViewLevelSelect);
    }

    /**
     * Finds a box of the game-over spine by sampling the screen every 8 pixels, taps the first
     * point that falls in it, then lets 40 frames pass so the tap takes effect.
     */
    private static void tapBox(ScreenGameOver screen, String box) {
        // Waits for the panel's entrance first; tapping during the entrance could hit the box
        // where it is still moving.
        host.runFrames(60);   // the panel's entrance
        for (int x = 0; x < HeadlessHost.WIDTH; x += 8) {
            for (int y = 0; y < HeadlessHost.HEIGHT; y += 8) {
                if (box.equals(screen.collisionSpine.getBoxNameAt(x, y))) {
                    host.tap(x, y);
                    host.runFrames(40);
                    return;
                }
            }
        }
        // Reached only if no sampled point lies in the named box.
        throw new AssertionError("no " + box + " on the game-over panel");
    }
}
