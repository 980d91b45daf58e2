package com.taltavik.gamemanager.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Camera2D;
import com.taltavik.gamemanager.CamShakeSpine;
import com.taltavik.gamemanager.CamTranslateShake;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.collisions.CollisionPoly;

import java.util.ArrayList;

/**
 * The game camera: the rect of the world in view (rect; y grows downwards), following a target
 * entity, kept inside the camera polygon of the level when there is one, and scaled by zoom (the
 * view is zoom times the virtual screen). A locked camera stays where it is; in manual mode a
 * CameraObject sets the rect itself. After each move the listeners are told (onCameraUpdate) and
 * GameManager.camera gets the zoom. The static methods work on the active controller ("camera").
 * getX/getY (and the other position names) are the view centre.
 */
public class CameraController {

    /** The active controller. */
    public static CameraController camera;
    /** Optional limits of the view. */
    public static CollisionPoly polygon;
    public static float zoom = 1;
    public static boolean locked;
    public static boolean enabled = true;
    public static boolean manualMode;
    /** Fraction of the distance to the target covered each frame. */
    public static float followSpeed = 0.1f;
    public static final ArrayList<CameraEventListerner> listeners = new ArrayList<>();

    public GameObject target;
    public final Rect rect = new Rect(0, 0, Camera2D.VIRTUAL_WIDTH, Camera2D.VIRTUAL_HEIGHT);
    public boolean initialized;

    public static CameraController getActive() {
        if (camera == null) {
            camera = new CameraController();
        }
        return camera;
    }

    public static boolean isInitialized() {
        return camera != null && camera.initialized;
    }

    public static boolean isActive() {
        return camera != null && enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isLocked() {
        return locked;
    }

    public static void lockCamera() {
        locked = true;
    }

    public static void unlockCamera() {
        locked = false;
    }

    public static boolean isManualMode() {
        return manualMode;
    }

    public static void setManualMode(boolean value) {
        manualMode = value;
    }

    /**
     * Follows the entity (a GameObject) from the next update; the view jumps to it now.
     */
    public static void setFollowTarget(Entity entity) {
        CameraController c = getActive();
        c.target = entity instanceof GameObject ? (GameObject) entity : null;
        if (entity != null && entity.position != null) {
            c.centerOn(entity.position.x, entity.position.y);
            c.initialized = true;
            notifyListeners();
        }
    }

    public static void addListener(CameraEventListerner listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(CameraEventListerner listener) {
        listeners.remove(listener);
    }

    public static void notifyListeners() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onCameraUpdate();
        }
    }

    /**
     * One frame: eases the view toward the target (unless locked or manual), keeps it inside the
     * limits, tells the listeners and updates GameManager.camera.
     */
    public static void update() {
        CameraController c = getActive();
        if (!enabled) {
            return;
        }
        float width = Camera2D.VIRTUAL_WIDTH * zoom;
        float height = Camera2D.VIRTUAL_HEIGHT * zoom;
        if (!manualMode) {
            float cx = c.rect.getCenterX();
            float cy = c.rect.getCenterY();
            if (!locked && c.target != null && c.target.position != null) {
                cx += (c.target.position.x - cx) * followSpeed;
                cy += (c.target.position.y - cy) * followSpeed;
            }
            c.rect.set(cx - width / 2, cy - height / 2, width, height);
            c.clampToLimits();
        }
        c.initialized = true;
        if (GameManager.camera != null && c.rect.getWidth() > 0) {
            GameManager.camera.setZoom(c.rect.getWidth() / Camera2D.VIRTUAL_WIDTH);
        }
        notifyListeners();
    }

    public void centerOn(float x, float y) {
        float width = manualMode ? rect.getWidth() : Camera2D.VIRTUAL_WIDTH * zoom;
        float height = manualMode ? rect.getHeight() : Camera2D.VIRTUAL_HEIGHT * zoom;
        rect.set(x - width / 2, y - height / 2, width, height);
        clampToLimits();
    }

    /**
     * Moves the rect back inside the camera polygon's bounds (centred when it is larger).
     */
    public void clampToLimits() {
        if (polygon == null) {
            return;
        }
        float x = rect.getX();
        float y = rect.getY();
        float w = rect.getWidth();
        float h = rect.getHeight();
        if (w >= polygon.right - polygon.left) {
            x = (polygon.left + polygon.right - w) / 2;
        } else {
            x = Math.max(polygon.left, Math.min(x, polygon.right - w));
        }
        if (h >= polygon.bottom - polygon.top) {
            y = (polygon.top + polygon.bottom - h) / 2;
        } else {
            y = Math.max(polygon.top, Math.min(y, polygon.bottom - h));
        }
        rect.set(x, y, w, h);
    }

    /**
     * Copies the view rect into out.
     */
    public static void getRect(Rect out) {
        out.set(getActive().rect);
    }

    public static void getCameraRect(Rect out) {
        getRect(out);
    }

    /**
     * Sets the view rect (manual mode); the zoom follows its width.
     */
    public static void setRect(Rect in) {
        CameraController c = getActive();
        c.rect.set(in);
        if (in.getWidth() > 0) {
            zoom = in.getWidth() / Camera2D.VIRTUAL_WIDTH;
        }
        c.initialized = true;
        notifyListeners();
    }

    public static float getX() {
        return getActive().rect.getCenterX();
    }

    public static float getY() {
        return getActive().rect.getCenterY();
    }

    public static float getCenterX() {
        return getX();
    }

    public static float getCenterY() {
        return getY();
    }

    public static float getCameraX() {
        return getX();
    }

    public static float getCameraY() {
        return getY();
    }

    public static float getPositionX() {
        return getX();
    }

    public static float getPositionY() {
        return getY();
    }

    public static float getLeft() {
        return getActive().rect.getLeft();
    }

    public static float getLeftEdge() {
        return getLeft();
    }

    public static float getRight() {
        return getActive().rect.getRight();
    }

    public static float getTop() {
        return getActive().rect.getTop();
    }

    public static float getTopEdge() {
        return getTop();
    }

    public static float getBottom() {
        return getActive().rect.getBottom();
    }

    public static float getWidth() {
        return getActive().rect.getWidth();
    }

    public static float getHeight() {
        return getActive().rect.getHeight();
    }

    public static float getViewWidth() {
        return getWidth();
    }

    public static float getViewHeight() {
        return getHeight();
    }

    /**
     * Highest y the camera can show: the top of the camera polygon, or of the view.
     */
    public static float getMinY() {
        return polygon != null ? polygon.top : getTop();
    }

    /**
     * Lowest y the camera can show: the bottom of the camera polygon, or of the view.
     */
    public static float getMaxY() {
        return polygon != null ? polygon.bottom : getBottom();
    }

    /**
     * Plays the Spine camera shake with this id.
     */
    public static void startShake(int shakeId, String caller) {
        if (caller != null) {
            Debug.print("Camera shake " + shakeId + " from " + caller);
        }
        CamShakeSpine.start(shakeId);
    }

    /**
     * Shakes the view: the Spine shake with this id when there is one, else a random shake of
     * amount pixels over range frames.
     */
    public static void shakeCamera(int shakeId, int amount, int range, boolean loop) {
        CamShakeSpine.start(shakeId);
        if (!CamShakeSpine.active) {
            CamTranslateShake.start(amount, range, loop);
        }
    }

    /**
     * Debug outline of the view and the limits.
     */
    public static void render(PolygonSpriteBatch batch) {
        if (!Debug.enabled || camera == null) {
            return;
        }
        Point origin = new Point(getLeft(), getTop());
        camera.rect.drawDebug(batch, "camera", origin, 255, 255, 0, 255, 2);
        if (polygon != null) {
            polygon.paintDebug(batch, origin);
        }
    }

    /**
     * A fresh controller that keeps the target and limits the loaded level set (ViewGameplay.
     * loadLevel, the map's bounds) and is centred on that target; locked keeps it there.
     */
    public static void initialize(boolean lockedAtStart) {
        GameObject levelTarget = camera == null ? null : camera.target;
        CollisionPoly levelLimits = polygon;
        reset();
        camera = new CameraController();
        polygon = levelLimits;
        if (levelTarget != null) {
            setFollowTarget(levelTarget);
        }
        camera.initialized = true;
        locked = lockedAtStart;
        if (GameManager.camera != null) {
            GameManager.camera.setZoom(1);
        }
    }

    /**
     * Forgets the level's camera state.
     */
    public static void reset() {
        camera = null;
        polygon = null;
        zoom = 1;
        locked = false;
        manualMode = false;
        enabled = true;
        listeners.clear();
    }
}
