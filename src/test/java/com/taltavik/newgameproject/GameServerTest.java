/*
 * Starts the local game server on a free port, stores its URLs, a leaderboard threshold of 1, a
 * rival's submitted scores and the server's bundle versions, then builds the desktop game with
 * saved progress and two downloaded bundles. The first test checks that the start-up bundle check
 * keeps the bundle whose version matches and deletes the other. The second test opens the
 * leaderboard from level select and answers the name prompts through GameGDX.forwardEvent. It then
 * reads the per-level panels and a level's top list, and challenges a leader. All waits are
 * bounded by real seconds through runUntil.
 */
package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.sun.net.httpserver.HttpServer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.desktop.PlatformUtilitiesDesktop;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.starts.HeadlessHost;
import com.taltavik.newgameproject.views.LeaderBoardPanel;
import com.taltavik.newgameproject.views.PlayerDataManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewLeaderBoard;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The game against the stand-in of its server (stubs/gameserver), on the desktop start (headless),
 * its URLs set in the stored appInitializeJson and the leaderboard threshold in the stored remote
 * config: the asset-bundle check at start, then the leaderboard from level select. The tests run
 * in name order on one game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameServerTest {

    /**
     * Shared by both tests and stopped in stop().
     */
    private static HttpServer server;
    private static HeadlessHost host;
    private static String url;
    /** Titles of the text prompts the game opened (the desktop's Swing dialog is the host's part). */
    private static final List<String> prompts = new CopyOnWriteArrayList<>();
    /**
     * The folder where downloaded bundles are unpacked; its subfolders stand for the two bundles
     * and are deleted after the class.
     */
    private static final FileHandle extracted = new FileHandle("assets_bundles_extracted");

    @BeforeClass
    public static void startServerAndGame() throws Exception {
        // Port 0 lets the system choose a free port; the chosen port is read back to build the
        // URLs.
        server = GameServer.start(0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        String leaderboard = url + "/Leaderboards/scores.php";
        // Stored before the host is created, so the game's start-up reads these leaderboard and
        // asset-bundle URLs.
        Utility.putStoredString("appInitializeJson", "{\"leaderboardUrl\":\"" + leaderboard + "\",\"leaderboardSubSetUrl\":\""
                + leaderboard + "\",\"assetBundleUrl\":\"" + url + "/RemoteAssets/getAssetBundle6.php\"}");
        Utility.getPrefs("_remote_config_").edit().putString("LEADERBOARD_SHOW_BUTTON_LEVEL_THRESHOLD", "1").commit();
        // another player got 300 on level 1 and 50 on level 2
        PlatformService.sendRequest(leaderboard, "&UUID=rival01&fname=Rival&responseEntriesCount=3&levelEntriesCount=3&submitScore=1|300;2|50;");
        // two downloaded bundles; the server now has a newer testBundleB
        GameServer.bundleVersions.put("testBundleA.zip", "2");
        // The stored list below has testBundleA at 2 and testBundleB at 4. A matches the server's
        // 2, while B's 4 differs from 5, so only B is invalidated at start.
        GameServer.bundleVersions.put("testBundleB.zip", "5");
        // The folders are created so that their existence afterwards shows which bundle was kept.
        extracted.child("testBundleA").mkdirs();
        extracted.child("testBundleB").mkdirs();

        // The override records each prompt's id and title instead of opening a dialog, so tests
        // can wait on the prompt count and answer by event.
        host = new HeadlessHost(new GameGDX(new PlatformUtilitiesDesktop() {
            @Override
            public void showInputDialog(int id, String title) {
                prompts.add(id + " " + title);
            }
        }));
        // The preferences are flushed before the first frame. They give level 7 unlocked, earlier
        // level scores, and the bundle list in "name,version|name,version" form.
        host.getPreferences(Storage.PREFERENCES_NAME).putString("lastLevelUnlocked_NEW", "7").putString("launchCount", "3")
                .putString("LeaderBoardLevelScores", "0|250;1|90;")
                .putString("preloaded_assets_bundles", "testBundleA,2|testBundleB,4").putString("FORCE_CLEAR_STORAGE", "true").flush();
        // The limit here is 60 seconds, not frames, because runUntil counts real time.
        runUntil(() -> GameManager.currentCanvas instanceof ViewLevelSelect, 60);
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
        extracted.deleteDirectory();
    }

    /**
     * Runs two frames per check until the condition holds or the seconds pass, then asserts it, so
     * a timeout fails at the call that waited.
     */
    private static void runUntil(BooleanSupplier done, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            host.runFrames(2);
        }
        assertTrue("waited " + seconds + " s", done.getAsBoolean());
    }

    /** Taps the middle of the named bounding box of the collision. */
    private static void tapBox(CollisionSpine collision, String box) {
        // The tap point is the average of every sampled point inside the box; with a 4-pixel grid
        // this lands near the box's centre.
        float sx = 0, sy = 0;
        int n = 0;
        for (int x = 0; x < HeadlessHost.WIDTH; x += 4) {
            for (int y = 0; y < HeadlessHost.HEIGHT; y += 4) {
                if (collision.getCollidedBoxName(x, y).equals(box)) {
                    sx += x;
                    sy += y;
                    n++;
                }
            }
        }
        // Without this check an absent box would divide by zero and tap at NaN.
        assertTrue("no " + box + " on screen", n > 0);
        host.tap(sx / n, sy / n);
    }

    @Test
    public void a_bundleWhoseVersionDiffersIsInvalidatedAtStart() {
        // Waits for the start-up check to delete B's folder; A's folder and its entry in the
        // stored list must survive.
        runUntil(() -> !extracted.child("testBundleB").exists(), 20);
        assertTrue(extracted.child("testBundleA").exists());
        assertEquals("testBundleA,2", Storage.getValue("preloaded_assets_bundles", null));
    }

    private static ViewLeaderBoard openLeaderboard() {
        ViewLevelSelect levelSelect = (ViewLevelSelect) GameManager.currentCanvas;
        assertNotNull("the remote threshold brings the button in", levelSelect.leaderboardButton);
        // The break leaves only the column loop; the outer condition checks the canvas on each
        // column, so the scan ends once level select is gone.
        for (int x = 0; x < HeadlessHost.WIDTH && GameManager.currentCanvas == levelSelect; x += 8) {
            for (int y = 0; y < HeadlessHost.HEIGHT; y += 8) {
                if (levelSelect.leaderboardButton.contains(x, y)) {
                    host.tap(x, y);
                    break;
                }
            }
        }
        runUntil(() -> GameManager.currentCanvas instanceof ViewLeaderBoard, 10);
        return (ViewLeaderBoard) GameManager.currentCanvas;
    }

    @Test
    public void b_leaderboardNameScoresTopTwentyAndChallenge() {
        ViewLeaderBoard board = openLeaderboard();

        // the name prompt comes after 10 s; 12 characters are refused and the prompt comes again
        runUntil(() -> prompts.size() == 1, 30);
        // Event 111 carries the typed name; twelve characters are over the limit of 8, so no name
        // is saved and an error dialog opens.
        GameGDX.instance.forwardEvent(111, "TwelveLetter");
        host.runFrames(2);
        assertFalse(PlayerDataManager.hasUserName());
        assertEquals("Please enter max 8 characters", GameManager.currentCanvas.getDialogBoxes().get(0).message);
        // Dismisses the error through its first button; the prompt opening a second time shows
        // that the name is asked again.
        host.tap(GameManager.currentCanvas.getDialogBoxes().get(0).getButtonX(0) + 10, GameManager.currentCanvas.getDialogBoxes().get(0).getButtonY() + 10);
        runUntil(() -> prompts.size() == 2, 30);
        GameGDX.instance.forwardEvent(111, "Ann2");

        // the scores both players submitted: Rival leads level 1, the player (rank 1) level 2
        runUntil(() -> board.panelsVisible && board.lastVisibleIndex >= 1, 20);
        assertEquals("Ann2", PlayerDataManager.getUserName());
        LeaderBoardPanel level1 = board.panels.get(0), level2 = board.panels.get(1);
        assertEquals("Rival", level1.leaderName);
        assertEquals(300, level1.score);
        // Rival's 300 is ahead on level 1, so the player ranks 2 there; on level 2 the player is
        // first with 90, and the third panel has no score.
        assertEquals(2, level1.rankIndex);
        assertEquals(1, level2.rankIndex);
        assertEquals(90, level2.score);
        assertEquals(0, board.panels.get(2).score);

        // level 1's top 20: Rival, then the player; "YOU" at rank 2
        host.runFrames(5);
        tapBox(level1.collision, "statsBox");
        // lastVisibleIndex 1 means two rows are shown: Rival's first and the player's 250 second.
        runUntil(() -> board.subSet.active && board.subSet.lastVisibleIndex == 1, 20);
        assertEquals(1, board.subSet.levelId);
        assertEquals("Rival", board.subSet.panels.get(0).leaderName);
        assertEquals("Ann2", board.subSet.panels.get(1).leaderName);
        assertEquals(250, board.subSet.panels.get(1).score);
        assertEquals(2, board.subSet.playerPanel.rankIndex);
        host.runFrames(5);
        tapBox(board.subSet.collision, "backBox");
        runUntil(() -> !board.subSet.active, 10);

        // level 3 has no scores: level 1's two rows are not kept, the failure message shows
        board.openSubSetAt(3, 0);
        runUntil(() -> !board.subSet.loading, 20);
        host.runFrames(5);
        assertEquals(-1, board.subSet.lastVisibleIndex);
        tapBox(board.subSet.collision, "backBox");
        runUntil(() -> !board.subSet.active, 10);

        // back returns to level select
        Gdx.input.getInputProcessor().keyDown(Input.Keys.ESCAPE);
        Gdx.input.getInputProcessor().keyUp(Input.Keys.ESCAPE);
        runUntil(() -> GameManager.currentCanvas instanceof ViewLevelSelect, 10);

        // challenging level 1's leader starts level 1 with Rival on the loading screen's vs panel
        ViewLeaderBoard again = openLeaderboard();
        runUntil(() -> again.panelsVisible && again.lastVisibleIndex >= 1, 20);
        host.runFrames(5);
        // After the challenge, the loading screen names Rival as the opponent. The level id of 0
        // is level 1, so ids count from zero here.
        tapBox(again.panels.get(0).collision, "challengeBox");
        runUntil(() -> GameManager.currentCanvas instanceof ViewGameplay && ViewGameplay.currentScreen instanceof ScreenLoading, 20);
        assertEquals("Rival", ScreenLoading.aiNameText);
        assertEquals(0, LevelInfo.getCurrentLevel().getLevelId());
        assertNotNull(((ScreenLoading) ViewGameplay.currentScreen).aiNameSlot);
    }
}
