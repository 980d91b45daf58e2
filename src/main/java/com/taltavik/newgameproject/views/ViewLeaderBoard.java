/*
 * Shows a scrollable list of per-level leaderboard panels whose scores are fetched from a remote
 * service on a background thread and applied on the render thread. If a user name is already
 * stored, the constructor loads scores and lays out the panels. Otherwise a ten-second timer opens
 * a text prompt, and the name returned through onEntityEvent is checked before loading starts. The
 * fetch posts the player's locally stored level scores with device parameters; populateScores then
 * parses the stored response into leaderBoardInfos and rankList and fills each panel. While the
 * sub-screen is active it receives input, updates and painting; otherwise drags set
 * scrollVelocity, which updateScroll limits to the list's top and bottom, and the end of the exit
 * animation picks the next view.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

public class ViewLeaderBoard extends GameView implements Runnable, AnimationEventListener {

    /**
     * Animation ids are resolved once by name; onAnimationComplete compares the finished track
     * value against enterAnim and exitAnim to decide between looping idle and leaving the view.
     */
    public static final int idleAnim = PlatformService.getAnimationId("idle");
    public static final int exitAnim = PlatformService.getAnimationId("exit");
    public static final int enterAnim = PlatformService.getAnimationId("enter");
    public static int maxScoreSentinel = 999;
    /**
     * Static, so it outlives a single view instance; keyed by the level number as sent by the
     * server (1-based), and loadScores reuses it when it is non-empty and dataLoaded is false.
     */
    public static DictionaryKeyValue<Integer, LeaderBoardInfo> leaderBoardInfos;
    /**
     * Reassigned by each constructor; populateScores appends one rank per level from the
     * response's second section, so index i holds the rank for panel i.
     */
    public static ArrayList<Integer> rankList;
    /**
     * Raw text of the last network response, written from the request callback and parsed later by
     * populateScores, possibly on a different thread.
     */
    public static String response = "";
    /**
     * Zero-based index of the level the board was opened for, or -1 for none; layoutPanels focuses
     * on it and onAnimationComplete may start the level after it.
     */
    public static int openedLevelIndex = 0;
    /**
     * When true, loadScores discards the cached infos and fetches again instead of repopulating
     * from the stored response.
     */
    public static boolean dataLoaded = false;
    public boolean panelsVisible;
    public Bitmap background;
    public ArrayList<LeaderBoardPanel> panels;
    /**
     * Sum of absolute scroll velocities since the press; pointerReleased treats more than 10 as a
     * drag and skips panel clicks.
     */
    public int dragDistance;
    public String scoreString;
    public ScreenLeaderboardSubSet subSet;
    public float panelBaseY;
    public Timer nameTimer;
    /**
     * -999 means no pointer is being tracked; only the first press outside the skeleton's named
     * boxes claims scrolling.
     */
    public int pointerId=-999;
    /**
     * Units per frame added to every visible panel's position in updateScroll, then eased toward
     * zero by scrollFriction.
     */
    public float scrollVelocity = 0f;
    /**
     * Fraction of the velocity removed each frame by the lerp toward zero, e.g. 20 becomes 18,
     * then 16.2.
     */
    public float scrollFriction = 0.1f;
    /**
     * Together with lastVisibleIndex this bounds the panels that are updated, scrolled, clicked
     * and drawn; both stay -1 until a panel has a score above zero.
     */
    public int firstVisibleIndex = -1;
    public int lastVisibleIndex = -1;
    public int unlockedIndex = -1; //First panel with an unlocked level whose rank is not 1

    /**
     * loading, loadFailed and panelsVisible together select which of the three states
     * renderOverlay draws.
     */
    public boolean loading;
    public boolean loadFailed;

    public int touchY;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;

    public SkeletonResources tabResources;
    public boolean busy;


    public ViewLeaderBoard() {
        super();

        id = 531;

        // The main skeleton is centred horizontally at y 0, and its collision boxes come from the
        // same skeleton so hit tests follow the animation.
        SkeletonResources mainResources = new SkeletonResources("Images/GUI/leaderboard/screen/", 0.55f);
        skeleton = new SpineSkeleton(this, mainResources);
        skeleton.skeleton.setX(GameManager.viewWidth / 2);
        skeleton.skeleton.setY(0);
        collision = new CollisionSpine(skeleton.skeleton);
        skeleton.setAnimation(enterAnim, false);

        tabResources = new SkeletonResources("Images/GUI/leaderboard/tab/", 0.6f);
        panels = new ArrayList<>();

        rankList = new ArrayList<>();

        // A font that fails to load is only printed, so the view is still built.
        try {
            new GameFont("Images/GUI/leaderboard/leaderBoard_white/fonts");
            new GameFont("Images/GUI/leaderboard/leaderBoard_yellow/fonts");
        } catch (Exception e) {
            e.printStackTrace();
        }


        // This starting base puts every panel far outside the view until layoutPanels resets the
        // base to 0.28 of the view height.
        panelBaseY = com.taltavik.gamemanager.GameManager.viewHeight * 50.0f;

        // One panel per level, 160 units apart vertically, each given a back-reference to this
        // view.
        for (int i = 0; i < LevelInfo.levelList.size(); i++) {
            panels.add(new LeaderBoardPanel(i, com.taltavik.gamemanager.GameManager.viewWidth / 2.0f, panelBaseY + i * 160, tabResources));
            panels.get(i).board = this;
        }

        // An existing map is kept so results from an earlier opening can be reused by loadScores.
        if (leaderBoardInfos == null) {
            leaderBoardInfos = new DictionaryKeyValue<>();
        }

        background = new Bitmap("Images/GUI/leaderboard/bg1.png");
        nameTimer = new Timer(Timer.fromSeconds(10));
        // Without a stored name nothing is fetched here; loading waits until onEntityEvent accepts
        // a name.
        if(PlayerDataManager.hasUserName()){
            loadScores();
            layoutPanels();
        }else{
            nameTimer.start();
        }
        busy = false;
        subSet = new ScreenLeaderboardSubSet(11, this);
    }

    public static String setResponse(String response) {
        ViewLeaderBoard.response = response;
        return response;
    }

    public static boolean setLoadFailed(ViewLeaderBoard viewLeaderBoard, boolean loadFailed) {
        viewLeaderBoard.loadFailed = loadFailed;
        return loadFailed;
    }

    public static boolean setPanelsVisible(ViewLeaderBoard viewLeaderBoard, boolean panelsVisible) {
        viewLeaderBoard.panelsVisible = panelsVisible;
        return panelsVisible;
    }

    public static boolean setLoading(ViewLeaderBoard viewLeaderBoard, boolean loading) {
        viewLeaderBoard.loading = loading;
        return loading;
    }

    public static void triggerPopulateScores(ViewLeaderBoard viewLeaderBoard) {
        viewLeaderBoard.populateScoresOnMainThread();
    }

    public static void populateScoresFromBoard(ViewLeaderBoard viewLeaderBoard) {
        viewLeaderBoard.populateScores();
    }

    /**
     * Returns false for null and true for the empty string, because the pattern allows zero
     * characters, so callers must reject empty input themselves.
     */
    public static boolean isAlphanumeric(String str) {
        return str != null && str.matches("^[a-zA-Z0-9]*$");
    }

    @Override
    public void onPause() {

    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {
        if(subSet.active){
            subSet.onPointerDown(pointerId, x, y);
            return;
        }

        if (this.pointerId == pointerId) {
            scrollVelocity = Utility.lerp(scrollVelocity, (y - touchY), 0.5f);
            touchY = y;
            if (scrollVelocity > 100) {
                return;
            }
            dragDistance += Math.abs(scrollVelocity);
        }
    }

    @Override
    public void pointerPressed(int p, int x, int y) {
        if(subSet.active){
            subSet.onTap(p, x, y);
            return;
        }

        String str = collision.getCollidedBoxName(x, y);
        if (str.equals("closeBox")) {
            skeleton.setAnimation(exitAnim, false);
        } else if (str.equals("boundingbox")) {

        } else {
            if (this.pointerId == -999) {
                this.pointerId = p;
                touchY = y;
                dragDistance = 0;
            }
        }
    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        if(subSet.active){
            subSet.onPointerUp(pointerId, x, y);
            return;
        }

        String str = collision.getCollidedBoxName(x, y);
        if (str.equals("closeBox")) {

        } else if (str.equals("boundingbox")) {

        } else {
            if (this.pointerId == pointerId) {
                this.pointerId = -999;
                if (dragDistance > 10) {
                    return;
                }
            }
            if (firstVisibleIndex > -1 && lastVisibleIndex > -1) {
                for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++) {
                    panels.get(i).handleClick(x, y);
                }
            }
            scrollVelocity = 0;
        }
    }

    @Override
    public void onBackPressed() {
        if(subSet.active){
            subSet.onBackPressed();
            return;
        }
        skeleton.setAnimation(exitAnim, false);
    }

    @Override
    public void onAnimationComplete(int trackIndex) {
        if(trackIndex == enterAnim){
            skeleton.setAnimation(idleAnim, true);
        }
        if(trackIndex == exitAnim){
            // For openedLevelIndex 2 with last unlocked level 5, currentLevel is 3, so level 3
            // starts and view 500 opens; openedLevelIndex is cleared so a later opening does not
            // repeat this.
            int selectedLevel = openedLevelIndex;
            int currentLevel = selectedLevel + 1;
            //if the leaderboard was opened from the loading screen, that takes priority
            if(ScreenLoading.getPendingLevelIndex() > -1){
                Game.transitionToView(505);
                return;
            }else {
                if (selectedLevel > -1 && selectedLevel < ViewLevelSelect.maxLevels - 1 && currentLevel < LevelInfo.getLastUnlockedLevel()) {
                    LevelInfo.startLevelById(currentLevel);
                    openedLevelIndex = -1;
                    Game.transitionToView(500);
                    return;
                }
            }
            Game.transitionToView(505);
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void update() {
        if(subSet.active){
            subSet.update();
            return;
        }
        // The timer is stopped before prompting so the prompt appears once per start; input id 111
        // is the one onEntityEvent handles.
        if(nameTimer.hasFinished()){
            nameTimer.stop();
            GameGDX.instance.inputHandler.showTextInput(111, "Set Your User Name, Max 8 characters");
        }
        updateScroll();

        // The scan starts at panel 0 and stops at the first panel without a positive score, so the
        // visible range is the leading run of scored panels; scores 5, 3, 0, 7 give range 0 to 1.
        for (int i = 0; i < panels.size(); i++) {
            if (panels.get(i).score > 0) {
                lastVisibleIndex = i;
            } else {
                break;
            }
        }

        if (lastVisibleIndex >= 0) {
            firstVisibleIndex = 0;
        }

        if (firstVisibleIndex > -1 && lastVisibleIndex > -1) {
            for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++) {
                panels.get(i).update();
                // unlockedIndex is set only once: to the first visible panel whose rank is not 1
                // and whose level is unlocked.
                if (panels.get(i).rankIndex != 1 && unlockedIndex == -1) {
                    Level level = LevelInfo.findLevelById(i);
                    if (level != null && level.getLevelId() <= LevelInfo.getLastUnlockedLevel()) {
                        unlockedIndex = i;
                    }
                }
            }
        }

        skeleton.update();
        collision.update();
    }


    @Override
    public void onEntityEvent(int keyID, String string) {
        if(subSet.active){
            return;
        }
        // Only names that are non-empty, made of letters and digits, and at most 8 characters are
        // kept. A rejected name shows a message and restarts the timer, so the prompt comes back
        // ten seconds later. An accepted name is stored, then scores are loaded and panels laid
        // out.
        if(keyID == 111){
            if (string != null) {
                if (!string.contains(" ") && isAlphanumeric(string) && !string.equals("")) {
                    if (string.length() > 8) {
                        PlatformService.showMessage("Error", "Please enter max 8 characters");
                        nameTimer.start();
                        return;
                    }
                    PlayerDataManager.setUserName(string);
                    loadScores();
                } else {
                    PlatformService.showMessage("Error", "Name cannot contain spaces or special characters");
                    nameTimer.start();
                    return;
                }
                layoutPanels();
            }
        }
    }

    @Override
    public void onDialogResult(int id, int state, String[] names) {

    }

    @Override
    public void paint3D(ModelBatch renderer) {

    }

    public final void scrollToPanel(int level) {
        // dy is the gap between the panel and the view's vertical middle, and dir makes it
        // positive when the panel is above that middle; with view height 1000 and a panel at 300,
        // dY is +200.
        float dy = Utility.distance(panels.get(level).getPosY(), com.taltavik.gamemanager.GameManager.viewHeight / 2.0f);
        float dir = (panels.get(level).getPosY() < com.taltavik.gamemanager.GameManager.viewHeight / 2.0f) ? 1 : -1;
        float dY = dir * dy;
        // The move is trimmed so the first panel never passes panelBaseY and the last panel's
        // bottom never passes getLastPanelBottom; a list with only panel 0 visible is not moved.
        if (firstVisibleIndex > -1 && lastVisibleIndex > 0) {
            LeaderBoardPanel firstPanel = panels.get(firstVisibleIndex);
            LeaderBoardPanel lastPanel = panels.get(lastVisibleIndex);
            if (dY > 0 && firstPanel.getPosY() + dY > getPanelBaseY()) {
                dY -= Math.abs((firstPanel.getPosY() + dY) - getPanelBaseY());
            } else if (dY < 0 && lastPanel.getPosY() + lastPanel.collision.getHeight() / 2.0f + dY < getLastPanelBottom()) {
                dY += Math.abs((lastPanel.getPosY() + lastPanel.collision.getHeight() / 2.0f + dY) - getLastPanelBottom());
            }
            for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++) {
                panels.get(i).scroll(dY);
            }
        }
    }

    public final void loadScores() {
        // Fetches when nothing is cached or dataLoaded is set; otherwise it repopulates the panels
        // from the stored response without a network call.
        if (leaderBoardInfos.size() == 0 || dataLoaded) {
            leaderBoardInfos.clear();
            startLoading();
            return;
        } else{
            panelsVisible = true;
            loading = false;
            loadFailed = false;
            populateScoresOnMainThread();
        }
    }

    public final void ensureUuid() {
        // Reuses the stored UUID or generates a new one; fetchScores sends GameManager.uuid, so
        // this must have run before a fetch.
        if (Storage.getValue("UUID", null) != null) {
            GameManager.uuid = Storage.getValue("UUID", "");
        } else {
            GameManager.generateUuid();
        }
    }

    public final void startFetch() {
        loadFailed = false;
        panelsVisible = false;
        loading = true;
        // This view is the Runnable, so run executes fetchScores off the render thread.
        new Thread(this).start();
    }

    public void layoutPanels() {
        ensureUuid();
        for (int i = 0; i < panels.size(); i++) {

            panels.get(i).reset();
        }

        panelBaseY = com.taltavik.gamemanager.GameManager.viewHeight * 0.28f;
        for (int i = 0; i < LevelInfo.levelList.size(); i++) {
            panels.get(i).posY = panelBaseY + i * 160;
        }

        // When the player's local score for the focused level beats the panel's score, the panel
        // shows the player's own name and score at rank 1. The focus is the level pending on the
        // loading screen, then openedLevelIndex; if neither is set and a visible range and
        // unlockedIndex exist, every panel is checked.
        if (ScreenLoading.getPendingLevelIndex() > -1) {
            int panelID = ScreenLoading.getPendingLevelIndex();
            int levelID = ScreenLoading.getPendingLevelIndex();
            int lastEnteredScore = panels.get(levelID).score;

            if (PlayerDataManager.getLevelScore(levelID) > lastEnteredScore) {
                panels.get(levelID).updateScore(PlayerDataManager.getUserName(), PlayerDataManager.getLevelScore(levelID), 1);
            }
            scrollToPanel(panelID);
        } else if (openedLevelIndex > -1) {
            int levelID = openedLevelIndex;
            int lastEnteredScore = panels.get(levelID).score;

            if (PlayerDataManager.getLevelScore(levelID) > lastEnteredScore) {
                panels.get(levelID).updateScore(PlayerDataManager.getUserName(), PlayerDataManager.getLevelScore(levelID), 1);
            }
            scrollToPanel(levelID);
        } else if (firstVisibleIndex > -1 && lastVisibleIndex > -1 && unlockedIndex > -1) {
            for (int i = 0; i < panels.size(); i++) {
                int levelID = i;
                int lastEnteredScore = panels.get(levelID).score;

                if (PlayerDataManager.getLevelScore(levelID) > lastEnteredScore) {
                    panels.get(levelID).setScore(PlayerDataManager.getUserName(), PlayerDataManager.getLevelScore(levelID), 1);
                }
            }
        }

        for (int i = 0; i < panels.size(); i++) {
            panels.get(i).update();
        }

        //shift panels so the last played level is in view when opened from gameplay
        if (ScreenLoading.getPendingLevelIndex() <= -1 && openedLevelIndex > -1) {
            // Puts the panel two before the focused one at the base: opened level 5 gives
            // prevStart 3 and an offset of 3 × 160 = 480, so every panel moves 480 up; levels 0
            // and 1 give offset 0.
            int prevStart = (openedLevelIndex - 2 < 0) ? 0 : openedLevelIndex - 2;
            float offset = panels.get(prevStart).posY - panels.get(0).posY;
            for (int i = 0; i < panels.size(); i++) {
                panels.get(i).posY -= offset;
            }
        } else if (ScreenLoading.getPendingLevelIndex() > -1) {
            int prevStart = (ScreenLoading.getPendingLevelIndex() - 2 < 0) ? 0 : ScreenLoading.getPendingLevelIndex() - 2;
            float offset = panels.get(prevStart).posY - panels.get(0).posY;
            for (int i = 0; i < panels.size(); i++) {
                panels.get(i).posY -= offset;
            }
        }

        Debug.log("");
    }

    public final float getLastPanelBottom() {
        // With fewer than five scored panels, the scroll limit is the last visible panel's own
        // bottom edge; otherwise it is 90% of the view height. lastVisibleIndex must be at least 0
        // here.
        return (lastVisibleIndex < 5) ? (panels.get(lastVisibleIndex).posY + panels.get(lastVisibleIndex).collision.getHeight() / 2.0f) : com.taltavik.gamemanager.GameManager.viewHeight * 0.90f;
    }

    /**
     * Produces "level|score;" pairs with 1-based level numbers and skips levels scored 0; scores
     * 120, 0, 45 give "1|120;3|45;". Also overwrites the scoreString field, and is empty when
     * nothing has been scored.
     */
    public String buildScoreString() {
        int levels = LevelInfo.levelList.size();
        scoreString = "";
        for (int i = 0; i < levels; i++) {
            int levelScore = PlayerDataManager.getLevelScore(i);
            if (levelScore > 0) {
                String entry = (i + 1) + "|" + levelScore;
                scoreString += entry + ";";
            }
        }
        return scoreString;
    }

    public final String buildRequestParams(String postData) {
        String buildVersionPostData;
        // On devices the result is the query string of device parameters; on desktop it is
        // postData with fixed app and device fields appended.
        if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
            buildVersionPostData = com.taltavik.riextensions.utilities.Utility.toQueryString(com.taltavik.riextensions.utilities.Utility.getDeviceParams(true));
        } else {
            buildVersionPostData = postData + "&appVersion=" + 150;
            buildVersionPostData += "&appName=" + "CookingCorner";
            buildVersionPostData += "&deviceUID=" + "desktopID";
        }

        return buildVersionPostData;
    }

    public final float getPanelBaseY() {
        return panelBaseY;
    }

    public final void fetchScores() {
        // The body is the user fields, then the device parameters, then the request fields (3
        // entries per response and the level count), then submitScore when any local score exists.
        String userPostData = "&UUID=" + GameManager.uuid + "&fname=" + PlayerDataManager.getUserName();
        Debug.log("postData: " + userPostData);
        String postData = "&packageName=" + "com.cookingfunny.restaurant2023";
        postData += "&responseEntriesCount=" + 3;
        postData += "&levelEntriesCount=" + LevelInfo.levelList.size();
        String submitScores = "";
        String scoreString = buildScoreString();
        if (!scoreString.equals("")) {
            submitScores = "&submitScore=" + scoreString;
        }

        String requestParams = buildRequestParams(postData);
        postData = requestParams + postData;
        if (!submitScores.equals("")) {
            postData += submitScores;
        }

        // The leaderboard URL comes from remote config, with the given address as fallback. The
        // callback may run off the render thread, so it only sets flags and hands parsing to
        // populateScoresOnMainThread; a null response or an exception sets the failed state.
        PlatformService.postRequest(AppInitializeConfig.getInstance().getLeaderboardUrl("https://leaderboards.example/Leaderboards/cookingcorner.php"), userPostData + postData, new NetworkResponseListener() {
            @Override
            public void onResponse(final String responseStr) {
                Debug.log("response:" + responseStr);
                try {
                    if (responseStr != null) {
                        setResponse(responseStr);
                        setLoadFailed(ViewLeaderBoard.this, false);
                        setPanelsVisible(ViewLeaderBoard.this, true);
                        setLoading(ViewLeaderBoard.this, false);

                        triggerPopulateScores(ViewLeaderBoard.this);
                    } else {
                        setLoadFailed(ViewLeaderBoard.this, true);
                        setLoading(ViewLeaderBoard.this, false);
                        setPanelsVisible(ViewLeaderBoard.this, false);
                    }
                } catch (Exception exception) {
                    setLoadFailed(ViewLeaderBoard.this, true);
                    setLoading(ViewLeaderBoard.this, false);
                    setPanelsVisible(ViewLeaderBoard.this, false);
                }
            }
        });

    }

    public void onPanelClicked(LeaderBoardPanel panel) {
        busy = false;
        // Panels hold zero-based levels; the sub-screen is asked for the 1-based level together
        // with the panel's rank.
        int levelId = panel.level+1;
        int rank = panel.rankIndex;
        openSubSetAt(levelId, rank);
    }

    public void openSubSetAt(int levelIndex, int rankIndex){
        subSet.requestLevelScores(levelIndex, rankIndex);
        subSet.onEnter();
    }

    public final void populateScores() {
        //response: "uuid|name|level|score|..." entries, then "-", then one rank per level
        String[] responses = response.split("-");

        // Both sections are split on "|". A response without a "-" has no second section and
        // throws here; populateScoresOnMainThread catches that and shows the failed state.
        String[] scores = responses[0].split("\\|");
        String[] levels = responses[1].split("\\|");


        int place = 0;

        // Each level's score list is emptied but its key kept, so levels missing from this
        // response keep an empty entry.
        if(leaderBoardInfos != null) {
            Object[] tempLB = leaderBoardInfos.keys();
            for (int i = 0; i < tempLB.length; i++) {
                leaderBoardInfos.get((Integer) tempLB[i]).scores.clear();
            }
        }

        // Entries are read in strides of four: "u1|Ann|2|500|u2|Bob|2|300" gives level 2 Ann at
        // 500, then Bob at 300; a trailing incomplete group throws.
        for (int i = 0; i < scores.length; i += 4) {
            String uuid = scores[i + 0];
            String name = scores[i + 1];
            int level = Integer.parseInt(scores[i + 2]);
            int score = Integer.parseInt(scores[i + 3]);

            LeaderBoardInfo leaderBoardInfo = leaderBoardInfos.get(level);
            if (leaderBoardInfo == null) {
                leaderBoardInfo = new LeaderBoardInfo(level);
                leaderBoardInfo.addScore(new LeaderBoardInfoScore(name, uuid, score));
                leaderBoardInfos.put(level, leaderBoardInfo);
            } else {
                leaderBoardInfo.addScore(new LeaderBoardInfoScore(name, uuid, score));
            }
        }

        for (int i = 0; i < levels.length; i ++) {
            rankList.add(Integer.parseInt(levels[i]));
        }

        // Each keyed level's panel gets its first listed name and score plus the player's rank;
        // key 2 fills panel 1 with rankList.get(1). A key with no matching panel, rank or score
        // throws and is caught by the caller.
        Object[] values = leaderBoardInfos.keys();
        for (int i = 0; i < values.length; i++) {

            int key = ((Integer) values[i]);
            key--; //keys are level numbers, panels are indexed from 0

            LeaderBoardInfo leaderBoardInfo = leaderBoardInfos.get((Integer) values[i]);
            panels.get(key).setScore(leaderBoardInfo.scores.get(place).name, leaderBoardInfo.scores.get(place).score , rankList.get(key));
        }

    }

    @Override
    public void deallocate() {
        if(subSet != null) {
            subSet.deallocate();
        }
        if (tabResources != null) {
            tabResources.dispose();
        }
        tabResources = null;

        if (background != null) {
            background.dispose();
        }
        background = null;

        panels.clear();
        panels = null;

        if (skeleton != null) {
            skeleton.dispose();
            skeleton = null;
        }
    }

    @Override
    public void run() {
        fetchScores();
    }

    public final void populateScoresOnMainThread() {
        // On the render thread the response is parsed at once; from any other thread parsing is
        // posted with Gdx.app.postRunnable to run there. Either way a parse failure turns into the
        // failed state, which renderOverlay shows as an error.
        if (Thread.currentThread().getId() == GameGDX.mainThreadId) {
            try {
                populateScores();
            } catch (Exception e) {
                loading = false;
                panelsVisible = false;
                loadFailed = true;
            }
        } else {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        populateScoresFromBoard(ViewLeaderBoard.this);
                    } catch (Exception e2) {
                        setLoading(ViewLeaderBoard.this, false);
                        setPanelsVisible(ViewLeaderBoard.this, false);
                        setLoadFailed(ViewLeaderBoard.this, true);
                    }
                }
            });
        }
    }

    public final void startLoading(){
        loadFailed = false;
        loading = true;
        panelsVisible = false;
        startFetch();
    }

    public final void updateScroll() {
        // The velocity is cut so panels land exactly on a limit: with base 280, the first panel at
        // 250 and velocity 50, the overshoot is 20, so velocity becomes 30. Friction is applied
        // every frame, even when nothing is visible.
        if (firstVisibleIndex > -1 && lastVisibleIndex > 0) {
            LeaderBoardPanel firstPanel = panels.get(firstVisibleIndex);
            LeaderBoardPanel lastPanel = panels.get(lastVisibleIndex);
            if (scrollVelocity > 0 && firstPanel.getPosY() + scrollVelocity > getPanelBaseY()) {
                scrollVelocity -= Math.abs((firstPanel.getPosY() + scrollVelocity) - getPanelBaseY());
            } else if (scrollVelocity < 0 && lastPanel.getPosY() + lastPanel.collision.getHeight() / 2.0f + scrollVelocity < getLastPanelBottom()) {
                scrollVelocity += Math.abs((lastPanel.getPosY() + lastPanel.collision.getHeight() / 2.0f + scrollVelocity) - getLastPanelBottom());
            }
            for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++) {
                panels.get(i).scroll(scrollVelocity);
            }
        }
        scrollVelocity = Utility.lerp(scrollVelocity, 0, scrollFriction);
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        if(subSet.active){
            subSet.paint(polygonSpriteBatch);
            return;
        }

        // The background is centred horizontally at the top edge, and the skeleton is drawn after
        // the panels so it stays in front of them.
        Bitmap.drawBitmapRotated(polygonSpriteBatch, background, com.taltavik.gamemanager.GameManager.viewWidth / 2.0f - background.getWidth() / 2.0f, 0, background.getWidth() / 2.0f, 0, 0,1,1);

        // The loading text is centred with fontSecondary's measurements but drawn with
        // fontPrimary. The error message also shows when no panel has a score, so an empty board
        // reads as a failed load.
        if (loading) {
            String loadingText = "Loading";
            Game.fontPrimary.drawString(loadingText, polygonSpriteBatch, com.taltavik.gamemanager.GameManager.viewWidth / 2.0f - Game.fontSecondary.getStringWidth(loadingText) / 2.0f, com.taltavik.gamemanager.GameManager.viewHeight / 2 - Game.fontSecondary.getFontHeight() / 2);
        } else if (loadFailed || (firstVisibleIndex == -1 && lastVisibleIndex == -1)) {
            String loadErrorText = "Could not load scores";
            String loadErrorText2 = "Please Try Again later..";
            Game.fontPrimary.drawString(loadErrorText, polygonSpriteBatch, com.taltavik.gamemanager.GameManager.viewWidth / 2.0f - Game.fontPrimary.getStringWidth(loadErrorText) / 2.0f, com.taltavik.gamemanager.GameManager.viewHeight / 2);
            Game.fontPrimary.drawString(loadErrorText2, polygonSpriteBatch, com.taltavik.gamemanager.GameManager.viewWidth / 2.0f - Game.fontPrimary.getStringWidth(loadErrorText2) / 2.0f, com.taltavik.gamemanager.GameManager.viewHeight / 2 + Game.fontPrimary.lineSpacing);

        } else if (panelsVisible && firstVisibleIndex > -1 && lastVisibleIndex > -1) {
            for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++) {
                panels.get(i).render(polygonSpriteBatch);
            }
        }

        SpineSkeleton.renderSkeleton(polygonSpriteBatch, skeleton.skeleton);
        collision.paint(polygonSpriteBatch, Point.ZERO);
    }

    @Override
    public void onAnimationEvent(int id, float value, String name) {

    }

    @Override
    public void onKeyDown(int id, int index) {

    }

    @Override
    public void onKeyUp(int id, int index) {

    }

    public void onButtonPressed(int id, int index) {

    }

    public void onButtonReleased(int id, int index) {

    }

    @Override
    public void renderScene(PolygonSpriteBatch polygonSpriteBatch, float value) {

    }
}
