package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.platform.AnimationEventListener;

/**
 * A screen inside a GameView (loading, pause, level clear, game over...). The host view drives
 * it: ViewGameplay keeps one current screen and calls load/onEnter/onExit, update,
 * render/renderOverlay, onTap (pointer pressed), onPointerDown (dragged), onPointerUp (released),
 * onPointerMoved, onKeyDown/onKeyUp, onBackPressed, onDialogResult, onEntityEvent and finally
 * dispose or deallocate. paint/paintGUI, keyPressed/keyReleased, init, pause/resume are the same
 * events under the names other hosts use. A screen is the listener of the skeletons it makes
 * (new SpineSkeleton(this, ...)); the animation hooks do nothing unless overridden.
 */
public abstract class Screen implements AnimationEventListener {
    /** Screen id (401 pause, 404 level clear, 405 game over...); id holds the same value. */
    public int screenId;
    public int id;
    public String screenName;
    /** The view that shows this screen. */
    public GameView gameView;
    /** Keyboard/gamepad focus over the screen's buttons, if the screen uses one. */
    public ButtonSelector buttonSelector;
    public boolean active;
    public boolean paused;
    public boolean screenDisposed;

    public Screen(int screenId, GameView gameView) {
        this(screenId, gameView, null);
    }

    public Screen(int screenId, GameView gameView, String screenName) {
        this.screenId = screenId;
        this.id = screenId;
        this.gameView = gameView;
        this.screenName = screenName != null ? screenName : getClass().getSimpleName();
    }

    //<editor-fold desc="Lifecycle">

    /** Loads the screen's assets. */
    public void load() {
    }

    public void init() {
        load();
    }

    /** The screen becomes the current one. */
    public void onEnter() {
        active = true;
    }

    /** The screen stops being the current one. */
    public void onExit() {
        active = false;
    }

    public void pause() {
        paused = true;
        onPause();
    }

    public void resume() {
        paused = false;
        onResume();
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /** Final release: releaseResources, then deallocate; later calls do nothing. */
    public void dispose() {
        if (screenDisposed) {
            return;
        }
        screenDisposed = true;
        releaseResources();
        deallocate();
    }

    /** Releases the screen's assets (bitmaps, skeletons, the button selector). */
    public void releaseResources() {
        releaseScreenResources();
    }

    /** Same as releaseResources (the base part only, so an override of either cannot recurse). */
    public void disposeResources() {
        releaseScreenResources();
    }

    private void releaseScreenResources() {
        if (buttonSelector != null) {
            buttonSelector.release();
        }
        buttonSelector = null;
    }

    /** Drops the screen's references. */
    public void deallocate() {
        buttonSelector = null;
        gameView = null;
    }
    //</editor-fold>

    //<editor-fold desc="Frame">

    public void update() {
    }

    /**
     * World pass: drawn instead of the host's map while the screen is current (ViewGameplay
     * renderScene, GUIGameView renderScene). A screen shown over a level draws the map here
     * (ScreenGameOver, ScreenLevelClear, GameplayScreen); the default draws nothing.
     */
    public void render(PolygonSpriteBatch batch) {
    }

    /**
     * GUI pass, after the world pass: the screen's panel, dimming and buttons, so they lie over
     * the map drawn by render.
     */
    public void renderOverlay(PolygonSpriteBatch batch) {
    }

    public void paint(PolygonSpriteBatch batch) {
        render(batch);
    }

    public void paintGUI(PolygonSpriteBatch batch) {
        renderOverlay(batch);
    }
    //</editor-fold>

    //<editor-fold desc="Animation">

    /** An event key of one of the screen's skeletons' animations. */
    @Override
    public void onAnimationEvent(int trackIndex, float time, String eventName) {
    }

    /** An animation of one of the screen's skeletons ended (trackIndex = its animation id). */
    @Override
    public void onAnimationComplete(int trackIndex) {
    }
    //</editor-fold>

    //<editor-fold desc="Input">

    /** Pointer pressed. */
    public void onTap(int pointerId, int x, int y) {
    }

    /** Pointer dragged while pressed. */
    public void onPointerDown(int pointerId, int x, int y) {
    }

    /** Pointer released. */
    public void onPointerUp(int pointerId, int x, int y) {
    }

    /** Mouse moved without a button (desktop). */
    public void onPointerMoved(int x, int y) {
    }

    public void onKeyDown(int keyCode) {
    }

    public void onKeyUp(int keyCode) {
    }

    public void keyPressed(int keyCode) {
        onKeyDown(keyCode);
    }

    public void keyReleased(int keyCode) {
        onKeyUp(keyCode);
    }

    public void onBackPressed() {
    }

    public void onDialogResult(int dialogId, int button, String[] data) {
    }

    /** A platform/entity event with a text argument, passed on by the host view. */
    public void onEntityEvent(String data) {
    }
    //</editor-fold>
}
