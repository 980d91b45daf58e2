/*
 * Runs the in-level gameplay view. It keeps the active overlay screen, the level timers and the
 * time scale in static fields, so screens and game objects reach them without a view reference.
 * Screen changes are two steps: requestScreen records a target, and applyPendingScreen swaps it in
 * during a later unpaused update; a null currentScreen means live play. With no screen up (or
 * screen 421), input goes to power-up buttons, the HUD, tappable map objects and controllers;
 * otherwise the screen gets it. Each frame eases any slow-motion transition, updates the world or
 * the screen, and checks the level-clear timer, which leads through ad placements to the next
 * screen.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.TweenFunctions;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugFreeScroller;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.CamShakeSpine;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.EntityLifecycleListener;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Selector;
import com.taltavik.gamemanager.StaticInitializer;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.gamemanager.sound.MusicNode;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BurstingConfettiGenerator;
import com.taltavik.newgameproject.CameraObject;
import com.taltavik.newgameproject.CheckpointInfo;
import com.taltavik.newgameproject.ConfettiGenerator;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.FormationAttack;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GridBlocker;
import com.taltavik.newgameproject.HealthBar;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.PlayerStoppingDetector;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.cafe.CafeCornerCustomerQueue;
import com.taltavik.newgameproject.cafe.CafeDustBin;
import com.taltavik.newgameproject.cafe.CafeFoodContainer;
import com.taltavik.newgameproject.cafe.CafeFoodOrder;
import com.taltavik.newgameproject.cafe.CornerCustomer;
import com.taltavik.newgameproject.cafe.CustomerSpawner;
import com.taltavik.newgameproject.cafe.FoodOrderPanel;
import com.taltavik.newgameproject.cafe.QuickShop;
import com.taltavik.newgameproject.cafe.TutorialHand2;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.player.ExplosiveObject;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PowerUp;
import com.taltavik.newgameproject.player.PowerUpButtons;
import com.taltavik.newgameproject.screens.ScreenFadeIn;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.shop.GunAndMeleeItems;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.Music;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

import java.io.IOException;

/**
 * Most state is static so other classes can reach it through the class, and instance points at the
 * most recently constructed view.
 */
public class ViewGameplay extends GameView implements EntityLifecycleListener {
    /**
     * debugPrefix, debugLabel and debugValue are drawn by drawDebugInfo only while debugLabel is
     * non-null and debug mode is on.
     */
    public static String debugLabel;
    public static float debugValue;
    public static String debugPrefix;
    /**
     * Set by requestScreen and cleared by applyPendingScreen; a pending null with this flag set
     * means "return to live gameplay", which is different from no request at all.
     */
    public static boolean screenPending;
    public static Screen pendingScreen;
    /**
     * Milliseconds into the current slow-motion transition, advanced 16 per frame by
     * updateTimeTransition and clamped to the duration.
     */
    public static int transitionElapsed;
    /**
     * Start values captured by startSlowMotion; updateTimeTransition eases from these toward
     * targetSpeed and targetTimeScale.
     */
    public static float savedPlayerSpeed;
    public static float savedTimeScale;
    public static boolean transitioning;
    public static float targetSpeed;
    public static float targetTimeScale;
    /**
     * Transition length in seconds; updateTimeTransition multiplies it by 1000 to compare with
     * transitionElapsed.
     */
    public static float transitionDuration;
    public static boolean debugToggle;
    /**
     * Null means live gameplay: update runs updateWorld, renderScene draws the map, and input
     * reaches the world and HUD.
     */
    public static Screen currentScreen;
    /**
     * Falls back to pauseScreen the first time showDefaultScreen finds it null.
     */
    public static Screen defaultScreen;
    public static Screen nextLevelScreen;
    public static Screen nextScreen;
    public static Screen pauseScreen;
    public static Screen resumeScreen;
    public static Screen fadeInScreen;
    public static Screen tutorialScreen;
    public static Screen tutorialEndScreen;
    public static Screen helpScreen;
    public static Screen shopScreen;
    public static Screen reviveScreen;
    public static Screen endScreen;
    public static Screen resultScreen;
    public static Screen dialogScreen;
    public static Screen overlayScreen;
    public static Screen popupScreen;
    public static Screen auxScreen;
    public static Screen auxOverlayScreen;
    /**
     * Created in the constructor and the source for getPlayer; disposeResources and releaseStatics
     * set it to null.
     */
    public static PlayerQuery playerQuery;
    public static HealthBar healthBar;
    public static HealthBar secondaryHealthBar;
    public static Entity cameraTarget;
    /**
     * While non-null, renderOverlay draws it in place of the HUD and both power-up handlers ignore
     * touches.
     */
    public static CameraObject cameraObject;
    /**
     * Read by triggerCheckpoint; when null a checkpoint does nothing.
     */
    public static CheckpointInfo checkpointInfo;
    /**
     * Started by startLevelClearTimer; update stops it once finished and calls onLevelClear unless
     * screen 404 is current.
     */
    public static final Timer levelClearTimer = new Timer(1.3f);
    /** The same timer as levelClearTimer: while it runs the level is ending. */
    public static final Timer levelEndTimer = levelClearTimer;
    /** Popup (sub view) open over the gameplay, null when none; kept by onSubViewChanged. */
    public static GuiSubGameView activePopup;
    /** Loading screen (400) while it is shown. */
    public static Screen loadingScreen;
    /** Gameplay fade-out screen (410), created with the other gameplay screens. */
    public static Screen fadeOutScreen;
    /**
     * Used only by drawDebugInfo to decide when to clear debugLabel.
     */
    public static Timer debugTimer = new Timer(1.0f);
    /**
     * 1.0 is normal speed; setTimeScale writes it together with the particle frame rate.
     */
    public static float timeScale = 1.0f;
    public static ViewGameplay instance = null;
    public GUIObject closeButton;
    public GUIObject continueButton;
    /**
     * Updated once per world frame between map update and postUpdate.
     */
    public PlayerStoppingDetector stoppingDetector;
    /**
     * Replaced with a zero-length array by initPowerUpButtons, so the loops over it run no
     * iterations unless it is refilled elsewhere.
     */
    public PowerUpButtons[] powerUpButtons;
    /**
     * Started when a tap reaches a map object; while it runs further world taps are skipped, and
     * updateWorld stops it once finished.
     */
    public Timer tapCooldown;
    /**
     * Loaded by loadFont and passed to each power-up button to draw its count; stays null if
     * loading fails.
     */
    public GameFont hudFont;
    public Timer inputDelayTimer = new Timer(2);
    /**
     * Set while disposeResources tears down screens and cleared at its end, so a nested call
     * during that teardown releases only the player query and returns.
     */
    public boolean disposed = false;

    /**
     * The player query and instance are set before any screen is created because the loading and
     * fade-in screens are built with this view.
     */
    public ViewGameplay() {
        super("ViewGameplay");
        Bitmap.useRuntimePacker = false;
        ListsToDisposeLists.collecting = true;
        playerQuery = new PlayerQuery();
        GUIGameView.current = null;
        PlatformService.prepareGameplay();
        Sound.totalLoadTime = 0L;
        // View id 500 is used for the debug button and is also the id quitToMenu transitions to.
        viewId = 500;
        instance = this;
        // The fade-in screen is requested and applied at once, so currentScreen is already set
        // before the first update.
        if (PlayerProfile.showLoading) {
            showLoadingScreen();
        } else {
            requestScreen(fadeInScreen = new ScreenFadeIn(415, this));
            applyPendingScreen();
        }
        stoppingDetector = new PlayerStoppingDetector();
        GameGDX.instance.onGameplayStart();
        powerUpButtons = new PowerUpButtons[0];
        tapCooldown = new Timer(0.1f);
        initHud();
        loadFont();
        // Debug-only button centred on screen, sized to the text plus 10 pixels each way; onTap
        // forces a level clear when it is hit during live play.
        if (!Game.isReleaseBuild) {
            continueButton = GUIObject.createButton(viewId, " LEVEL CLEAR ", (int) (GameManager.screenWidth * 0.5f), (int) (GameManager.screenHeight * 0.5f),
                    Bitmap.defaultFont.getStringWidth(" LEVEL CLEAR ") + 10, Bitmap.defaultFont.getHeight() + 10);
        }
    }

    /**
     * Called by applyPendingScreen whenever play returns to no screen.
     */
    public static void resetGameManager() {
        GameManager.resetSoundInit();

    }

    public static ViewGameplay getInstance() {
        return instance;
    }

    /**
     * Needs playerQuery to be non-null, so it must not be called after disposeResources or
     * releaseStatics.
     */
    public static Player getPlayer() {
        return playerQuery.getPlayer();
    }

    public static float getTimeScale() {
        return timeScale;
    }

    /**
     * Clears static references held by power-up and cafe classes.
     */
    public static void clearStaticRefs() {
        if (!Game.isSoundEnabled) {
            PowerUp.powerUpCounts = null;
        }
        // Nulls the cafe class statics so the next level rebuilds them from scratch.
        CafeFoodContainer.registeredFoodIds = null;
        CafeFoodContainer.randomFoodPool = null;
        CafeFoodContainer.allContainers = null;
        CafeFoodContainer.activeContainers = null;
        CafeFoodContainer.baseFoodNames = null;
        CafeFoodContainer.baseFoodPool = null;
        FoodOrderPanel.panels = null;
        CafeFoodOrder.allOrders = null;
        CafeFoodOrder.orderQueues = null;
        // -1 is the reset value for the panel sound cycle.
        FoodOrderPanel.soundCycle = -1;
        CafeDustBin.instance = null;
        CornerCustomer.customers = null;
        CornerCustomer.activeCustomers = null;
    }

    /**
     * The map is loaded for the current level with the entity creator and initialized before the
     * camera follow target is set, because the player is read from playerQuery only after map
     * creation; the result is always true.
     */
    public static boolean loadLevel() {
        PolygonMap map = PolygonMap.createInstance();
        map.load(101, new String[]{LevelInfo.getMapPath(LevelInfo.getCurrentLevel())},
                null, ".tex", "gameData", new EntityCreatorAlphaGuns2());

        map.initialize();
        CameraController.setFollowTarget(playerQuery.getPlayer());

        return true;
    }

    /**
     * Reads the scale and bullet pool CSV files from the Configs folder.
     */
    public static void loadConfigs() {
        BitmapCacher.loadScaleConfig("Configs/GameObjects/Scales.csv");
        Bullet.loadPoolConfig("Configs/GameObjects/Bullets/BulletPool.csv");
    }

    /**
     * Returns early when the current and requested time scales are both off 1.0, e.g. current 0.5
     * and request 0.3, so the music setting is left as it is; a request back to 1.0 always passes.
     */
    public static void applyMusicSpeed(float playerSpeed, float timeScale) {
        if (ViewGameplay.timeScale != 1.0f && timeScale != 1.0f) return;
        // Music volume is lowered while time is scaled and restored at normal speed
        if (playerSpeed != 1.0f || timeScale != 1.0f) {
            // Sets Game.scaleUnit to 0.3 for slowed play (1.0 below) and re-sends the music's
            // current volume through MusicManager.setVolume; nothing happens when music is
            // disabled or no track is playing.
            if (PlayerProfile.isMusicEnabled()) {
                Music current = MusicManager.currentMusic;
                if (current != null) {
                    float previousVolume = current.getVolume();
                    Game.scaleUnit = 0.3f;
                    MusicManager.setVolume(previousVolume);
                }
            }
        } else {
            if (PlayerProfile.isMusicEnabled()) {
                Music current = MusicManager.currentMusic;
                if (current != null) {
                    float previousVolume = current.getVolume();
                    Game.scaleUnit = 1.0f;
                    MusicManager.setVolume(previousVolume);
                }
            }
        }
    }

    /**
     * Each holder is disposed if present and then nulled; disposeResources on the instance runs
     * last and releases the remaining screens and the player query.
     */
    public static void releaseStatics() {
        if (playerQuery != null) {
            playerQuery.dispose();
        }
        playerQuery = null;

        if (healthBar != null) {
            healthBar.dispose();
        }
        healthBar = null;

        if (secondaryHealthBar != null) {
            secondaryHealthBar.dispose();
        }
        secondaryHealthBar = null;

        if (cameraTarget != null) {
            cameraTarget.dispose();
        }
        cameraTarget = null;

        if (auxScreen != null) {
            auxScreen.dispose();
        }
        auxScreen = null;

        if (auxOverlayScreen != null) {
            auxOverlayScreen.dispose();
        }
        auxOverlayScreen = null;

        if (ViewGameplay.pendingScreen != null) {
            ViewGameplay.pendingScreen.dispose();
        }
        ViewGameplay.pendingScreen = null;

        if (ViewGameplay.instance != null) {
            ViewGameplay.instance.disposeResources();
        }
        ViewGameplay.instance = null;
    }

    /**
     * Every player's inventory is saved before leaving; with showAdOnMenu the exit goes through
     * GameManager.initSound(1), otherwise straight to view 500.
     */
    public static void quitToMenu(boolean showAdOnMenu) {

        Iterator<Player> itr = playerQuery.getPlayers().iterator();

        while (itr.hasNext()) {
            Player player = itr.next();
            PlayerInventory.saveInventory(player);
        }

        SoundManager.resumeAllSounds();
        if (showAdOnMenu)
            GameManager.initSound(1);
        else
            Game.transitionToView(500);
    }

    /**
     * Starts the checkpoint's music node and activates each listed switch; each id must exist in
     * entityMap with the cast type, or the lookup or cast fails.
     */
    public static void triggerCheckpoint() {
        if (checkpointInfo == null)
            return;
        String musicId = checkpointInfo.getMusicNodeId();
        if (musicId != null) {
            MusicNode musicNode = (MusicNode) PolygonMap.entityMap.get(musicId);
            musicNode.startPlayback();
        }

        String[] switchIds = checkpointInfo.getSwitchIds();
        for (int i = 0; switchIds != null && i < switchIds.length; i++) {
            String id = switchIds[i];
            Switch_v2 sw = (Switch_v2) PolygonMap.entityMap.get(id);
            sw.activate();
        }
    }

    /**
     * With time above zero the start values are saved and updateTimeTransition eases over that
     * many seconds, e.g. 0.5 s gives 500 ms, about 32 frames of 16 ms; otherwise both values apply
     * at once.
     */
    public static void startSlowMotion(float playerSpeed, float timeScale, float time) {
        if (time > 0) {
            transitionElapsed = 0;
            transitioning = true;
            targetSpeed = playerSpeed;
            ViewGameplay.targetTimeScale = timeScale;
            transitionDuration = time;
            savedPlayerSpeed = Player.animScale;
            savedTimeScale = ViewGameplay.timeScale;
            applyMusicSpeed(playerSpeed, timeScale);
        } else {
            applyMusicSpeed(playerSpeed, timeScale);
            setTimeScale(playerSpeed, timeScale);
        }
    }

    /**
     * val1 goes to the player animation scale and val2 to the world time scale; particles run at
     * 60 / timeScale, so 0.5 gives 120.
     */
    public static void setTimeScale(float val1, float val2) {
        Player.animScale = val1;
        ViewGameplay.timeScale = val2;
        ParticleEffect.setFrameRate(60f / ViewGameplay.timeScale);
    }

    /**
     * Swaps in a new loading screen (400) immediately, without the pending-request step; the old
     * screen gets onExit first, and a failed analytics event is only logged.
     */
    public static synchronized void showLoadingScreen() {
        if (currentScreen != null) {
            currentScreen.onExit();
        }

        ScreenLoading.isActive = true;
        currentScreen = new ScreenLoading(400, instance);
        loadingScreen = currentScreen;
        currentScreen.load();
        currentScreen.onEnter();

        try {
            DictionaryKeyValue cachedContext = new DictionaryKeyValue();
            cachedContext.put("ScreenName", currentScreen.screenName);
            AnalyticsManager.logEvent("game_view_screen", cachedContext, false);
        } catch (Exception e) {
            Debug.log("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * The screen is only requested, so it appears on the next unpaused update, while the music is
     * paused at once.
     */
    public static void showDefaultScreen() {
        // The pause menu is the default screen when none was set.
        if (defaultScreen == null) {
            defaultScreen = pauseScreen;
        }
        requestScreen(defaultScreen);
        MusicManager.pauseMusic();
    }

    /**
     * Only the last request before applyPendingScreen takes effect; a null request also turns the
     * Selector off.
     */
    public static void requestScreen(Screen screen) {
        if (screen == null) Selector.enabled = false;
        screenPending = true;
        ViewGameplay.pendingScreen = screen;
    }

    /**
     * The old screen's onExit runs before the new screen's onEnter; an analytics failure is logged
     * and does not stop the swap.
     */
    public static void applyPendingScreen() {
        if (!screenPending) return;
        if (currentScreen != null) {
            currentScreen.onExit();
        }

        if (ViewGameplay.pendingScreen != null) {
            ViewGameplay.pendingScreen.onEnter();
            try {
                DictionaryKeyValue cachedContext = new DictionaryKeyValue();
                cachedContext.put("ScreenName", pendingScreen.screenName);
                AnalyticsManager.logEvent("game_view_screen", cachedContext, false);
            } catch (Exception e) {
                Debug.log("Error While Creating Analytics View gamePlay Event");
            }
        } else {
            resetGameManager();
            try {
                DictionaryKeyValue cachedContext = new DictionaryKeyValue();
                cachedContext.put("ScreenName", "gameplayScreen");
                AnalyticsManager.logEvent("game_view_screen", cachedContext, false);
            } catch (Exception e) {
                Debug.log("Error While Creating Analytics View gamePlay Event");
            }
        }

        // Set even when pendingScreen is null, which returns play to live gameplay.
        currentScreen = pendingScreen;
        ViewGameplay.pendingScreen = null;
        screenPending = false;
    }

    /**
     * The screen sees the press first; controllers get it only in live play or on screen 421.
     */
    @Override
    public void onPointerDown(int fingerIndex, int x, int y) {
        if (currentScreen != null) currentScreen.onPointerDown(fingerIndex, x, y);

        if (currentScreen == null || currentScreen.screenId == 421) {
            ControllerManager.onPointerDown(fingerIndex, x, y);
        }
    }

    @Override
    public void onTap(int fingerIndex, int x, int y) {
        // Debug cinematic taps are only sent during live play.
        if (Debug.debugMode && currentScreen == null) CinematicManager.onTap(fingerIndex, x, y);
        // A tap on a power-up button is consumed here and never reaches the HUD, world objects or
        // the current screen.
        if (handlePowerUpTouch(x, y)) {
            return;
        }
        if (currentScreen == null || currentScreen.screenId == 421) {
            // Order of precedence: pause button, quick shop, then the first map object whose shape
            // contains the world point.
            if (PolygonMap.getInstance() == null || !HUDManager.hudEnabled) return;
            if (HUDManager.isPauseTouched(x, y)) {
                Game.playMenuSound();
                showDefaultScreen();
                return;
            }
            if (QuickShop.handleTouch(x, y)) return;

            if (!tapCooldown.isRunning()) {
                float mapX = Utility.screenToWorldX(x);
                float mapY = Utility.screenToWorldY(y);
                Iterator<GameObject> it = PolygonMap.getInstance().getGameObjects().iterator();
                while (it.hasNext()) {
                    GameObject obj = it.next();
                    if (obj != null && obj.containsPoint(mapX, mapY)) {
                        // While a tutorial hint is shown, a tap on an object away from the hint
                        // target is dropped; tapping the hinted object, or any object while the
                        // hand is attached, detaches the hand and the tap goes through.
                        if (TutorialHand2.getInstance().isHintEnabled() && !TutorialHand2.getInstance().hitsTarget(mapX, mapY)) {
                            return;
                        } else if (TutorialHand2.getInstance().target == obj || TutorialHand2.getInstance().isAttached()) {
                            TutorialHand2.getInstance().detach();
                        }
                        obj.onTapped(mapX, mapY);
                        // Only one object takes the tap, and the cooldown blocks world taps until
                        // updateWorld sees it finish.
                        tapCooldown.start();
                        break;
                    }
                }
            }
        }
        // The debug button is only checked when no screen is up; continueButton exists only
        // outside release builds.
        if (currentScreen != null) {
            currentScreen.onTap(fingerIndex, x, y);
        } else if (!Game.isReleaseBuild && continueButton.contains(x, y)) {
            ViewGameplay.getPlayer().forceLevelClear();
        }
    }

    /**
     * Returns true when a HUD power-up button is touched.
     */
    public final boolean handlePowerUpTouch(int x, int y) {
        if (cameraObject != null) {
            return false;
        }

        for (int i = 0; i < powerUpButtons.length; i++) {
            if (powerUpButtons[i].isTouched(x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles a release over power-up buttons. Empty counts, a missing count, cooldown or a locked
     * player play sound 152 instead of activating, and any touched button returns true so the
     * release does not reach the controllers.
     */
    public final boolean handlePowerUpPress(int x, int y) {
        if (cameraObject != null || PowerUp.powerUpCounts == null) {
            return false;
        }
        boolean result = false;
        for (int i = 0; i < powerUpButtons.length; i++) {
            PowerUpButtons button = powerUpButtons[i];
            if (button.isTouched(x, y)) {
                String powerId = button.powerUpName;
                Integer usedUpByLevel = PowerUp.powerUpCounts.get(powerId);
                if (usedUpByLevel == null || usedUpByLevel < 1 || button.isCoolingDown() || getPlayer().isActionLocked()) {
                    SoundManager.playSoundSimple(152, false);
                } else if (PowerUp.canActivate(powerId)) {
                    activatePowerUp(button);
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Updates values that are specific to View.
     */
    @Override
    public void update() {
        // One-shot flag: the reward sound plays once and the flag is cleared.
        if (Game.isRewardGranted) {
            SoundManager.playSoundSimple(153, false);
            Game.isRewardGranted = false;
        }


        // Runs before screen handling, so slow motion keeps easing while a screen is shown.
        updateTimeTransition();

        // Screen swaps wait while the game is paused.
        if (!GameGDX.instance.isPaused) {
            applyPendingScreen();
        }

        if (currentScreen == null) {
            QuickShop.update();
            // Visible quick-shop items freeze the world, but the quick shop itself keeps updating.
            if (!QuickShop.isItemsVisible()) {
                updateWorld();
            }
            for (int i = 0; powerUpButtons != null && i < powerUpButtons.length; i++) {
                // A failing button update is swallowed so one button cannot stop the frame.
                try {
                    powerUpButtons[i].update();
                } catch (Exception e) {
                }
            }
        } else {
            currentScreen.update();
        }

        ConfettiGenerator.getInstance().updateParticles();

        if (helpScreen != null) {
            helpScreen.update();

        }
        // Stopping first makes onLevelClear fire once per timer run; while screen 404 is current
        // the clear is skipped.
        if (levelClearTimer.hasFinished()) {
            levelClearTimer.stop();

            if (currentScreen == null || currentScreen.screenId != 404) {
                onLevelClear();
            }
        }
    }

    @Override
    public void onDialogResult(int id, int button, String[] inputs) {
        // 2007 and 2008 add the typed item unless button 1 was pressed; 2012 and 2013 add it for
        // any button; the last argument (1, 0, 2) picks the item kind.
        if (id == 2007) {
            if (button == 1) return;
            ShopManagerV2.addItem(inputs[0], 100, 1);
        } else if (id == 2008) {
            if (button == 1) return;
            ShopManagerV2.addItem(inputs[0], 100, 0);
        } else if (id == 2012) {
            ShopManagerV2.addItem(inputs[0], 100, 2);
        } else if (id == 2013) {
            ShopManagerV2.addItem(inputs[0], 100, 2);
        } else if (currentScreen == null && id == 2006) {
            PlatformService.showDialog(Constants.QUIT_DIALOG_ID, "Quit?", "All your unsaved progress will be lost. Do you wish to quit?", new String[]{"Yes", "No"});
        } else if (id == Constants.QUIT_DIALOG_ID && button == 0) {
            Game.transitionToView(517);
        }

        // The current screen receives every dialog result after the handling above.
        if (currentScreen != null) {
            currentScreen.onDialogResult(id, button, inputs);
        }
    }

    /**
     * The camera follows the named entity, and a missing id is reported, not thrown; the event is
     * then passed to the screen.
     */
    @Override
    public void onEntityEvent(int id, String entityId) {
        if (PolygonMap.entityMap == null) return;
        Entity entity = PolygonMap.entityMap.get(entityId);
        if (entity == null) {
            GameError.report("Entity Not Found: " + entityId);
        } else {
            CameraController.setFollowTarget(entity);
        }

        if (currentScreen != null) currentScreen.onEntityEvent(entityId);
    }

    /**
     * Eases with fixed 16 ms steps, not measured frame time. For 0.1 s the duration is 100 ms;
     * frames reach 16, 32 … 96, then 112 is clamped to 100, so the last ease lands exactly on the
     * targets and the transition ends.
     */
    public final void updateTimeTransition() {
        if (transitioning) {
            int duration = (int) (transitionDuration * 1000.0f);

            // Advances by a fixed 16 ms step per frame
            transitionElapsed += 16;
            if (transitionElapsed > duration) {
                transitionElapsed = duration;
            }

            float playerSpeed = TweenFunctions.Cubic.ease(savedPlayerSpeed, targetSpeed, transitionElapsed, (float) duration);
            float timeScale = TweenFunctions.Cubic.ease(savedTimeScale, targetTimeScale, transitionElapsed, (float) duration);

            setTimeScale(playerSpeed, timeScale);

            if (transitionElapsed == duration) {
                transitioning = false;
            }
        }
    }

    /**
     * Handles mouse events.
     */
    @Override
    public void onPointerUp(int fingerIndex, int x, int y) {
        // Power-up presses consume the release before controllers and the HUD see it; the screen
        // still gets every release.
        if (currentScreen == null || currentScreen.screenId == 421) {
            if (handlePowerUpPress(x, y)) {
                return;
            }
            if (!DebugFreeScroller.enabled) {
                ControllerManager.onPointerUp(fingerIndex, x, y);
            }
            HUDManager.handleNextTouch(fingerIndex, x, y);
        }

        if (currentScreen != null) currentScreen.onPointerUp(fingerIndex, x, y);
    }

    @Override
    public void onKeyUp(int keyCode, int mode) {
        if (currentScreen != null) {
            currentScreen.onKeyUp(keyCode);
        }

        // Keys reach controllers unless the debug free scroller is on.
        if (!DebugFreeScroller.enabled) {
            ControllerManager.onKeyReleased(keyCode, mode);
        }
    }

    @Override
    public void onPointerMoved(int x, int y) {
        if (currentScreen != null) {
            currentScreen.onPointerMoved(x, y);
        }
    }

    /**
     * Handles all the keyboard presses.
     */
    @Override
    public void onKeyDown(int keyCode, int mode) {
        // Debug keys in non-release builds: 166 toggles debugToggle, 159 forces a level clear, 157
        // kills the player then runs the ad flow, 165 respawns, 158 and 160 run the ad flow.
        if (!Game.isReleaseBuild) {
            if (keyCode == 166) {
                debugToggle = !debugToggle;
            }
            if (keyCode == 159) {
                getPlayer().forceLevelClear();
            }
            if (keyCode == 160) {
                getInstance().showStartAd();
            }
            if (keyCode == 157) {
                getPlayer().kill();
                showStartAd();
            }
            if (keyCode == 165) {
                getPlayer().respawn();
            }
            if (keyCode == 158) {
                getInstance().showStartAd();
            }
        }
        if (Debug.debugMode) {
            CinematicManager.onKeyPressed(keyCode);
        }

        // Key 109 calls GameManager.initSound(2) only while the camera controller is active.
        if (keyCode == 109 && CameraController.isActive()) {
            GameManager.initSound(2);
        }
        if (!DebugFreeScroller.enabled) {
            ControllerManager.onKeyPressed(keyCode, mode);
        }
    }

    /**
     * A zero cooldown from PowerUp.activate leaves the button without a cooldown.
     */
    public final void activatePowerUp(PowerUpButtons button) {
        float cooldown = PowerUp.activate(button);
        if (cooldown == 0) return;
        button.startCooldown(cooldown);
    }

    /**
     * Updates the state of our World.
     */
    public void updateWorld() {
        // Laser lowest-Y is set up before the map updates and reset after collisions, so it spans
        // one frame's update and collision pass.
        LaserBeam.initLowestY();

        ControllerManager.update();

        if (PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().update();
        }

        // The tap cooldown is stopped only here, so it ends only while the world is updating.
        if (tapCooldown.hasFinished()) {
            tapCooldown.stop();
        }

        stoppingDetector.update();

        // postUpdate runs after the stopping detector and before the camera, so the camera follows
        // post-update positions.
        if (PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().postUpdate();
        }

        CameraController.update();

        try {
            // A null camera is reported with a text of polygon and init state; any error in the
            // report is swallowed so the frame continues.
            if (CameraController.camera == null) {
                String camState = "polygon_";
                if (CameraController.polygon == null) {
                    camState += "null";
                } else {
                    camState += "NOT_null";
                }

                if (!CameraController.isInitialized()) {
                    camState += "_notInit";
                }

                PlatformService.reportException("CamNull_gamplay " + camState, new NullPointerException());
            }

        } catch (Throwable ignore) {
        }

        CollisionManager.update();

        LaserBeam.resetStatics();

        // Score and HUD update last, after collisions have run for the frame.
        ScoreManager.endTimedLevel();
        HUDManager.update();
    }

    @Override
    public void onResume() {
        // Only during live play and only when Game.defaultLimit is 50 does resuming bring up the
        // default screen.
        if (currentScreen == null && Game.defaultLimit == 50) {
            showDefaultScreen();
        }

    }

    /**
     * A missing count is drawn as 0, and a failing button is skipped without stopping the others.
     */
    public final void drawPowerUps(PolygonSpriteBatch r) {
        if (PowerUp.powerUpCounts == null) return;
        for (int i = 0; i < powerUpButtons.length; i++) {
            try {
                String id = powerUpButtons[i].powerUpName;
                Integer amount = PowerUp.powerUpCounts.get(id);
                if (amount == null) {
                    amount = 0;
                }
                powerUpButtons[i].render(r, hudFont, amount);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Renders View
     */
    @Override
    public void renderScene(PolygonSpriteBatch r, float alpha) {

        if (playerQuery != null && playerQuery.getPlayer() != null) {
            // Reports the player's depth for the debug display.
            DebugScreenDisplay.addValue("drawOrder", playerQuery.getPlayer().depth);
        }

        // A current screen is drawn instead of the map, not on top of it.
        if (currentScreen != null) {
            currentScreen.render(r);
        } else {
            drawMap(r);
        }
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch r) {
        // 770 and 771 are the OpenGL source-alpha and one-minus-source-alpha factors, i.e.
        // standard alpha blending for the overlay.
        r.setBlendFunction(770, 771);
        if (currentScreen == null) {
            // A camera object replaces the health bars, controls, HUD and power-ups, but the map
            // overlay and quick shop still draw.
            if (cameraObject != null) {
                cameraObject.render(r);

            } else {
                if (Debug.debugMode) {
                    ScoreManager.onComboEvent(r);
                }

                if (healthBar != null) {
                    healthBar.render(r);
                }

                if (secondaryHealthBar != null) {
                    secondaryHealthBar.render(r);
                }

                ControllerManager.render(r);
                HUDManager.draw(r);
                drawPowerUps(r);
            }

            if (PolygonMap.getInstance() != null) {
                PolygonMap.getInstance().renderOverlay(r);
            }
            QuickShop.render(r);
            if (!Game.isReleaseBuild)
                continueButton.render(r);
        } else {
            currentScreen.renderOverlay(r);
        }

        // Confetti, camera overlay and debug info draw in both gameplay and screen modes.
        ConfettiGenerator.getInstance().render(r);

        CameraController.render(r);

        drawDebugInfo(r);

        if (!Debug.debugMode) {
            return;
        }
        try {
            Bitmap.drawText(r, LevelInfo.getCurrentLevel().getName(), 100.0f, 150.0f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void drawMap(PolygonSpriteBatch r) {
        if (PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().render(r);
        }
    }

    @Override
    public void onEntityDestroyed(Entity entity) {
        Debug.log("Entity Destroy Event " + entity.getUniqueId());
    }

    @Override
    public void onEntityCreated(Entity entity) {
        Debug.log("Entity Create Event " + entity.getUniqueId());
    }

    public final void drawDebugInfo(PolygonSpriteBatch r) {

        // Nothing is drawn unless a label is set and debug mode is on.
        if (debugLabel == null || !Debug.debugMode) return;

        Bitmap.drawText(r, "" + debugPrefix, GameManager.screenWidth * 0.1f, GameManager.screenHeight * 0.05f);
        Bitmap.drawText(r, debugLabel + ": " + debugValue, GameManager.screenWidth * 0.1f, GameManager.screenHeight * 0.1f);

        // The label is cleared once debugTimer has finished at scale 1.0, but kept while the
        // camera is shaking.
        if (debugTimer.hasFinishedScaled(1.0f) && !CamShakeSpine.isShaking) {
            debugLabel = null;
        }

    }

    /**
     * Uses the first cached placement, "start" before "middle", with defaultLimit 52, and asks for
     * the other placements to load; with neither cached or ads off, it requests the next-level
     * screen directly.
     */
    public void showStartAd() {
        if (Game.isInterstitialAllowed() && !Game.isAdsRemoved && AdManager.isAdCached("start")) {
            Game.defaultLimit = 52;
            Game.setRewardPlacement("start");

            AdManager.requestAd("middle");
            AdManager.requestAd("end");
        } else if (Game.isInterstitialAllowed() && !Game.isAdsRemoved && AdManager.isAdCached("middle")) {
            Game.defaultLimit = 52;
            Game.setRewardPlacement("middle");

            AdManager.requestAd("start");
        } else {
            goToNextScreen();
        }
    }

    public void goToNextScreen() {
        requestScreen(nextLevelScreen);
    }

    /**
     * Commits the clear and stops the timer, then follows the same placement order with
     * defaultLimit 53; the "middle" branch loads nothing new, and with no ad the base screen is
     * requested.
     */
    public void onLevelClear() {
        ScreenLevelClear.commitLevelClear();

        levelClearTimer.stop();

        if (Game.isInterstitialAllowed() && !Game.isAdsRemoved && AdManager.isAdCached("start")) {
            Game.defaultLimit = 53;
            Game.setRewardPlacement("start");

            AdManager.requestAd("middle");
            AdManager.requestAd("end");
        } else if (Game.isInterstitialAllowed() && !Game.isAdsRemoved && AdManager.isAdCached("middle")) {
            Game.defaultLimit = 53;
            Game.setRewardPlacement("middle");
        } else {
            goToBaseScreen();
        }
    }

    public void onTouchCancel(int x, int y) {
    }

    @Override
    public void onControllerDisconnected() {
        if (currentScreen == null) {
            PlatformService.showToast("Controller", "Controller Disconnected");
            showDefaultScreen();
        }
    }

    /**
     * Does nothing if nextScreen is already current; it also requests a "middle" ad only when one
     * is neither cached nor downloading.
     */
    public void goToBaseScreen() {
        if (ViewGameplay.currentScreen != ViewGameplay.nextScreen) {
            PlatformService.onLevelEnd();
            if (!Game.isAdsRemoved && !AdManager.isDownloadInProgress("middle") && !AdManager.isAdCached("middle")) {
                AdManager.requestAd("middle");
            }
            ViewGameplay.requestScreen(ViewGameplay.nextScreen);
        }
    }

    public void startLevelClearTimer() {
        levelClearTimer.start();
    }

    /**
     * Maps screen 400 to 3, 401 to 4, 404 to 5, 405 to 6; no screen or any other id gives -1.
     */
    public int getScreenId() {
        if (currentScreen == null) {
            return -1;
        } else if (currentScreen.screenId == 400) {
            return 3;
        } else if (currentScreen.screenId == 401) {
            return 4;
        } else if (currentScreen.screenId == 404) {
            return 5;
        } else if (currentScreen.screenId == 405) {
            return 6;
        }
        return -1;
    }

    @Override
    public void onBackPressed() {
        // Back goes to the screen; in live play it opens the default screen only while the HUD is
        // enabled.
        if (currentScreen != null) {
            currentScreen.onBackPressed();
        } else if (HUDManager.hudEnabled) {
            showDefaultScreen();
        }
    }

    @Override
    public void onExit() {

    }

    /**
     * The player query and supplies are released on every call, even nested ones; the screens
     * below are released only past the disposed guard.
     */
    @Override
    public void disposeResources() {
        if (playerQuery != null) {
            playerQuery.deallocate();
        }
        playerQuery = null;
        PlayerSupplies.deallocate();

        if (disposed) return;
        disposed = true;
        // Each held screen is disposed and then nulled; the loading, overlay and aux screens are
        // not handled here.
        if (currentScreen != null) {
            currentScreen.dispose();
        }
        currentScreen = null;
        if (defaultScreen != null) {
            defaultScreen.dispose();
        }
        defaultScreen = null;
        if (nextLevelScreen != null) {
            nextLevelScreen.dispose();
        }
        nextLevelScreen = null;
        if (nextScreen != null) {
            nextScreen.dispose();
        }
        nextScreen = null;
        if (pauseScreen != null) {
            pauseScreen.dispose();
        }
        pauseScreen = null;
        if (resumeScreen != null) {
            resumeScreen.dispose();
        }
        resumeScreen = null;

        if (fadeInScreen != null) {
            fadeInScreen.dispose();
        }
        fadeInScreen = null;
        if (fadeOutScreen != null) {
            fadeOutScreen.dispose();
        }
        fadeOutScreen = null;
        if (tutorialScreen != null) {
            tutorialScreen.dispose();
        }
        tutorialScreen = null;
        if (tutorialEndScreen != null) {
            tutorialEndScreen.dispose();
        }
        tutorialEndScreen = null;
        if (helpScreen != null) {
            helpScreen.dispose();
        }
        helpScreen = null;
        if (shopScreen != null) {
            shopScreen.dispose();
        }
        shopScreen = null;
        if (reviveScreen != null) {
            reviveScreen.dispose();
        }
        reviveScreen = null;
        if (endScreen != null) {
            endScreen.dispose();
        }
        endScreen = null;
        if (resultScreen != null) {
            resultScreen.dispose();
        }
        resultScreen = null;
        if (dialogScreen != null) {
            dialogScreen.dispose();
        }
        dialogScreen = null;
        if (popupScreen != null) {
            popupScreen.dispose();
        }
        popupScreen = null;

        ControllerManager.dispose();
        if (closeButton != null) closeButton.dispose();
        closeButton = null;
        if (inputDelayTimer != null) inputDelayTimer.dispose();
        inputDelayTimer = null;
        disposed = false;
    }

    @Override
    public void deallocate() {
        // The pending request is cleared first so no screen is swapped in during teardown.
        pendingScreen = null;
        screenPending = false;
        BurstingConfettiGenerator.destroyInstance();
        ListsToDisposeLists.disposeAll();
        // Atlases are disposed before disposeResources releases the screens and player.
        Bitmap.disposeAllAtlases();
        Bitmap.clearAtlases();
        disposeResources();

        DeallocateStatic.deallocateAll();

        SoundManager.releaseAllSounds();
        ParticleEffectManager.instance = null;
        MusicManager.deallocate();

        clearStaticRefs();
        PlayerInventory.clear();
        ExplosiveObject.disposeSkeletonCache();
        FormationAttack.disposeCache();
        CollisionManager.deallocate();

        PlayerProfile.clearCache();
        GunAndMeleeItems.clearCache();
        StaticInitializer.reset();
        InformationCenter.resetRuntimeState();

        Bitmap.setPacking(Bitmap.Packing.NONE);
        CustomBullet.initPoolConfig();
        QuickShop.deallocate();

        GridBlocker.allBlockers = null;
        CustomerSpawner.instance = null;
        CafeCornerCustomerQueue.allQueues = null;
        // The bullet manager is re-initialized before its instance is dropped.
        if(CustomBulletManager.instance!=null) CustomBulletManager.instance.initialize();
        CustomBulletManager.instance = null;
        CustomBullet.clearStaticCaches();
        Bitmap.useRuntimePacker = false;

        // The overlay screen is deallocated last, after all shared statics are cleared.
        if (overlayScreen != null) {
            overlayScreen.deallocate();
        }
        overlayScreen = null;
    }

    public static void clearOldData() {
    }

    /**
     * The skeleton resources are ignored and the buttons are set to an empty array.
     */
    public final void initPowerUpButtons(SkeletonResources sr) {
        powerUpButtons = new PowerUpButtons[0];
    }

    /**
     * On an IOException the stack trace is printed and hudFont stays null.
     */
    public final void loadFont() {
        try {
            hudFont = new GameFont("fonts/hudFont/font");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void initHud() {
        SkeletonResources sr = new SkeletonResources("Images/GUI/GamePlayView/HUD/PowerUpButtons", 0.3f);
        initPowerUpButtons(sr);
    }

    @Override
    public void paint3D(ModelBatch event) {

    }

    /** Keeps activePopup on the topmost popup. */
    @Override
    public void onSubViewChanged(GuiSubGameView view) {
        // Reads the topmost sub view after each change, so activePopup is null when none remain.
        activePopup = getTopSubView();
    }

    /**
     * The level has ended (all customers done or time up): the player gets the result, which
     * starts the level-clear sequence with at least one star and the fail path with none.
     */
    public void onLevelComplete(boolean isCutscenePlaying) {
        Player player = getPlayer();
        // Ignored with no player, while the level-end timer is enabled, or once the next or
        // next-level screen is current, so repeated triggers cannot restart the end sequence.
        if (player == null || levelEndTimer.isEnabled() || currentScreen == nextScreen || currentScreen == nextLevelScreen) {
            return;
        }
        player.onLevelClear(isCutscenePlaying);
    }

    /**
     * Same as onLevelComplete.
     */
    public void endLevel(boolean isCutscenePlaying) {
        onLevelComplete(isCutscenePlaying);
    }

    /** HUD "next" button: ends the level now. */
    public void onNextPressed() {
        onLevelComplete(false);
    }

    /** Sends the player to a point (a customer's order panel). */
    public void showIndicator(float x, float y, Entity target, boolean playSFX, float checkX, float checkY) {
        // Does nothing when there is no player.
        Player player = getPlayer();
        if (player != null) {
            player.moveToTarget(x, y, target, playSFX, checkX, checkY);
        }
    }

    /** Takes a served dish out of the player's hands and off the map. */
    public void removeServedOrder(CafeFoodOrder order, boolean markCompleted) {
        // The order is flagged for removal even when there is no player to take it from.
        Player player = getPlayer();
        if (player != null) {
            player.removeOrderFromHands(order, markCompleted);
        }
        order.setToRemove(true);
    }
}
