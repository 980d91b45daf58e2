package com.taltavik.gamemanager.camera;

/**
 * Told by CameraController after the camera moved or zoomed, so objects that follow the camera can
 * take their new place. Registered with CameraController.addListener.
 */
public interface CameraEventListerner {

    void onCameraUpdate();
}
