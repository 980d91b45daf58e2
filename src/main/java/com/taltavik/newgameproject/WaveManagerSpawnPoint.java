/*
 * Marks a spot that waves spawn from, drawn only as a 100-unit overlay square that is white when
 * activated and grey otherwise. Its position can be locked per axis, driven by a parent bone, or
 * pinned to the camera. When following the camera, it records its offset from the camera once and
 * then scales that offset by how far the camera's width and height have moved from a base size
 * held in shared static fields. Switches and cinematics toggle activation, axis locks and camera
 * following by string id.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.CameraEventListerner;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class WaveManagerSpawnPoint extends GameObject implements CameraEventListerner {
    /**
     * Shared by all spawn points. A value of 0 means not yet captured, and disposing any point
     * resets it to 0.
     */
    public static float baseCameraHeight;
    public static float baseCameraWidth;
    public float offsetX;
    public float offsetY;
    /**
     * Camera snapshot written by updateCameraScale and read by updateAnimation; it must be
     * refreshed first for following to use current values.
     */
    public static float cameraX;
    public static float cameraY;
    public static float cameraScaleX;
    public static float cameraScaleY;
    public boolean lockX;
    public boolean lockY;
    public boolean activated;
    /**
     * Offsets are captured once; these flags stop computeOffsets from overwriting them.
     */
    public boolean offsetYComputed;
    public boolean offsetXComputed;
    public boolean rotateWithParent;
    public boolean followCamera;


    public WaveManagerSpawnPoint(EntityMapInfo mapInfo) {
        super(-1, mapInfo);

        // Bounds extend 50 units on each side of the position.
        top = position.y - 50;
        bottom = position.y + 50;
        right = position.x + 50;
        left = position.x - 50;

        lockY = Boolean.parseBoolean(mapInfo.attributes.getOrDefault("lockY", "false"));
        lockX = Boolean.parseBoolean(mapInfo.attributes.getOrDefault("lockX", "false"));
        followCamera = Boolean.parseBoolean(mapInfo.attributes.getOrDefault("followCamera", "false"));
        // The key is inverted, so rotation follows the bone unless "dontRotateWithParentBone" is
        // "true".
        rotateWithParent = !Boolean.parseBoolean(mapInfo.attributes.getOrDefault("dontRotateWithParentBone", "false")); // By default rotation will be true

        activated = true;
        // Registers only when followCamera is set at construction. Turning it on later changes the
        // flag tested by onCameraUpdate and updateAnimation but adds no listener.
        if(followCamera) CameraController.addListener(this);
    }

    /**
     * With a captured base width of 1280 and a current width of 1920, cameraScaleX becomes 1.5.
     */
    public static void updateCameraScale() {
        if (baseCameraHeight == 0) baseCameraHeight = CameraController.getHeight();
        if (baseCameraWidth == 0) baseCameraWidth = CameraController.getWidth();


        cameraScaleX = CameraController.getWidth() / baseCameraWidth;
        cameraScaleY = CameraController.getHeight() / baseCameraHeight;
        cameraX = CameraController.getPositionX();
        cameraY = CameraController.getPositionY();
    }

    @Override
    public boolean isVisibleIn(Rect camera) {
        isSelectable = true;
        return true;
    }

    @Override
    public boolean hasCollision() {
        return false;
    }

    @Override
    public void moveBy(float dx, float dy, float dTop, float dBottom, float dRight) {
        if (lockY) dy = 0;
        if (lockX) dx = 0;

        // attached to a bone: the bone drives the transform
        if (parentBone != null) {
            // With a parent bone, the positional deltas are dropped, and dTop is dropped too when
            // rotating with the bone.
            if (rotateWithParent) dx = dy = dTop = 0;
            else dx = dy = 0;
        }
        super.moveBy(dx, dy, dTop, dBottom, dRight);
    }


    @Override
    public void onAnimationEvent(int aniID, float frame, String eventID) {
    }

    @Override
    public void onAnimationComplete(int aniID) {
    }

    @Override
    public void onEnabled() {

    }

    @Override
    public void updateLogic() {
    }

    @Override
    public void handleCinematicEvent(String id, String[] payload, Cinematic cinematic) {
        switch (id) {
            case "activate":
                // "activate" and "followCamera" read payload[0], but the lock events read
                // payload[1], so they need at least two elements.
                activated = payload[0].equals("true");
                break;
            case "lockY":
                lockY = Boolean.parseBoolean(payload[1]);
                break;
            case "lockX":
                lockX = Boolean.parseBoolean(payload[1]);
                break;
            case "followCamera":
                followCamera = payload[0].equals("true");
                break;
        }
    }

    public final void computeOffsets() {
        if (!offsetXComputed) {
            // offset = camera minus position: camera x 500 and point x 400 give offsetX 100.
            offsetX = cameraX - position.x;
            offsetXComputed = true;
        }
        if (!offsetYComputed) {
            offsetY = cameraY - position.y;
            offsetYComputed = true;
        }
    }


    @Override
    public void onSwitchString(Switch_v2 caller, String id, String value) {
        switch (id) {
            case "activate":
                activated = value.equals("true");
                break;
            case "lockY":
                lockY = Boolean.parseBoolean(value);
                break;
            case "lockX":
                lockX = Boolean.parseBoolean(value);
                break;
            case "followCamera":
                followCamera = value.equals("true");
                break;
        }
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void drawEntity(PolygonSpriteBatch drawable, Point cameraPosition) {
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch drawable, Point cameraPosition) {
        // Bounds are recomputed from the position first, since a bone or the camera may have moved
        // the point since the last draw.
        top = position.y - 50;
        bottom = position.y + 50;
        right = position.x + 50;
        left = position.x - 50;
        super.drawOverlay(drawable, cameraPosition);
        int r, g, b;
        if (activated) {
            r = 255;
            g = 255;
            b = 255;
        } else {
            r = 96;
            g = 96;
            b = 96;
        }
        // The outline is shifted by the negative camera position.
        Bitmap.drawPolygonLines(drawable, new float[]{left, top, right, top, right, bottom, left, bottom}, (int) CameraController.zoom, 4, r, g, b, 255, -cameraPosition.x, -cameraPosition.y);
    }

    @Override
    public void updateAnimation() {
        // Skipped while the camera is locked. With offsetX 100, cameraScaleX 1.5 and cameraX 600,
        // x becomes 600 - 150 = 450.
        if (followCamera && !CameraController.isLocked() ) {
            computeOffsets();
            float nx = cameraX - offsetX * cameraScaleX;
            float ny = cameraY - offsetY * cameraScaleY;
            position.x = nx;
            position.y = ny;
        }

        // Applied after camera following, so a bone's position wins when both are set.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            if(rotateWithParent) rotation = parentBone.getRotation();
            setScaleXY(parentBone.getScaleX(),parentBone.getScaleY());
        }
    }

    /**
     * Same bone sync as in updateAnimation, usable on its own.
     */
    public void updateFromParentBone() {
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            if(rotateWithParent) rotation = parentBone.getRotation();
            setScaleXY(parentBone.getScaleX(),parentBone.getScaleY());
        }
    }


    @Override
    public void dispose() {
        // Stops camera updates and clears the shared base camera size, so the next
        // updateCameraScale captures it again.
        CameraController.removeListener(this);
        baseCameraWidth = baseCameraHeight = 0;
    }

    @Override
    public void onCameraUpdate() {
        if(followCamera) {

            // Scales from the live camera size rather than the static cameraScaleX snapshot, then
            // refreshes the bounds.
            float actualWidth = CameraController.getWidth();
            float newScaleX = actualWidth / baseCameraWidth;
            float nx = offsetX * (newScaleX);
            if (position == null) {
                position = new Point();
            }
            position.x = CameraController.getPositionX() - nx;
            float actualHeight = CameraController.getHeight();
            float newScaleY = actualHeight / baseCameraHeight;
            float ny = offsetY * newScaleY;
            position.y = CameraController.getPositionY() - ny;
            top = position.y - 50;
            bottom = position.y + 50;
            right = position.x + 50;
            left = position.x - 50;
        }
    }


}
