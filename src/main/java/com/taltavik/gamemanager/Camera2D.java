package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * The libGDX cameras and viewports of the game (GameManager.camera), in the game's virtual size
 * (1280x720) with y growing downwards. hudCamera shows the virtual screen as it is; gameViewport
 * fits it to the window (touch points are unprojected through it) and fullViewport extends it to
 * the whole window (viewport is the same object). Entities draw relative to the camera position
 * themselves, so worldCamera only scales the view by the zoom (view width / virtual width) and
 * turns it by the rotation; the shakes move it on top.
 */
public class Camera2D {

    public static final int VIRTUAL_WIDTH = 1280;
    public static final int VIRTUAL_HEIGHT = 720;

    public OrthographicCamera worldCamera;
    public OrthographicCamera hudCamera;
    public Viewport gameViewport;
    public Viewport fullViewport;
    public Viewport viewport;
    public float zoom = 1;
    public float rotation;
    public float shakeX;
    public float shakeY;

    public Camera2D() {
        worldCamera = new OrthographicCamera();
        worldCamera.setToOrtho(true, VIRTUAL_WIDTH, VIRTUAL_HEIGHT);
        hudCamera = new OrthographicCamera();
        hudCamera.setToOrtho(true, VIRTUAL_WIDTH, VIRTUAL_HEIGHT);
        gameViewport = new FitViewport(VIRTUAL_WIDTH, VIRTUAL_HEIGHT, hudCamera);
        fullViewport = new ExtendViewport(VIRTUAL_WIDTH, VIRTUAL_HEIGHT, new OrthographicCamera());
        viewport = fullViewport;
        updateWorldCamera();
    }

    public float getZoom() {
        return zoom;
    }

    /**
     * The view shows zoom times the virtual size.
     */
    public void setZoom(float zoom) {
        if (zoom > 0) {
            this.zoom = zoom;
            updateWorldCamera();
        }
    }

    /**
     * Turns the world view to the angle in degrees.
     */
    public void setRotation(float rotation) {
        this.rotation = rotation;
        updateWorldCamera();
    }

    public void e(float rotation) {
        setRotation(rotation);
    }

    /**
     * Recomputes worldCamera from zoom, rotation and the current shake offset.
     */
    public void updateWorldCamera() {
        worldCamera.setToOrtho(true, VIRTUAL_WIDTH, VIRTUAL_HEIGHT);
        worldCamera.zoom = zoom;
        worldCamera.position.set(VIRTUAL_WIDTH * zoom / 2f - shakeX, VIRTUAL_HEIGHT * zoom / 2f - shakeY, 0);
        if (rotation != 0) {
            worldCamera.rotate(rotation);
        }
        worldCamera.update();
        hudCamera.update();
    }

    /**
     * Moves the world view by the running shakes (called before the world is drawn).
     */
    public void applyShake() {
        shakeX = CamTranslateShake.offsetX + CamShakeSpine.offsetX;
        shakeY = CamTranslateShake.offsetY + CamShakeSpine.offsetY;
        updateWorldCamera();
    }

    /**
     * After the frame: steps the shakes and takes the offset back out once they are over.
     */
    public void paintShake(PolygonSpriteBatch batch) {
        CamTranslateShake.update();
        CamShakeSpine.update();
        if (!CamTranslateShake.active && !CamShakeSpine.active && (shakeX != 0 || shakeY != 0)) {
            shakeX = 0;
            shakeY = 0;
            updateWorldCamera();
        }
    }
}
