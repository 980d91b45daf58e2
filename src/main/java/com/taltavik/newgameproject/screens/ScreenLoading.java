/*
 * Shows the loading screen: a background, a Spine animation and a progress bar, while update()
 * loads the gameplay systems, pools, sounds, level and players in a single pass and then requests
 * the gameplay overlay screen. The static pending-level fields, set through setPendingLevel before
 * the screen is built, decide whether the constructor loads the versus skeleton and whether render
 * draws the two names on its bones. update() raises loadProgress through setProgress, render eases
 * displayProgress toward it each frame, and the screen switch only happens once the drawn bar is
 * almost full. load() must run before render or update, because it sets barWidth and the bitmaps
 * both rely on.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BurstingConfettiGenerator;
import com.taltavik.newgameproject.ConfettiGenerator;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXTrail;
import com.taltavik.newgameproject.bullets.BulletTrailPool;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.cafe.ComboText;
import com.taltavik.newgameproject.cafe.QuickShop;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.lightningBoltPool;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

public class ScreenLoading extends Screen implements AnimationEventListener {
    public static int pendingLevelIndex = -1;
    public static String aiNameText = "";
    public static boolean hasPendingLevel = false;

    /**
     * Clears the versus-match state so the next loading screen built uses the plain skeleton and
     * draws no names.
     */
    public static void reset() {
        hasPendingLevel = false;
        aiNameText = "";
        pendingLevelIndex = -1;
    }

    public static int getPendingLevelIndex() {
        return pendingLevelIndex;
    }

    public static boolean hasPendingLevel() {
        return hasPendingLevel;
    }

    /**
     * Must be called before the screen is constructed, since the constructor reads hasPendingLevel
     * once to pick the skeleton and find the name bones.
     */
    public static void setPendingLevel(String name, int index) {
        ScreenLoading.aiNameText = name;
        ScreenLoading.hasPendingLevel = true;
        ScreenLoading.pendingLevelIndex = index;
    }

    public static final int enterAnimation = PlatformService.stringToId("enter_loading");
    public static final int idleAnimation = PlatformService.stringToId("idle_loading");

    public static boolean isActive = false;
    public static float loadProgress = 0.0f;
    /**
     * Fraction passed to Utility.lerp each render; update() lowers it while the level loads and
     * raises it near the end so the bar catches up.
     */
    public float progressSpeed = 0.01f;
    public boolean isDisposing = false;
    public Point barCenter;
    public Point barOrigin;
    public int barWidth;
    public boolean loadingThreadStarted=false;
    public boolean loadingComplete=false;
    /**
     * Bar length in pixels actually drawn, trailing loadProgress; update() compares it with
     * barWidth to decide when to leave the screen.
     */
    public float displayProgress;

    public Bitmap backgroundBitmap;
    public Bitmap frameFillBitmap;
    public Bitmap progressBarBitmap;
    public Bitmap frameBitmap;
    public SpineSkeleton skeleton;
    public float screenScale;
    public Bone playerNameSlot;
    public Bone aiNameSlot;

    /**
     * The constructor picks the skeleton, and only the versus branch looks up the playerName and
     * AIName bones, so render may read those bones only while hasPendingLevel is true.
     */
    public ScreenLoading(int id, GameView view) {
        super(id, view, "screenLoading");
        // Height over width of the device screen; ratios up to 1.78 give 1, taller ones are
        // divided by 1.77, e.g. 2340/1080 ≈ 2.167 becomes about 1.224, which is passed to
        // drawBitmapRotated as the background's scale.
        screenScale = Gdx.app.getGraphics().getHeight() / (float) Gdx.app.getGraphics().getWidth();
        if (screenScale > 1.78f) {
            screenScale /= 1.77f;
        } else {
            screenScale = 1f;
        }
        SkeletonResources rs;
        if (hasPendingLevel()) {

            rs = new SkeletonResources("Images/GUI/LoadingScreen/vs", 0.7f);
            skeleton = new SpineSkeleton(this, rs);
            playerNameSlot = skeleton.skeleton.findBone("playerName");
            aiNameSlot = skeleton.skeleton.findBone("AIName");
        } else {
            rs = new SkeletonResources("Images/GUI/LoadingScreen", 0.72f);
            skeleton = new SpineSkeleton(this, rs);
        }
        skeleton.setAnimation(enterAnimation, false);
    }

    public static void clearStatic () {

    }

    @Override
    public void render(PolygonSpriteBatch g) {
        Bitmap bgBitmap = backgroundBitmap;
        Bitmap.drawBitmapRotated(g, bgBitmap, (GameManager.viewWidth/2.0f) - backgroundBitmap.getWidth() / 2.0f, (GameManager.viewHeight/2.0f) - backgroundBitmap.getHeight() / 2.0f, bgBitmap.getWidth() / 2f, bgBitmap.getHeight()/2f, 0, 1, screenScale);

        // Runs once per frame, so how fast the bar fills depends on both the frame rate and
        // progressSpeed.
        displayProgress = Utility.lerp(displayProgress, loadProgress, progressSpeed);

        int w = frameFillBitmap.getWidth();
        // displayProgress and barWidth are both in pixels, so this is the filled fraction; with
        // barWidth 400 and displayProgress 200 only half of bar.png's width is drawn.
        float progressBarScale = displayProgress / (float) barWidth;
        Bitmap progressBarBG = progressBarBitmap;
        Bitmap.drawTextureRegion(g, progressBarBitmap, GameManager.viewWidth / 2 - progressBarBG.getWidth() / 2, GameManager.viewHeight * 0.9f - progressBarBitmap.getHeight() / 2, 0, 0, progressBarBitmap.getWidth() * progressBarScale, progressBarBitmap.getHeight(), 255, 255, 255, 255, progressBarBitmap.getWidth() / 2, progressBarBitmap.getHeight() / 2, 0, 1.0f, 1f);
        // The skeleton is re-centred every frame before updateFrame, so the name bones read below
        // carry this frame's world position.
        skeleton.skeleton.setX(GameManager.viewWidth / 2);
        skeleton.skeleton.setY(GameManager.viewHeight / 2);
        skeleton.updateFrame();
        SpineSkeleton.drawSkeleton(g, skeleton.skeleton);
        if (hasPendingLevel()) {
            // The bones' world position and X scale place and size the names, so moving the bones
            // in the animation moves the text.
            Game.fontGameplay.drawString(g, "YOU", playerNameSlot.getWorldX(), playerNameSlot.getWorldY(), playerNameSlot.getScaleX());
            Game.fontGameplay.drawString(g, aiNameText + "", aiNameSlot.getWorldX(), aiNameSlot.getWorldY(), aiNameSlot.getScaleX());
        }
        if (Debug.debugMode) {
            // The debug label is wrapped so that a missing current level only prints a stack trace
            // instead of stopping the frame.
            try {
                Bitmap.drawString(g, LevelInfo.getCurrentLevel().getName(), 100f, 100f);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void update() {
        try {
            // The first update only starts the loading thread and returns, so the loading steps
            // below begin on a later update.
            if (!loadingThreadStarted) {
                Debug.print("loading screen startLoadingThread");
                PlatformService.startLoadingThread();
                loadingThreadStarted = true;
               return;
            }

            // Everything in this block runs within one update call; loadingComplete is set only at
            // its end, so an exception part way leaves it false and the whole block runs again
            // from the start on the next update.
            if (!loadingComplete) {
                LevelInfo.applyStoryProgress();

                CustomBulletManager cbManager = CustomBulletManager.instance;
                if (cbManager != null) {
                    cbManager.initialize();
                }
                // Game time is set to zero while loading; this block never restores it.
                GameManager.instance.setTimeScale(0);
                Debug.print("Creating Atlas");
                PlatformService.createAtlas();
                // The atlas is packed only when Bitmap reports pending work, so calling this block
                // again does not repack an atlas that is already done.
                if (Bitmap.isAtlasPending()) {
                    Bitmap.packAtlas();
                }

                BulletTrailPool.load();
                lightningBoltPool.createPool();
                // The packing mode changes around groups of loads so each group's bitmaps go to
                // HUD, default or no packing; keep new loads between the matching setPacking
                // calls.
                Bitmap.setPacking(Bitmap.Packing.HUD);
                setProgress(0);
                ConfettiGenerator.getInstance().setActive(false);

                Debug.print("Init Controller");
                ControllerManager.initialize(true);
                Bitmap.setPacking(Bitmap.Packing.DEFAULT);
                Debug.print("Loading loadConfigFiles");
                PlayerSupplies.allocate();
                ViewGameplay.startSlowMotion(1f, 1f, 0);
                ViewGameplay.loadConfigs();

                setProgress(10);


                Debug.print("Loading loadGeneralBitmaps");
                BitmapCacher.loadGameplayBitmaps();
                Debug.print("Loading loadViewGamePlayScreens");

                Bitmap.setPacking(Bitmap.Packing.NONE);
                HUDManager.load();

                // Must precede the final requestScreen, which shows ViewGameplay.overlayScreen as
                // created here.
                createGameScreens();

                setProgress(15);
                Bitmap.setPacking(Bitmap.Packing.DEFAULT);
                Debug.print("Loading initObjectPools");

                Debug.print("Loading initVFXPool");
                VFX.createPool();
                VFXTrail.createPool();
                SpriteVFX.createPool();
                SpriteVFX.setConfettiFrames(Utility.loadFrames("Images/Sprites/sideConfetti/1"));
                setProgress(20);


                Debug.print("Loading initAdditiveVFXPool");
                AdditiveVFX.createPool();
                FireVFX.createPool();
                Debug.print("Loading initFireVFXPool");


                Debug.print("loading Sounds");
                SoundManager.loadSurroundingSounds();
                setProgress(23);
                SoundManager.prepareAudio();
                SoundManager.loadGuiSounds();
                SoundManager.loadBulletSounds();
                SoundManager.loadExplosionSounds();

                setProgress(25);
                ViewGameplay.clearStaticRefs();
                BurstingConfettiGenerator.getInstance().setRunning(false);
                Debug.print("Loading initializePolygonMap");
                PlayerInventory.initialize();

                PlayerProfile.initialize();
                setProgress(30);

                Bitmap.setPacking(Bitmap.Packing.HUD);
                // Slows the bar right before jumping the target to 80 percent, so the bar creeps
                // during the heavy level load instead of racing ahead.
                progressSpeed = 0.001f;
                setProgress(80);
                Bitmap.setPacking(Bitmap.Packing.DEFAULT);
                ScoreManager.resetLevelStats();
                ComboText.createPool();
                Game.preloadRewardVideo();
                ScoreManager.startLevelTimer();
                ViewGameplay.loadLevel();
                QuickShop.initialize();

                HUDManager.show();
                setProgress(95);
                progressSpeed = 0.01f;
                // Runs after ViewGameplay.loadLevel so the player list exists; each player is
                // registered with the supplies and gets its inventory applied.
                Iterator<Player> playerIterator = ViewGameplay.playerQuery.getPlayerList().iterator();
                while (playerIterator.hasNext()) {
                    Player player = playerIterator.next();
                    PlayerSupplies.addPlayer(player);
                    PlayerInventory.applyTo(player);
                }

                ViewGameplay.triggerCheckpoint();
                setProgress(100);
                // Runs after triggerCheckpoint, so the camera learns whether a checkpoint is in
                // effect from checkpointInfo being non-null.
                CameraController.initialize(ViewGameplay.checkpointInfo != null);
                ControllerManager.attachPlayer(ViewGameplay.playerQuery.getPlayer(), ViewGameplay.playerQuery.getPlayer().controllerConfig);


                Debug.print("Loading ScoreManager");
                Bitmap.setPacking(Bitmap.Packing.NONE);
                InputToGameMapper.setInputEnabled(false); // Disables input during loading

                // 105 percent sets a target past barWidth, e.g. 420 for a 400-pixel bar, so the
                // eased bar can pass barWidth − 2 and trigger the switch; renderOverlay later
                // trims the target back to barWidth.
                setProgress(105);
                ParticleEffect.initialize();
                progressSpeed = 0.1f;
                // Both values are pixels; if the drawn bar is already within 5 pixels of the
                // target, the step becomes 1 so the next frame jumps straight to it.
                if (Math.abs(displayProgress - loadProgress) < 5) {
                    progressSpeed = 1;
                }
                loadingComplete = true;
                if (GameGDX.shaderReady) {
                    ControllerManager.refreshControls();
                }
                PlatformService.stopLoadingThread();
            }
        } catch (Exception e) {
            System.out.println("Exit Loading Thread exception..." + Thread.currentThread().getName());
            // The loading thread is stopped only when this code runs on that thread or when no
            // loading thread is recorded; otherwise it is left running.
            if (GameGDX.instance.loadingThread != null && GameGDX.instance.loadingThread.getId() == Thread.currentThread().getId()) {
                PlatformService.stopLoadingThread();
            } else if (GameGDX.instance.loadingThread == null) {
                PlatformService.stopLoadingThread();
            }
            if (Debug.debugMode) {
                e.printStackTrace();
            }
            // Returning here skips the screen switch below, so a failed load keeps the loading
            // screen until a later update succeeds.
            return;
        }
        // Checked on every update after loading; the overlay screen is requested only once the
        // drawn bar is within 2 pixels of its full width.
        if (displayProgress > barWidth - 2) {
            Bitmap.setPacking(Bitmap.Packing.NONE);
            sendLevelStartAnalytics();
            ViewGameplay.requestScreen(ViewGameplay.overlayScreen);
        }
    }

    /**
     * Analytics errors, such as a missing current level, are caught and only logged so they never
     * stop the switch to gameplay.
     */
    public final void sendLevelStartAnalytics() {
        try {
            DictionaryKeyValue data = new DictionaryKeyValue();
            data.put("lives", "NA");
            data.put("currency", ScoreManager.getTotalCoins() + "");
            data.put("level", LevelInfo.getCurrentLevel().getName() + "");
            data.put("unlockedLevel", LevelInfo.getLastUnlockedLevel());
            AnalyticsManager.logEvent("Level_Start", data, false);
        } catch (Exception e) {
            Debug.print("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * Creates each gameplay screen with a fixed id and stores it in ViewGameplay's static fields,
     * replacing whatever those fields held before.
     */
    public final void createGameScreens() {
        ViewGameplay.pauseScreen = new ScreenPause(401, gameView);
        ViewGameplay.nextScreen = new ScreenLevelClear(404, gameView);
        ViewGameplay.nextLevelScreen = new ScreenGameOver(405, gameView);
        ViewGameplay.fadeOutScreen = new ScreenFadeOut(410, gameView);
        ViewGameplay.endScreen = new ScreenBossFight(413, gameView);
        ViewGameplay.tutorialScreen = new ScreenReset(406, gameView);
        ViewGameplay.overlayScreen = new ScreenDecorationAnim(423, gameView);
        // The HUD pause button, the back key and a lost controller open the pause menu.
        ViewGameplay.defaultScreen = ViewGameplay.pauseScreen;
    }

    /**
     * Converts a percentage into pixels along the bar: with barWidth 400, setProgress(25) sets
     * loadProgress to 100, and a later setProgress(20) is ignored because 20 is below the 25
     * already reached.
     */
    public void setProgress(int percentage) {
        System.out.println("Loading Thread " + Thread.currentThread().getName() + " percent " + percentage );
        // Never move the target progress backwards
        if (percentage < (loadProgress * 100f / barWidth)) {
            return;
        }
        loadProgress = percentage / 100f * barWidth;
    }

    public TipMessage tipMessage;
    public TipMessage hintMessage;

    public GameFont font;

    @Override
    public void deallocate() {
        Deallocator.deallocateFields(this, null, false);
    }

    @Override
    public void releaseResources() {
        // isDisposing blocks re-entry while the release is in progress, and each field is nulled
        // after release so a second call skips it.
        if (isDisposing) return;
        isDisposing = true;
        if (barOrigin != null) {
            barOrigin.release();
        }
        barOrigin = null;

        if (barCenter != null) {
            barCenter.release();
        }
        barCenter = null;

        if (frameFillBitmap != null) {
            frameFillBitmap.dispose();
        }
        frameFillBitmap = null;

        if (frameBitmap != null) {
            frameBitmap.dispose();
        }
        frameBitmap = null;

        if(skeleton != null) {
            skeleton.dispose();
        }
        skeleton = null;

        if (font != null) {
            font.dispose();
        }
        font = null;

        if (hintMessage != null) {
            hintMessage.release();
        }

        hintMessage = null;

        if (tipMessage != null) {
            tipMessage.release();
        }

        tipMessage = null;

        if (buttonSelector != null) {
            buttonSelector.release();
        }
        buttonSelector = null;

        isDisposing = false;
    }

    @Override
    public void onTap(int x, int y, int pointer) {

    }

    @Override
    public void onPointerDown(int x, int y, int pointer) {

    }

    @Override
    public void onPointerUp(int x, int y, int pointer) {

    }

    @Override
    public void onEntityEvent(String message) {

    }

    /**
     * The enter animation plays once, then the idle animation takes over and loops for as long as
     * the screen is shown.
     */
    @Override
    public void onAnimationComplete(int type) {
        if (type == enterAnimation) {
            skeleton.setAnimation(idleAnimation, true);
        }
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String eventName) {
    }

    /**
     * Trims the pixel target to the bar's width after the 105 percent step, so easing ends exactly
     * at barWidth.
     */
    @Override
    public void renderOverlay(PolygonSpriteBatch g) {
        loadProgress = loadProgress > barWidth ? barWidth : loadProgress;
    }

    @Override
    public void onDialogResult(int type, int subType, String[] compString) {

    }

    @Override
    public void onEnter() {
        isActive = true;
    }

    @Override
    public void onExit() {
        // Leaving the screen releases its bitmaps, skeleton, font and messages, so this screen
        // object needs load() again before it is rendered.
        releaseResources();
        isActive = false;
    }

    @Override
    public void load() {
        // Loading-screen bitmaps are created with packing off so they exist before the loading
        // pass sets up the atlas.
        Bitmap.setPacking(Bitmap.Packing.NONE);
        try {
            backgroundBitmap = new Bitmap("Images/GUI/LoadingScreen/bg.png");
            frameFillBitmap = new Bitmap("Images/GUI/LoadingScreen/loadingframefill.png");
            new Bitmap("Images/GUI/LoadingScreen/LBplane.png");
            new Bitmap("Images/GUI/LoadingScreen/leftCorner_fill.png");
            frameBitmap = new Bitmap("Images/GUI/LoadingScreen/loadingbarframe.png");
            progressBarBitmap = new Bitmap("Images/GUI/LoadingScreen/bar.png");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The bar's centre sits at 90 percent of the view height, the same height render uses for
        // bar.png.
        barCenter = new Point(GameManager.viewWidth * 0.5f, GameManager.viewHeight * 0.90f);
        barOrigin = new Point((barCenter.x - (frameBitmap.getWidth() / 2.0f) + (6 * frameFillBitmap.getWidth())), GameManager.viewHeight * 0.80f);
        // Sets the pixel scale for all progress values; setProgress and render divide by it, so it
        // must be set before either is called.
        barWidth = frameBitmap.getWidth();
        loadProgress = 0.0f;

    }

    @Override
    public void onKeyDown(int keyCode) {

    }

    @Override
    public void onKeyUp(int keyCode) {

    }

    @Override
    public void onPause() {

    }


}
