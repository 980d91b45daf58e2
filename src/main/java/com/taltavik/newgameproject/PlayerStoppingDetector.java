/*
 * Shows a direction pointer when the camera has stayed within 1000 units horizontally of a saved
 * point while the timer runs. Each update, updateActiveState turns changes in the camera target's
 * state into timer control. The timer starts when the state leaves 1 and stops, hiding the
 * pointer, when it becomes 1. checkStopped then compares the camera X with lastCameraX, which both
 * a state change and a large move refresh.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.views.ViewGameplay;

public class PlayerStoppingDetector {
    public DirectionPointer pointer;
    public boolean wasActive = false;
    public float lastCameraX;
    public Timer timer;

    public PlayerStoppingDetector() {
        timer = new Timer(10f);
    }

    public void update() {
        // A locked or disabled camera skips both state tracking and the timer.
        if (CameraController.isLocked() || !CameraController.isEnabled()) return;
        updateActiveState();
        checkStopped();
    }

    public final void updateActiveState() {
        boolean isActive = CameraController.getActive().target.state == 1;

        if (wasActive && !isActive) stopDetecting();
        else if (!wasActive && isActive) startDetecting();

        wasActive = isActive;
    }

    public final void checkStopped() {
        if (Math.abs(CameraController.getX() - lastCameraX) < 1000f) {
            if (timer.update(ViewGameplay.getTimeScale())) {
                showPointer();
                saveCameraX();
            }
        } else {
            saveCameraX();
        }
    }

    public final void startDetecting() {
        timer.stop();
        if (pointer != null) pointer.hide();
    }

    public final void stopDetecting() {
        saveCameraX();
        timer.start();
    }

    public final void saveCameraX() {
        lastCameraX = CameraController.getX();
    }

    public final void showPointer() {
        if (pointer == null) {
            pointer = new DirectionPointer(
                    CameraController.getX(),
                    CameraController.getY(),
                    ViewGameplay.playerQuery.getPlayer()
            );
            PolygonMap.getInstance().addEntity(pointer);
        } else if (!pointer.isVisibleIn(PolygonMap.cameraRect)) {
            pointer.position.set(CameraController.getX(), CameraController.getY());
        }

        if (!pointer.isActivated()) pointer.show();
    }
}
