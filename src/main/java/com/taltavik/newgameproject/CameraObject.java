/*
 * Map entity that can take over the shared camera. While manual control is on, each frame it
 * recomputes its bounds, eases the camera controller's rectangle toward them and fades the
 * letterbox bars in; otherwise it fades the bars out. Manual control is switched by cinematic
 * labels or switch properties containing manualControlOn or manualControlOff, and lerp values set
 * how fast the camera follows. Enabling saves the controller's rectangle, pauses player queries
 * and registers this object as ViewGameplay.cameraObject. Disabling restores the rectangle and
 * resumes play, and the registration is cleared once the bars have faded out. A Spine bone set
 * through a switch can drive its position, scale and rotation.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class CameraObject extends GameObject {
    public boolean isDeallocating = false;
    public Rect targetRect = new Rect();
    /**
     * Captured from the controller by enableManualControl and put back by disableManualControl, so
     * the view returns to where it was before this object took over.
     */
    public Rect savedRect = new Rect();
    public Rect lastRect = new Rect();
    public float overlayAlpha = 0.0f;
    public float lerpSpeed = 0.1f;
    public float defaultLerpSpeed = 0.1f;
    /**
     * Bar sizes are fractions of the view width or height that ease toward the letterBox targets;
     * drawBackground multiplies them by the view size.
     */
    public float leftBarWidth;
    public float rightBarWidth;
    public float topBarHeight;
    public float bottomBarHeight;
    public boolean manualControl;
    /**
     * Built from the bounds in the constructor and overwritten with the eased rectangle on every
     * manual-control frame.
     */
    public Rect cameraRect;     // the rectangle used by CameraController
    public float letterBoxLeft;
    public float letterBoxRight;
    public float letterBoxTop;
    public float letterBoxBottom;
    public float letterBoxLerpSpeed;

    public CameraObject(EntityMapInfo mapInfo) {
        super(9000, mapInfo);
        setScaleXY(1, 1);
        updateBounds(this.mapInfo);

        cameraRect = new Rect(left, top, right - left, bottom - top);


        String letterBoxLeftStr = this.mapInfo.properties.getOrDefault("letterBoxLeft", "0.00");
        // Missing map properties fall back to defaults: no side bars, top and bottom bars of 7% of
        // the view height, and a bar easing rate of 0.05. A value that is not a number makes
        // Float.parseFloat throw.
        letterBoxLeft = Float.parseFloat(letterBoxLeftStr);

        String letterBoxRightStr = this.mapInfo.properties.getOrDefault("letterBoxRight", "0.00");
        letterBoxRight = Float.parseFloat(letterBoxRightStr);

        // Default top and bottom to 0.07 for cinematic bars
        String letterBoxTopStr = this.mapInfo.properties.getOrDefault("letterBoxTop", "0.07");
        letterBoxTop = Float.parseFloat(letterBoxTopStr);

        String letterBoxBottomStr = this.mapInfo.properties.getOrDefault("letterBoxBottom", "0.07");
        letterBoxBottom = Float.parseFloat(letterBoxBottomStr);

        String letterBoxLerpSpeedStr = this.mapInfo.properties.getOrDefault("letterBoxLerpSpeed", "0.05");
        letterBoxLerpSpeed = Float.parseFloat(letterBoxLerpSpeedStr);

    }

    @Override
    public void detachFromParent() {
        super.detachFromParent();
        parentBone = null;
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String label) {
    }

    @Override
    public void onAnimationComplete(int trackIndex) {
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onCinematicStart(Cinematic cinematic) {

    }

    @Override
    public void handleCinematicEvent(String label, String[] infoArray, Cinematic cinématic) {
        // Labels are matched by substring in this order. For a lerp label, the second info entry
        // holds either "default", which restores defaultLerpSpeed, or a number such as 0.2.
        if (label.contains("manualControlOn")) {
            enableManualControl();
        } else if (label.contains("manualControlOff")) {
            disableManualControl();
        } else if (label.contains("lerp")) {
            String value = infoArray[1];
            if (value.equalsIgnoreCase("default")) {
                lerpSpeed = defaultLerpSpeed;
            } else {
                lerpSpeed = Float.parseFloat(infoArray[1]);
            }
        }
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    public void onBeforeLogic() {
    }


    /**
     * With a parent bone, the bounds are one full view centred on the position and scaled by the
     * bone. For example, viewWidth 1280, viewHeight 720, scale 1 and position (1000,500) give
     * left 360, right 1640, top 140 and bottom 860.
     */
    public final void updateBounds(EntityMapInfo info) {
        float scaleX = getScaleX();
        float scaleY = getScaleY();

        // Without a bone, the map bounds are offsets from the position. For example, bounds
        // {-640,-360,640,360} at (1000,500) with scale 1 give left 360, top 140, right 1640 and
        // bottom 860.
        if (parentBone != null) {
            left = position.x - GameManager.viewWidth / 2 * scaleX;
            right = position.x + GameManager.viewWidth / 2 * scaleX;
            top = position.y - GameManager.viewHeight / 2 * scaleY;
            bottom = position.y + GameManager.viewHeight / 2 * scaleY;
        } else {
            // info.bounds is an array: {left, top, right, bottom}
            left = position.x + info.bounds[0] * scaleX;
            right = position.x + info.bounds[2] * scaleX;
            top = position.y + info.bounds[1] * scaleY;
            bottom = position.y + info.bounds[3] * scaleY;
        }
    }

    public final void fadeOutBars() {
        // Called on frames without manual control. Each bar eases toward zero at
        // letterBoxLerpSpeed, and the alpha eases at 1.5 times that rate.
        leftBarWidth = Utility.lerp(leftBarWidth, 0f, letterBoxLerpSpeed);
        rightBarWidth = Utility.lerp(rightBarWidth, 0f, letterBoxLerpSpeed);
        topBarHeight = Utility.lerp(topBarHeight, 0f, letterBoxLerpSpeed);
        bottomBarHeight = Utility.lerp(bottomBarHeight, 0f, letterBoxLerpSpeed);
        overlayAlpha = Utility.lerp(overlayAlpha, 0f, letterBoxLerpSpeed * 1.5f);

        // Once all four bars are at most 0.01, the global registration is cleared, but only while
        // it still points at this object, so a different camera object that has taken over stays
        // registered.
        if (leftBarWidth <= 0.01f && rightBarWidth <= 0.01f && topBarHeight <= 0.01f && bottomBarHeight <= 0.01f) {
            if (ViewGameplay.cameraObject != null && ((Entity) ViewGameplay.cameraObject).getUniqueId() == uniqueId) {
                ViewGameplay.cameraObject = null;
            }
        }
    }

    public final void fadeInBars() {
        // Bars ease toward the map's letterBox fractions; for example, top and bottom move toward
        // 0.07 of the view height by default.
        leftBarWidth = Utility.lerp(leftBarWidth, letterBoxLeft, letterBoxLerpSpeed);
        rightBarWidth = Utility.lerp(rightBarWidth, letterBoxRight, letterBoxLerpSpeed);
        bottomBarHeight = Utility.lerp(bottomBarHeight, letterBoxBottom, letterBoxLerpSpeed);
        topBarHeight = Utility.lerp(topBarHeight, letterBoxTop, letterBoxLerpSpeed);
        overlayAlpha = Utility.lerp(overlayAlpha, 255f, letterBoxLerpSpeed * 1.5f);
    }

    public final void suspendGameplayView() {
        ViewGameplay.playerQuery.pause();
    }

    /**
     * Undoes enableManualControl in reverse: the saved rectangle is restored before manual mode is
     * turned off, then sound init is reset and player queries resume. ViewGameplay.cameraObject
     * stays set until fadeOutBars clears it.
     */
    public final void disableManualControl() {
        manualControl = false;
        CameraController.setRect(savedRect);
        CameraController.setManualMode(false);
        GameManager.resetSoundInit();
        ViewGameplay.playerQuery.resume();

    }

    /**
     * The controller's rectangle is copied into savedRect before manual mode starts so that
     * disableManualControl can return to it. Registering this object also makes isInsideRect
     * report true for it.
     */
    public final void enableManualControl() {
        suspendGameplayView();
        CameraController.getRect(savedRect);
        CameraController.setManualMode(true);
        ViewGameplay.cameraObject = this;
        manualControl = true;
    }

    @Override
    public void loadTutorialEntities() {
        setScaleXY(1, 1);
        updateBounds(this.mapInfo);
    }

    @Override
    public void deallocate() {

    }

    @Override
    public boolean isInsideRect(Rect rect) {
        if (ViewGameplay.cameraObject != null && ViewGameplay.cameraObject.uniqueId == uniqueId) {
            // Always inside if you are the active cameraObject
            return true;
        }
        // Default collision check
        return super.isInsideRect(rect);
    }

    @Override
    public void onSwitchFloat(Switch_v2 sw, String property, float value) {
        // Same dispatch as handleCinematicEvent, except that a lerp switch supplies the speed
        // directly as the float value.
        if (property.contains("manualControlOn")) {
            enableManualControl();
        } else if (property.contains("manualControlOff")) {
            disableManualControl();
        } else if (property.contains("lerp")) {
            lerpSpeed = value;
        }
    }

    @Override
    public void onSwitchString(Switch_v2 sw, String property, String value) {
        if (property.contains("manualControlOn")) {
            enableManualControl();
        } else if (property.contains("manualControlOff")) {
            disableManualControl();
        } else if (property.contains("lerp")) {
            if (value.equalsIgnoreCase("default")) {
                lerpSpeed = defaultLerpSpeed;
            } else {
                lerpSpeed = Float.parseFloat(value);
            }
        } else if (property.equals("setParentBone")) {
            String boneName = value;
            // Looks the bone up by name in the parent's Spine skeleton. Once it is set,
            // updateAnimation copies the bone's world position, scale and rotation, and moveBy
            // drops x and y moves.
            parentBone = parent.animation.spineSkeleton.skeleton.findBone(boneName);
        }
    }

    @Override
    public void drawEntity(PolygonSpriteBatch g, Point cameraPos) {

    }

    @Override
    public void drawOverlay(PolygonSpriteBatch g, Point cameraPos) {

        // camera boundaries
        float worldLeft = left;
        float worldRight = right;
        float worldTop = top;
        float worldBottom = bottom;

        int lineColorR = 255; // Yellow (R)
        int lineColorG = 255; // Yellow (G)
        int lineColorB = 0;   // Yellow (B)
        int lineColorA = 255; // Full opacity

        // line thickness
        int lineThickness = 3;

        // 1. left edge
        Bitmap.drawLineSimple(g, worldLeft - cameraPos.x, worldTop - cameraPos.y, worldLeft - cameraPos.x, worldBottom - cameraPos.y, lineThickness,
                lineColorR, lineColorG, lineColorB, lineColorA);

        // 2. top edge
        Bitmap.drawLineSimple(g, worldLeft - cameraPos.x, worldTop - cameraPos.y, worldRight - cameraPos.x, worldTop - cameraPos.y, lineThickness,
                lineColorR, lineColorG, lineColorB, lineColorA);

        // 3. bottom edge
        Bitmap.drawLineSimple(g, worldLeft - cameraPos.x, worldBottom - cameraPos.y, worldRight - cameraPos.x, worldBottom - cameraPos.y, lineThickness,
                lineColorR, lineColorG, lineColorB, lineColorA);


        // 4. right edge
        Bitmap.drawLineSimple(g, worldRight - cameraPos.x, worldBottom - cameraPos.y, worldRight - cameraPos.x, worldTop - cameraPos.y, lineThickness,
                lineColorR, lineColorG, lineColorB, lineColorA);

        // Now add a label to identify this as CameraObject
        int flipValue = 255;
        int color = 0;
        int alpha = 255;
        float rotation = 6.0f;

        // The label is drawn for cameraRect, which in manual mode is the eased controller
        // rectangle, while the yellow lines show the target bounds, so any gap between them shows
        // the easing lag.
        cameraRect.drawDebug(g, "CameraObject ", cameraPos, flipValue, color, color, alpha, rotation);

    }

    @Override
    public void onAfterLogic() {
        updateBounds(this.mapInfo);
        // If manual control is active, update the camera's rectangle for gameplay
        if (CameraController.isManualMode() && manualControl) {
            GameManager.camera.e(-z);
            CameraController.getRect(targetRect);

            // Each edge moves a lerpSpeed fraction of the way from the controller's current edge
            // to this object's bound. For example, with the default 0.1, a current left of 0 and a
            // bound of 100 give 10 for this frame.
            float newLeft = Utility.lerp(targetRect.left, left, lerpSpeed);
            float newRight = Utility.lerp(targetRect.right, right, lerpSpeed);
            float newTop = Utility.lerp(targetRect.top, top, lerpSpeed);
            float newBottom = Utility.lerp(targetRect.bottom, bottom, lerpSpeed);

            cameraRect.setX(newLeft);
            cameraRect.setY(newTop);
            cameraRect.setWidth(newRight - newLeft);
            cameraRect.setHeight(newBottom - newTop);

            // Update the CameraController to the new camera rect
            CameraController.setRect(cameraRect);

            // Keeps a copy of the rectangle last pushed to the controller.
            lastRect.set(cameraRect);

            fadeInBars();

        } else {
            fadeOutBars();
        }
    }

    /**
     * moves this entity using the given coordinates
     */
    @Override
    public void moveBy(float moveX, float moveY, float moveZ, float r, float g) {

        // when attached to a bone, the bone drives the position; only the other parameters are used
        if (parentBone != null) {
            moveX = 0;
            moveY = 0;
        }

        super.moveBy(moveX, moveY, moveZ, r, g);
    }

    @Override
    public void drawBackground(PolygonSpriteBatch g) {

            int alpha = (int) (255f);

            // overlayAlpha is set to 255 before drawing, so the bars are drawn opaque and only
            // their sizes animate. Each bar starts 100 px off screen: with viewHeight 720 and
            // topBarHeight 0.07, the top bar runs from -100 down to about 50.4.
            overlayAlpha = alpha;

            // Draw the top, bottom, left, and right overlay bars


            // Draw the left overlay bar
            Bitmap.drawFilledRect(
                g,
                -100,               // Start 100 pixels off screen
                -100,
                (GameManager.viewWidth * leftBarWidth) + 100, // Width based on leftBarWidth
                GameManager.viewHeight + 100,                 // Cover the full height of the screen
                0, 0, 0, (int) overlayAlpha
            );

            // Draw the right overlay bar
            Bitmap.drawFilledRect(
                g,
                (GameManager.viewWidth - (GameManager.viewWidth * rightBarWidth)), // Start position based on rightBarWidth
                -100,
                (GameManager.viewWidth * rightBarWidth) + 100, // Width based on rightBarWidth
                GameManager.viewHeight + 200,                // Cover the full height of the screen
                0, 0, 0, (int) overlayAlpha
            );

            // Draw the top overlay bar
            Bitmap.drawFilledRect(
                g,
                -100,
                -100,
                GameManager.viewWidth + 200,                     // Cover the full width of the screen
                (GameManager.viewHeight * topBarHeight) + 100, // Height based on topBarHeight
                0, 0, 0, (int) overlayAlpha
            );

            // Draw the bottom overlay bar
            Bitmap.drawFilledRect(
                g,
                -100,
                (GameManager.viewHeight - (GameManager.viewHeight * bottomBarHeight)), // Start position based on bottomBarHeight
                GameManager.viewWidth + 200, // Width to cover the full screen including padding
                (GameManager.viewHeight * bottomBarHeight) + 100, // Height based on bottomBarHeight
                0, 0, 0, (int) overlayAlpha
            );


        // Drawn on every call, whether or not manual control or the bars are active.
        Bitmap.drawString(g, "SKIP (6)", GameManager.viewWidth * 0.1F, GameManager.viewHeight * 0.9F);

    }

    @Override
    public void updateAnimation() {
        // During a cinematic this method neither follows the bone nor eases the camera;
        // onAfterLogic has no such check and still runs its easing step.
        if (cinematicActive) {
            return;
        }

        if (parentBone != null) {
            // The bone's world position, scale and rotation drive the entity, so updateBounds
            // below yields a view-sized rectangle centred on the bone.
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            float scaleX = parentBone.getScaleX();
            float scaleY = parentBone.getScaleY();
            setScaleXY(scaleX, scaleY);
            z = parentBone.getRotation();
        }

        updateBounds(this.mapInfo);
        // If manual control is active, update the camera's rectangle for gameplay
        if (CameraController.isManualMode() && manualControl) {
            GameManager.camera.e(-z);
            CameraController.getRect(targetRect);

            float newLeft = Utility.lerp(targetRect.left, left, lerpSpeed);
            float newRight = Utility.lerp(targetRect.right, right, lerpSpeed);
            float newTop = Utility.lerp(targetRect.top, top, lerpSpeed);
            float newBottom = Utility.lerp(targetRect.bottom, bottom, lerpSpeed);

            cameraRect.setX(newLeft);
            cameraRect.setY(newTop);
            cameraRect.setWidth(newRight - newLeft);
            cameraRect.setHeight(newBottom - newTop);

            // Update the CameraController to the new camera rect
            CameraController.setRect(cameraRect);

            lastRect.set(cameraRect);

            fadeInBars();

        } else {
            fadeOutBars();
        }

    }

    @Override
    public void onAfterCreated() {
        updateBounds(this.mapInfo);
    }

    @Override
    public void dispose() {
        // The flag makes any nested dispose call made while this one is running return at once.
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;
        if (cameraRect != null) {
            cameraRect.release();
        }
        cameraRect = null;
        super.dispose();
        isDeallocating = false;
    }


    /** The letterbox bars in the HUD pass (same as drawBackground). */
    public void render(PolygonSpriteBatch g) {
        drawBackground(g);
    }
}
