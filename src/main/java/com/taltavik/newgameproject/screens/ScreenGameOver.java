/*
 * Shows the failed-level overlay and turns its taps, key presses and animation ends into
 * navigation. The constructor builds the skeletons through initialize and registers the main
 * skeleton's bounding boxes with the button selector. onEnter resets the attempt, sets the failure
 * art, picks up the star bone and logs a fail event; update then repositions the skeletons every
 * frame. Pointer-up on restart or exit only starts a click animation. The actual view change
 * happens in onAnimationComplete when that animation ends, and key input is replayed as taps at
 * the selected button's centre.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewLeaderBoard;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

public class ScreenGameOver extends Screen implements GUIObjectEventListener, AnimationEventListener {

    /**
     * Maps screen points to bounding-box names of mainSkeleton, so onTap and onPointerUp depend on
     * it; initialize builds it right after mainSkeleton and releaseResources nulls it.
     */
    public CollisionSpine collisionSpine;
    public SpineSkeleton mainSkeleton;
    /**
     * Looked up in onEnter, and update reads it together with victorySkeleton, so update expects
     * onEnter to have run first.
     */
    public Bone victoryBone;
    public SpineSkeleton victorySkeleton;
    public SpineSkeleton resultSkeleton;
    public Bone leaderboardBone;
    public GUIObjectAnimated leaderboardButton;
    /**
     * These animation ids are resolved from names in the constructor and matched against the id
     * passed to onAnimationComplete.
     */
    public int levelClearInterId;
    public int levelClearIdleId;
    public int nextClickId;
    public int levelClearExitId;
    public Bitmap background;
    /**
     * Lets releaseResources skip its body when a release is already under way.
     */
    public boolean disposed = false;
    public int watchAdsClickId;
    public boolean rewardPending;
    public AdEventListener adListener;
    /**
     * Set by the reward listener after the earned coins are doubled.
     */
    public boolean rewardDoubled;

    public ScreenGameOver(int id, GameView gameView) {
        super(id, gameView, "ScreenGameOver");
        PlatformService.stringToId("watchAdsClick");
        nextClickId = PlatformService.stringToId("nextClick");
        levelClearInterId = PlatformService.stringToId("levelClearInter");
        levelClearIdleId = PlatformService.stringToId("levelClearIdle");
        levelClearExitId = PlatformService.stringToId("levelClearExit");
        disposed = false;
        this.watchAdsClickId = PlatformService.stringToId("watchAdsClick");
        PlatformService.stringToId("defeatStarIdle");
        SoundManager.loadSounds();
        // Runs after the ids are resolved, because initialize starts levelClearInterId on the main
        // skeleton; the selector comes next because it needs collisionSpine.
        initialize();
        buttonSelector = new ButtonSelector();
        buttonSelector.addCollision(collisionSpine, true);
    }

    @Override
    public void onEnter() {
        InputToGameMapper.setEnabled(true);
        // The profile is saved as soon as the failure screen appears.
        PlayerProfile.save();
        SoundManager.stopAll();
        MusicManager.queueDefaultFadeOut();
        SoundManager.playSound(151, false);
        // When this intro animation ends, onAnimationComplete switches the main skeleton to the
        // idle animation.
        mainSkeleton.playAnimation(levelClearInterId, 1);

        // The victory star skeleton is placed on this bone every frame in update.
        victoryBone = mainSkeleton.skeleton.findBone("victoryBone");
        victorySkeleton = new SpineSkeleton(this, BitmapCacher.victoryStarSkeleton);
        victorySkeleton.skeleton.setPosition(GameManager.viewWidth / 2f, GameManager.viewHeight / 2f);
        // Uses the id resolved by ScreenLevelClear, not one from this class.
        victorySkeleton.setAnimation(ScreenLevelClear.defeatStarIdleId, false);
        victorySkeleton.updateFrame();
        Level level = LevelInfo.getCurrentLevel();
        // Only time and customer objectives swap the levelFailed slot; any other objective keeps
        // the attachment the skeleton already shows.
        if (level.getObjective() == Level.Objective.time) {
            mainSkeleton.skeleton.setAttachment("levelFailed", "timerExpired");
        } else if (level.getObjective() == Level.Objective.customer) {
            mainSkeleton.skeleton.setAttachment("levelFailed", "levelFailed");
        }
        // A failed attempt records zero stars but still marks the level as attempted.
        LevelInfo.setStarsEarned(0);
        LevelInfo.getCurrentLevel().setAttempted(true);
        // The sad animation is one of the ids that onAnimationComplete replaces with the looping
        // idle animation.
        resultSkeleton.setAnimation(Player.sadAnim, false);
        // Any exception while collecting the values is logged and swallowed, so entering the
        // screen carries on even without the event.
        try {
            DictionaryKeyValue keyValue = new DictionaryKeyValue();
            keyValue.put("lives", "NA");
            keyValue.put("playerPosition", ViewGameplay.playerQuery.getPlayer().positionName);
            keyValue.put("currency", ScoreManager.getCurrency() + "");
            keyValue.put("level", LevelInfo.getCurrentLevel().getLevelNumber() + "");
            keyValue.put("unlockedLevel", LevelInfo.getUnlockedLevel());

            AnalyticsManager.logEvent("Level_Fail", keyValue, false);
        } catch (Exception e) {
            Debug.log("Error While Creating Analytics View gamePlay Event");

        }
    }

    @Override
    public void update() {
        if (buttonSelector != null) {
            buttonSelector.update();
        }
        // Recentred every frame so the layout follows the current view size.
        mainSkeleton.skeleton.setX(GameManager.viewWidth / 2);
        mainSkeleton.skeleton.setY(GameManager.viewHeight / 2);
        collisionSpine.update();
        mainSkeleton.updateFrame();
        resultSkeleton.skeleton.getRootBone().setScale(ScreenLevelClear.animationSpeed);
        resultSkeleton.updateFrame();
        // The star copies the bone's world position and x scale, so it moves and grows with the
        // main skeleton's animation.
        victorySkeleton.skeleton.setX(victoryBone.getWorldX());
        victorySkeleton.skeleton.setY(victoryBone.getWorldY());
        victorySkeleton.skeleton.getRootBone().setScale(victoryBone.getScaleX());
        if (leaderboardButton != null) {
            leaderboardButton.setPosition(leaderboardBone.getWorldX(), leaderboardBone.getWorldY());
            // The scale is applied again each frame after positioning and before the button
            // updates.
            leaderboardButton.skeleton.skeleton.getRootBone().setScale(1.5f);
            leaderboardButton.update();
        }
    }

    public void initialize() {
        SkeletonResources skeletonResources = new SkeletonResources("Images/GUI/GameOverScreen/", 0.7f);
        mainSkeleton = new SpineSkeleton(this, skeletonResources);
        collisionSpine = new CollisionSpine(mainSkeleton.skeleton);
        mainSkeleton.setAnimation(levelClearInterId, true);
        mainSkeleton.skeleton.setX(GameManager.viewWidth / 2);
        mainSkeleton.skeleton.setY((GameManager.viewHeight / 2));
        mainSkeleton.updateFrame();
        mainSkeleton.updateFrame();
        BitmapCacher.loadLevelClearPlayerGui();
        resultSkeleton = new SpineSkeleton(this, BitmapCacher.playerGuiSkeleton);
        resultSkeleton.skeleton.setPosition(GameManager.viewWidth / 2.6f, GameManager.viewHeight);
        resultSkeleton.updateFrame();

        SkeletonResources skeletonResources1 = new SkeletonResources("Images/GUI/buttons", 0.9f);
        leaderboardBone = mainSkeleton.skeleton.findBone("leaderboard");
        // The button exists only when the level number (index + 1) reaches
        // ViewLeaderBoard.maxScoreSentinel, e.g. index 4 gives 5, which passes a sentinel of 5.
        // Otherwise the button stays null, and every later use checks for that.
        if(LevelInfo.getCurrentLevel().getLevelIndex()+1>=ViewLeaderBoard.maxScoreSentinel) {
            leaderboardButton = GUIObjectAnimated.createFromSkeleton(127, new SpineSkeleton(this, skeletonResources1), 100, 100, new String[]{"leadboard", "leadboard", "leadboardPreassed", "leadboardPreassed"}, this);
        }

        adListener = new AdEventListener() {
            @Override
            public void onRewardSuccess() {
                // The message uses the earned amount before doubling. With 40 earned, currency
                // grows by 40, coinsEarned becomes 80, and 80 is logged.
                PlatformService.showMessage(1, "Congratulations", "Congratulations!! You earned " + ScoreManager.getCoinsEarned() + " extra Coins.");
                ScoreManager.setCurrency(ScoreManager.getCurrency() + ScoreManager.getCoinsEarned());
                ScoreManager.setCoinsEarned(ScoreManager.getCoinsEarned() * 2);
                ScoreManager.logCoinsEarned("gameOver_doubleCoins", ScoreManager.getCoinsEarned(), LevelInfo.getCurrentLevel().getLevelNumber());
                rewardDoubled = true;
            }

            public void onAdClosed() {
            }

            @Override
            public void onNoVideoAvailable() {
            }
        };
    }

    @Override
    public void onTap(int id, int x, int y) {
        String name = collisionSpine.getBoxNameAt(x,y);
        // The upgrade box responds only when upgrades are unlocked; a press plays a sound, shows
        // the pressed art and leaves for the menu at once.
        if (PlayerProfile.upgradeUnlocked && name.equals("boundingbox3")) {
            SoundManager.playSound(157, false);
            mainSkeleton.skeleton.setAttachment("upgradePressed", "upgradePressed");
            ViewGameplay.quitToMenu(true);
        }
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch batch) {
        HUDManager.playerInfo.paint(batch);
        // A translucent black fill extends 500 units past every edge of the view, so the whole
        // gameplay behind the overlay is dimmed.
        Bitmap.drawFilledRectInt(batch, -500, -500, GameManager.viewWidth + 1000, GameManager.viewHeight + 1000, 0, 0, 0, 200);
        SpineSkeleton.paint(batch, mainSkeleton.skeleton);
        if (buttonSelector != null) {
            buttonSelector.paint(batch);
        }
        // Levels flagged needsReset show a fixed label instead of their number.
        String levelName = "" + LevelInfo.getCurrentLevel().getLevelNumber();

        if (LevelInfo.getCurrentLevel().needsReset) {
            levelName = "Bonus Mission";
        }

        Bone levelNoBone = mainSkeleton.skeleton.findBone("currentLevel");
        // The width and line-height offsets are multiplied by the 1.5 draw scale so the scaled
        // text is centred on the bone; a 40-wide string shifts left by 30.
        Game.fontGoldenNumber.drawScaledString(batch, levelName, levelNoBone.getWorldX() - Game.fontGoldenNumber.getStringWidth(levelName) / 2f * 1.5f, levelNoBone.getWorldY() - Game.fontGoldenNumber.getLineHeight() / 2f * 1.5f, 1.5f);

        String text = "" + ScoreManager.getCoinsEarned();
        Bone coinPositionBone = mainSkeleton.skeleton.findBone("coin");
        // Drawn unscaled, so half the plain width and line height centre it on the coin bone.
        Game.fontGoldenNumber.drawString(text, batch, coinPositionBone.getWorldX() - Game.fontGoldenNumber.getStringWidth(text) / 2f, coinPositionBone.getWorldY() - Game.fontGoldenNumber.getLineHeight() / 2f);

        String dishText = "" + ScoreManager.getDishesServed();
        Bone dishPositionBone = mainSkeleton.skeleton.findBone("dish");
        Game.fontGoldenNumber.drawString(dishText, batch, dishPositionBone.getWorldX() - Game.fontGoldenNumber.getStringWidth(dishText) / 2f, dishPositionBone.getWorldY() - Game.fontGoldenNumber.getLineHeight() / 2f);

        // Painted after the texts, so the star and the player art lie on top of them, with the
        // leaderboard button drawn last.
        SpineSkeleton.paint(batch, victorySkeleton.skeleton);
        SpineSkeleton.paint(batch, resultSkeleton.skeleton);

        if (leaderboardButton != null) {
            leaderboardButton.paint(batch);
        }
    }

    @Override
    public void onPointerUp(int id, int sx, int sy) {
        // A release consumed by the leaderboard button never reaches the skeleton's boxes.
        if (leaderboardButton != null && leaderboardButton.pointerReleased(sx, sy))
            return;
        String name = collisionSpine.getBoxNameAt(sx,sy);
        // Restart and exit only start click animations; onAnimationComplete performs the
        // navigation when they finish.
        if (name.equals("restart_box")) {
            mainSkeleton.playAnimation(nextClickId, 1);
        }
        if (name.equals("exit_box")) {
            mainSkeleton.playAnimation(levelClearExitId, 1);
        }
    }

    public static void resetStatic() {

    }

    /**
     * Switches view first, then disposes the shared bullet manager.
     */
    public final void exitToMenu() {
        Game.transitionToView(505);
        CustomBulletManager.getInstance().dispose();
    }

    @Override
    public void onKeyDown(int id) {
        if (buttonSelector != null) {
            buttonSelector.keyPressed(id);
            // 118 is the select key: treat it as a press on the selected button
            if (id == 118 && buttonSelector.getSelectedButton() != null) {
                onTap(0, (int) buttonSelector.getSelectedButton().getCenterX(), (int) buttonSelector.getSelectedButton().getCenterY());
            }
        }
    }

    @Override
    public void onKeyUp(int id) {
        if (buttonSelector != null) {
            buttonSelector.keyReleased(id);
            // Key release replays a pointer-up at the selected button's centre, so restart and
            // exit work from the keyboard through the same box lookup.
            if (id == 118 && buttonSelector.getSelectedButton() != null) {
                onPointerUp(0, (int) buttonSelector.getSelectedButton().getCenterX(), (int) buttonSelector.getSelectedButton().getCenterY());
            }
        }
    }

    @Override
    public void onPointerDown(int pointerId, int x, int y) {
    }

    @Override
    public void onDialogResult(int msgId, int isAccepted, String[] commandPressed) {
        // Only message 2006 with isAccepted equal to 0 triggers a purchase; every other dialog
        // result is ignored.
        if (msgId == 2006 && isAccepted == 0) {
            ShopManagerV2.purchase("CashPack2", 100, 2);
        }
    }

    @Override
    public void onAnimationComplete(int id) {
        // Any star or sad animation ending on the result skeleton switches it to the looping idle
        // animation.
        if (id == Player.star2Anim || id == Player.star3Anim || id == Player.star1Anim || id == Player.sadAnim) {
            resultSkeleton.setAnimation(Constants.Player.idle, true);
        }

        // Returns so that finishing the ad-click animation shows the rewarded video and runs none
        // of the checks below.
        if (id == watchAdsClickId) {
            Game.showRewardedVideoWithListener("DoubleEarnedReward", adListener,"GameOverScrn-DoubleEarnedReward");
            return;
        }
        if (rewardPending) {
            rewardPending = false;
        }
        if (id == levelClearInterId) {
            mainSkeleton.playAnimation(levelClearIdleId, -1);
        }


        // Restart leaves through ViewGameplay.quitToMenu, while exit goes through exitToMenu; both
        // dispose the bullet manager.
        if (id == nextClickId) {
            ViewGameplay.quitToMenu(false);
            CustomBulletManager.getInstance().dispose();
        } else if (id == levelClearExitId) {
            exitToMenu();
        }
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String eventName) {
    }

    @Override
    public void onPointerMoved(int x, int y) {
        if (buttonSelector != null) {
            buttonSelector.pointerMoved(x, y);
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void render(PolygonSpriteBatch batch) {
        // Paints the level map beneath the overlay that renderOverlay draws.
        PolygonMap.getInstance().paint(batch);
    }

    @Override
    public boolean onGUIObjectActivated(GUIObject guiObject) {
        return false;
    }

    @Override
    public boolean onGUIObjectSelected(GUIObject guiObject) {
        if (leaderboardButton != null) {
            if (guiObject == leaderboardButton) {
                // The level index is stored before switching views, so the leaderboard view knows
                // which level to open.
                ViewLeaderBoard.openedLevelIndex = LevelInfo.getCurrentLevel().getLevelIndex();
                Game.transitionToView(531);
            }
        }
        return false;
    }

    @Override
    public void onEntityEvent(String spriteName) {
    }

    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void releaseResources() {
        // Each releasable field is released only when present and then nulled before the
        // superclass releases its own resources.
        if (disposed)
            return;
        disposed = true;

        if (collisionSpine != null) {
            collisionSpine.release();
        }
        collisionSpine = null;

        if (background != null) {
            background.dispose();
        }
        background = null;

        if (mainSkeleton != null) {
            mainSkeleton.dispose();
        }
        mainSkeleton = null;

        super.releaseResources();
        disposed = false;
    }
}
