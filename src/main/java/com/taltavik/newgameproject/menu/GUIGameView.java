package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.menu.buttons.ScrollingButtonManager;
import com.taltavik.platform.Bitmap;

/**
 * Base of the menu views built from a GUI map. The subclass creates its screen (a Screen that
 * loads the map and handles its buttons) in createScreen; this class drives it like ViewGameplay
 * drives its screens, and adds the keyboard/gamepad focus (buttonSelector), an optional tutorial
 * overlay, an optional scrolling button list and a short fade-in when the view is entered.
 */
public abstract class GUIGameView extends GameView {
    /** Length of the fade-in, in seconds. */
    public static final float TRANSITION_TIME = 0.3f;
    /** The GUI view being shown, if any. */
    public static GUIGameView current;
    /** True while a popup or dialog is open over the view. */
    public static boolean popupOpen;

    public Screen screen;
    public GameTutorial tutorial;
    public ButtonSelector buttonSelector;
    public ScrollingButtonManager scrollingButtonManager;
    public Timer transition = new Timer(TRANSITION_TIME);
    public boolean guiDisposed;

    public GUIGameView(int viewId) {
        super(viewId);
        current = this;
        popupOpen = false;
        buttonSelector = new ButtonSelector();
        createScreen();
        if (screen != null) {
            screen.load();
        }
    }

    /** Creates the view's screen and assigns it to screen. */
    public abstract void createScreen();

    @Override
    public void onEnter() {
        transition.start(false);
        if (screen != null) {
            screen.onEnter();
        }
    }

    @Override
    public void onExit() {
        if (screen != null) {
            screen.onExit();
        }
    }

    @Override
    public void update() {
        transition.update();
        if (screen != null) {
            screen.update();
        }
        if (tutorial != null) {
            tutorial.update();
        }
        if (buttonSelector != null) {
            buttonSelector.update();
        }
    }

    @Override
    public void renderScene(PolygonSpriteBatch batch, float alpha) {
        if (screen != null) {
            screen.render(batch);
        }
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch batch) {
        if (screen != null) {
            screen.renderOverlay(batch);
        }
        if (tutorial != null) {
            tutorial.render(batch);
        }
        if (buttonSelector != null) {
            buttonSelector.render(batch);
        }
        // Fade in from black while the enter transition runs.
        if (transition.isRunning()) {
            float remaining = Math.max(0, Math.min(1, transition.getRemainingTime() / TRANSITION_TIME));
            Bitmap.drawFilledRect(batch, 0, 0, GameManager.viewWidth, GameManager.viewHeight, 0, 0, 0, (int) (255 * remaining));
        }
    }

    @Override
    public void onTap(int pointerId, int x, int y) {
        if (tutorial != null && tutorial.onTap(x, y)) {
            return;
        }
        if (screen != null) {
            screen.onTap(pointerId, x, y);
        }
    }

    @Override
    public void onPointerDown(int pointerId, int x, int y) {
        if (screen != null) {
            screen.onPointerDown(pointerId, x, y);
        }
    }

    @Override
    public void onPointerUp(int pointerId, int x, int y) {
        if (screen != null) {
            screen.onPointerUp(pointerId, x, y);
        }
    }

    @Override
    public void onPointerMoved(int x, int y) {
        if (buttonSelector != null) {
            buttonSelector.onHover(x, y);
        }
        if (screen != null) {
            screen.onPointerMoved(x, y);
        }
    }

    /** Arrow keys move the focus; the select key presses the focused button. */
    @Override
    public void onKeyDown(int keyCode, int action) {
        if (buttonSelector != null) {
            buttonSelector.onKeyPressed(keyCode);
            SelectableButton focused = buttonSelector.getSelectedButton();
            if (keyCode == ButtonSelector.KEY_SELECT && focused != null) {
                onTap(0, (int) focused.getCenterX(), (int) focused.getCenterY());
            }
        }
        if (screen != null) {
            screen.onKeyDown(keyCode);
        }
    }

    @Override
    public void onKeyUp(int keyCode, int action) {
        if (buttonSelector != null) {
            buttonSelector.onKeyReleased(keyCode);
            SelectableButton focused = buttonSelector.getSelectedButton();
            if (keyCode == ButtonSelector.KEY_SELECT && focused != null) {
                onPointerUp(0, (int) focused.getCenterX(), (int) focused.getCenterY());
            }
        }
        if (screen != null) {
            screen.onKeyUp(keyCode);
        }
    }

    @Override
    public void onBackPressed() {
        if (screen != null) {
            screen.onBackPressed();
        }
    }

    /** Runs the pending action of an "askUser" button dialog first, then the usual routing. */
    @Override
    public void onUserSelection(int selectionId, int selectionStatus, String[] params) {
        ButtonAction.onUserSelection(selectionId, selectionStatus);
        super.onUserSelection(selectionId, selectionStatus, params);
    }

    @Override
    public void onDialogResult(int dialogId, int button, String[] data) {
        if (screen != null) {
            screen.onDialogResult(dialogId, button, data);
        }
    }

    @Override
    public void onEntityEvent(int type, String data) {
        if (screen != null) {
            screen.onEntityEvent(data);
        }
    }

    @Override
    public void onPause() {
        if (screen != null) {
            screen.pause();
        }
    }

    @Override
    public void onResume() {
        if (screen != null) {
            screen.resume();
        }
    }

    @Override
    public void onSubViewChanged(GuiSubGameView view) {
        popupOpen = subViews.size() > 0;
    }

    @Override
    public void disposeResources() {
        if (guiDisposed) {
            return;
        }
        guiDisposed = true;
        super.disposeResources();
        if (scrollingButtonManager != null) {
            scrollingButtonManager.dispose();
        }
        scrollingButtonManager = null;
        if (screen != null) {
            screen.dispose();
        }
        screen = null;
        if (buttonSelector != null) {
            buttonSelector.release();
        }
        buttonSelector = null;
    }

    @Override
    public void deallocate() {
        super.deallocate();
        tutorial = null;
        popupOpen = false;
        if (current == this) {
            current = null;
        }
    }
}
