package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.menu.GUIGameView;

/**
 * Screen of the gun try-out view (524): the try-out range map played like a level (controls,
 * camera, HUD) while the view handles pausing and leaving.
 */
public class GunTryScreen extends GUIMapScreen {

    public GunTryScreen(int screenId, String guiMapPath, GUIGameView view) {
        super(screenId, guiMapPath, view);
    }

    @Override
    public void onEnter() {
        super.onEnter();
        CameraController.initialize(false);
        HUDManager.show();
    }

    @Override
    public void update() {
        if (GUIGameView.popupOpen) {
            return;
        }
        ControllerManager.update();
        super.update();
        CameraController.update();
        HUDManager.update();
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch batch) {
        super.renderOverlay(batch);
        HUDManager.draw(batch);
    }
}
