/*
 * Shows a centred splash image, initializes the game and then swaps GameManager.currentCanvas to
 * either ViewLevelSelect or ViewGameplay. The constructor records the start time, loads GUI sounds
 * and sets forceClearStorage on first launch, when the stored flag is "true", or in a test
 * environment. update waits at least 1.5 s with remote config loaded, or 8 s without it, then
 * calls Game.initializeManagers once. Unless forceClearStorage is set, it also waits out
 * getSplashDelay before building the next view once. When that view exists, a later update
 * installs it and deallocates the splash.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.newgameproject.AssetsBundleManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidProgressDialogBox;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

public class ViewSplash extends GameView implements AnimationEventListener, AndroidProgressDialogBox.AndroidProgessListener {

    /**
     * When true, the next view is built as soon as the timing gate opens, skipping the
     * getSplashDelay wait.
     */
    public static boolean forceClearStorage;
    public boolean loadingDone;
    public GameView nextView;
    public int fadeAlpha = 255;
    public float spinAngle = 0;
    public float pulseAngle = 180f;

    public boolean disposing = false;
    public Bitmap splashImage;
    public boolean viewCreated;
    public long startTime;
    public int elapsedFrames = 0, dimTimer = 160;
    public boolean initialized;
    public ViewSplash() {
        super("ViewSplash");
        PlatformService.onSplashStarted();
        // Overrides the view type set by the GameView constructor.
        viewType = 516;
        splashImage = new Bitmap("Images/GUI/splashScreen.png");
        viewCreated = false;
        PlatformService.showLoadingIndicator(GameManager.viewWidth / 2, (int) (GameManager.viewHeight * 0.6f));
        startTime = PlatformService.currentTimeMillis();
        // Replaces the field's initial 255, so the fade counter starts from zero.
        fadeAlpha = 0;
        SoundManager.loadGuiSounds();
        initialized = false;

        if (ExtensionManager.launchCount == 1 || Storage.get("FORCE_CLEAR_STORAGE", "false").equals("true") || PlatformService.isTestEnvironment()) {
            forceClearStorage = true;
        }

        // In a test environment the asset bundle is initialized here and remote config is marked
        // as loaded, so the 1.5 s gate applies.
        if (PlatformService.isTestEnvironment()) {
            try {
                AssetsBundleManager.initialize();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Game.isRemoteConfigLoaded = true;
        }
    }

    @Override
    public void update() {
        if (dimTimer >= 160) dimTimer--;

        if (dimTimer >= 160) dimTimer--;

        // switch to the prepared view once it exists and the splash time has passed
        if (loadingDone && (
                (elapsedFrames += 3) > 255 && (PlatformService.currentTimeMillis() - startTime) > 8000
                        || (PlatformService.currentTimeMillis() - startTime) > 1500 && Game.isRemoteConfigLoaded)) {
            elapsedFrames = 255;
            // The prepared view is installed before the splash frees its own assets.
            GameManager.currentCanvas = nextView;
            deallocate();
            return;
        }
        if (fadeAlpha < 255) fadeAlpha += 3;

        pulseAngle += 0.4f;
        spinAngle += 0.5f;

        if (((PlatformService.currentTimeMillis() - startTime) > 8000) || ((PlatformService.currentTimeMillis() - startTime) > 1500 && Game.isRemoteConfigLoaded)) {
            // The timing gate stays open on later frames, so this flag limits manager
            // initialization to a single call.
            if (!initialized) {
                Game.initializeManagers();
                initialized = true;
            }

            // Example: without forceClearStorage, remote config loaded at 2 s initializes the
            // managers then, but the next view is built only after 28 s.
            if (!forceClearStorage && (PlatformService.currentTimeMillis() - startTime) < getSplashDelay()) {
                return;
            }
            if (!viewCreated) {
                AssetsBundleManager.initialize();
                SoundManager.loadGuiSounds();
                if (shouldOpenLevelSelect()) {
                    // Both branches start the last unlocked level as a zero-based index before the
                    // next view is constructed.
                    LevelInfo.startLevelById(LevelInfo.getLastUnlockedLevel() - 1);
                    GameManager.newViewId = 505;
                    nextView = new ViewLevelSelect();
                } else {
                    GameManager.newViewId = 500;
                    MusicManager.switchMusicState(1);
                    LevelInfo.startLevelById(LevelInfo.getLastUnlockedLevel() - 1);
                    ScreenLoading.reset();
                    nextView = new ViewGameplay();
                }

                viewCreated = true;
                PlatformService.hideLoadingIndicator();
                loadingDone = true;
            }
        }
    }

    public final boolean shouldOpenLevelSelect() {
        // Level select needs both thresholds exceeded, for example last unlocked level and launch
        // count above their Game settings; dev mode always chooses it.
        return (LevelInfo.getLastUnlockedLevel() > Game.levelSelectStartLevelCount && GameManager.launchCount > Game.levelSelectStartLaunchCount) || Game.isDevMode;
    }

    public final int getSplashDelay() {
        return 28000;
    }

    @Override
    public void disposeResources() {
        // The disposing flag ignores a nested call while disposal is running, and it is reset
        // afterwards so a later call can run.
        if (disposing) return;

        disposing = true;
        if (splashImage != null)
            splashImage.dispose();
        splashImage = null;
        disposing = false;

    }

    @Override
    public void onDialogResult(int dialogCode, int buttonClicked, String[] dialogBoxData) {

    }

    @Override
    public void onAnimationEvent(int eventType, float trackTime, String eventName) {
        if (eventType == 12) {
            MusicManager.switchMusicState(1);
        }
    }

    @Override
    public void deallocate() {
        // Sets the shared disposing flag before freeing assets; ViewLevelSelect's exit path sets
        // this flag back to false after its own disposal.
        ListsToDisposeLists.disposing = true;
        disposeAssets();
        clearStatics();
    }

    public static void clearStatics() {
    }

    @Override
    public void renderScene(PolygonSpriteBatch c, float alpha) {

    }

    @Override
    public void renderOverlay(PolygonSpriteBatch c) {
        // Drawn centred with full colour and opacity; fadeAlpha is not used here.
        Bitmap.drawBitmapSimple(c, splashImage, GameManager.viewWidth / 2 - splashImage.getWidth() / 2, GameManager.viewHeight / 2 - splashImage.getHeight() / 2, 255, 255, 255, 255);

    }

    @Override
    public void onTap(int id, int x, int y) {

    }

    @Override
    public void onPointerMoved(int x, int y) {

    }

    @Override
    public void onPointerDown(int id, int x, int y) {

    }

    @Override
    public void onPointerUp(int id, int x, int y) {

    }

    @Override
    public void onKeyDown(int keyId, int value) {

    }

    @Override
    public void onKeyUp(int keyId, int value) {

    }

    public void onKeyRepeat(int keyId, int value) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onEntityEvent(int entityId, String entityName) {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void onAnimationComplete(int id) {

    }

    @Override
    public void paint3D(ModelBatch event) {

    }

    @Override
    public void onResume() {

    }
}
