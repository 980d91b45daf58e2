/*
 * Shows a per-level leaderboard. onEnter builds twenty rank panels and a separate player panel,
 * then startLoad either starts a thread that posts the player's identity and stored level scores,
 * or parses the current responseData directly. The response callback stores the raw text in the
 * static responseData and sets the loading, loadFailed and hasScores flags that render reads.
 * Parsing is routed to the render thread, where it fills the panels in rank order. update
 * recomputes the visible range and applies damped drag scrolling, and Spine animation completions
 * drive the back and close navigation. requestLevelScores must run before onEnter so levelId,
 * playerScore and the pending flag are set.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.esotericsoftware.spine.Bone;

public class ScreenLeaderboardSubSet extends Screen implements Runnable, com.taltavik.platform.AnimationEventListener {

    /**
     * Animation ids are resolved once from the skeleton's animation names; onAnimationComplete
     * compares against them to chain idle after enter and to navigate after back or close.
     */
    public final static int ACTION_IDLE = PlatformService.getAnimationId("idle");
    public final static int ACTION_BACK = PlatformService.getAnimationId("back");
    public final static int ACTION_ENTER = PlatformService.getAnimationId("enter");
    public final static int ACTION_CLOSE = PlatformService.getAnimationId("close");
    /**
     * Raw body of the last non-null response. It is static, so every instance shares it, and
     * parseScores reads it after the network callback has written it.
     */
    public static String responseData = "";
    /**
     * When false, startLoad sends no request and parses whatever responseData already holds.
     */
    public static boolean useLoadingThread = true;
    public Bone levelNameBone;
    public float panelStartY;
    public LeaderBoardPanel playerPanel;
    public int levelId;
    /**
     * Index range of the panels that are drawn, updated and hit-tested. When both are -1, no panel
     * has a positive score yet, and render shows the failure message.
     */
    public int firstVisibleIndex = -1;
    public int lastVisibleIndex = -1;
    public boolean hasScores;
    public boolean loading;
    public boolean loadFailed;
    public boolean levelPending;
    /**
     * Set by requestLevelScores; onEnter passes it both as the third setEntry argument and as the
     * player panel's final rank.
     */
    public int playerScore;
    // -999 means no pointer is currently tracked
    public int touchId = -999;
    /**
     * Offset added to the Y of each visible panel every frame. updateScroll cuts it at the list
     * ends and then eases it toward zero, using scrollDamping as the lerp factor.
     */
    public float scrollVelocity = 0;
    public float scrollDamping = 0.1f;
    public int lastDragY;
    /**
     * Sum of the absolute smoothed velocities since the pointer began to be tracked. Once it
     * exceeds 10, onPointerUp treats the release as a drag and not as a tap.
     */
    public int dragDistance;
    public SpineSkeleton spineSkeleton;
    public CollisionSpine collision;
    public SkeletonResources tabResources;
    public String scoreSubmission;
    public Bitmap background;
    public GameFont font;
    public ArrayList<LeaderBoardPanel> panels;

    /**
     * Loads the panel skeleton at 0.55 scale, centred horizontally at Y 0, and caches the
     * levelName bone for the title. It builds hit boxes from the skeleton and starts the one-shot
     * enter animation. A failing font load is caught and only printed.
     */
    public ScreenLeaderboardSubSet(int id, GameView gameView) {
        super(id, gameView);
        SkeletonResources sr = new SkeletonResources("Images/GUI/leaderboard/levelRank/screenPanel_skeleton", 0.55f);
        this.spineSkeleton = new SpineSkeleton(this, sr);
        this.spineSkeleton.skeleton.setX(GameManager.viewWidth / 2);
        this.spineSkeleton.skeleton.setY(0f);
        this.levelNameBone = spineSkeleton.skeleton.findBone("levelName");
        this.collision = new CollisionSpine(spineSkeleton.skeleton);
        spineSkeleton.setAnimation(ACTION_ENTER, false);

        this.tabResources = new SkeletonResources("Images/GUI/leaderboard/levelRank/leaderboardTab_skeleton", 0.5f);
        this.panels = new ArrayList<>();
        new ArrayList<>();

        try {
            this.font = new GameFont("Images/GUI/leaderboard/levelRank/levelFont/fonts");
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.background = new Bitmap("Images/GUI/leaderboard/bg1.png");
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String eventName) {
    }

    /**
     * Enter flows into the looping idle animation, back clears the pending flag and deactivates
     * the screen, and close transitions to view 505.
     */
    public void onAnimationComplete(int action) {
        if (action == ACTION_ENTER) {
            spineSkeleton.setAnimation(ACTION_IDLE, true);
        }
        if (action == ACTION_BACK) {
            this.clearLevelPending();
        }
        if (action == ACTION_CLOSE) {
            Game.transitionToView(505);
        }
    }

    public void onVisibilityChanged(int visibility) {

    }

    public void onStateChanged(int state) {

    }

    /**
     * Draws back to front: the background, then either the status text or the visible panels, then
     * the skeleton frame, its hit boxes and the level title. The player panel is drawn last.
     */
    @Override
    public void render(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch c) {
        Bitmap.drawBitmapRotated(c, background, GameManager.viewWidth / 2.0f - background.getWidth() / 2.0f, 0, background.getWidth() / 2.0f, 0, 0, 1, 1);

        if (loading) {
            Game.fontPrimary.drawString("Loading", c, GameManager.viewWidth / 2.0f - Game.fontPrimary.stringWidth("Loading") / 2.0f, (GameManager.viewHeight / 2) - (Game.fontPrimary.getHeight() / 2));
        } else if (loadFailed || (this.firstVisibleIndex == -1 && this.lastVisibleIndex == -1)) {
            Game.fontPrimary.drawString("Could not load scores", c, GameManager.viewWidth  / 2.0f - (Game.fontPrimary.stringWidth("Could not load scores") / 2.0f), (GameManager.viewHeight / 2));
            Game.fontPrimary.drawString("Please Try Again later..", c, GameManager.viewWidth / 2.0f - (Game.fontPrimary.stringWidth("Please Try Again later..") / 2.0f), (GameManager.viewHeight / 2) + Game.fontPrimary.lineSpacing);
        } else {
            if (hasScores && this.firstVisibleIndex > -1 && this.lastVisibleIndex > -1) {
                for (int i = this.firstVisibleIndex; i <= this.lastVisibleIndex; i++) {
                    this.panels.get(i).render(c);
                }
            }
        }

        SpineSkeleton.paint(c, spineSkeleton.skeleton);
        collision.paint(c, Point.ZERO);
        // The title follows the levelName bone's world position and X scale, so it moves with the
        // skeleton animation.
        font.paintString(c, "LEVEL-" + levelId, levelNameBone.getWorldX(), levelNameBone.getWorldY(), levelNameBone.getScaleX());
        // playerPanel is only created in onEnter, so render must not run before onEnter.
        if (this.playerPanel.score > 0) {
            playerPanel.renderFinal(c);
        }
    }

    @Override
    public void renderOverlay(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch c) {

    }

    /**
     * Only the pointer tracked by onTap scrolls the list. Velocity moves halfway toward this
     * move's Y delta; for example, a velocity of 0 and a 40 px move give 20. Velocities above 100
     * are not added to dragDistance.
     */
    @Override
    public void onPointerDown(int pointerID, int x, int y) {
        String s = this.collision.getBoxNameAt(x, y);
        if (s.equals("closeBox")) return;

        if (this.touchId == pointerID) {
            this.scrollVelocity = Utility.lerp(this.scrollVelocity, y - this.lastDragY, 0.5f);
            this.lastDragY = y;
            if (this.scrollVelocity > 100) return;
            this.dragDistance += (int) Math.abs(this.scrollVelocity);
        }
    }

    /**
     * Tracking starts only when no pointer is tracked, so a second finger cannot take over a drag
     * in progress. The drag baseline and distance are reset.
     */
    @Override
    public void onTap(int pointerID, int x, int y) {
        String s = this.collision.getBoxNameAt(x, y);
        if (s.equals("closeBox")) return;

        if (this.touchId == -999) {
            this.touchId = pointerID;
            this.lastDragY = y;
            this.dragDistance = 0;
        }
    }

    /**
     * The back and close boxes only start their exit animations; the navigation itself happens in
     * onAnimationComplete. A tracked drag longer than 10 returns early and keeps its velocity, so
     * the list coasts. Any other release offers the click to each visible panel in turn until one
     * returns 1.
     */
    @Override
    public void onPointerUp(int pointerID, int x, int y) {
        String s = this.collision.getBoxNameAt(x, y);
        if (s.equals("backBox")) {
            spineSkeleton.setAnimation(ACTION_BACK, false);
            return;
        }
        if (s.equals("closeBox")) {
            spineSkeleton.setAnimation(ACTION_CLOSE, false);
            return;
        }

        if (this.touchId == pointerID) {
            this.touchId = -999;
            if (this.dragDistance > 10) return;
        }

        if (this.firstVisibleIndex > -1 && this.lastVisibleIndex > -1) {
            for (int i = this.firstVisibleIndex; i <= this.lastVisibleIndex; i++) {
                if (this.panels.get(i).handleClick(x, y) == 1) break;
            }
        }

        // A tap-like release stops any remaining scroll.
        this.scrollVelocity = 0;
    }

    @Override
    public void update() {
        // Scrolling uses the visible range from the previous frame.
        this.updateScroll();
        // lastVisibleIndex becomes the last index of the leading run of panels with a positive
        // score, and a zero score ends the scan. If the first panel's score is not positive, the
        // previous value is kept.
        for (int i = 0; i < this.panels.size() && this.panels.get(i).score > 0; i++) {
            this.lastVisibleIndex = i;
        }
        // The visible range always starts at the top panel once any panel qualifies.
        if (this.lastVisibleIndex >= 0) {
            this.firstVisibleIndex = 0;
        }
        if (this.firstVisibleIndex > -1 && this.lastVisibleIndex > -1) {
            for (int i = this.firstVisibleIndex; i <= this.lastVisibleIndex; i++) {
                this.panels.get(i).update();
            }
        }
        this.playerPanel.update();
        spineSkeleton.updateFrame();
        collision.update();
    }

    @Override
    public void onEnter() {
        // The board hands its input, update and paint to this screen while a level is pending.
        this.active = this.levelPending;
        // Panels are rebuilt on every entry, so entries from a previous level never carry over.
        this.panels.clear();
        this.firstVisibleIndex = -1;
        this.lastVisibleIndex = -1;

        // Panels start 32% of the way down the view and sit 100 px apart; for example, rank 3 (i =
        // 2) sits at panelStartY + 200.
        this.panelStartY = GameManager.viewHeight * 0.32f;

        // Twenty panels match responseEntriesCount=20 in the request, and parseScores fills them
        // by position.
        for (int i = 0; i < 20; i++) {
            LeaderBoardPanel playerPanel = new LeaderBoardPanel(i, GameManager.viewWidth / 2.0f, this.panelStartY + 100 * (i), this.tabResources);
            this.panels.add(playerPanel);
            playerPanel.markFinal(false);
            playerPanel.setFinalRank(i + 1);
        }

        // The player panel is anchored at 93% of the view height and does not scroll with the
        // list.
        this.playerPanel = new LeaderBoardPanel(21, GameManager.viewWidth / 2, GameManager.viewHeight * 0.93f, this.tabResources);
        // Index levelId - 1 is this level's slot, because buildSubmitScores maps slot i to level i
        // + 1.
        int lastPlayedLevel = PlayerDataManager.getLevelScore(this.levelId - 1);
        this.playerPanel.setEntry("YOU", lastPlayedLevel, this.playerScore);
        this.playerPanel.markFinal(true);
        this.playerPanel.setFinalRank(this.playerScore);

        // The UUID must exist before startLoad, because postScores sends GameManager.uuid.
        this.loadUuid();

        this.startLoad();

        for (int i = 0; i < this.panels.size(); i++) {
            this.panels.get(i).flushScroll();
        }

        Debug.print("");
    }

    @Override
    public void onBackPressed() {
        spineSkeleton.setAnimation(ACTION_BACK, false);
    }

    /**
     * Only records the level and the player value for the next onEnter; nothing is loaded here.
     */
    public void requestLevelScores(int levelId, int levelScore) {
        this.playerScore = levelScore;
        levelPending = true;

        this.levelId = levelId;
    }

    /**
     * Runs when the back animation completes.
     */
    public void clearLevelPending() {
        this.levelPending = false;
        this.active = false;
    }

    @Override
    public void onEntityEvent(String c) {

    }

    @Override
    public void onDialogResult(int k, int v, String[] uk) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    /**
     * With the thread enabled, the request runs off the render thread. Otherwise, the existing
     * responseData is flagged as present and parsed at once.
     */
    public final void startLoad() {
        if (useLoadingThread) startLoading();
        else {
            this.hasScores = true;
            this.loading = false;
            this.loadFailed = false;
            parseScoresOnMainThread();
        }
    }

    /**
     * Reuses a stored UUID when there is one; otherwise GameManager generates a new one.
     */
    public final void loadUuid() {
        String uuid = Storage.get("UUID", null);
        if (uuid != null) {
            //load uuid
            GameManager.uuid = Storage.get("UUID", "");
        } else {
            GameManager.generateUuid();
        }
    }

    /**
     * The flags are set before the thread starts, so render shows Loading from the next frame. The
     * thread executes run, which calls postScores.
     */
    public final void startNetworkThread() {
        this.loadFailed = false;
        this.hasScores = false;
        this.loading = true;
        new Thread(this).start();
    }

    /**
     * When lastVisibleIndex is below 5, the limit is the bottom edge of the last panel. For
     * example, posY 400 and a height of 80 give 440. Longer lists use 85% of the view height. This
     * needs lastVisibleIndex to be at least 0.
     */
    public final float getBottomLimit() {
        float bottomLimit = 0.0f;
        if (this.lastVisibleIndex < 5) {
            bottomLimit = this.panels.get(this.lastVisibleIndex).posY + this.panels.get(this.lastVisibleIndex).collision.getHeight() / 2f;
        } else {
            bottomLimit = GameManager.viewHeight * 0.85f;
        }

        return bottomLimit;
    }

    /**
     * This needs at least two visible panels. lastVisiblePanel holds the panel at
     * firstVisibleIndex, and firstVisiblePanel holds the one at lastVisibleIndex. Positive
     * velocity is trimmed by its overshoot; for example, with the top panel at 300, panelStartY at
     * 307 and velocity 20, the overshoot of 13 leaves 7, and the panel lands on 307. Negative
     * velocity is trimmed so that the last panel's bottom stops at getBottomLimit.
     */
    public final void updateScroll() {
        if (this.firstVisibleIndex > -1 && this.lastVisibleIndex > 0) {
            LeaderBoardPanel lastVisiblePanel = this.panels.get(this.firstVisibleIndex);
            LeaderBoardPanel firstVisiblePanel = this.panels.get(this.lastVisibleIndex);
            if (this.scrollVelocity > 0 && (lastVisiblePanel.getPosY() + this.scrollVelocity) > this.getPanelStartY()) {
                this.scrollVelocity -= Math.abs(lastVisiblePanel.getPosY() + this.scrollVelocity - this.getPanelStartY());
            } else if (this.scrollVelocity < 0 && (firstVisiblePanel.getPosY() + firstVisiblePanel.collision.getHeight() / 2f + this.scrollVelocity) < this.getBottomLimit()) {
                this.scrollVelocity += Math.abs(firstVisiblePanel.getPosY() + firstVisiblePanel.collision.getHeight() / 2f + this.scrollVelocity - this.getBottomLimit());
            }
            for (int i = this.firstVisibleIndex; i <= this.lastVisibleIndex; i++) {
                this.panels.get(i).scroll(this.scrollVelocity);
            }
        }
        // Damping runs every frame, even when no panels are visible.
        this.scrollVelocity = Utility.lerp(this.scrollVelocity, 0, this.scrollDamping);
    }

    public final float getPanelStartY() {
        return this.panelStartY;
    }

    /**
     * panels becomes null here, so onEnter and update must not run on this screen afterwards.
     */
    @Override
    public void deallocate() {
        if (this.tabResources != null) this.tabResources.dispose();
        this.tabResources = null;
        if (this.background != null) this.background.dispose();
        this.background = null;
        this.panels.clear();
        this.panels = null;
        if (spineSkeleton != null) {
            spineSkeleton.dispose();
            spineSkeleton = null;
        }
    }

    /**
     * The thread only sends the request; the result arrives through the listener in postScores.
     */
    @Override
    public void run() {
        postScores();
    }

    /**
     * Encodes each of levels 1 to 20 that has a positive stored score as level|score;. For
     * example, 120 in slot 0 and 90 in slot 2 give 1|120;3|90;. The result is empty when no score
     * is positive.
     */
    public String buildSubmitScores() {
        this.scoreSubmission = "";
        for (int i = 0; i < 20; i++) {
            int levelScore = PlayerDataManager.getLevelScore(i);
            if (levelScore > 0) {
                scoreSubmission = scoreSubmission + (i + 1) + "|" + levelScore + ";";
            }
        }
        return scoreSubmission;
    }

    /**
     * On non-desktop platforms, postData is ignored and the query string is built from the
     * riextensions post parameters. On desktop, postData is extended with a fixed app version, app
     * name and device id.
     */
    public final String buildRequestSuffix(String postData){
        String buildUrlDefault = "";
        if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
            com.taltavik.riextensions.utilities.DictionaryKeyValue buildPostParams = com.taltavik.riextensions.utilities.Utility.buildPostParams(true);
            buildUrlDefault = com.taltavik.riextensions.utilities.Utility.buildQueryString(buildPostParams);
        } else {
            int appVersion = 150;
            String str2 = postData;

            str2 += ("&appVersion=" + appVersion);
            str2 += ("&appName=" + "CookingCorner");
            str2 += ("&deviceUID=" + "desktopID");

            buildUrlDefault = str2;
        }
        return buildUrlDefault;
    }

    /**
     * The body is the UUID, the player name, then the suffix. On non-desktop, queryParams are
     * appended again, because desktop already carries them inside the suffix. submitScore is added
     * only when there are scores. Remote config may replace the base URL.
     */
    public final void postScores() {
        String postData = "";

        postData += "&UUID=" + GameManager.uuid;
        postData += "&fname=" + PlayerDataManager.getPlayerName();

        Debug.print("postData: " + postData);

        String queryParams = "&packageName=com.example.restaurant";
        queryParams += "&responseEntriesCount=20&currentLevelEntries=" + this.levelId;
        String scores = this.buildSubmitScores();
        String url = "";
        if (!scores.equals("")) {
            url += "&submitScore=" + scores;
        }

        String urlStr = "https://scores.example/Leaderboards/cookingcorner.php";
        urlStr = AppInitializeConfig.getInstance().getLeaderboardSubSetUrl(urlStr);

        String urlParams = this.buildRequestSuffix(queryParams) + (Gdx.app.getType() != Application.ApplicationType.Desktop ? queryParams : "") + url;
        postData += (urlParams.equals("") ? urlParams : urlParams);

        // A null response marks the load as failed. parseScoresOnMainThread handles the callback
        // on either thread.
        PlatformService.sendPostRequest(urlStr, postData, new NetworkResponseListener() {
            @Override
            public void onResponse(String response) {
                Debug.print("response:" + response);

                try {
                    if (response != null) {
                        responseData = response;
                        loadFailed = false;
                        hasScores = true;
                        loading = false;
                        parseScoresOnMainThread();
                    } else {
                        loadFailed = true;
                        loading = false;
                        hasScores = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadFailed = true;
                    loading = false;
                    hasScores = false;
                }
            }

        });
    }

    /**
     * Reads only the text before the first '-' and treats it as '|'-separated records of four
     * fields: device id, name, level and score. Record n fills panel n with its name and score;
     * for example, 'a|Ann|3|500|b|Bo|3|420' fills ranks 1 and 2. A short record or a non-numeric
     * number field throws, and the callers turn that into a failed load.
     */
    public final void parseScores() {
        String[] sets = responseData.split("-");
        String[] parts = sets[0].split("\\|");
        int panelId = 0;
        try {
            int i = 0;
            while (i < parts.length) {
                String deviceUID = parts[i + 0];
                int levelId = Integer.parseInt(parts[i + 2]);
                String name = parts[i + 1];
                int score = Integer.parseInt(parts[i + 3]);

                this.panels.get(panelId).setEntry(name, score, 1);
                i += 4;
                panelId++;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Panels are only touched on the LibGDX render thread: the parse runs immediately when called
     * there, and is posted otherwise. Any parse failure switches the flags to the failed state.
     */
    public final void parseScoresOnMainThread() {
        if (Thread.currentThread().getId() == GameGDX.mainThreadId) {
            try {
                this.parseScores();
            } catch (Exception e) {
                e.printStackTrace();
                loading = false;
                hasScores = false;
                loadFailed = true;
            }
        } else {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        parseScores();
                    } catch (Exception e) {
                        e.printStackTrace();
                        loading = false;
                        hasScores = false;
                        loadFailed = true;
                    }
                }
            });
        }
    }

    public final void startLoading() {
        this.loadFailed = false;
        this.loading = true;
        this.hasScores = false;
        this.startNetworkThread();
    }
}
