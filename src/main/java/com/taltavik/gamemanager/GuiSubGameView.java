package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

/**
 * A popup shown over a GameView (GameView.addSubView / removeSubView). While any popup is open,
 * GameManager sends input and update to the popups, the topmost first, instead of the view; a
 * pointer press or release stops at the first popup that returns true. Popups paint after the
 * view: paint(batch, alpha) in the world pass and paint(batch) in the GUI pass.
 */
public abstract class GuiSubGameView {
    /** The view this popup is shown on; set by GameView.addSubView. */
    public GameView parentView;
    public boolean active;
    public boolean paused;

    /** Closes this popup. */
    public void close() {
        GameView view = parentView != null ? parentView : GameManager.currentCanvas;
        if (view != null) {
            view.removeSubView(this);
        }
    }

    //<editor-fold desc="Lifecycle">

    /** Called when the popup is added to a view. */
    public void onEnter() {
        active = true;
    }

    /** Called when the popup is removed, before dispose. */
    public void onExit() {
        active = false;
    }

    /** Releases the popup's resources; called when it is removed or its view is left. */
    public void dispose() {
    }

    public void deallocate() {
        dispose();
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
    //</editor-fold>

    //<editor-fold desc="Called by GameManager / GameView">

    public void update() {
    }

    /** World pass. */
    public void paint(PolygonSpriteBatch batch, float alpha) {
    }

    /** GUI pass. */
    public void paintGUI(PolygonSpriteBatch batch) {
        paint(batch);
    }

    /** Draws the popup in screen coordinates. */
    public void paint(PolygonSpriteBatch batch) {
    }

    public void paint3D(ModelBatch modelBatch) {
    }

    /** Returns true when the press was used, so popups below do not get it. */
    public boolean pointerPressed(int pointerId, int x, int y) {
        return false;
    }

    public boolean pointerReleased(int pointerId, int x, int y) {
        return false;
    }

    public void pointerDragged(int pointerId, int x, int y) {
    }

    public void pointerMoved(int pointerId, int x, int y) {
    }

    public void onHover(int x, int y) {
        pointerMoved(0, x, y);
    }

    public boolean keyPressed(int keyCode) {
        return false;
    }

    public boolean keyReleased(int keyCode) {
        return false;
    }

    public void onBackKey() {
        onBackPressed();
    }

    /** Back closes the popup unless overridden. */
    public void onBackPressed() {
        close();
    }

    public void handleSwipe(int down, int horizontal) {
    }

    public void onDialogResult(int dialogId, int button, String[] data) {
    }

    public void onMessage(int type, String data) {
    }
    //</editor-fold>
}
