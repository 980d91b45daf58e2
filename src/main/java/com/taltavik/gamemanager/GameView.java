package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;

/**
 * A whole screen of the game (splash, level select, gameplay, credits...). GameManager holds the
 * current one in currentCanvas and calls its entry methods (update, paint, paintGUI, paint3D,
 * pointerPressed/Dragged/Released, keyPressed/Released, onHover, onBackKey, onUserSelection,
 * onUserInput, pause, resume). Each entry forwards to a hook that subclasses override:
 * pointerPressed -> onTap, pointerDragged -> onPointerDown, pointerReleased -> onPointerUp,
 * onHover -> onPointerMoved, keyPressed/keyReleased -> onKeyDown/onKeyUp, paint -> renderScene,
 * paintGUI -> renderOverlay, onBackKey -> onBackPressed, onUserSelection -> onDialogResult,
 * onUserInput -> onEntityEvent, pause/resume -> onPause/onResume. A subclass may also override
 * an entry itself and so take over that event.
 * <p>
 * Lifecycle: the constructor builds the view; onEnter runs once before its first frame (see
 * enterIfNeeded, called by GameManager.update); a view change requested with requestViewChange
 * runs on the next frame: onExit, then Game.navigateToView, which calls deallocate. Popups
 * (GuiSubGameView) are pushed with addSubView; while any is open GameManager sends input and
 * update to them instead of the view, and paints them over it.
 */
public abstract class GameView {
    /** The view id (500 gameplay, 505 level select, 516 splash...); id, viewId, ID and viewType hold the same value. */
    public int id;
    public int viewId;
    public int ID;
    public int viewType;
    public String name = "";
    /** Category shown by a scrolling button list (set by ScrollingButtonManager). */
    public int selectedCategory;
    /** Open popups, the last one on top. */
    public ArrayList<GuiSubGameView> subViews = new ArrayList<>();
    /** In-game dialog boxes currently shown over this view, the newest first. */
    public ArrayList<DialogBoxView> dialogBoxes = new ArrayList<>();
    public boolean entered;
    public boolean exited;
    public boolean paused;
    public boolean viewChangeRequested;
    public int requestedViewId = -1;

    public GameView() {
        this("");
    }

    /**
     * The id is the one Game.createViewForId is building (it stores it in GameManager.newViewId
     * before constructing the view); a subclass may assign its own afterwards.
     */
    public GameView(String name) {
        this.name = name != null ? name : "";
        setViewId(GameManager.newViewId);
        GameManager.currentView = this;
    }

    public GameView(int viewId) {
        this("");
        setViewId(viewId);
    }

    public void setViewId(int viewId) {
        this.id = viewId;
        this.viewId = viewId;
        this.ID = viewId;
        this.viewType = viewId;
    }

    public int getViewId() {
        return viewId;
    }

    //<editor-fold desc="Lifecycle">

    /** Runs onEnter once, before the view's first update. */
    public void enterIfNeeded() {
        if (!entered) {
            entered = true;
            exited = false;
            onEnter();
        }
    }

    /** Runs onExit once, if the view was entered. */
    public void exitIfNeeded() {
        if (entered && !exited) {
            exited = true;
            onExit();
        }
    }

    /**
     * Changes to another view on the next frame, outside whatever input or update handler asked
     * for it. Only the first request of a view counts.
     */
    public void requestViewChange(final int targetViewId) {
        if (viewChangeRequested) {
            return;
        }
        viewChangeRequested = true;
        requestedViewId = targetViewId;
        Runnable change = new Runnable() {
            @Override
            public void run() {
                if (GameManager.currentCanvas != GameView.this) {
                    return;
                }
                exitIfNeeded();
                Game.navigateToView(targetViewId);
            }
        };
        if (Gdx.app != null) {
            Gdx.app.postRunnable(change);
        } else {
            change.run();
        }
    }

    /** Called once before the first frame of the view. */
    public void onEnter() {
    }

    /** Called once when the view is left, before deallocate. */
    public void onExit() {
    }

    /** Releases everything the view holds; called by Game.navigateToView when the view is left. */
    public void deallocate() {
        disposeResources();
    }

    /** Closes the open popups and dialog boxes. */
    public void disposeResources() {
        releaseViewResources();
    }

    /** Same as disposeResources (the base part only, so an override of either cannot recurse). */
    public void releaseResources() {
        releaseViewResources();
    }

    /** Same as disposeResources (the base part only). */
    public void disposeAssets() {
        releaseViewResources();
    }

    private void releaseViewResources() {
        for (int i = subViews.size() - 1; i >= 0; i--) {
            GuiSubGameView view = subViews.get(i);
            if (view != null) {
                view.onExit();
                view.dispose();
            }
        }
        subViews.clear();
        dialogBoxes.clear();
    }

    public void pause() {
        paused = true;
        for (int i = 0; i < subViews.size(); i++) {
            subViews.get(i).pause();
        }
        onPause();
    }

    public void resume() {
        paused = false;
        for (int i = 0; i < subViews.size(); i++) {
            subViews.get(i).resume();
        }
        onResume();
    }

    public void onPause() {
    }

    public void onResume() {
    }
    //</editor-fold>

    //<editor-fold desc="Popups">

    /** Opens a popup over the view; it receives input and update until removed. */
    public void addSubView(GuiSubGameView view) {
        if (view == null || subViews.contains(view)) {
            return;
        }
        view.parentView = this;
        subViews.add(view);
        view.onEnter();
        onSubViewChanged(view);
    }

    /** Closes a popup: onExit, then dispose. */
    public void removeSubView(GuiSubGameView view) {
        if (view == null || !subViews.remove(view)) {
            return;
        }
        if (view instanceof DialogBoxView) {
            dialogBoxes.remove(view);
        }
        view.onExit();
        view.dispose();
        onSubViewChanged(view);
    }

    /** Shows an in-game dialog box over the view. */
    public void addDialogBox(DialogBoxView dialog) {
        if (subViews.contains(dialog)) {
            return;
        }
        dialogBoxes.insert(0, dialog);
        addSubView(dialog);
    }

    public ArrayList<DialogBoxView> getDialogBoxes() {
        return dialogBoxes;
    }

    public GuiSubGameView getTopSubView() {
        return subViews.size() > 0 ? subViews.get(subViews.size() - 1) : null;
    }

    /** Called after a popup was added or removed. */
    public void onSubViewChanged(GuiSubGameView view) {
    }
    //</editor-fold>

    //<editor-fold desc="Entries called by GameManager">

    public void update() {
    }

    public void paint(PolygonSpriteBatch batch, float alpha) {
        renderScene(batch, alpha);
    }

    public void paintGUI(PolygonSpriteBatch batch) {
        renderOverlay(batch);
    }

    public void paint3D(ModelBatch modelBatch) {
    }

    public void pointerPressed(int pointerId, int x, int y) {
        onTap(pointerId, x, y);
    }

    public void pointerDragged(int pointerId, int x, int y) {
        onPointerDown(pointerId, x, y);
    }

    public void pointerReleased(int pointerId, int x, int y) {
        onPointerUp(pointerId, x, y);
    }

    public void onHover(int x, int y) {
        onPointerMoved(x, y);
    }

    public void keyPressed(int keyCode, int action) {
        onKeyDown(keyCode, action);
    }

    public void keyReleased(int keyCode, int action) {
        onKeyUp(keyCode, action);
    }

    public void onBackKey() {
        onBackPressed();
    }

    /** A swipe gesture; down and horizontal give its direction. */
    public void handleSwipe(int down, int horizontal) {
    }

    /** A dialog answer (platform dialog or DialogBoxView): popups hear it first, then the view. */
    public void onUserSelection(int selectionId, int selectionStatus, String[] params) {
        for (int i = subViews.size() - 1; i >= 0; i--) {
            subViews.get(i).onDialogResult(selectionId, selectionStatus, params);
        }
        onDialogResult(selectionId, selectionStatus, params);
    }

    /** A platform event with a text argument (GameGDX.forwardEvent). */
    public void onUserInput(int type, String data) {
        for (int i = subViews.size() - 1; i >= 0; i--) {
            subViews.get(i).onMessage(type, data);
        }
        onEntityEvent(type, data);
    }

    /** A game controller was disconnected. */
    public void onGameEvent() {
        onControllerDisconnected();
    }

    public void onAdDownloaded(String adSpot) {
    }

    public void onAdDownloadFailed(String adSpot) {
    }

    /** Loads the view that comes after this one (used by tool views); nothing here. */
    public void onLoad(int nextViewId) {
    }

    /** A text command for the view (tool views); nothing here. */
    public void onCommand(String command) {
    }

    /** A text message for the view (tool views); nothing here. */
    public void onMessage(String message) {
    }
    //</editor-fold>

    //<editor-fold desc="Hooks">

    /** Draws the world (camera) layer. */
    public void renderScene(PolygonSpriteBatch batch, float alpha) {
    }

    /** Draws the HUD/GUI layer, in screen coordinates. */
    public void renderOverlay(PolygonSpriteBatch batch) {
    }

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

    public void onKeyDown(int keyCode, int action) {
    }

    public void onKeyUp(int keyCode, int action) {
    }

    public void onBackPressed() {
    }

    public void onDialogResult(int dialogId, int button, String[] data) {
    }

    public void onEntityEvent(int type, String data) {
    }

    public void onControllerDisconnected() {
    }
    //</editor-fold>
}
