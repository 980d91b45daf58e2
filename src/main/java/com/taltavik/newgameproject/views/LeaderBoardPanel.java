/*
 * One level's row in a scrolling leaderboard, drawn as a Spine skeleton whose looping animation
 * selects the panel style, with names, scores, level and rank drawn at named bones. setEntry and
 * setEntryNoLoop choose a normal or golden panel from the rank and the player's stored high score.
 * handleClick only starts a click animation, and onAnimationComplete acts on it: the challenge
 * click starts the level through onContinue, and the stats click reports the panel to its board.
 * update refreshes attachments, position, the animation frame and the hit boxes each frame, and
 * scroll offsets build up in scrollOffset until flushScroll takes them back out.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.esotericsoftware.spine.Bone;

public class LeaderBoardPanel implements AnimationEventListener, AdEventListener{

    public SpineSkeleton skeleton;
    public CollisionSpine collision;

    public float posX;
    public float posY;

    /**
     * Shown until setEntry or setEntryNoLoop replaces it.
     */
    public String leaderName = "No Leader yet";
    /**
     * A value of 0 or less means the panel has no rank, so the rank number and rank dish are
     * hidden.
     */
    public int rankIndex;
    /**
     * Set by setFinalRank; only the finished layout in render draws it.
     */
    public int finalRank;
    public int score = 0;
    public int bestScore = 0;

    /**
     * Looked up once in the constructor; render reads their world position and x scale every frame
     * to place the text.
     */
    public Bone nameBone, opponentNameBone, scoreBone, opponentScoreBone, levelBone, missionBone, rankBone;

    public int level;

    public boolean interactive;
    public boolean finished;

    public ViewLeaderBoard board;
    /**
     * Total scrolled since the last flushScroll, kept so the panel can be moved back to its
     * laid-out position.
     */
    public float scrollOffset = 0;

    public LeaderBoardPanel(int levelId, float x, float y, SkeletonResources resources) {

        level = levelId;

        skeleton = new SpineSkeleton(this, resources);
        collision = new CollisionSpine(skeleton.skeleton);

        // Animation ids are resolved before the first setAnimation call, which needs currentPanel
        // to hold a valid id.
        normalPanelId = PlatformService.getAnimationId("normalPanel");
        goldenPanelId = PlatformService.getAnimationId("goldenPanel");
        goldenEntryPanelId = PlatformService.getAnimationId("goldenPanel_entry");
        panelId = PlatformService.getAnimationId("panel");
        challengeClickId = PlatformService.getAnimationId("challengeClick");
        stateClickId = PlatformService.getAnimationId("stateClick");

        currentPanel = panelId;
        skeleton.setAnimation(currentPanel, true);

        posX = x;
        posY = y;

        nameBone = skeleton.skeleton.findBone("name1");
        opponentNameBone = skeleton.skeleton.findBone("name2");

        scoreBone = skeleton.skeleton.findBone("score1");
        opponentScoreBone = skeleton.skeleton.findBone("score2");

        levelBone = skeleton.skeleton.findBone("level");
        missionBone = skeleton.skeleton.findBone("mission");
        skeleton.skeleton.findBone("challenge");

        rankBone = skeleton.skeleton.findBone("rank");

        // A level is playable when its index is below the last unlocked value: if that value is 5,
        // levels 0 to 4 are interactive.
        int lastUnlocked = LevelInfo.getLastUnlockedLevel();
        lastUnlocked--;

        interactive = level <= lastUnlocked;

    }

    public void scroll(float distance) {

        posY += distance;

        scrollOffset += distance;

    }

    /**
     * Set from the animation callback and consumed in update, so onContinue runs on the next
     * update rather than inside the callback.
     */
    public boolean refreshPending;

    public void onAnimationEnd() {
        refreshPending = true;
    }

    /**
     * Id of the looping panel animation now shown; render compares it with the ids below to decide
     * which texts to draw.
     */
    public int currentPanel = 0;
    public final int panelId;
    public final int normalPanelId;
    public final int goldenPanelId;
    public final int goldenEntryPanelId;

    public final int challengeClickId;
    public final int stateClickId;

    /**
     * Starts the level, hands the leader name and level to the loading screen, and switches view;
     * restarting the panel loop replaces a click animation that may still be running.
     */
    public final void onContinue(){

        LevelInfo.startLevelById(this.level);
        // Appending an empty string turns a null name into the text "null" rather than passing
        // null on.
        ScreenLoading.setPendingLevel(leaderName + "", level);

        Game.transitionToView(500);
        skeleton.setAnimation(currentPanel, true);

    }

    public float getPosY() {
        return posY;
    }

    public void render(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch canvas){

        SpineSkeleton.render(canvas, skeleton.skeleton);

        // Finished panels show only the leader, the score and the final rank; the interactive
        // layouts are skipped.
        if (finished) {

            Game.fontRed.drawText(canvas, leaderName + "", nameBone.getWorldX(), nameBone.getWorldY(), nameBone.getScaleX());
            Game.fontGoldenNumber.drawText(canvas, score + "", scoreBone.getWorldX(), scoreBone.getWorldY(), scoreBone.getScaleX());
            Game.fontGameplay.drawText(canvas, finalRank + ".", rankBone.getWorldX(), rankBone.getWorldY(), rankBone.getScaleX());

        }else{

            if (currentPanel == goldenPanelId || currentPanel == goldenEntryPanelId){

                // On a golden panel the main name slot shows the player's own name, and score
                // already holds the player's best, because setEntry swapped it in.
                Game.fontRed.drawText(canvas, PlayerDataManager.getPlayerName() + "", nameBone.getWorldX(), nameBone.getWorldY(), nameBone.getScaleX());
                Game.fontGoldenNumber.drawText(canvas, score + "", scoreBone.getWorldX(), scoreBone.getWorldY(), scoreBone.getScaleX());

                Game.fontWhite.drawText(canvas, "Level:", missionBone.getWorldX(), missionBone.getWorldY(), missionBone.getScaleX());
                Game.fontWhite.drawText(canvas, (level + 1) + "", levelBone.getWorldX(), levelBone.getWorldY(), levelBone.getScaleX());

                Game.fontRed.drawText(canvas, "You" , opponentNameBone.getWorldX(), opponentNameBone.getWorldY(), opponentNameBone.getScaleX());
                Game.fontGoldenNumber.drawText(canvas, bestScore + "", opponentScoreBone.getWorldX(), opponentScoreBone.getWorldY(), opponentScoreBone.getScaleX());

                if (rankIndex > 0){
                    Game.fontGoldenNumber.drawText(canvas, rankIndex + ".", rankBone.getWorldX(), rankBone.getWorldY(), rankBone.getScaleX());
                }

            } else if (currentPanel == normalPanelId || currentPanel == panelId) {

                Game.fontRed.drawText(canvas, leaderName + "", nameBone.getWorldX(), nameBone.getWorldY(), nameBone.getScaleX());
                Game.fontGoldenNumber.drawText(canvas, score + "", scoreBone.getWorldX(), scoreBone.getWorldY(), scoreBone.getScaleX());


                Game.fontRed.drawText(canvas, "You" , opponentNameBone.getWorldX(), opponentNameBone.getWorldY(), opponentNameBone.getScaleX());
                Game.fontGoldenNumber.drawText(canvas, bestScore + "", opponentScoreBone.getWorldX(), opponentScoreBone.getWorldY(), opponentScoreBone.getScaleX());

                Game.fontWhite.drawText(canvas, "Level:", missionBone.getWorldX(), missionBone.getWorldY(), missionBone.getScaleX());

                Game.fontWhite.drawText(canvas, (level + 1) + "", levelBone.getWorldX(), levelBone.getWorldY(), levelBone.getScaleX());

                if (rankIndex > 0){
                    Game.fontGoldenNumber.drawText(canvas, rankIndex + ".", rankBone.getWorldX(), rankBone.getWorldY(), rankBone.getScaleX());
                }

            }

        }

    }

    /**
     * Same as the finished layout in render, but the rank shown is rankIndex instead of finalRank.
     */
    public void renderFinal(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch canvas){

        SpineSkeleton.render(canvas, skeleton.skeleton);

        Game.fontGameplay.drawText(canvas, leaderName + "", nameBone.getWorldX(), nameBone.getWorldY(), nameBone.getScaleX());
        Game.fontGoldenNumber.drawText(canvas, score + "", scoreBone.getWorldX(), scoreBone.getWorldY(), scoreBone.getScaleX());
        Game.fontGameplay.drawText(canvas, rankIndex + ".", rankBone.getWorldX(), rankBone.getWorldY(), rankBone.getScaleX());

    }

    /**
     * Every path returns -1; a click only starts an animation, and the action follows in
     * onAnimationComplete. The challenge branch is skipped while the challenge click is already
     * playing, so repeated taps do not restart it.
     */
    public int handleClick(int x, int y){

        if (interactive && collision.getCollidedBoxName(x, y).equals("challengeBox") && skeleton.currentAnimation != challengeClickId){

            skeleton.playAnimation(challengeClickId, 1);

            return -1;

        }

        if (board != null && !board.busy && interactive && collision.getCollidedBoxName(x, y).equals("statsBox")){

            // Setting busy on the shared board makes this branch fail for any panel on that board
            // until busy is cleared.
            board.busy = true;

            skeleton.playAnimation(stateClickId, 1);

            return -1;

        }

        return -1;

    }

    /**
     * Moves the panel back by the total scrolled: scrolling +30 then -10 leaves an offset of 20,
     * so posY drops by 20 and the offset returns to 0.
     */
    public void flushScroll() {
        posY -= scrollOffset;
        scrollOffset = 0;
    }

    /**
     * After this update stops changing the attachments and render uses the finished layout. Only a
     * winning panel changes animation, to the looping golden one.
     */
    public void markFinal(boolean playerWon){

        interactive = false;
        finished = true;

        if (playerWon){

            currentPanel = goldenPanelId;
            skeleton.setAnimation(currentPanel, true);

        }

    }



    /**
     * A panel gets the golden style when the entry is rank 1 or the player's best beats the
     * entry's score, and then shows the best instead. Rank 3 with score 500 and best 600 gives
     * golden showing 600; with best 400 it gives the normal panel showing 500.
     */
    public void setEntry(String name, int score, int rank){

        this.leaderName = name;
        this.score = score;
        this.rankIndex = rank;
        this.bestScore = PlayerDataManager.getHighScore(level);

        if (finished) {

            currentPanel = panelId;

        } else if (rank != 1 && bestScore <= score){

            currentPanel = normalPanelId;

        }else{

            currentPanel = goldenPanelId;
            this.score = bestScore;

        }

        skeleton.setAnimation(currentPanel, true);
    }

    /**
     * Same choice as setEntry, except the golden case plays the entry animation once and
     * onAnimationComplete later switches to the looping golden panel. In the finished case only
     * currentPanel changes and the running animation is left as it is.
     */
    public void setEntryNoLoop(String name, int score, int rank){

        this.leaderName = name;
        this.score = score;
        this.rankIndex = rank;
        this.bestScore = PlayerDataManager.getHighScore(level);

        if (finished) {

            currentPanel = panelId;

        } else if (rank != 1 && bestScore <= score){

            currentPanel = normalPanelId;
            skeleton.setAnimation(currentPanel, true);

        }else{

            currentPanel = goldenEntryPanelId;
            skeleton.setAnimation(currentPanel, false);
            this.score = bestScore;

        }

    }

    public void setFinalRank(int rank){

        finalRank = rank;

        // Ranks other than 1 to 3 leave the rank attachment as it was.
        switch (rank){

            case 1:
                skeleton.skeleton.setAttachment("rank", "1st");
                break;

            case 2:
                skeleton.skeleton.setAttachment("rank", "2nd");
                break;

            case 3:
                skeleton.skeleton.setAttachment("rank", "3rd");
                break;

        }

    }

    public void update(){

        // Runs the deferred onContinue first, then clears the flag so it fires once per animation
        // end.
        if (refreshPending){
            onContinue();
            refreshPending = false;
        }

        // Interactive panels show the challenge and stats buttons, locked ones hide them, and both
        // show the rank dish only for a positive rank.
        if (!finished) {

            if (interactive) {

                skeleton.skeleton.setAttachment("challenge", "challenge");
                skeleton.skeleton.setAttachment("stats", "stats");

                if (rankIndex > 0){
                    skeleton.skeleton.setAttachment("rankDish", "rankDish");
                }else{
                    skeleton.skeleton.setAttachment("rankDish", null);
                }

            } else {

                skeleton.skeleton.setAttachment("challenge", null);
                skeleton.skeleton.setAttachment("stats", null);

                if (rankIndex > 0){
                    skeleton.skeleton.setAttachment("rankDish", "rankDish");
                }else{
                    skeleton.skeleton.setAttachment("rankDish", null);
                }

            }

        }

        // Position is applied before the frame update, and the hit boxes are updated last so
        // clicks test against this frame's pose.
        skeleton.skeleton.setPosition(posX, posY);

        skeleton.updateFrame();

        collision.update();

    }

    @Override
    public String toString() {

        if (finished){
            return leaderName + ": " + score;
        }

        return super.toString();

    }

    public void onAnimationStart() {

    }

    @Override
    public void onAnimationEvent(int eventIndex, float trackTime, String eventName) {

    }

    @Override
    public void onAnimationComplete(int id){

        // A stats click is reported to the board once its animation has finished.
        if (id == stateClickId){

            if (board != null){
                board.onPanelClicked(this);
            }

        }

        if (id == challengeClickId){

            onContinue();

        } else if (id == goldenEntryPanelId){

            currentPanel = goldenPanelId;
            skeleton.setAnimation(currentPanel, true);

        }

    }

    @Override
    public void onAnimationLoop(int animationId, int progress) {

    }

    public void onAdDismissed() {

    }

    /** Shows a leaderboard entry (looping panel). */
    public void setScore(String name, int score, int rank) { setEntry(name, score, rank); }

    /** Shows a new entry the player just set (the golden panel plays its entry once). */
    public void updateScore(String name, int score, int rank) { setEntryNoLoop(name, score, rank); }

    /** Back to the unscrolled position before the panels are laid out again. */
    public void reset() { flushScroll(); }
}
