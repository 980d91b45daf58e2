/*
 * Routes platform callbacks to the game's active view. Input, lifecycle and per-frame calls go to
 * the static currentCanvas and its subViews, then to the Debug singleton. Subviews act as a stack
 * whose last entry is the top: focused input goes only to that entry, broadcast input visits every
 * entry from last to first, and painting runs in list order. Each entry point holds two copies of
 * the same logic, chosen by its safeGuards flag: one catches, logs and reports any Throwable, the
 * other lets it propagate. The manager also keeps a device UUID and a launch counter in Storage.
 * Startup runs init, then incrementLaunchCount, which calls Game.initializeGame and then
 * GameGDX.postInitialize.
 */
package com.taltavik.gamemanager;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.screens.DebugConfigView;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ui.Video.CinematicVideoView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

public class GameManager {
    /**
     * Recomputed at the start of every update from the camera viewport, even when the update
     * safeguard is off.
     */
    public static float cameraOffsetY = 0;
    public static int newViewId;
    /**
     * init copies viewWidth/viewHeight into screenWidth/screenHeight; getViewWidth and
     * getViewHeight do not read these fields but ask GameGDX for the live window size.
     */
    public static int viewHeight;
    public static int viewWidth;
    public static Camera2D camera;
    public static boolean debugPaused;
    public static boolean initialized = true;
    /**
     * The view every entry point dispatches to; each entry point checks it for null and, when it
     * is null, prints a debug line instead of failing.
     */
    public static GameView currentCanvas;
    /**
     * Once true, recordInput stops growing the seed; generateUuid sets it and reset clears it.
     */
    public static boolean uuidStored;
    /**
     * Built by recordInput from decimal digits of input coordinates and key codes, and passed to
     * PlatformService.createUniqueId.
     */
    public static String uuidSeed;
    public static String uuid;
    public static boolean soundInitialized;
    public static int launchCount;
    public static boolean enabled = true;
    /** The GameManager GameGDX created. */
    public static GameManager instance;
    /** Same as currentCanvas (also set while a new view is being constructed); synced every update. */
    public static GameView currentView;
    /** Virtual screen size (1280x720), set by init. */
    public static int screenWidth;
    public static int screenHeight;
    /** Game time scale; 0 while a level is being built. */
    public static float timeScale = 1f;
    public static boolean[] safeGuards = new boolean[17]; // when set, the matching entry point catches and reports any Throwable
    /**
     * Duration of the last measured update pass in microseconds; refreshed only when
     * frameTimer.update() returns true.
     */
    public long updateTimeUs;
    /**
     * Raw System.nanoTime stamp; update and paint each overwrite it at their start, so each
     * measures only its own pass.
     */
    public long frameStartTime;
    public long paintTimeUs;
    /**
     * Started in the constructor; its state decides which frames refresh updateTimeUs and
     * paintTimeUs.
     */
    public Timer frameTimer = new Timer(2.0f);

    public GameManager() {
        // Set before the try block, so instance points at this object even if a later step throws.
        instance = this;
        try {
            camera = new Camera2D();
            Sound.loadClickSound("/audio/click.wav");

            PlatformService.init();

            // A stored UUID is reused; otherwise one is made and saved right away. Either way
            // uuidStored ends up true unless a call throws, so recordInput only collects a seed
            // after reset clears the flag.
            uuidStored = (Storage.getValue("UUID", null) != null);
            if (!uuidStored) {
                generateUuid();
            } else {
                uuid = Storage.getValue("UUID", "");
            }
            frameTimer.start();
        } catch (Throwable t) {
            // A failure here is logged and reported but not rethrown, so construction completes
            // with whatever state was set before the failure.
            Debug.logException("GameManager->constructor", t);
            PlatformService.reportException("GameManager->constructor", t);
        }
    }

    public static void initSound(int i) {
        // The flag is set before SoundManager.initialize runs, so it stays true even if that call
        // throws; resetSoundInit clears it.
        soundInitialized = true;
        SoundManager.initialize();
    }

    public static void generateUuid() {
        // uuidStored is set before the value is written to Storage, so the seed stops growing as
        // soon as an id exists.
        uuid = PlatformService.createUniqueId(uuidSeed);
        uuidStored = true;
        Storage.setValue("UUID", uuid);
    }

    public static int getViewWidth() {
        // Reads GameGDX's live size on each call rather than the cached viewWidth/viewHeight
        // fields.
        return GameGDX.instance.getWidth();
    }

    public static int getViewHeight() {
        return GameGDX.instance.getHeight();
    }

    public static void resize(float width, float height) {

    }

    public static void reset() {
        // Only memory is cleared; the UUID saved in Storage stays, so a new GameManager would load
        // it back instead of generating one.
        currentCanvas = null;
        uuidStored = false;
        uuidSeed = "";
        uuid = "";
    }

    public static void resetSoundInit() {
        soundInitialized = false;
    }

    public static void showSplash(String splashPath) {
        // Loads the image from the internal file path and installs it as the system cursor with
        // its hotspot at the top-left corner.
        Pixmap splashPixmap = new Pixmap(Gdx.files.internal(splashPath));
        com.badlogic.gdx.graphics.Cursor renderCanvas = Gdx.graphics.newCursor(splashPixmap, 0, 0);
        // The pixmap is disposed as soon as the cursor has been built, so its native memory is not
        // held for the life of the cursor.
        splashPixmap.dispose();
        Gdx.graphics.setCursor(renderCanvas);
    }
    //<editor-fold desc="PLATFORM_CALLS">

    public void onKeyTyped(int keyCode, String character) {
        // Typed characters go to the view itself, never to its subviews, and Debug receives them
        // after the view.
        if (safeGuards[14]) {
            try {
                if (currentCanvas != null) {
                    currentCanvas.onUserInput(keyCode, character);
                } else {
                    Debug.print("Game.onBackKey:->currentCanvas null", (short) 64);
                }

                Debug.getInstance().onUserInput(keyCode, character);
            } catch (Throwable t) {
                Debug.logException("GAME_MANAGER_USER_INPUT", t);
                PlatformService.reportException("GAME_MANAGER_USER_INPUT", t);
            }
        } else {
            if (currentCanvas != null) {
                currentCanvas.onUserInput(keyCode, character);
            } else {
                Debug.print("Game.onBackKey:->currentCanvas null", (short) 64);
            }
            Debug.getInstance().onUserInput(keyCode, character);
        }
    }

    public void onUserSelection(int selectionId, int selectionStatus, String[] params) {
        if (safeGuards[15]) {
            try {
                // Selection 2006 carries a button name in params[0]; that entry of
                // PolygonMap.namedEntities is cast to GUIButtonAbstract and reset whatever the
                // outcome, and a null or empty params array throws here.
                if (selectionId == 2006) {
                    String name = params[0];
                    GUIButtonAbstract button = (GUIButtonAbstract) PolygonMap.namedEntities.get(name);
                    if (button != null) {
                        button.onReset();
                    }

                    // Status 1 ends the call after the button reset, so neither the shop nor
                    // Debug.onUserSelection sees the event.
                    if (selectionStatus == 1) {
                        return;
                    }

                    ShopManagerV2.onSelection(2006, params);
                } else if (selectionId == Constants.SHOP_SELECTION_ID) {
                    // Status 0 passes the item id in params[0] to InformationCenter with fixed
                    // arguments 100, 2 and 1; any other status cancels the shop selection.
                    if (selectionStatus == 0) {
                        InformationCenter.onItemSelected(params[0], 100, 2, 1);
                    } else {
                        ShopManagerV2.onSelectionCancelled();
                    }
                } else if (currentCanvas != null) {
                    currentCanvas.onUserSelection(selectionId, selectionStatus, params);
                } else {
                    Debug.print("Game.onBackKey:->currentCanvas null", (short) 64);
                }

                Debug.getInstance().onUserSelection(selectionId, selectionStatus);
            } catch (Throwable t) {
                Debug.logException("GAME_MANAGER_USER_SELECTION", t);
                PlatformService.reportException("GAME_MANAGER_USER_SELECTION", t);
            }
        } else {
            // Same routing as the guarded branch above, without the catch.
            if (selectionId == 2006) {
                String name = params[0];
                GUIButtonAbstract button = (GUIButtonAbstract)PolygonMap.namedEntities.get(name);
                if (button != null)button.onReset();

                if (selectionStatus == 1) {
                    return;
                }

                ShopManagerV2.onSelection(2006, params);
            }
            else if(selectionId == Constants.SHOP_SELECTION_ID){
                if(selectionStatus == 0){
                    InformationCenter.onItemSelected(params[0], 100, 2, 1);
                }
                else ShopManagerV2.onSelectionCancelled();
            }
            else if (currentCanvas != null) {
                currentCanvas.onUserSelection(selectionId, selectionStatus, params);
            } else {
                Debug.print("Game.onBackKey:->currentCanvas null", (short) 64);
            }

            Debug.getInstance().onUserSelection(selectionId, selectionStatus);
        }
    }

    public void onGameEvent(Controller event){
        // Only the current view is told; the controller argument is not forwarded, and neither
        // subviews nor Debug receive the event.
        if(currentCanvas != null) currentCanvas.onGameEvent();
    }
    public long getNanoTime() {
        // Monotonic nanoseconds; callers subtract two readings and divide by 1000 for
        // microseconds, so 2,500,000 ns becomes 2500 us.
        return System.nanoTime();
    }

    public void handleSwipe(int down, int horizontal) {
        if (safeGuards[12]) {
            try {
                if (currentCanvas != null) {
                    // Every subview receives the swipe, from the top down, with no early stop; the
                    // view itself receives it only when it has no subviews.
                    if (currentCanvas.subViews.size() > 0) {
                        for (int i = currentCanvas.subViews.size() - 1; i >= 0; i--)
                            currentCanvas.subViews.get(i).handleSwipe(down, horizontal);
                    } else {
                        currentCanvas.handleSwipe(down, horizontal);
                    }

                } else {
                    Debug.print("Game.handleSwipe:->currentCanvas null", (short) 64);
                }

                Debug.getInstance().handleSwipe(down, horizontal);
            } catch (Throwable t) {
                Debug.logException("GAME_MANAGER_HANDLE_SWIPE", t);
                PlatformService.reportException("GAME_MANAGER_HANDLE_SWIPE", t);
            }
        } else {
            if (currentCanvas != null) {
                if (currentCanvas.subViews.size() > 0) {
                    for (int i = currentCanvas.subViews.size() - 1; i >= 0; i--)
                        currentCanvas.subViews.get(i).handleSwipe(down, horizontal);
                } else {
                    currentCanvas.handleSwipe(down, horizontal);
                }

            } else {
                Debug.print("Game.handleSwipe:->currentCanvas null", (short) 64);
            }

            Debug.getInstance().handleSwipe(down, horizontal);
        }
    }


    public void onKeyPressed(int keyCode, int action) {
        // Key 178 toggles Bitmap's debug handling when Debug is enabled; this check runs before
        // and outside the safeguard, so an exception from it is never caught here.
        if (keyCode == 178) {
            if ((Debug.enabled))
                Bitmap.onDebugKeyPressed();
        }
        if (safeGuards[6]) {
            try {
                if (currentCanvas != null) {
                    // With Debug enabled and the debug config view active, game views get no keys,
                    // but recordInput and Debug still run below.
                    if (currentCanvas != null && !(Debug.enabled && DebugConfigView.isActive)) {
                        if (currentCanvas.subViews.size() > 0) {
                            // Only the top subview gets the key, and it receives the key code
                            // without the action value.
                            currentCanvas.subViews.get(currentCanvas.subViews.size() - 1).keyPressed(keyCode);
                        } else {
                            currentCanvas.keyPressed(keyCode, action);
                        }
                    } else {
                        Debug.print("Game.keyPressed:->currentCanvas null", (short) 64);
                    }
                } else {
                    Debug.print("Game.keyPressed:->currentCanvas null", (short) 64);
                }

                // The key code is passed as both arguments, so each press adds its digits to the
                // UUID seed twice.
                recordInput(keyCode, keyCode);

                Debug.getInstance().keyPressed(keyCode, action);
            } catch (Throwable t) {
                Debug.logException("GAME_MANAGER_KEY_PRESSED", t);
                PlatformService.reportException("GAME_MANAGER_KEY_PRESSED", t);
            }
        } else {
            if (currentCanvas != null) {
                if (currentCanvas != null && !(Debug.enabled && DebugConfigView.isActive)) {
                    if (currentCanvas.subViews.size() > 0) {
                        currentCanvas.subViews.get(currentCanvas.subViews.size() - 1).keyPressed(keyCode);
                    } else {
                        currentCanvas.keyPressed(keyCode, action);
                    }
                } else {
                    Debug.print("Game.keyPressed:->currentCanvas null", (short) 64);
                }
            } else {
                Debug.print("Game.keyPressed:->currentCanvas null", (short) 64);
            }

            recordInput(keyCode, keyCode);

            Debug.getInstance().keyPressed(keyCode, action);
        }
    }

    public void onKeyReleased(int keyCode, int action) {
        if (safeGuards[7]) {
            try {
                if (currentCanvas != null) {
                    // Same routing rules as onKeyPressed, but released keys are not recorded into
                    // the UUID seed.
                    if (currentCanvas != null && !(Debug.enabled && DebugConfigView.isActive)) {
                        if (currentCanvas.subViews.size() > 0) {
                            currentCanvas.subViews.get(currentCanvas.subViews.size() - 1).keyReleased(keyCode);
                        } else {
                            currentCanvas.keyReleased(keyCode, action);
                        }
                    } else {
                        Debug.print("Game.keyPressed:->currentCanvas null", (short) 64);
                    }
                } else {
                    Debug.print("Game.keyReleased:->currentCanvas null", (short) 64);
                }

                Debug.getInstance().keyReleased(keyCode, action);
            } catch (Throwable t) {
                Debug.logException("GAME_MANAGER_KEY_RELEASED", t);
                PlatformService.reportException("GAME_MANAGER_KEY_RELEASED", t);
            }
        } else {
            if (currentCanvas != null) {
                if (currentCanvas != null && !(Debug.enabled && DebugConfigView.isActive)) {
                    if (currentCanvas.subViews.size() > 0) {
                        currentCanvas.subViews.get(currentCanvas.subViews.size() - 1).keyReleased(keyCode);
                    } else {
                        currentCanvas.keyReleased(keyCode, action);
                    }
                } else {
                    Debug.print("Game.keyPressed:->currentCanvas null", (short) 64);
                }
            } else {
                Debug.print("Game.keyReleased:->currentCanvas null", (short) 64);
            }

            Debug.getInstance().keyReleased(keyCode, action);
        }
        // Keys 122 and 131 run the full onBackKey dispatch after the release has been delivered,
        // so the views see the release before the back event.
        if(keyCode==122 || keyCode==131)
        {
            onBackKey();
        }
    }

    public void onHover(int down, int horizontal) {
        // No safeguard and no Debug forwarding here; only the top subview, or the view when no
        // subview is open, sees the hover.
        if (currentCanvas != null) {
            if (!(Debug.enabled && DebugConfigView.isActive)) {
                if (currentCanvas.subViews.size() > 0) {
                    currentCanvas.subViews.get(currentCanvas.subViews.size() - 1).onHover(down, horizontal);
                } else {
                    currentCanvas.onHover(down, horizontal);
                }
            }
        }
    }

    public void onBackKey() {

        if (safeGuards[13]) {
            try {
                // The back event goes only to the top subview, so closing a popup is handled by
                // that popup and the view underneath is not told.
                if ((currentCanvas != null && (!((Debug.enabled && DebugConfigView.isActive))))) {
                    if (currentCanvas.subViews.size() > 0) {
                        if (currentCanvas.subViews.size() - 1 >= 0)
                            currentCanvas.subViews.get(currentCanvas.subViews.size() - 1).onBackKey();
                    } else {
                        currentCanvas.onBackKey();
                    }
                } else {
                    Debug.print("Game.onBackKey:->currentCanvas null", (short) 64);
                }

                // Debug always receives the back event as a press of key 131 with action 0, even
                // when the game views were skipped.
                Debug.getInstance().keyPressed(131, 0);
            } catch (Throwable t) {
                Debug.logException("GAME_MANAGER_BACK_KEY", t);
                PlatformService.reportException("GAME_MANAGER_BACK_KEY", t);
            }
        } else {
            if ((currentCanvas != null && (!((Debug.enabled && DebugConfigView.isActive))))) {
                if (currentCanvas.subViews.size() > 0) {
                    if (currentCanvas.subViews.size() - 1 >= 0)
                        currentCanvas.subViews.get(currentCanvas.subViews.size() - 1).onBackKey();
                } else {
                    currentCanvas.onBackKey();
                }
            } else {
                Debug.print("Game.onBackKey:->currentCanvas null", (short) 64);
            }

            Debug.getInstance().keyPressed(131, 0);
        }
    }

    public void paint(PolygonSpriteBatch c, float aT) {
        if (safeGuards[1]) {
            try {
                frameStartTime = getNanoTime();
                if (currentCanvas != null) {
                    // prepareFrame runs before the view draws; the view draws first and its
                    // subviews after it in list order, so the last subview ends up on top,
                    // matching the top entry that input uses.
                    Bitmap.prepareFrame();

                    currentCanvas.paint(c, aT);

                    for (int i = 0; i < currentCanvas.subViews.size(); i++) {
                        // Null subview entries are skipped here, a check the input and update
                        // paths do not make.
                        if (currentCanvas.subViews.get(i) != null) {
                            currentCanvas.subViews.get(i).paint(c, aT);
                        }
                    }
                } else {
                    Debug.print("Game.paint:->currentCanvas null", (short) 64);
                    // With no view, the screen is cleared to the default color so a blank frame is
                    // still shown.
                    Bitmap.clearScreen(ColorRGBA.defaultColor);
                    Bitmap.prepareFrame();
                }

                // paintTimeUs is refreshed only when frameTimer reports state 0; otherwise the
                // previous figure stays on display.
                if (frameTimer.getState() == 0) {
                    paintTimeUs = (getNanoTime() - frameStartTime) / 1000;
                }

                if (DebugScreenDisplay.enabled) {
                    DebugScreenDisplay.setValue("rc", GameGDX.instance.batch.renderCalls);
                }

                if (Debug.enabled) {
                    DebugScreenDisplay.setValue("UpdateTime us", updateTimeUs);
                    DebugScreenDisplay.setValue("PaintTime us", paintTimeUs);
                    // The two longs are added before string concatenation, so 3000 and 5000 give
                    // the text "8000 / 16666".
                    DebugScreenDisplay.setValue("TotalFrameTime us", paintTimeUs + updateTimeUs + " / 16666");

                    Debug.paint(c);
                }
            } catch (Throwable t) {
                Debug.logException("GAME_MANAGER_PAINT", t);
                PlatformService.reportException("GAME_MANAGER_PAINT", t);
            }
        } else {
            frameStartTime = getNanoTime();
            if (currentCanvas != null) {
                Bitmap.prepareFrame();
                if (currentCanvas != null) {
                    currentCanvas.paint(c, aT);
                }

                for (int i = 0; i < currentCanvas.subViews.size(); i++) {
                    if (currentCanvas.subViews.get(i) != null) {
                        currentCanvas.subViews.get(i).paint(c, aT);
                    }
                }
            } else {
                Debug.print("Game.paint:->currentCanvas null", (short) 64);
                Bitmap.clearScreen(ColorRGBA.defaultColor);
                Bitmap.prepareFrame();
            }

            if (frameTimer.getState() == 0) {
                paintTimeUs = (getNanoTime() - frameStartTime) / 1000;
            }

            if (DebugScreenDisplay.enabled) {
                DebugScreenDisplay.setValue("rc", GameGDX.instance.batch.renderCalls);
            }

            DebugScreenDisplay.setValue("UpdateTime us", updateTimeUs);
            DebugScreenDisplay.setValue("PaintTime us", paintTimeUs);
            DebugScreenDisplay.setValue("TotalFrameTime us", paintTimeUs + updateTimeUs + " / 16666");
            Debug.paint(c);
        }

    }

    public void paint3D(ModelBatch canvasGL) {

        if (safeGuards[3]) {
            try {
                if (currentCanvas != null)
                    currentCanvas.paint3D(canvasGL);
                else
                    Debug.print("Game.paint3D:->currentCanvas null", (short) 64);
            } catch (Throwable t) {
                Debug.logException("GAME_MANAGER_PAINT_3D", t);
                PlatformService.reportException("GAME_MANAGER_PAINT_3D", t);
            }
        } else {
            if (currentCanvas != null)
                currentCanvas.paint3D(canvasGL);
            else
                Debug.print("Game.paint3D:->currentCanvas null", (short) 64);
        }
    }

    public void paintGui(PolygonSpriteBatch c) {
        if (safeGuards[2]) {
            try {
                if (currentCanvas != null) {
                    currentCanvas.paintGUI(c);

                    try {
                        // The promo overlay draws between the view's GUI and the subviews' GUI;
                        // its own try block means a failure there only prints a stack trace and
                        // the rest of the GUI still draws, whether or not the safeguard is set.
                        PromoAnimationManager_Client.instance.paint(c);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    for (int i = 0; i < currentCanvas.subViews.size(); i++) {
                        currentCanvas.subViews.get(i).paintGUI(c);
                    }

                    if (DebugScreenDisplay.enabled) {
                        DebugScreenDisplay.setValue("rc_gui", GameGDX.instance.batch.renderCalls);
                    }
                } else {
                    Debug.print("Game.paintGUI:->currentCanvas null", (short) 64);

                    // Without a view, Debug's GUI is drawn only when Debug is enabled; with a view
                    // it is drawn every frame.
                    if (!Debug.enabled) return;
                }

                Debug.getInstance().paintGUI(c);
            } catch (Throwable t) {
                Debug.logException("GAME_MANAGER_PAINT_GUI", t);
                PlatformService.reportException("GAME_MANAGER_PAINT_GUI", t);
            }
        } else {
            if (currentCanvas != null) {
                currentCanvas.paintGUI(c);

                try {
                    PromoAnimationManager_Client.instance.paint(c);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                for (int i = 0; i < currentCanvas.subViews.size(); i++) {
                    currentCanvas.subViews.get(i).paintGUI(c);
                }

                if (DebugScreenDisplay.enabled) {
                    DebugScreenDisplay.setValue("rc_gui", GameGDX.instance.batch.renderCalls);
                }
            } else {
                Debug.print("Game.paintGUI:->currentCanvas null", (short) 64);

                if (!Debug.enabled) return;
            }

            Debug.getInstance().paintGUI(c);
        }
    }

    public void pause() {
        if (safeGuards[4]) {
            try {
                if (currentCanvas != null) {
                    // Only the view itself is paused; subviews are not told.
                    currentCanvas.pause();
                } else {
                    Debug.print("Game.pause:->currentCanvas null", (short) 64);
                }
            } catch (Throwable t) {
                Debug.logException("GAME_MANAGER_PAUSE", t);
                PlatformService.reportException("GAME_MANAGER_PAUSE", t);
            }
        } else {
            if (currentCanvas != null) {
                currentCanvas.pause();
            } else {
                Debug.print("Game.pause:->currentCanvas null", (short) 64);
            }
        }
    }

    public void pointerDragged(int pointerId, int x, int y) {
        if (safeGuards[11]) {
            try {
                if (currentCanvas != null && !(Debug.enabled && DebugConfigView.isActive)) {
                    // A drag reaches every subview from the top down with no early stop, unlike
                    // press and release.
                    if (currentCanvas.subViews.size() > 0) {
                        for (int i = currentCanvas.subViews.size() - 1; i >= 0; i--)
                            currentCanvas.subViews.get(i).pointerDragged(pointerId, x, y);
                    } else {
                        currentCanvas.pointerDragged(pointerId, x, y);
                    }

                } else {
                    Debug.print("Game.pointerDragged:->currentCanvas null", (short) 64);
                }

                Debug.getInstance().pointerDragged(pointerId, x, y);
            } catch (Throwable t) {
                Debug.logException("GAME_MANAGER_POINTER_DRAGGED", t);
                PlatformService.reportException("GAME_MANAGER_POINTER_DRAGGED", t);
            }
        } else {
            if (currentCanvas != null && !(Debug.enabled && DebugConfigView.isActive)) {
                if (currentCanvas.subViews.size() > 0) {
                    for (int i = currentCanvas.subViews.size() - 1; i >= 0; i--)
                        currentCanvas.subViews.get(i).pointerDragged(pointerId, x, y);
                } else {
                    currentCanvas.pointerDragged(pointerId, x, y);
                }

            } else {
                Debug.print("Game.pointerDragged:->currentCanvas null", (short) 64);
            }

            Debug.getInstance().pointerDragged(pointerId, x, y);
        }
    }

    public void pointerPressed(int pointerId, int x, int y) {
        if (safeGuards[9]) {
            try {
                // While a cinematic video plays, presses are dropped entirely: no view, no seed
                // recording and no Debug call.
                if (CinematicVideoView.isPlaying())
                    return;

                // The promo manager gets the first chance at the press; if it returns true, the
                // press is consumed and nothing below runs.
                if (PromoAnimationManager_Client.instance.handlePointerPressed(x, y))
                    return;

                if (currentCanvas != null && !(Debug.enabled && DebugConfigView.isActive)) {
                    if (currentCanvas.subViews.size() > 0) {
                        // Subviews are tried from the top down, and the first one that returns
                        // true stops the search, so a popup can shield the subviews beneath it.
                        for (int i = currentCanvas.subViews.size() - 1; i >= 0; i--)
                        {
                            if(currentCanvas.subViews.get(i).pointerPressed(pointerId,x,y)){
                                break;
                            }
                        }
                    } else {
                        currentCanvas.pointerPressed(pointerId, x, y);
                    }
                } else {
                    Debug.print("Game.pointerPressed:->currentCanvas null", (short) 64);
                }

                // Each press adds the decimal digits of x and then y to the UUID seed while no
                // UUID is stored.
                recordInput(x, y);
                Debug.getInstance().pointerPressed(pointerId, x, y);
            } catch (Throwable t) {
                Debug.logException("GAME_MANAGER_POINTER_PRESSED", t);
                PlatformService.reportException("GAME_MANAGER_POINTER_PRESSED", t);
            }
        } else {
            if (CinematicVideoView.isPlaying())
                return;

            if (PromoAnimationManager_Client.instance.handlePointerPressed(x, y))
                return;

            if (currentCanvas != null && !(Debug.enabled && DebugConfigView.isActive)) {
                if (currentCanvas.subViews.size() > 0) {
                    for (int i = currentCanvas.subViews.size() - 1; i >= 0; i--)
                    {
                        if(currentCanvas.subViews.get(i).pointerPressed(pointerId,x,y)){
                            break;
                        }
                    }
                } else {
                    currentCanvas.pointerPressed(pointerId, x, y);
                }
            } else {
                Debug.print("Game.pointerPressed:->currentCanvas null", (short) 64);
            }

            recordInput(x, y);

            Debug.getInstance().pointerPressed(pointerId, x, y);
        }
    }

    public void pointerReleased(int pointerId, int x, int y) {
        if (safeGuards[10]) {
            try {
                if (currentCanvas != null && !(Debug.enabled && DebugConfigView.isActive)) {
                    if (currentCanvas.subViews.size() > 0) {
                        // Release uses the same first-consumer-stops rule as press, but it
                        // bypasses the video and promo checks and is not recorded into the seed.
                        for (int i = currentCanvas.subViews.size() - 1; i >= 0; i--)
                            if(currentCanvas.subViews.get(i).pointerReleased(pointerId,x,y))
                            {
                                break;
                            }
                    } else {
                        currentCanvas.pointerReleased(pointerId, x, y);
                    }

                } else {
                    Debug.print("Game.pointerReleased:->currentCanvas null", (short) 64);
                }

                Debug.getInstance().pointerReleased(pointerId, x, y);
            } catch (Throwable t) {
                Debug.logException("GAME_MANAGER_POINTER_RELEASED", t);
                PlatformService.reportException("GAME_MANAGER_POINTER_RELEASED", t);
            }
        } else {
            if (currentCanvas != null && !(Debug.enabled && DebugConfigView.isActive)) {
                if (currentCanvas.subViews.size() > 0) {
                    for (int i = currentCanvas.subViews.size() - 1; i >= 0; i--)
                    {
                        if(currentCanvas.subViews.get(i).pointerReleased(pointerId,x,y))
                        {
                            break;
                        }
                    }
                } else {
                    currentCanvas.pointerReleased(pointerId, x, y);
                }
            } else {
                Debug.print("Game.pointerReleased:->currentCanvas null", (short) 64);
            }

            Debug.getInstance().pointerReleased(pointerId, x, y);
        }
    }

    // Collects input values into the UUID seed until it is long enough to generate the UUID.
    public void recordInput(int i, int j) {
        if (!uuidStored) {
            // With the seed empty, presses at (100, 250) and then (30, 400) make "100250" and then
            // "10025030400", which is 11 characters.
            uuidSeed = uuidSeed + i + j;
        }

        // A UUID is made only once the seed exceeds 13 characters; a 13-character seed waits for
        // the next input.
        if (!uuidStored && uuidSeed.length() > 13) {
            generateUuid();
        }
    }

    public void resume() {
        if (safeGuards[5]) {
            try {
                if (currentCanvas != null) {
                    // Only the view itself resumes; subviews are not told.
                    currentCanvas.resume();
                } else {
                    Debug.print("Game.resume:->currentCanvas null", (short) 64);
                }
            } catch (Throwable t) {
                Debug.logException("GAME_MANAGER_RESUME", t);
                PlatformService.reportException("GAME_MANAGER_RESUME", t);
            }
        } else {
            if (currentCanvas != null) {
                currentCanvas.resume();
            } else {
                Debug.print("Game.resume:->currentCanvas null", (short) 64);
            }
        }
    }
    //</editor-fold>

    /**
     * Called by GameGDX once the virtual size is known (viewWidth x viewHeight): starts the game
     * (incrementLaunchCount builds the first view through Game.initializeGame).
     */
    public void init() {
        // The screen size is copied before incrementLaunchCount, so it is already in place when
        // Game.initializeGame runs.
        screenWidth = viewWidth;
        screenHeight = viewHeight;
        incrementLaunchCount();
    }

    /** The world pass of a frame (GameGDX's name for paint). */
    public void drawWorld(PolygonSpriteBatch c, float aT) {
        paint(c, aT);
    }

    /** The HUD pass of a frame (GameGDX's name for paintGui). */
    public void drawHud(PolygonSpriteBatch c) {
        paintGui(c);
    }

    /** The 3D pass of a frame (GameGDX's name for paint3D). */
    public void drawModels(ModelBatch modelBatch) {
        paint3D(modelBatch);
    }

    /** Closes a popup of the current view. */
    public void removeSubView(GuiSubGameView view) {
        // Does nothing when there is no current view.
        if (currentCanvas != null) {
            currentCanvas.removeSubView(view);
        }
    }

    public void setTimeScale(float scale) {
        timeScale = scale;
    }

    public void incrementLaunchCount() {
        // The promo manager is initialized first, because paintGui and pointerPressed use
        // PromoAnimationManager_Client.instance.
        PromoAnimationManager_Client.initialize();

        //<editor-fold desc="Launch Count Logic">
        if(Storage.getValue("launchCount",null)==null) {
            Storage.setValue("launchCount", "0");
        }
        //Load launch count from disk and increment
        int launchCount = Integer.parseInt(Storage.getValue("launchCount", "0"));
        launchCount++;
        Storage.setValue("launchCount", "" + launchCount);
        // The class name is required because the local variable shadows the static field of the
        // same name.
        GameManager.launchCount = launchCount;
        //</editor-fold>

        Game.initializeGame();

        // postInitialize runs only after Game.initializeGame has returned, so it sees the game's
        // first setup.
        GameGDX.instance.postInitialize();
    }

    public void update() {
        // The current view gets onEnter before its first update.
        currentView = currentCanvas;
        // The view is entered before any update or subview work in this frame.
        if (currentCanvas != null) currentCanvas.enterIfNeeded();

        if (camera != null && camera.viewport != null) {
            // Half the viewport's world width is subtracted from 640: a width of 1280 gives 0 and
            // a width of 1000 gives 140.
            cameraOffsetY = (640 - camera.viewport.getWorldWidth() * 0.5f);
        }


        if (safeGuards[0]) {
            try {
                frameStartTime = getNanoTime();

                if (currentCanvas != null) {
                    // Subviews update from the last index down, which keeps the remaining indices
                    // valid if one removes itself from the list while updating.
                    for (int i = currentCanvas.subViews.size() - 1; i >= 0; i--) {
                        currentCanvas.subViews.get(i).update();
                    }

                    // The size is read again after the loop, so the view itself updates only when
                    // no subview is open; if the last subview closed during its update, the view
                    // updates in this same frame.
                    if (currentCanvas.subViews.size() <= 0) {
                        currentCanvas.update();
                    }
                } else {
                    Debug.print("Game.update:->currentCanvas null", (short) 64);
                }

                // updateTimeUs is refreshed only on frames where frameTimer.update() returns true;
                // on other frames the previous figure stays.
                if(frameTimer.update())updateTimeUs = (getNanoTime() - frameStartTime) / 1000;

                Debug.update();
            } catch (Throwable t) {
                Debug.logException("GAME_MANAGER_UPDATE", t);
                PlatformService.reportException("GAME_MANAGER_UPDATE", t);
            }
        } else {
            frameStartTime = getNanoTime();

            if (currentCanvas != null) {

                // Same update order as the guarded branch, without the catch.
                for (int i = currentCanvas.subViews.size() - 1; i >= 0; i--) {
                    currentCanvas.subViews.get(i).update();
                }

                if (currentCanvas.subViews.size() <= 0) {
                    currentCanvas.update();
                }
            } else {
                Debug.print("Game.update:->currentCanvas null", (short) 64);
            }

            if(frameTimer.update())updateTimeUs = (getNanoTime() - frameStartTime) / 1000;

            Debug.update();
        }
    }
}
