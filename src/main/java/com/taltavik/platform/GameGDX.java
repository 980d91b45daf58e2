/*
 * Runs the libGDX application: it steps through a staged start-up, then drives each frame through
 * a fixed 16 ms update loop followed by an ordered set of render passes. Touch, mouse, key and
 * controller events are converted to world coordinates or forwarded to the input mapper, the game
 * manager and the gesture detector. Static fields share state with the rest of the game, including
 * the instance itself, the shader pair, a queue of tasks handed off from other threads and
 * per-frame fill counters. Saves and queued tasks are handed to two single-thread executors, so
 * each kind runs in submission order away from the render call.
 */
package com.taltavik.platform;

import com.badlogic.gdx.math.Matrix4;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.DebugScreenRecorder;
import com.taltavik.gamemanager.CamShakeSpine;
import com.taltavik.gamemanager.CamTranslateShake;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.StaticInitializer;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.platform.inputmapping.UserToInputMapper;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GameGDX extends ApplicationAdapter implements InputProcessor, ControllerListener, RIWindowListener {

    /**
     * Holds -999 until the first resize with a game manager, which computes the game viewport's
     * screen Y once; later resizes reuse that value.
     */
    public static int viewportOffset = -999;
    /**
     * Both totals are zeroed at the start of every renderAll and are shown in the debug display
     * divided by the 1280 x 720 virtual screen area.
     */
    public static double textureFillTotal;
    public static double pixelFillTotal;
    public static UserToInputMapper inputMapper;
    /** The input mapper, read by the tutorial for the bound key names (set by UserToInputMapper). */
    public static UserToInputMapper keyMapping;
    /**
     * Id of the thread that ran initGame, which is the thread that calls render.
     */
    public static long mainThreadId;
    public static GameVibrationQueue vibrationQueue;
    public static boolean shaderReady;
    public static boolean touchInput;
    public static GameGDX instance;
    /**
     * Start-up stage read by runInitStep; create sets it back to 0.
     */
    public static int initStep;
    public long frameStartNanos, frameEndNanos;
    public float elapsedTime;

    /**
     * When set, it takes controller axis events in place of the input mapper.
     */
    public AxisListener axisListener;

    /**
     * These hold the cameras' own combined matrices, not copies, so they follow later camera
     * updates without being fetched again.
     */
    public Matrix4 cameraMatrix, hudMatrix;
    public int loadCounter;
    public SkeletonRenderer<PolygonSpriteBatch> taskQueue;
    public PolygonSpriteBatch batch;
    public ModelBatch modelBatch;
    public GameManager gameManager;
    public MyGesture gestureDetector;
    public int screenWidth;
    public int screenHeight;
    public Thread loadingThread;
    public int drawCalls;
    /**
     * Despite the name, this holds a System.currentTimeMillis value: the time of the last
     * fixed-step loop in render.
     */
    public long lastLoopNanos;
    /**
     * Milliseconds not yet consumed by 16 ms updates.
     */
    public long accumulatedNanos;
    /**
     * Nanoseconds between the two latest render calls. It is the divisor for the frame-time ratio.
     */
    public long deltaNanos = 1, lastNanoTime;
    public Random random = new Random();
    /**
     * True while the loading thread owns gameManager.update; updateGame skips the game updates
     * during that time.
     */
    public boolean running = false;
    // render pass order: 1 world, 3 models, 2 HUD, 4 polygon map
    public int[] renderPasses = {1, 3, 2, 4};
    public int frameCounter = 0;
    public Vector2 touchPoint = new Vector2();
    public PlatformUtilities platform;
    /** The platform, under the names the views use for text input and the network state. */
    public PlatformUtilities inputHandler, platformUtils;
    public MeshRenderer renderer = new MeshRenderer();
    public boolean isPaused;
    /**
     * Each executor has one worker thread, so the tasks submitted to it run one at a time, in the
     * order they were submitted.
     */
    public ExecutorService mainExecutor = Executors.newSingleThreadExecutor();
    public ExecutorService storageExecutor = Executors.newSingleThreadExecutor();
    /**
     * Tracks which shader is on the batch, so setShader is called only when the precision actually
     * changes.
     */
    public shaderPrecsions currentPrecision = shaderPrecsions.mediump;
    /**
     * Tasks from any thread wait here until render hands them to mainExecutor. Every access is
     * synchronized on the list, except the size check in render.
     */
    public static final ArrayList<Runnable> mainThreadTasks = new ArrayList<>();

    public GameGDX(PlatformUtilities platform) {
        instance = this;
        this.platform = platform;
        this.inputHandler = platform;
        this.platformUtils = platform;
        vibrationQueue = new GameVibrationQueue();
    }

    /**
     * Used from the loading thread's anonymous class to reset the counter on its outer instance.
     */
    public static int setLoadCounter(GameGDX instance, int loadCount) {
        instance.loadCounter = loadCount;
        return instance.loadCounter;
    }

    public static void noOp() {

    }

    /**
     * Despite the name, the task is only queued. render later runs it on mainExecutor's worker
     * thread, not on the render thread.
     */
    public static void runOnMainThread(Runnable task) {
        synchronized (mainThreadTasks) {
            mainThreadTasks.add(task);
        }
    }

    public static ShaderProgram defaultShader;
    public static ShaderProgram highpShader;

    public void sendEvent(int type, String param) {
        platform.sendEvent(type, param);
    }

    /**
     * Called once from runInitStep stage 3. The view size must be set before StaticInitializer and
     * GameManager are constructed, and the camera matrices can only be fetched after that.
     */
    public final void initGame() {
        loadCounter = 0;
        mainThreadId = Thread.currentThread().getId();
        Gdx.input.setInputProcessor(this);
        // Back goes to the game (its pause and exit dialogs), not to the activity.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        batch = new PolygonSpriteBatch();
        // On the first call defaultShader is still null; libGDX then gives the batch its built-in
        // shader, which the next line captures as the default.
        batch.setShader(defaultShader);
        defaultShader = batch.getShader();
        // The high-precision variant is the same program with every mediump in the fragment source
        // changed to highp.
        highpShader = new ShaderProgram(defaultShader.getVertexShaderSource(), defaultShader.getFragmentShaderSource().replace("mediump", "highp"));
        taskQueue = new SkeletonRenderer<>();
        taskQueue.setPremultipliedAlpha(false);
        GameManager.viewWidth = getVirtualWidth();
        GameManager.viewHeight = getVirtualHeight();
        StaticInitializer.initialize();
        gameManager = new GameManager();
        inputMapper = new UserToInputMapper(gameManager);
        cameraMatrix = GameManager.camera.worldCamera.combined;
        hudMatrix = GameManager.camera.hudCamera.combined;
        gameManager.init();
        gestureDetector = new MyGesture();
        loadCursor();
    }

    /**
     * Returns true while start-up is still going on, and render then returns without drawing. Each
     * call runs at most one stage, so the work is spread over several frames.
     */
    public final boolean runInitStep() {

        if (initStep < 6) {
            boolean shouldReturn = false;
            switch (initStep) {
                case 0: {
                    initStep++;
                    shouldReturn = true;
                    break;
                }
                case 1: {
                    initStep++;
                    platform.initialize();
                    shouldReturn = true;
                    break;
                }
                // Returns true without advancing, so render keeps returning until initStep is
                // changed from 2.
                case 2: {
                    shouldReturn = true;
                    break;
                }
                // Two increments take initStep from 3 to 5, so stage 4 is skipped on this path.
                case 3: {
                    initStep++;
                    initGame();
                    initStep++;
                    shouldReturn = true;
                    break;
                }
                case 4: {
                    shouldReturn = true;
                    break;
                }
                // Setting initStep to 6 ends start-up, so from the next frame this method returns
                // false.
                case 5: {
                    initStep++;
                    resize(Gdx.app.getGraphics().getWidth(), Gdx.app.getGraphics().getHeight());
                    shouldReturn = true;
                    break;

                }
                default:

            }
            if (shouldReturn)
                return true;
        }
        return false;
    }

    public void sendHomePressedAnalytics() {
        if (GameManager.currentCanvas == null) return;
        try {

            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            // The canvas id is used as the place when the canvas name is empty.
            dictionaryKeyValue.put("place", GameManager.currentCanvas.name.equals("") ? "" + GameManager.currentCanvas.id : GameManager.currentCanvas.name);
            AnalyticsManager.logEvent("HomePressed", dictionaryKeyValue, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sums the per-frame ratios and clears the sum and the count every 60 frames, so elapsedTime
     * covers at most the current 60-frame window.
     */
    public void accumulateFrameTime(double frameTimeInDeltaSpace) {
        elapsedTime += frameTimeInDeltaSpace;
        frameCounter++;
        int reportCount = 60;
        if (frameCounter == reportCount) {
            elapsedTime = 0;
            frameCounter = 0;
        }
    }

    /**
     * Parity is taken from the stored launchCount. For example, with launchCount 3, "odd" gives
     * true and "even" gives false. Any other pattern than even, odd or any gives false.
     */
    public boolean shouldShowRateApp(String pattern) {
        int launchCount = Integer.parseInt(Storage.getValue("launchCount", "0"));
        boolean show = false;

        if (pattern.equals("even")) {
            show = launchCount % 2 == 0;
        } else if (pattern.equals("odd")) {
            show = launchCount % 2 != 0;
        } else if (pattern.equals("any")) {
            show = true;
        }

        // The prompt is offered only while no rateApp value is stored, which is when it reads back
        // as the default "NA".
        show = show && (Storage.getValue("rateApp", "NA").equals("NA"));

        return show;
    }

    /**
     * The switch lasts only for the rest of the frame, because renderAll puts the mediump shader
     * back at its start.
     */
    public void useHighpShader() {
        if (currentPrecision != shaderPrecsions.highp) {
            currentPrecision = shaderPrecsions.highp;
            batch.setShader(highpShader);
        }
    }

    /**
     * The cursor's hotspot is its top-left pixel. The pixmap is disposed once the cursor has been
     * made from it.
     */
    public final void loadCursor() {
        Pixmap cursorPixmap = new Pixmap(Gdx.files.internal("cursor.png"));
        Cursor cursor = Gdx.graphics.newCursor(cursorPixmap, 0, 0);
        cursorPixmap.dispose();
        Gdx.graphics.setCursor(cursor);
    }

    public void platformResume() {
        platform.resume();
    }

    /**
     * Every call raises loadCounter and sets running, even when a thread already exists.
     */
    public void startLoadingThread() {
        loadCounter++;
        running = true;
        // At most one thread is created per instance: the field is not cleared when the thread
        // ends, so later calls stop here.
        if (loadingThread != null) {
            Debug.v("Loading Thread Already Active for this instance !!");
            return;
        }
        // The thread name joins the load counter and the start time in milliseconds.
        loadingThread = new Thread(loadCounter + "_" + System.currentTimeMillis()) {
            @Override
            public void run() {
                while (running) {
                    try {
                        // The loop calls gameManager.update repeatedly until running is cleared or
                        // an exception occurs.
                        if (Thread.currentThread().getId() == loadingThread.getId()) {
                            System.out.println("Loading Thread " + Thread.currentThread().getName() + " is Running ");
                            gameManager.update();
                        } else {
                            Debug.v("ID does not match with current loading" + loadingThread.getName() + " thread, Breaking " + Thread.currentThread().getName());
                            break;
                        }
                    } catch (Exception e) {
                        // An exception from update ends the loop and clears running, so updateGame
                        // takes over game updates again.
                        System.out.println("Exit Loading Thread Inturrupted " + Thread.currentThread().getName());
                        running = false;
                        break;
                    }
                }
                System.out.println("Exiting, Work is done..." + Thread.currentThread().getName());
                // Runs on every exit path of the loop.
                setLoadCounter(GameGDX.this, 0);
            }
        };
        loadingThread.start();
    }

    public void forwardEvent(int type, String param) {
        gameManager.onKeyTyped(type, param);
    }

    public void onActivityResult(int requestCode, int resultCode, String[] data) {
        // A result code of -111 is dropped and never reaches the game manager.
        if (resultCode == -111) return;
        gameManager.onUserSelection(requestCode, resultCode, data);
    }

    public void platformStop() {
        platform.stop();
    }

    public void resume() {
        isPaused = false;
        if (gameManager != null) {
            gameManager.resume();
        }
    }

    /**
     * Controller events clear touchInput, while key and mouse events set it.
     */
    public boolean axisMoved(Controller controller, int keycode, float amountY) {
        touchInput = false;
        if (axisListener != null)
            axisListener.onAxisMoved(controller, keycode, amountY);
        else
            inputMapper.onAxisMoved(controller, keycode, amountY);
        return false;
    }

    public boolean touchDown(int x, int y, int pointer, int button) {
        // A touch sets this flag and a key press other than back or volume clears it.
        GameManager.initialized = true;
        // unproject writes into touchPoint and returns it, turning screen pixels into
        // game-viewport world coordinates, which are then truncated to int.
        Vector2 point = GameManager.camera.gameViewport.unproject(touchPoint.set(x, y));
        touchPoint = point;
        x = (int) point.x;
        y = (int) point.y;
        gameManager.pointerPressed(pointer, x, y);
        if (gestureDetector != null) {
            gestureDetector.onPointerDown(pointer);
            // The gesture detector gets the down event before the position; on release, touchUp
            // sends the position before the up event.
            gestureDetector.onPointerMoved(pointer, x, y);
        }
        return true;
    }

    public void create() {
        initStep = 0;
    }

    public boolean buttonDown(Controller controller, int keycode) {
        touchInput = false;
        inputMapper.onButtonDown(controller, keycode);
        return false;
    }

    /**
     * shutdown stops the executors from taking new work, but tasks already submitted still run.
     */
    public void dispose() {
        mainExecutor.shutdown();
        storageExecutor.shutdown();
        if (batch != null) batch.dispose();
        if (highpShader != null) highpShader.dispose();
        Gdx.app.exit();
    }

    /**
     * Hover coordinates are passed on in raw screen pixels, not unprojected like touches.
     */
    public boolean mouseMoved(int x, int y) {
        touchInput = true;
        if (gameManager != null) {
            gameManager.onHover(x, y);
        }
        return false;
    }

    public boolean touchUp(int x, int y, int pointer, int button) {
        Vector2 point = GameManager.camera.gameViewport.unproject(touchPoint.set(x, y));
        touchPoint = point;
        x = (int) point.x;
        y = (int) point.y;
        gameManager.pointerReleased(pointer, x, y);
        if (gestureDetector != null) {
            gestureDetector.onPointerMoved(pointer, x, y);
            gestureDetector.onPointerUp(pointer);
        }
        return true;
    }

    public boolean scrolled(float x, float y) {
        return false;
    }

    public boolean touchDragged(int x, int y, int pointer) {

        Vector2 point = GameManager.camera.gameViewport.unproject(touchPoint.set(x, y));
        touchPoint = point;
        x = (int) point.x;
        y = (int) point.y;
        gameManager.pointerDragged(pointer, x, y);
        if (gestureDetector != null) {
            gestureDetector.onPointerMoved(pointer, x, y);
        }
        return true;
    }

    public boolean buttonUp(Controller controller, int keycode) {
        touchInput = false;
        inputMapper.onButtonUp(controller, keycode);
        return false;
    }

    /**
     * Key releases reach the entity editor only with debug enabled and on a platform that is not
     * mobile.
     */
    public boolean keyUp(int keycode) {
        touchInput = true;
        inputMapper.onKeyUp(keycode);
        if (Debug.enabled) {
            if (!PlatformService.isMobile()) {
                DebugEntityEditor.getInstance().keyReleased(keycode, 0);
            }
        }
        return true;
    }

    public void connected(Controller controller) {
    }

    public boolean keyDown(int keycode) {
        touchInput = true;

        // back and volume keys leave the touch flag as it is
        if (keycode != 4 && keycode != 25 && keycode != 24) {
            GameManager.initialized = false;

        }

        // key 141 toggles between fullscreen and windowed mode
        if (keycode == 141 && Gdx.graphics.supportsDisplayModeChange()) {
            // Fullscreen uses the current monitor's display mode; windowed mode goes back to the
            // 1280 x 720 virtual size.
            if (!Gdx.graphics.isFullscreen()) {
                Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode(Gdx.graphics.getMonitor()));
            } else {
                Gdx.graphics.setWindowedMode(getVirtualWidth(), getVirtualHeight());
            }
        }

        inputMapper.onKeyDown(keycode);
        if (Debug.enabled) {
            if (!PlatformService.isMobile()) {
                DebugEntityEditor.getInstance().keyPressed(keycode, 0);
            }
        }
        return true;
    }

    public boolean keyTyped(char character) {
        return false;
    }

    /**
     * Both viewports are updated without re-centring the camera. The game viewport's screen height
     * is then stretched by up to 35% into the free space. For example, with a base height of 800
     * and a window height of 1200: maxY = min(1200, 1080) = 1080 and freeY = 280, so the first
     * offset is screenY - 140.
     */
    public void resize(int newWidth, int newHeight) {
        if (gameManager != null) {
            GameManager.camera.fullViewport.update(newWidth, newHeight, false);
            GameManager.camera.gameViewport.update(newWidth, newHeight, false);
            int baseY = GameManager.camera.gameViewport.getScreenHeight();
            int maxY = (int) Math.min(newHeight, baseY * 1.35F);
            int freeY = maxY - baseY;
            GameManager.camera.gameViewport.setScreenHeight(maxY);
            // The offset is fixed on the first resize only, so later resizes keep the same screen
            // Y.
            if (viewportOffset == -999) {
                viewportOffset = GameManager.camera.gameViewport.getScreenY() - freeY / 2;
            }
            int freeX = (int) (GameManager.camera.fullViewport.getWorldWidth() - GameManager.camera.gameViewport.getWorldWidth());
            int yt = freeX / 2;
            GameManager.camera.gameViewport.setScreenY(viewportOffset);
        }
        screenWidth = newWidth;
        screenHeight = newHeight;
    }

    public void disconnected(Controller controller) {
        if (gameManager != null) {
            gameManager.onGameEvent(controller);
        }
    }

    /**
     * Each frame runs these steps in order: the reward-ad gate, the ready gate, the start-up
     * stages, the fixed 16 ms updates, rendering, the save hand-off and the main-thread task
     * hand-off.
     */
    public void render() {
        // While a reward placement is pending, the screen is cleared for frames with timer values
        // 0, 1 and 2. The ad is shown on the next frame and the placement is cleared.
        if (Game.rewardPlacement != "" && !Game.isAdInProgress) {
            if (Game.rewardAdTimer > 2) {
                Game.isAdInProgress = true;
                AdManager.showAd(Game.rewardPlacement);
                Game.rewardPlacement = "";
            } else {
                Bitmap.clearScreen();
                Game.rewardAdTimer++;
                return;
            }
        }
        // No drawing or updates happen while an ad is in progress or before the game is ready.
        if (Game.isAdInProgress) return;
        if (!Game.isGameReady) return;
        if (runInitStep()) {
            return;
        }

        platform.update();
        // nowNanos is called twice, so the time between the two calls is not counted in either
        // delta.
        deltaNanos = nowNanos() - lastNanoTime;
        lastNanoTime = nowNanos();

        // wait until at least one 16 ms step has passed since the last loop
        long now = System.currentTimeMillis();
        // Busy-waits until at least 16 ms have passed since the previous loop time.
        long dt = now - lastLoopNanos;
        while (dt < 16) {
            now = System.currentTimeMillis();
            dt = now - lastLoopNanos;
        }
        lastLoopNanos = now;
        // Any gap over 80 ms, such as a stall or coming back from the background, counts as a
        // single 16 ms step, so there is no burst of catch-up updates.
        dt = (dt > 80) ? 16 : dt;
        accumulatedNanos += dt;

        frameStartNanos = nowNanos();

        // Runs one update for every full 16 ms. A remainder of 4 ms or less is dropped. For
        // example, 20 gives one update and then 0. A total of 37 gives two updates and keeps 5.
        while (accumulatedNanos >= 16) {
            updateGame();
            accumulatedNanos -= 16;

            if (accumulatedNanos <= 4)
                accumulatedNanos = 0;
        }

        renderAll();
        frameEndNanos = nowNanos();
        // Ratio of this frame's update and render time to the full time between render calls. For
        // example, 8 ms of work in a 16 ms interval gives 0.5.
        float frameTimeInDeltaSpace = (float) (frameEndNanos - frameStartNanos) / deltaNanos;
        accumulateFrameTime(frameTimeInDeltaSpace);

        // Saving runs on the storage worker thread; the flag is cleared right after submitting, so
        // a request made during a save triggers another save.
        if (Storage.pendingSave) {
            storageExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    Storage.save();
                }
            });
            Storage.pendingSave = false;
        }

        try {
            // The list is copied and cleared under its lock, so tasks added while the batch runs
            // go into the next frame's batch.
            if (mainThreadTasks.size() > 0) {
                ArrayList<Runnable> pending;
                synchronized (mainThreadTasks) {
                    pending = new ArrayList(mainThreadTasks);
                    mainThreadTasks.clear();
                }

                mainExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        if (pending.size() > 0) {
                            for (int i = 0; i < pending.size(); i++) {
                                pending.get(i).run();
                            }
                            pending.clear();
                        }
                    }
                });
            }
        } catch (Exception e)

        {
            e.printStackTrace();
        }
    }

    public void pause() {
        isPaused = true;
        if (gameManager != null) {
            gameManager.pause();
        }
    }

    /**
     * Passes run in the order given by renderPasses, and numbers outside 1 to 4 are ignored. The
     * fill counters, the draw-call count and the debug label index are reset here for each frame.
     */
    public void renderAll() {
        if (currentPrecision != shaderPrecsions.mediump) {
            currentPrecision = shaderPrecsions.mediump;
            batch.setShader(defaultShader);
        }
        pixelFillTotal = 0;
        textureFillTotal = 0;
        drawCalls = 0;
        Bitmap.debugLabelIndex = 0;

        for (int pass : renderPasses) {
            switch (pass) {
                case 1:
                    // Camera shake is applied just before the world pass, so the shaken view is
                    // used for this frame's world drawing.
                    if (CamTranslateShake.active || CamShakeSpine.active) {
                        GameManager.camera.applyShake();
                    }
                    batch.begin();
                    batch.setProjectionMatrix(cameraMatrix);
                    gameManager.paint(batch, 0);
                    batch.end();
                    break;
                case 2:
                    batch.begin();
                    batch.setProjectionMatrix(hudMatrix);
                    gameManager.paintGui(batch);
                    vibrationQueue.onRender(batch);
                    // paintShake steps the running shakes and takes out an offset left by one
                    // that has ended or was cut short.
                    GameManager.camera.paintShake(batch);
                    batch.end();
                    break;
                case 3:
                    if (modelBatch != null) {
                        modelBatch.begin(GameManager.camera.worldCamera);
                        // The depth buffer is cleared inside the model pass, so models are
                        // depth-tested only against each other and not against anything drawn
                        // before them.
                        Gdx.gl.glClear(256); // GL_DEPTH_BUFFER_BIT
                        gameManager.paint3D(modelBatch);
                        modelBatch.end();
                        if (DebugScreenDisplay.visible) {
                            DebugScreenDisplay.setValue("rc_3D", drawCalls);
                        }
                    }
                    break;
                case 4:
                    batch.begin();
                    batch.setProjectionMatrix(cameraMatrix);

                    if (PolygonMap.getInstance() != null) {
                        PolygonMap.getInstance().paintOverlay(batch, (PolygonMap.getInstance().overlay));
                    }
                    batch.end();
                    break;
                default:
                    break;
            }
        }

        // Fill is shown in whole virtual screens. For example, a pixelFillTotal of 1843200 over
        // 1280 x 720 = 921600 reads as 2.000.
        if (DebugScreenDisplay.visible) {
            DebugScreenDisplay.setValue("pixel_fill (screens)", String.format("%.3f",
                    (pixelFillTotal / (getVirtualWidth() * getVirtualHeight()))));
            DebugScreenDisplay.setValue("texture_fill (screens)", String.format("%.3f",
                    (textureFillTotal / (getVirtualWidth() * getVirtualHeight()))));
            if (DebugScreenRecorder.isRecording()) DebugScreenRecorder.getInstance().captureFrame(batch);
            batch.begin();
            batch.setProjectionMatrix(hudMatrix);
            batch.end();

        }
    }

    public void updateGame() {
        DebugScreenDisplay.stepDrawCount = 0;
        DebugScreenDisplay.stepUpdateCount = 0;
        // While the loading thread is running, it owns gameManager.update. Input mapping,
        // vibration, sound and music are paused with it, but gestures still update.
        if (!running) {
            inputMapper.update();
            gameManager.update();
            vibrationQueue.updateAll();
            Sound.update();
            MusicManager.updateMusic();
        }
        if (gestureDetector != null) gestureDetector.update();
    }

    public void exitApp() {
        AnalyticsManager.onExit();
        PlatformService.sleep(100);
        Gdx.app.exit();
    }

    /**
     * The game is laid out for a fixed 1280 x 720 virtual screen, whatever the window size.
     */
    public int getVirtualWidth() {
        return 1280;
    }

    public int getVirtualHeight() {
        return 720;
    }

    public String getPlatformName() {
        return platform.getPlatformName();
    }

    public String getPlatformLanguage() {
        return platform.getPlatformLanguage();
    }

    public long nowNanos() {
        return System.nanoTime();
    }

    /**
     * Scales the cursor position from window pixels to virtual units. For example, x 960 in a
     * 1920-wide window gives 640.
     */
    public int getScaledWidth() {
        return (int) (Gdx.input.getX() * getVirtualWidth() / (float) screenWidth);
    }

    public int getScaledHeight() {
        return (int) (Gdx.input.getY() * getVirtualHeight() / (float) screenHeight);
    }

    /**
     * Size of the game's virtual screen.
     */
    public int getWidth() {
        return getVirtualWidth();
    }

    public int getHeight() {
        return getVirtualHeight();
    }

    /**
     * After the game is initialised: game controllers start reporting to this instance, and the
     * shaders are ready for the loading screen.
     */
    public void postInitialize() {
        try {
            Controllers.addListener(this);
        } catch (Throwable t) {
            Debug.log("Controllers not available: " + t);
        }
        shaderReady = true;
    }

    /**
     * A level starts: the frame clock restarts so the time spent loading is not caught up.
     */
    public void onGameplayStart() {
        lastLoopNanos = System.currentTimeMillis();
        accumulatedNanos = 0;
        lastNanoTime = nowNanos();
    }

    /**
     * Draws a textured triangle mesh of a bitmap. Vertices are x, y, color, u, v with u and v
     * from 0 to 1 across the bitmap's own region; the mesh is scaled about (cX, cY), rotated by
     * angle degrees about it and moved to (x, y), tinted with r, g, b, a (0-255).
     */
    public static class MeshRenderer {
        public float[] buffer = new float[0];
        public Color tint = new Color();

        /**
         * Same as drawMeshScaled with both extra axis scales set to 1.
         */
        public void drawMesh(PolygonSpriteBatch batch, float[] vertices, float x, float y, float angle, float cX, float cY, float scale, short[] indices, Bitmap bitmap, int r, int g, int b, int a) {
            drawMeshScaled(batch, vertices, x, y, angle, cX, cY, scale, indices, bitmap, r, g, b, a, 1, 1);
        }

        /**
         * Nothing is drawn if the batch, the vertices, the indices, the bitmap or its sprite is
         * null.
         */
        public void drawMeshScaled(PolygonSpriteBatch batch, float[] vertices, float x, float y, float angle, float cX, float cY, float scale, short[] indices, Bitmap bitmap, int r, int g, int b, int a, float scaleX, float scaleY) {
            if (batch == null || vertices == null || indices == null || bitmap == null || bitmap.sprite == null) {
                return;
            }
            // The scratch buffer only grows and is reused between calls, so only the first
            // vertices.length entries are written for each mesh.
            if (buffer.length < vertices.length) {
                buffer = new float[vertices.length];
            }
            Texture texture = bitmap.sprite.getTexture();
            float u1 = bitmap.sprite.getU(), u2 = bitmap.sprite.getU2();
            float v1 = bitmap.sprite.getV(), v2 = bitmap.sprite.getV2();
            float cos = (float) Math.cos(Math.toRadians(angle));
            float sin = (float) Math.sin(Math.toRadians(angle));
            float color = tint.set(r / 255f, g / 255f, b / 255f, a / 255f).toFloatBits();
            // Steps one whole five-float vertex at a time; trailing floats that do not form a full
            // vertex are not transformed.
            for (int i = 0; i + 4 < vertices.length; i += 5) {
                // Each point is offset from the centre and scaled per axis. It is then rotated
                // with the standard 2D rotation and moved back by the centre plus (x, y).
                float px = (vertices[i] - cX) * scale * scaleX;
                float py = (vertices[i + 1] - cY) * scale * scaleY;
                buffer[i] = x + cX + px * cos - py * sin;
                buffer[i + 1] = y + cY + px * sin + py * cos;
                buffer[i + 2] = color;
                // Maps 0 to 1 into the sprite's atlas region. For example, with a region from u
                // 0.25 to 0.5, a vertex u of 0.5 becomes 0.375.
                buffer[i + 3] = u1 + vertices[i + 3] * (u2 - u1);
                buffer[i + 4] = v1 + vertices[i + 4] * (v2 - v1);
            }
            batch.draw(texture, buffer, 0, vertices.length, indices, 0, indices.length);
        }
    }

    public enum shaderPrecsions {
        mediump, highp;
    }
}
