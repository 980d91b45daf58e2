/*
 * Runs the level-clear overlay that appears after a level is won. On entry it records the level's
 * stars and best rank, picks the star and player animations, and plays the ad or no-ad variant of
 * the victory skeleton depending on the level threshold. Each update then moves bone-anchored
 * skeletons and buttons and advances their animations. Animation-complete callbacks drive the
 * flow: the enter animation leads to star and idle animations, and the click animations start a
 * rewarded video or move on to another view. An optional rate-us prompt is drawn over everything;
 * taps pick a 1–5 rating, which is submitted when the pointer is released over its close button.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.AssetsBundleManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BurstingConfettiGenerator;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.views.PlayerDataManager;
import com.taltavik.newgameproject.views.ViewLeaderBoard;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

public class ScreenLevelClear extends Screen implements AdEventListener, GUIObjectEventListener, AnimationEventListener {
    /**
     * clearPhase is static and shared by every instance; onEnter sets it to 5, and update calls
     * tryFinishLevel only in that phase. adLevelThreshold is a one-based level number; for
     * example, a last unlocked index of 3 gives level 4, which is below 5, so the no-ad variant is
     * used.
     */
    public static int clearPhase = 0, adLevelThreshold = 5;

    public SkeletonResources skeletonResources;
    public SpineSkeleton victorySkeleton, starSkeleton, playerSkeleton;

    /**
     * update applies this value each frame as the player skeleton's root-bone scale.
     */
    public static float animationSpeed = 0.5f;

    /**
     * Resolved once when the class is initialised; onAnimationComplete compares completed
     * animation ids against these.
     */
    public static int oneStarId = PlatformService.getAnimationId("1Star");
    public static int twoStarId = PlatformService.getAnimationId("2Star");
    public static int threeStarId = PlatformService.getAnimationId("3Star");
    public static int victoryStarIdleId = PlatformService.getAnimationId("victoryStarIdle");
    public static int defeatStarIdleId = PlatformService.getAnimationId("defeatStarIdle");

    /**
     * tryFinishLevel compares fadeCounter against this value. onEnter lowers it to 190 and
     * resetAlpha restores 255; because it is static, the value outlives any one screen.
     */
    public static int maxAlpha = 255;
    /**
     * Looked up by name on the victory skeleton in load(). Their world transforms place the star
     * skeleton, the score text and the leaderboard button, and watchAdsBone is moved away when no
     * doubled reward is on offer.
     */
    public Bone victoryBone, scoreBone, leaderboardBone, watchAdsBone;

    /**
     * Maps tap coordinates to the named boxes of the victory skeleton; onTap checks for
     * "resume_box" and "watchAds_box".
     */
    public CollisionSpine collision;
    static public void resetAlpha() {
        maxAlpha = 255;
    }

    public GameFont font;
    public Timer introTimer;
    public Point center;
    /**
     * Fixed tap and draw positions for the five rating stars, 72 px apart on the row y = 411;
     * onTap and renderStars both read them.
     */
    public Point star1Position;
    public Point star2Position;
    public Point star3Position;
    public Point star4Position;
    public Point star5Position;
    public Timer starTimer;
    public Point buttonPosition;

    /**
     * Set just before advanceLevel is called so that tryFinishLevel cannot start the next level a
     * second time.
     */
    public boolean advanced;
    public boolean showRating;
    /**
     * 0 means no star has been chosen yet; taps on the prompt set it to 1 through 5.
     */
    public int userRating;

    /**
     * Submit button of the rating prompt, with two frames (normal and pressed); a tap on it
     * advances the frame, and the pointer-up handler submits the rating.
     */
    public GUIObject closeButton;
    public boolean doubleRewarded;
    /**
     * Built in load(); passed to the rewarded video started when the watch-ads click animation
     * completes.
     */
    public AdEventListener doubleRewardListener;

    /**
     * Unlike the static star ids, these ids are looked up again for each instance.
     */
    public int watchAdsClickId = PlatformService.getAnimationId("watchAdsClick");
    public int nextClickId = PlatformService.getAnimationId("nextClick");
    public int levelClearEnterId = PlatformService.getAnimationId("levelClearEnter");
    public int levelClearEnterNoAdId = PlatformService.getAnimationId("levelClearEnter_noAd");
    public int levelClearIdleId = PlatformService.getAnimationId("levelClearIdle");
    public int levelClearIdleNoAdId = PlatformService.getAnimationId("levelClearIdle_noAd");

    /**
     * Static flag that onEnter clears and setScoreReady sets; tryFinishLevel needs it to be true.
     */
    public static boolean scoreReady;

    public boolean disposed = false;

    /**
     * load() must run before createButton(), because the close button is placed at buttonPosition
     * and load() is what creates that point.
     */
    public ScreenLevelClear(int instanceNo, GameView gameView) {
        super(instanceNo, gameView, "ScreenLevelClear");
        // The returned id is not kept.
        PlatformService.getAnimationId("levelClearExit");
        this.disposed = false;

        BitmapCacher.loadLevelClearBitmaps();
        load();

        SoundManager.loadFeedbackSounds();

        closeButton = createButton();
    }

    /**
     * Sets the double reward flag on the given screen.
     *
     * @param newValue
     * @return the new value
     */
    public static boolean setDoubleRewarded(ScreenLevelClear screenLevelClear, boolean newValue) {
        screenLevelClear.doubleRewarded = newValue;
        return newValue;
    }

    /**
     * Used by the double-reward listener to switch the victory skeleton to its no-ad idle loop.
     */
    public static SpineSkeleton getVictorySkeleton(ScreenLevelClear screenLevelClear) {
        return screenLevelClear.victorySkeleton;
    }

    /**
     * Saves the HUD's star count for the current level, then reads the stars stored for index
     * lastUnlocked + 1. For example, a last unlocked index of 4 reads the stars of entry 5.
     */
    public static int computeStarRating() {
        LevelInfo.saveCurrentLevelStars(HUDManager.getStarCount());

        int levelNumber = LevelInfo.getCurrentLevel().getLastUnlockedLevel() + 1;

        return LevelInfo.getStarsForLevel(levelNumber);
    }

    public static void setScoreReady(){
        scoreReady = true;
    }

    /**
     * Pays out the collected coins, records the stars, marks the level completed, and then either
     * unlocks the next level or, on the last level, saves "enableRandomLevels". After that it logs
     * analytics and stores the scaled score under the last unlocked index.
     */
    public static void commitLevelClear() {
        int levelStars = computeStarRating();
        ScoreManager.setTotalCoins(ScoreManager.getTotalCoins() + ScoreManager.getAmountCollected());
        ScoreManager.logCurrencySource("levelClear", ScoreManager.getAmountCollected(), LevelInfo.getCurrentLevel().getLevelId());
        // Saves the value read back by computeStarRating, which itself saved the HUD count first.
        LevelInfo.saveCurrentLevelStars(levelStars);

        LevelInfo.getCurrentLevel().setCompleted(true);
        int lockedLevel = LevelInfo.getCurrentLevel().getLastUnlockedLevel();
        // With maxLevels = 50, a last unlocked index of 48 unlocks the next level, while 49
        // enables random levels instead.
        if (lockedLevel < ViewLevelSelect.maxLevels - 1) {
            LevelInfo.unlockNextLevel();
        } else {
            Storage.save("enableRandomLevels","true");
        }

        // Send analytics for Tutorial
        sendTutorialAnalytic();

        //Send Analytics
        try {
            // A failure while building or logging the event is caught, so the score below is still
            // saved.
            DictionaryKeyValue dict = new DictionaryKeyValue();
            dict.put("lives", "NA");
            dict.put("currency", "" + ScoreManager.getTotalCoins());
            dict.put("level", "" + LevelInfo.getCurrentLevel().getLevelId());
            dict.put("unlockedLevel", LevelInfo.getLastUnlockedLevel());
            AnalyticsManager.logEvent("Level_Clear", dict, false);
        } catch (Exception e) {
            Debug.print("Error While Creating Analytics Level clear Event");
        }

        //Set Level score
        int score = ScoreManager.getScaledScore();
        PlayerDataManager.setLevelScore(LevelInfo.getCurrentLevel().getLastUnlockedLevel(), score);
        PlayerDataManager.save();

    }

    public static void sendTutorialAnalytic() {
        // Fires at most once: only when the last unlocked index is 1 and the stored flag is still
        // "false". The flag is saved even if logEvent throws, so the event is not retried.
        if (LevelInfo.getCurrentLevel().getLastUnlockedLevel() == 1 && Storage.get("TutorialAnalyticSent", "false").equals("false")) {
            try {
                AnalyticsManager.logEvent("TutorialComplete", new DictionaryKeyValue(), false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Storage.save("TutorialAnalyticSent", "true");
        }
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch g) {
        // Draw order matters: player info, then a dimming rectangle at alpha 200 that extends 500
        // px past every edge, confetti, the victory skeleton and its texts, the stars, the player
        // and the buttons. The rating prompt comes last, behind a second dimming rectangle, so it
        // covers everything else.
        HUDManager.playerInfo.render(g);
        Bitmap.drawFilledRectInt(g, -500, -500, GameManager.viewWidth + 1000, GameManager.viewHeight + 1000, 0, 0, 0, 200);

        BurstingConfettiGenerator.getInstance().drawConfetti(g);

        SpineSkeleton.render(g, victorySkeleton.skeleton);

        // Bonus levels show the text "Bonus Mission" instead of the level id.
        String levelText = LevelInfo.getCurrentLevel().isBonusLevel ? "Bonus Mission" : LevelInfo.getCurrentLevel().getLevelId() + "";
        Bone bone = victorySkeleton.skeleton.findBone("currentLevel");
        // Centres the text on the bone at scale 1.5: x = boneX − width / 2 × 1.5. For example,
        // text 40 px wide on a bone at x = 600 starts at 570.
        Game.fontWhite.drawString(g, levelText, (float) (bone.getWorldX() - Game.fontWhite.stringWidth(levelText) / 2.0f * 1.5f), (float) (bone.getWorldY() - Game.fontWhite.lineHeight() / 2.0f * 1.5f), 1.5f);

        String coins = ScoreManager.getAmountCollected() + "";
        bone = victorySkeleton.skeleton.findBone("coin");
        // The coin count uses the bone's X scale, so the number grows and shrinks with the
        // animated bone.
        float scale = bone.getScaleX();
        Game.fontGoldenNumber.drawStringTinted(coins, g, bone.getWorldX() - (Game.fontGoldenNumber.stringWidth(coins) * scale) / 2, bone.getWorldY() - ((Game.fontGoldenNumber.lineHeight() * scale) / 2), 255, 255, 255, 255, scale);

        // coinsEarned is the scaled score captured in onEnter.
        Game.fontWhite.drawStringCentered(g, coinsEarned + "", scoreBone.getWorldX(), scoreBone.getWorldY(), scoreBone.getScaleX());

        SpineSkeleton.render(g, starSkeleton.skeleton);
        SpineSkeleton.render(g, playerSkeleton.skeleton);

        // Even when the button exists, it is hidden once ads have been removed.
        if (removeAdsButton != null && !Game.isAdsRemoved) {
            removeAdsButton.render(g);
        }
        if (leaderboardButton != null)
            leaderboardButton.render(g);

        if (showRating) {
            Bitmap.drawFilledRectInt(g, -500, -500, GameManager.viewWidth + 1000, GameManager.viewHeight + 1000, 0, 0, 0, 200);
            renderStars(g);
        }

    }

    @Override
    public void render(PolygonSpriteBatch g) {
        // The map is drawn here, underneath the overlay drawn in renderOverlay.
        PolygonMap.getInstance().render(g);
    }

    @Override
    public void update() {
        // Every frame, watchAdsBone is moved to (1000, 1000) when the doubled reward should not be
        // offered: it was already granted, the one-based level is below adLevelThreshold, or
        // remove-ads was purchased.
        int lockedLevel = LevelInfo.getCurrentLevel().getLastUnlockedLevel() + 1;
        if (doubleRewarded || lockedLevel < adLevelThreshold || Game.isRemoveAdsPurchased) {
            watchAdsBone.setPosition(1000.0f, 1000.0f);
        }
        if (buttonSelector != null) {
            buttonSelector.update();
        }

        PolygonMap.getInstance().update();
        CollisionManager.update();

        // The finish check repeats every frame while in phase 5, until its conditions are met.
        if (clearPhase == 5) {
            tryFinishLevel();
        }

        BurstingConfettiGenerator.getInstance().updateConfetti();
        ScoreManager.endTimedLevel();
        // The star skeleton copies the victory bone's world position and X scale before
        // starSkeleton.update() runs.
        starSkeleton.skeleton.setX(victoryBone.getWorldX());
        starSkeleton.skeleton.setY(victoryBone.getWorldY());
        starSkeleton.skeleton.getRootBone().setScale(victoryBone.getScaleX());

        playerSkeleton.skeleton.getRootBone().setScale(animationSpeed);

        playerSkeleton.update();
        victorySkeleton.update();
        starSkeleton.update();
        collision.update();
        // The root-bone scale of 1.5 is applied again every frame, before the button's animation
        // is updated.
        if (removeAdsButton != null && !Game.isAdsRemoved) {
            removeAdsButton.spineSkeleton.skeleton.getRootBone().setScale(1.5f);
            removeAdsButton.updateAnimation();
        }

        if (leaderboardButton != null) {
            // The leaderboard button follows the "leaderboard" bone of the victory skeleton.
            leaderboardButton.setPosition(leaderboardBone.getWorldX(), leaderboardBone.getWorldY());
            leaderboardButton.spineSkeleton.skeleton.getRootBone().setScale(1.5f);
            leaderboardButton.updateAnimation();
        }

    }

    /**
     * Called for ratings 1–4; any exception from building or logging the event is caught and
     * printed.
     */
    public final void sendBadRatingEvent() {
        try {
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            dictionaryKeyValue.put("UserRating", userRating + "");
            dictionaryKeyValue.put("currency", ScoreManager.getTotalCoins());
            dictionaryKeyValue.put("unlockedLevel", LevelInfo.getLastUnlockedLevel());
            AnalyticsManager.logEvent("BadRating", dictionaryKeyValue, false);
        } catch (Exception e) {
            Debug.print("Error while logging event");
        }
    }

    public boolean isStarId(int id){
        // Matches only the three star entry animations, not the idle ones.
        return id == oneStarId || id == twoStarId || id == threeStarId;
    }

    public final GUIObject createButton() {
        // Frame 0 is the normal image and frame 1 the pressed one; the position is truncated to
        // int.
        return GUIObject.createFramesUnscaled(1, (int) buttonPosition.x, (int) buttonPosition.y,
                new Bitmap[]{BitmapCacher.rateUsSubmitBitmap, BitmapCacher.rateUsSubmitPressedBitmap});
    }

    public final boolean isInsideBitmap(int x, int y, Point bitmapPosition, Bitmap bitmap) {
        // The bounds are strict, so a point on an edge does not count. For example, with x = 472
        // and a width of 60, only x from 473 to 531 hits.
        return x > bitmapPosition.x && x < bitmapPosition.x + bitmap.getWidth() && y > bitmapPosition.y && y < bitmapPosition.y + bitmap.getHeight();
    }

    @Override
    public void onTap(int id, int x, int y) {
        // While the prompt is shown, taps reach only the prompt. Stars are tested in order 1 to 5
        // and the first hit wins; the close button is checked only when no star was hit.
        if (showRating) {
            if (isInsideBitmap(x, y, star1Position, BitmapCacher.rateUsFullStarBitmap)) {
                setUserRating(1);
            } else if (isInsideBitmap(x, y, star2Position, BitmapCacher.rateUsFullStarBitmap)) {
                setUserRating(2);
            } else if (isInsideBitmap(x, y, star3Position, BitmapCacher.rateUsFullStarBitmap)) {
                setUserRating(3);
            } else if (isInsideBitmap(x, y, star4Position, BitmapCacher.rateUsFullStarBitmap)) {
                setUserRating(4);
            } else if (isInsideBitmap(x, y, star5Position, BitmapCacher.rateUsFullStarBitmap)) {
                setUserRating(5);
            } else {
                if (closeButton.contains(x, y)) {
                    Game.playMenuSound();
                    closeButton.nextFrame();
                }
            }
        } else {
            // Otherwise a tap only plays a click animation once; the matching action runs in
            // onAnimationComplete when that animation ends.
            String hitId = collision.getBoxAt(x, y);

            if(hitId.equals("resume_box")){
                victorySkeleton.playAnimation(nextClickId, 1);
            }
            if(hitId.equals("watchAds_box")){
                victorySkeleton.playAnimation(watchAdsClickId, 1);
            }

            if (leaderboardButton != null && leaderboardButton.contains(x, y)) {

            } else if (removeAdsButton != null && removeAdsButton.contains(x, y) && !Game.isAdsRemoved) {
            }

        }
    }

    @Override
    public boolean onGUIObjectActivated(GUIObject guiObject) {
        return false;
    }

    @Override
    public void onPointerDown(int id, int x, int y) {
    }

    @Override
    public void onPointerUp(int id, int x, int y) {
        // Releasing over the close button logs a "RateApp" event and saves "rateApp" = "rated"
        // whatever the rating, including 0, before branching on the rating.
        if (showRating) {
            if (closeButton.contains(x, y)) {
                try {
                    DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
                    dictionaryKeyValue.put("UserRating", userRating + "");
                    dictionaryKeyValue.put("currency", ScoreManager.getTotalCoins());
                    dictionaryKeyValue.put("unlockedLevel", LevelInfo.getLastUnlockedLevel());
                    AnalyticsManager.logEvent("RateApp", dictionaryKeyValue, false);
                } catch (Exception e) {
                    Debug.print("Error while logging event");
                }

                Storage.save("rateApp", "rated");
                hideRatingPrompt();
                // 0 returns without further action; 1–4 send the bad-rating event and show a
                // thank-you message; 5 opens the platform's app rating.
                switch (userRating) {
                    case 0:
                        hideRatingPrompt();
                        return;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        sendBadRatingEvent();

                        PlatformService.showMessage("Cooking Corner", "Thank you for rating.");
                        break;
                    case 5:
                        GameGDX.instance.platform.rateApp();
                        hideRatingPrompt();
                        break;
                }
            }
        }

    }

    public final void setUserRating(int i) {
        userRating = i;
        Game.playMenuSound();
    }

    public final void hideRatingPrompt() {
        showRating = false;
    }

    /**
     * onEnter resets this to 0; tryFinishLevel needs it to equal maxAlpha exactly.
     */
    public int fadeCounter;

    /**
     * Marks the current level completed, starts the level whose id comes from the next level's
     * last unlocked index, and then transitions to view 500.
     */
    public final void advanceLevel() {
        LevelInfo.getCurrentLevel().setCompleted(true);
        LevelInfo.startLevelById(LevelInfo.getNextLevel().getLastUnlockedLevel());
        Game.transitionToView(500);
    }

    @Override
    public void onRewardSuccess() {
        // This is the screen's own reward path, which adds the combo reward; the doubled
        // level-clear coins go through doubleRewardListener.
        Debug.print("ADDED REWARD....");
        PlayerWallet.addCurrency(ComboManager.getComboReward(), 1);
    }

    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    public final void playPlayerAnimation(){
        // Ratings 2 and 3 have their own animations; any other value, 0 included, plays the
        // one-star animation.
        switch (starRating){
            case 2:
                playerSkeleton.setAnimation(Player.star2Anim, false);
                break;
            case 3:
                playerSkeleton.setAnimation(Player.star3Anim, false);
                break;
            default:
                playerSkeleton.setAnimation(Player.star1Anim, false);
                break;
        }
    }

    public final void playStarAnimation(){
        // Only ratings 1 to 3 set an animation; any other value leaves the star skeleton's current
        // animation in place.
        switch (starRating){
            case 1:
                starSkeleton.setAnimation(oneStarId, false);
                break;
            case 2:
                starSkeleton.setAnimation(twoStarId, false);
                break;
            case 3:
                starSkeleton.setAnimation(threeStarId, false);
                break;
        }
    }

    @Override
    public boolean onGUIObjectSelected(GUIObject guiObject) {
        // Both branches return false. The leaderboard branch records the current level's last
        // unlocked index before switching to view 531.
        if (removeAdsButton != null && guiObject == removeAdsButton && !Game.isAdsRemoved) {
            InformationCenter.purchase("removeAds", 100, 2, 1);
        } else if (leaderboardButton != null && guiObject == leaderboardButton){
            ViewLeaderBoard.openedLevelIndex = LevelInfo.getCurrentLevel().getLastUnlockedLevel();
            Game.transitionToView(531);
        }
        return false;
    }

    @Override
    public void releaseResources() {
        // disposed is set while releasing and cleared again at the end, so it blocks a nested call
        // made during the release, for example from super.releaseResources(). Each field is
        // disposed only when non-null and then set to null.
        if (disposed)
            return;
        disposed = true;

        if (skeletonResources != null) {
            skeletonResources.dispose();
        }
        skeletonResources = null;
        if (buttonResources != null) {
            buttonResources.dispose();
        }
        buttonResources = null;
        if(introTimer!=null){
            introTimer.dispose();
        }
        introTimer = null;
        if(center!=null){
            center.dispose();
        }
        center = null;
        if(star1Position!=null){
            star1Position.dispose();
        }
        star1Position =null;
        if(star2Position!=null){
            star2Position.dispose();
        }
        star2Position = null;
        if(star3Position!=null){
            star3Position.dispose();
        }
        star3Position =null;
        if(star4Position!=null){
            star4Position.dispose();
        }
        star4Position = null;
        if(star5Position!=null){
            star5Position.dispose();
        }
        star5Position =null;
        if(starTimer!=null){
            starTimer.dispose();
        }
        starTimer = null;
        if(buttonPosition!=null){
            buttonPosition.dispose();
        }
        buttonPosition =null;

        super.releaseResources();
        disposed = false;
    }

    @Override
    public void onAnimationComplete(int id) {
        //onAnimationEnded
        if(id == Player.star2Anim || id == Player.star3Anim || id == Player.star1Anim) {
            // When any player star animation finishes, the player falls back to a looping idle.
            playerSkeleton.setAnimation(Constants.Player.IDLE, true);
        } else if(id == Player.star2Anim || id == Player.star3Anim) {
            playerSkeleton.setAnimation(Constants.Player.IDLE, true);
        } else if(id == Player.star2Anim || id == Player.star3Anim) {
            playerSkeleton.setAnimation(Constants.Player.IDLE, true);
        }

        // When a star entry animation finishes, the looping victory-star idle takes over.
        if(isStarId(id)) {
            starSkeleton.setAnimation(victoryStarIdleId, true);
        }

        // Next click: a pending level goes to view 531. Otherwise, a level that is neither the
        // last nor a bonus level advances to the next one, and the rest go to view 505; for
        // example, with maxLevels = 50, index 49 goes to 505. The bullet manager is disposed and
        // the method returns in every case.
        if(id == nextClickId) {
            if (ScreenLoading.hasPendingLevel()) {
                Game.transitionToView(531);
            } else if (LevelInfo.getCurrentLevel().getLastUnlockedLevel() < ViewLevelSelect.maxLevels - 1 && !LevelInfo.getCurrentLevel().isBonusLevel) {
                showRating = false;
                advanced = true;
                advanceLevel();
                GameManager.enabled = true;
            } else {
                Game.transitionToView(505);
            }

            CustomBulletManager.getInstance().dispose();
            return;
        } else if(id == watchAdsClickId) {
            // Starts the rewarded video with the listener that doubles the level-clear coins.
            Game.showRewardedVideoWithListener("DoubleEarnedReward", doubleRewardListener, "LvlClrScrn-DoubleEarnedReward");
        } else if (id  == levelClearEnterId  || id == levelClearEnterNoAdId) {
            // When the enter animation ends, the star animation starts and the victory skeleton
            // loops the idle variant that matches the ad condition used in onEnter.
            playStarAnimation();
            int lockedLevel = LevelInfo.getCurrentLevel().getLastUnlockedLevel() + 1;
            if (lockedLevel >= adLevelThreshold && !Game.isRemoveAdsPurchased) {
                victorySkeleton.setAnimation(levelClearIdleId, true);
            } else {
                victorySkeleton.setAnimation(levelClearIdleNoAdId, true);
            }

        }

    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String eventName) {
    }

    public int starRating, levelRank, bestRank, coinsEarned;

    public GUIObjectAnimated leaderboardButton;
    public GUIObjectAnimated removeAdsButton;
    public SkeletonResources buttonResources;

    @Override
    public void onEnter() {
        ViewLeaderBoard.dataLoaded = true;
        ScoreManager.pauseLevelTimer();

        // Unloads the current level's map bundle unless the loaded map id is -999.
        int previousMapId = Game.loadedMapId;
        if (previousMapId != -999) {
            String mapPath = LevelInfo.getMapPath(LevelInfo.getCurrentLevel());
            AssetsBundleManager.unloadBundle(mapPath);
        }

        // Starts loading the "middle" ad only if it is neither loaded nor already loading.
        if (!Game.isAdsRemoved) {
            if (!AdManager.isAdLoaded("middle") && !AdManager.isAdLoading("middle")) {
                AdManager.loadAd("middle");
            }
        }

        scoreReady= false;

        BurstingConfettiGenerator.getInstance().onFrameEnd(0);
        BurstingConfettiGenerator.getInstance().setRunning(true);

        // starRating decides which player and star animations play.
        starRating = computeStarRating();
        MusicManager.queueDefaultFadeOut();

        InputToGameMapper.setInputEnabled(true);
        fadeCounter = 0;
        // Phase 5 enables the finish check in update; the alpha target drops to 190.
        clearPhase = 5;
        maxAlpha = 190;

        //save rank value
        bestRank = LevelInfo.getLevelStars(LevelInfo.getCurrentLevel());
        if (levelRank > bestRank) {
            bestRank = levelRank;
        }
        LevelInfo.setLevelStars(LevelInfo.getCurrentLevel(), bestRank);

        Debug.print(" level RANK " + levelRank);
        Debug.print(" Best RANK " + bestRank);

        playPlayerAnimation();

        int lockedLevel = LevelInfo.getCurrentLevel().getLastUnlockedLevel() + 1;
        // The same one-based threshold test as in update and onAnimationComplete picks the enter
        // variant.
        if (lockedLevel >= adLevelThreshold && !Game.isRemoveAdsPurchased) {
            victorySkeleton.setAnimation(levelClearEnterId, false);
        } else {
            victorySkeleton.setAnimation(levelClearEnterNoAdId, false);
        }


        SoundManager.playSound(Constants.SOUND.LEVEL_CLEAR, 1.0f, false);

        // Config format: "<level>-<value>"
        String ratings[] = Game.rateMeConfig.split("-");
        int ratingLevel = Integer.parseInt(ratings[0]) - 1;
        String ratingVal = ratings[1];
        showRating = PlatformService.rollChance(ratingVal) && LevelInfo.getCurrentLevel().getLastUnlockedLevel() >= ratingLevel;

        // Shown as the score text in renderOverlay.
        coinsEarned = ScoreManager.getScaledScore();

        int currentLevelIndex = LevelInfo.getCurrentLevel().getLastUnlockedLevel() + 1;
        // The leaderboard button is created, at each entry, only when the one-based level reaches
        // ViewLeaderBoard.maxScoreSentinel. Its four animation names are normal, normal, pressed,
        // pressed.
        if (currentLevelIndex >= ViewLeaderBoard.maxScoreSentinel) {
            SpineSkeleton spineSkeleton = new SpineSkeleton(this, buttonResources);
            String[] buttonAnimations = {"leadboard","leadboard", "leadboardPreassed", "leadboardPreassed"};
            leaderboardButton = GUIObjectAnimated.createFromSkeleton(127, spineSkeleton, 100.0f, 100.0f, buttonAnimations, this);
        }

    }

    @Override
    public void onExit() {

    }

    @Override
    public void load() {
        // The victory skeleton is centred and updated once, so its bones have world transforms
        // before any frame reads them; the collision boxes are built from this same skeleton.
        victorySkeleton = new SpineSkeleton(this, BitmapCacher.levelClearSkeleton);
        victorySkeleton.skeleton.setPosition(GameManager.viewWidth / 2f, GameManager.viewHeight / 2f);
        collision = new CollisionSpine(victorySkeleton.skeleton);
        victorySkeleton.update();

        victoryBone = victorySkeleton.skeleton.findBone("victoryBone");
        scoreBone = victorySkeleton.skeleton.findBone("score");
        watchAdsBone = victorySkeleton.skeleton.findBone("watchAdsBone");

        starSkeleton = new SpineSkeleton(this, BitmapCacher.victoryStarSkeleton);
        starSkeleton.skeleton.setPosition(GameManager.viewWidth / 2f, GameManager.viewHeight / 2f);
        starSkeleton.update();

        BitmapCacher.loadLevelClearPlayerGui();
        playerSkeleton = new SpineSkeleton(this, BitmapCacher.playerGuiSkeleton);
        // The player is placed at x = viewWidth / 2.6 (about 492 for a 1280-wide view) and y =
        // viewHeight.
        playerSkeleton.skeleton.setPosition(GameManager.viewWidth / 2.6f, GameManager.viewHeight);
        playerSkeleton.update();

        buttonResources = new SkeletonResources("Images/GUI/buttons", 0.9f);
        leaderboardBone = victorySkeleton.skeleton.findBone("leaderboard");
        int currentLevel = LevelInfo.getCurrentLevel().getLastUnlockedLevel() + 1;
        // The remove-ads button is created only from the one-based level given by
        // Game.removeAdsLevelClearThreshold, and only while ads are not removed; it sits at a
        // fixed (1150, 70).
        if (currentLevel >= Game.removeAdsLevelClearThreshold && !Game.isAdsRemoved) {
            Point p = new Point(1150.0f, 70.0f);
            String[] removeAdsAnim = {"removeAds","removeAds", "removeAdsPressed", "removeAdsPressed"};
            removeAdsButton = GUIObjectAnimated.createFromSkeleton(12, new SpineSkeleton(this, buttonResources), p.x, p.y, removeAdsAnim, this);
        }

        // Listeners
        doubleRewardListener = new AdEventListener() {
            @Override
            public void onRewardSuccess() {
                // Add the coins to the players currency
                PlatformService.showDialog(1, "Congratulations", "Congratulations!! You earned " +
                        ScoreManager.getAmountCollected() * 3 + " coins");
                ScoreManager.setTotalCoins(ScoreManager.getTotalCoins() + ScoreManager.getAmountCollected());

                // Update scores reward coins 3 times
                ScoreManager.rewardCoins(ScoreManager.getAmountCollected() * 3);
                ScoreManager.logCurrencySource("levelClear_doubleCoins", ScoreManager.getAmountCollected(), LevelInfo.getCurrentLevel().getLevelId());

                setDoubleRewarded(ScreenLevelClear.this, true);

                // Directly set level clear for "no ad"
                getVictorySkeleton(ScreenLevelClear.this).setAnimation(levelClearIdleNoAdId, true);
            }

            public void onAdClosed() {
            }

            @Override
            public void onNoVideoAvailable() {
            }
        };

        advanced = false;

        if (font == null) {
            font = Game.fontLevelClear;
        }

        // Both timers last 2 seconds; only starTimer is activated here.
        introTimer = new Timer(2.0f);

        center = new Point(GameManager.viewWidth / 2, GameManager.viewHeight / 2);

        // Stars start at x = 472 and step by 72, matching the hit tests in onTap.
        float starHeight = 411;
        star1Position = new Point(472, starHeight);
        star2Position = new Point(544, starHeight);
        star3Position = new Point(616, starHeight);
        star4Position = new Point(688, starHeight);
        star5Position = new Point(760, starHeight);

        starTimer = new Timer(2.0f);
        starTimer.activate();

        // Centred horizontally at y = 607; createButton reads this point, and the key handlers
        // rely on buttonSelector.
        buttonPosition = new Point(GameManager.viewWidth / 2f, 607);
        buttonSelector = new ButtonSelector();
    }

    public static void noOp(){}

    @Override
    public void onKeyDown(int keyCode) {
        // Key code 118 acts on the selected object's position: a tap on key down and a pointer-up
        // on key up, so a keyboard can pick and submit a rating.
        if (buttonSelector != null) {
            buttonSelector.onKeyPressed(keyCode);
            if (keyCode == 118) {
                if (buttonSelector.getSelected() != null) {
                    onTap(0, (int) buttonSelector.getSelected().getX(), (int) buttonSelector.getSelected().getY());
                }
            }
        }
    }

    @Override
    public void onKeyUp(int keyCode) {
        if (buttonSelector != null) {
            buttonSelector.onKeyReleased(keyCode);
            if (keyCode == 118) {
                if (buttonSelector.getSelected() != null) {
                    onPointerUp(0, (int) buttonSelector.getSelected().getX(), (int) buttonSelector.getSelected().getY());
                }
            }
        }
    }

    @Override
    public void onPointerMoved(int x, int y) {
        if (buttonSelector != null) {
            buttonSelector.onHover(x, y);
        }
    }

    @Override
    public void onPause() {
        // Pausing closes the rating prompt without submitting it.
        if (showRating) {
            showRating = false;
        }
    }

    @Override
    public void onEntityEvent(String message) {
    }

    @Override
    public void onDialogResult(int dialogId, int option, String[] values) {
    }

    public void onAdClosed() {
    }

    @Override
    public void onNoVideoAvailable() {
    }

    public final void renderStars(PolygonSpriteBatch g) {
        // The base is centred on the screen; star k is drawn full when userRating is at least k,
        // so a rating of 3 fills the first three stars.
        Bitmap.drawBitmap(g, BitmapCacher.rateUsBaseBitmap, center.x - BitmapCacher.rateUsBaseBitmap.getWidth() / 2, center.y - BitmapCacher.rateUsBaseBitmap.getHeight() / 2);

        if (userRating > 0) {
            Bitmap.drawBitmap(g, BitmapCacher.rateUsFullStarBitmap, star1Position.x, star1Position.y);
        } else {
            Bitmap.drawBitmap(g, BitmapCacher.rateUsEmptyStarBitmap, star1Position.x, star1Position.y);
        }

        if (userRating > 1) {
            Bitmap.drawBitmap(g, BitmapCacher.rateUsFullStarBitmap, star2Position.x, star2Position.y);
        } else {
            Bitmap.drawBitmap(g, BitmapCacher.rateUsEmptyStarBitmap, star2Position.x, star2Position.y);
        }

        if (userRating > 2) {
            Bitmap.drawBitmap(g, BitmapCacher.rateUsFullStarBitmap, star3Position.x, star3Position.y);
        } else {
            Bitmap.drawBitmap(g, BitmapCacher.rateUsEmptyStarBitmap, star3Position.x, star3Position.y);
        }

        if (userRating > 3) {
            Bitmap.drawBitmap(g, BitmapCacher.rateUsFullStarBitmap, star4Position.x, star4Position.y);
        } else {
            Bitmap.drawBitmap(g, BitmapCacher.rateUsEmptyStarBitmap, star4Position.x, star4Position.y);
        }

        if (userRating > 4) {
            Bitmap.drawBitmap(g, BitmapCacher.rateUsFullStarBitmap, star5Position.x, star4Position.y);
        } else {
            Bitmap.drawBitmap(g, BitmapCacher.rateUsEmptyStarBitmap, star5Position.x, star5Position.y);
        }

        closeButton.render(g);
    }

    public final void tryFinishLevel() {
        // All three conditions must hold at once, and advanced makes sure the next level starts
        // only once.
        if (fadeCounter == maxAlpha && !advanced && scoreReady) {
            showRating = false;
            advanced = true;

            advanceLevel();
        }

    }

}
