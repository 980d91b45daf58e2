/*
 * A map object of type 9999 with a collision shape that either drifts by its offset velocity each
 * update or, with the followCamera property, stays placed relative to the camera. In follow mode,
 * the first unlocked update records the camera's view size and the object's offset from it. Both
 * updateAnimation and the camera callback then place the object at that offset, scaled by how much
 * the view has grown or shrunk. Switch messages set or clear the vertical speed, and the latest
 * object constructed is kept in a static instance.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.Bitmap;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.CameraEventListerner;
import com.taltavik.gamemanager.collisions.CollisionBlender;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class SimpleObject extends GameObject implements CameraEventListerner {
    /** Velocity multiplier of this frame: the object's speedScale times the game's time scale. */
    public float timeFactor = 1f;

    /**
     * Each constructor overwrites it, so it holds the most recent object; clearInstance drops it
     * without disposing, and destroyInstance disposes first.
     */
    public static SimpleObject instance;
    public Point residualSpeed;
    public boolean followCamera;
    public float initialViewWidth;
    public float initialViewHeight;
    public float offsetX;
    public float offsetY;
    public boolean isDisposing = false;

    public SimpleObject(EntityMapInfo pMapInfo) {
        super(9999, pMapInfo);
        offset = new Point(0, 0);

        residualSpeed = new Point(0, 0);
        rotation = 0;

        instance = this;
        this.followCamera =  Boolean.parseBoolean(pMapInfo.properties.getOrDefault("followCamera", "false"));

        collision = new CollisionBlender(this,pMapInfo.bounds  );

        if(followCamera) {
            // Only follow-mode objects register, and dispose removes them under the same
            // condition.
            CameraController.addListener(this);
        }

    }

    public static void clearInstance() {
        instance = null;
    }

    public static SimpleObject getInstance() {
        return instance;
    }

    public static void destroyInstance() {
        if (instance != null)
            instance.dispose();
        instance = null;
    }

    @Override
    public void postUpdate() {

    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String event) {

    }

    @Override
    public void onAnimationComplete(int trackIndex) {

    }

    @Override
    public void onIdle() {

    }



    @Override
    public void onAfterCreated() {

    }

    @Override
    public void updateLogic() {

    }


    public final void captureCameraOffset() {
        // A zero size means the axis is not yet captured, so each axis is recorded once. Offsets
        // are camera minus position: camera X 1000 and position X 900 give offsetX 100.
        if (initialViewHeight == 0) {
            initialViewHeight = CameraController.getViewHeight();
            offsetY = CameraController.getY() - position.y;
        }
        if (initialViewWidth == 0) {
            initialViewWidth = CameraController.getViewWidth();
            offsetX = CameraController.getX() - position.x;
        }
    }

    @Override
    public void drawEntity(PolygonSpriteBatch g, Point cameraOffset) {
       collision.paint(g, cameraOffset);
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch g, Point cameraOffset) {

        drawDebugPath(g, cameraOffset);

        // Reports moving whenever the offset velocity is non-zero, even in follow mode, where the
        // offset is not used for movement.
        String debugString = "simpleObj:"+(offset.isZero() ? "stopped":"moving");
        drawDebugText(g, debugString, 0, cameraOffset);
    }

    @Override
    public void updateAnimation()
    {
        if (followCamera) {
            if (!CameraController.isLocked()) {
                captureCameraOffset();

                // The offset scales with the view: if the width doubles from 1280 to 2560, offsetX
                // 100 becomes 200, and the object sits 200 left of the camera X.
                float deltaWidth = CameraController.getViewWidth() / (initialViewWidth);
                float extraWidth = offsetX * deltaWidth;
                position.x = CameraController.getX() - extraWidth;

                float deltaHeight = (CameraController.getViewHeight() / (initialViewHeight));
                float extraHeight = offsetY * (deltaHeight);
                position.y = CameraController.getY() - extraHeight;
            }
        } else {
            // Offset acts as a per-update velocity: offset.y 4 with speedScale 1 and time scale
            // 0.5 moves 2 units.
            timeFactor = speedScale * GameManager.timeScale;
            position.x += offset.x * timeFactor;
            position.y += offset.y * timeFactor;
        }
       collision.update();
    }


    @Override
    public void onCameraUpdate() {
        // Relies on captureCameraOffset having already set the initial sizes; the bounds then
        // become a 100 by 100 box centred on the new position.
        if (followCamera) {
            float deltaWidth = CameraController.getViewWidth() / (initialViewWidth);
            float extraWidth = offsetX * deltaWidth;

            if (position == null)
                position = new Point();

            position.x = CameraController.getX() - extraWidth;

            float deltaHeight = (CameraController.getViewHeight() / (initialViewHeight));
            float extraHeight = offsetY * (deltaHeight);
            position.y = CameraController.getY() - extraHeight;

            top = position.y - (50);
            bottom = position.y + (50);

            right = position.x + (50);
            left = position.x - (50);
        }
    }


    @Override
    public void deallocate() {
    }

    @Override
    public boolean isVisibleIn(Rect _bounds) {
        // Reported visible, and inside any rect, regardless of position.
        return true;
    }

    @Override
    public void dispose() {
        // isDisposing stops a dispose nested inside this one from repeating the work, and it is
        // cleared at the end.
        if (isDisposing) {
            return;
        }
        isDisposing = true;

        if (residualSpeed != null) {
            residualSpeed.dispose();
        }
        residualSpeed = null;
        if (followCamera) {
            CameraController.removeListener(this);
        }
        super.dispose();

        isDisposing = false;
    }

    @Override
    public boolean isInsideRect(Rect cameraBound) {
        return true;
    }

    @Override
    public void onSwitchFloat(Switch_v2 sw, String function, float parameter) {
        // residualSpeed.y keeps the first speed set until removeSpeed zeroes both; later speedY
        // calls change only offset.y.
        if (function.equals("speedY")) {
            offset.y = parameter;
            if (residualSpeed.y == 0)
                residualSpeed.y =offset.y;
        }
        if (function.equals("removeSpeed")) {
            offset.reset();
            residualSpeed.reset();
        }
    }


    /**
     * Debug text in red above the entity's top-left corner; line 0 is the first row, each further
     * line 20 px lower.
     */
    public void drawDebugText(PolygonSpriteBatch g, String text, int line, Point cameraPos) {
        Bitmap.drawStringAtPoint(g, text, position.x, position.y - 40 + line * 20, cameraPos);
    }
}
