/*
 * A screen whose content is the shared PolygonMap instance. load creates and fills the map from
 * guiMapPath; update, render and renderOverlay act on whatever PolygonMap.getInstance() holds and
 * do nothing while it is null. Pointer input is a press/move/release cycle held in pressedButton.
 * onTap picks the button, onPointerDown forwards moves to it, and onPointerUp releases or resets
 * it and clears it. releaseResources and deallocate also clear it, so a later release cannot reach
 * a stale button.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;

/**
 * Screen of a GUI-map view: loads the view's GUI map (Constants.GUI_VIEW_INITIAL_SETTINGS) into
 * the PolygonMap, updates and draws it, and routes press/drag/release to the map's GUI buttons
 * (the topmost button under the pointer gets the press; the release goes to the pressed button).
 */
public class GUIMapScreen extends Screen {

    /** Map type of a GUI map (level maps load with 101). */
    public static final int GUI_MAP_TYPE = 102;

    public String guiMapPath;
    public GUIGameView view;
    public GUIButtonAbstract pressedButton;

    public GUIMapScreen(int screenId, String guiMapPath, GUIGameView view) {
        super(screenId, view);
        this.guiMapPath = guiMapPath;
        this.view = view;
    }

    @Override
    public void load() {
        PolygonMap map = PolygonMap.createInstance();
        // A null guiMapPath is passed on as a null file list rather than as an array holding null.
        map.load(GUI_MAP_TYPE, null, guiMapPath == null ? null : new String[]{guiMapPath},
                ".tex", "gameData", new EntityCreatorAlphaGuns2());
        map.initialize();
    }

    @Override
    public void update() {
        PolygonMap map = PolygonMap.getInstance();
        if (map != null) {
            map.update();
            map.postUpdate();
        }
    }

    @Override
    public void render(PolygonSpriteBatch batch) {
        if (PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().render(batch);
        }
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch batch) {
        if (PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().renderOverlay(batch);
        }
    }

    /** The topmost visible GUI button under the point, or null. */
    public GUIButtonAbstract findButton(int x, int y) {
        PolygonMap map = PolygonMap.getInstance();
        if (map == null || map.guiButtons == null) {
            return null;
        }
        // Walking from the end means later entries win over earlier ones where buttons overlap.
        for (int i = map.guiButtons.size() - 1; i >= 0; i--) {
            Object o = map.guiButtons.get(i);
            // Entries that are not GUIButtonAbstract are skipped, and hidden buttons never take a
            // press.
            if (o instanceof GUIButtonAbstract) {
                GUIButtonAbstract button = (GUIButtonAbstract) o;
                if (!button.isHidden() && button.isPointInside(x, y)) {
                    return button;
                }
            }
        }
        return null;
    }

    @Override
    public void onTap(int pointerId, int x, int y) {
        // While a popup is open nothing is pressed, and pressedButton keeps its previous value,
        // which is null after a completed release.
        if (GUIGameView.popupOpen) {
            return;
        }
        pressedButton = findButton(x, y);
        if (pressedButton != null) {
            pressedButton.onPress(pointerId, x, y);
        }
    }

    @Override
    public void onPointerDown(int pointerId, int x, int y) {
        // Moves reach only the button picked by onTap, even after the pointer has left it; no new
        // button is searched.
        if (pressedButton != null) {
            pressedButton.onMove(pointerId, x, y);
        }
    }

    @Override
    public void onPointerUp(int pointerId, int x, int y) {
        // The field is cleared before the callback, so the press ends even if onRelease or onReset
        // throws, and a press started inside the callback is not overwritten.
        GUIButtonAbstract button = pressedButton;
        pressedButton = null;
        if (button != null) {
            // Letting go outside the pressed button, as when dragging off it, cancels it through
            // onReset instead of activating it.
            if (button.isPointInside(x, y)) {
                button.onRelease(pointerId, x, y);
            } else {
                button.onReset();
            }
        }
    }

    @Override
    public void releaseResources() {
        pressedButton = null;
    }

    @Override
    public void deallocate() {
        super.deallocate();
        pressedButton = null;
        view = null;
    }
}
