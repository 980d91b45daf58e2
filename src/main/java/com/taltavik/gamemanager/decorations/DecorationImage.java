/*
 * Draws one bitmap decoration as a parallax layer: the map's depth value sets a scroll speed, and
 * drawing, culling and the edge getters all shift the image by the camera's (or map origin's)
 * distance from its position times that speed, unless the axis is locked. The constructor turns
 * map data into bounds that follow the image's scale and z, then widens them by depth so culling
 * keeps a scrolling image on screen; onAfterCreated, which onAfterLogic reruns, rebuilds those
 * edges from the current position. Evening and night images start transparent and fade in while
 * the score timer runs. Whether it is drawn depends on a switch key, hide conditions checked in
 * updateAnimation, and a promo-mode rule.
 */
package com.taltavik.gamemanager.decorations;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ViewOptimization;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class DecorationImage extends Entity {

    /**
     * Per-draw lerp factors toward full alpha, shared by every instance; changing one changes all
     * fading decorations.
     */
    public static float eveningFadeSpeed = 0.005f;
    public static float nightFadeSpeed = 0.005f;
    public boolean disposing = false;
    public Bitmap bitmap; //the bitmap instance
    public float width;                         //the width visible of the image
    public float height;                        //the height visible of the image
    /**
     * Edges before the depth widening, used by storeRelativePosition so culling offsets exclude
     * the widening.
     */
    public float baseLeft, baseRight, baseTop, baseBottom;
    public boolean evening;
    public String[] hideConditions;
    public boolean night;
    /**
     * Derived from the map depth: a depth of 500 gives -0.5; any depth with magnitude 20 or less
     * gives 0, so the image stays fixed in the world.
     */
    public float scrollSpeed;                //speed at which the image moves relative to the camera
    public final boolean lockX;
    public final boolean lockY;
    public float leftOffset, rightOffset, bottomOffset, topOffset;
    public boolean visible;
    public Point pivot;

    public DecorationImage(EntityMapInfo maprect) {
        super(maprect);
        bitmap = maprect.bitmaps[0];
        unloadBitmap(bitmap);

        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();

        // First pass at the edges, centred on the map point and sized by the absolute scale so a
        // mirrored (negative) scale still gives a positive extent.
        left = baseLeft = maprect.values[0] - width / 2 * Math.abs(getScaleX());
        right = baseRight = maprect.values[0] + width / 2 * Math.abs(getScaleX());
        top = baseTop = maprect.values[1] - height / 2 * Math.abs(getScaleY());
        bottom = baseBottom = maprect.values[1] + height / 2 * Math.abs(getScaleY());

        evening = Boolean.parseBoolean(maprect.properties.getString("evening", "false"));
        night = Boolean.parseBoolean(maprect.properties.getString("night", "false"));
        if (evening || night) {
            // Evening and night images start fully transparent; drawEntity raises the alpha later.
            bounds.a = 0;
        }
        if (maprect.properties.contains("moveWithPlayer")) {
            // Overwrites the stored depth so scrollSpeed below and the widening further down both
            // use the property's value.
            maprect.values[2] = Float.parseFloat(maprect.properties.getValue("moveWithPlayer"));
            position.z = maprect.values[2];
        }
        if (Math.abs(maprect.values[2]) > 20) {
            scrollSpeed = -maprect.values[2] / 1000f;
        } else {
            scrollSpeed = 0;
        }


        // GUI entities are always locked on both axes, so they never scroll with the camera.
        lockX = maprect.properties.getString("lockX", "false").equals("true") || isGUIEntity;
        lockY = maprect.properties.getString("lockY", "false").equals("true") || isGUIEntity;


        // Each corner goes through Utility.scaleX/scaleY about the map point with angle -|z|; the
        // new box is then the min/max of the four results.
        float angle = -Math.abs(z);
        Point topRight = new Point(right, top);
        Point topLeft = new Point(left, top);
        Point bottomRight = new Point(right, bottom);
        Point bottomLeft = new Point(left, bottom);
        Point result = new Point();
        result.x = Utility.scaleX(maprect.values[0], maprect.values[1], topRight.x, topRight.y, angle);
        result.y = Utility.scaleY(maprect.values[0], maprect.values[1], topRight.x, topRight.y, angle);
        topRight.x = result.x;
        topRight.y = result.y;
        result.x = Utility.scaleX(maprect.values[0], maprect.values[1], bottomLeft.x, bottomLeft.y, angle);
        result.y = Utility.scaleY(maprect.values[0], maprect.values[1], bottomLeft.x, bottomLeft.y, angle);
        bottomLeft.x = result.x;
        bottomLeft.y = result.y;
        result.x = Utility.scaleX(maprect.values[0], maprect.values[1], topLeft.x, topLeft.y, angle);
        result.y = Utility.scaleY(maprect.values[0], maprect.values[1], topLeft.x, topLeft.y, angle);
        topLeft.x = result.x;
        topLeft.y = result.y;
        result.x = Utility.scaleX(maprect.values[0], maprect.values[1], bottomRight.x, bottomRight.y, angle);
        result.y = Utility.scaleY(maprect.values[0], maprect.values[1], bottomRight.x, bottomRight.y, angle);
        bottomRight.x = result.x;
        bottomRight.y = result.y;

        float[] minmax = new float[]{-1, -1, -1, -1};
        // The -1 seeds are overwritten at once, since computeBounds starts from the first corner.
        computeBounds(minmax, new Point[]{topRight, bottomLeft, topLeft, bottomRight});
        left = minmax[0];
        right = minmax[1];
        top = minmax[2];
        bottom = minmax[3];

        // The offsets below come from these edges before widening, because the widening step
        // follows them.
        baseLeft = minmax[0];
        baseRight = minmax[1];
        baseBottom = minmax[3];
        baseTop = minmax[2];

        //for camera optimisation
        leftOffset = left - position.x;
        rightOffset = right - position.x;
        bottomOffset = bottom - position.y;
        topOffset = top - position.y;

        // Widens each unlocked axis by |depth|/(1000-|depth|) of half of (view size * 2.2 + image
        // size). With depth 500, view width 800 and image width 200 the factor is 1 and w1 is
        // 1960, so left and right each move 980 outward. Depths of 1000 or more skip this, which
        // also keeps the divisor from reaching zero.
        if (Math.abs(maprect.values[2]) < 1000f) {
            if (!lockX) {
                float w1 = (GameManager.viewWidth * 2.2f) + width;
                left -= (Math.abs(maprect.values[2]) / (1000f - Math.abs(maprect.values[2]))) * w1 / 2f;
                right += (Math.abs(maprect.values[2]) / (1000f - Math.abs(maprect.values[2]))) * w1 / 2f;
            }
            if (!lockY) {
                top -= Math.abs(maprect.values[2]) / (1000f - Math.abs(maprect.values[2])) * ((GameManager.viewHeight * 2.2f) + height) / 2f;
                bottom += Math.abs(maprect.values[2]) / (1000f - Math.abs(maprect.values[2])) * ((GameManager.viewHeight * 2.2f) + height) / 2f;
            }
        }
        visible = true;
        // In promo mode any entity whose name contains "stamina" or "Stamina" starts invisible and
        // hidden.
        if (Game.isPromoMode && (entityName.contains("stamina") || entityName.contains("Stamina"))) {
            visible = false;
            hidden = true;
        }
        // Pivot is the centre of the unscaled bitmap, passed to the draw call as the rotation and
        // scale origin.
        this.pivot = new Point(width / 2, height / 2);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Writes min x, max x, min y, max y into indexes 0 to 3. Seeding from the first point needs
     * coords to hold at least one entry, or an index error is thrown; the loop then rechecks that
     * first point harmlessly.
     */
    public final void computeBounds(float[] minmaxXY, Point[] coords) {
        minmaxXY[0] = coords[0].x;
        minmaxXY[1] = coords[0].x;
        minmaxXY[2] = coords[0].y;
        minmaxXY[3] = coords[0].y;

        for (int i = 0; i < coords.length; i++) {
            if (coords[i].x < minmaxXY[0]) {
                minmaxXY[0] = coords[i].x;
            }
            if (coords[i].x > minmaxXY[1]) {
                minmaxXY[1] = coords[i].x;
            }
            if (coords[i].y < minmaxXY[2]) {
                minmaxXY[2] = coords[i].y;
            }
            if (coords[i].y > minmaxXY[3]) {
                minmaxXY[3] = coords[i].y;
            }
        }
    }

    @Override
    public boolean isVisibleIn(Rect camera) {
        // For camera type 1001, culling uses the live camera position plus the stored offsets, so
        // the box follows the current position without widening; other cameras use isInsideRect
        // and the widened edges.
        if(camera.type == 1001){
            float leftPos = position.x + (CameraController.getCameraX() - position.x) * (lockX ? 0 : scrollSpeed) + leftOffset;
            float rightPos = position.x + (CameraController.getCameraX() - position.x) * (lockX ? 0 : scrollSpeed) + rightOffset;
            float topPos = position.y + (CameraController.getCameraY() - position.y) * (lockY ? 0 : scrollSpeed) + topOffset;
            float bottomPos = position.y + (CameraController.getCameraY() - position.y) * (lockY ? 0 : scrollSpeed) + bottomOffset;
            return leftPos < camera.right &&
                    rightPos > camera.left &&
                    topPos < camera.bottom &&
                    bottomPos > camera.top;
        }
        return isInsideRect(camera);
    }

    @Override
    public void loadTutorialEntities() {
        super.loadTutorialEntities();
        // Conditions are separated by '|', escaped because splitString takes a regular expression.
        String allConditions = mapInfo.properties.getValue("hideCondition");

        if (allConditions != null) {
            hideConditions = Utility.splitString(allConditions, "\\|");
        }
        updateDepth();
    }

    @Override
    public boolean isInsideRect(Rect camera) {
        // Shifts the stored edges by the same parallax offset drawEntity uses, measured from the
        // rectangle's centre. With centre x 300, position x 100 and speed -0.5, the edges move 100
        // to the left.
        float leftPos = left + (camera.getCenterX() - position.x) * (lockX ? 0 : scrollSpeed);
        float rightPos = right + (camera.getCenterX() - position.x) * (lockX ? 0 : scrollSpeed);
        float topPos = top + (camera.getCenterY() - position.y) * (lockY ? 0 : scrollSpeed);
        float bottomPos = bottom + (camera.getCenterY() - position.y) * (lockY ? 0 : scrollSpeed);
        return leftPos < camera.right &&
                rightPos > camera.left &&
                topPos < camera.bottom &&
                bottomPos > camera.top;

    }

    @Override
    public void onSwitchString(Switch_v2 aSwitch, String key, String value) {
        if (key.equalsIgnoreCase("visible")) {
            // Any value other than "true", ignoring case, turns the image off.
            visible = value.equalsIgnoreCase("true");
        }
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onAnimationEvent(int messageID, float a, String b) {

    }

    @Override
    public void onAnimationComplete(int animID) {

    }

    @Override
    public void onReset() {

    }

    @Override
    public float getBottom() {
        // The edge getters measure parallax from the map origin rather than the camera, so they
        // report where the image sits when the view is at that origin.
        return bottom + (PolygonMap.instance.getOriginY() - position.y) * (lockY ? 0 : scrollSpeed);

    }

    @Override
    public void onChildAdded(int id, Entity entity) {

    }

    @Override
    public void drawEntity(PolygonSpriteBatch g, Point cameraOffset) {
        // Returning here also pauses the evening and night fade, since it runs below.
        if (ViewOptimization.decoImageStopped) return;
        if ((evening || night) && ScoreManager.isTimerRunning()) {
            // Fraction of the timer used: evening images fade in after 30% and night images after
            // 60%, by one lerp step per draw.
            float timerPercentagePassed = ScoreManager.getTimerElapsed() / ScoreManager.getTimerDuration();
            if (evening && timerPercentagePassed > 0.3f) {
                bounds.a = Utility.lerp(bounds.a, 1f, eveningFadeSpeed);
            }
            if (night && timerPercentagePassed > 0.6f) {
                bounds.a = Utility.lerp(bounds.a, 1f, nightFadeSpeed);
            }
        }
        // The alpha is worked out before the visibility check, so the fade keeps advancing while
        // the image is hidden. With debug enabled, a fixed alpha of 100 replaces it.
        int alpha = (Debug.enabled)? 100: (int) (bounds.a * 255f);

        if (!visible || hidden) return;
        // The parallax offset: camera x 300, position x 100 and speed -0.5 give -100, so the image
        // trails the camera.
        float xOffset = (CameraController.getCameraX() - position.x) * (lockX ? 0 : scrollSpeed);
        float yOffset = (CameraController.getCameraY() - position.y) * (lockY ? 0 : scrollSpeed);

        Bitmap.drawTextureRegion(g,bitmap,position.x - width / 2 - cameraOffset.x + xOffset, position.y - height / 2 - cameraOffset.y + yOffset, -1, -1, -1, -1, (int)(bounds.r * 255f), (int)(bounds.g * 255f), (int)(bounds.b * 255f), alpha, pivot.x, pivot.y, z, getScaleX(), getScaleY());
        drawDebugRectangle(g,cameraOffset);
    }

    @Override
    public void updateAnimation() {
        // Stops at the first condition that reports hidden. If none does, hidden ends false from
        // the last check; with an empty array it keeps its old value.
        if(hideConditions != null){
            for(int i=0;i<hideConditions.length;i++){
                hidden = GUIData.isHidden(null, hideConditions[i]);
                if(hidden) break;
            }
        }
    }

    /**
     * Stores the unwidened edges relative to position (the offsets isVisibleIn adds to the
     * moving position), so the culling box follows the image once a parent carries it.
     */
    public void storeRelativePosition() {
        leftOffset = baseLeft - position.x;
        rightOffset = baseRight - position.x;
        topOffset = baseTop - position.y;
        bottomOffset = baseBottom - position.y;
    }

    @Override
    public void onAfterLogic() {
        // Rebuilds the bounds from the current position after every logic pass, so edges track a
        // moving image.
        onAfterCreated();
    }

    @Override
    public float getLeft() {
        return left + (PolygonMap.instance.getOriginX() - position.x) * (lockX ? 0 : scrollSpeed);
    }

    @Override
    public float getRight() {
        return right + (PolygonMap.instance.getOriginX() - position.x) * (lockX ? 0 : scrollSpeed);
    }

    @Override
    public float getTop() {
        return top + (PolygonMap.instance.getOriginY() - position.y) * (lockY ? 0 : scrollSpeed);
    }

    @Override
    public void onAfterCreated() {
        super.onAfterCreated();
        // Unlike the constructor, this rebuilds an unrotated box from position and scale and
        // widens both axes whatever lockX and lockY are set to.
        left = baseLeft = position.x - width / 2 * Math.abs(getScaleX());
        right = baseRight = position.x + width / 2 * Math.abs(getScaleX());
        top = baseTop = position.y - height / 2 * Math.abs(getScaleY());
        bottom = baseBottom = position.y + height / 2 * Math.abs(getScaleY());
        if (Math.abs(mapInfo.values[2]) < 1000f) {
            float w1 = (GameManager.viewWidth * 2.2f) + width;
            left -= (Math.abs(mapInfo.values[2]) / (1000f - Math.abs(mapInfo.values[2]))) * w1 / 2f;
            right += (Math.abs(mapInfo.values[2]) / (1000f - Math.abs(mapInfo.values[2]))) * w1 / 2f;
            top -= Math.abs(mapInfo.values[2]) / (1000f - Math.abs(mapInfo.values[2])) * ((GameManager.viewHeight * 2.2f) + height) / 2f;
            bottom += Math.abs(mapInfo.values[2]) / (1000f - Math.abs(mapInfo.values[2])) * ((GameManager.viewHeight * 2.2f) + height) / 2f;
        }
    }

    @Override
    public void dispose() {
        // The flag blocks a second, nested dispose while super.dispose runs, and is cleared
        // afterwards so a later call can go through.
        if(disposing)
            return;
        disposing = true;
        hideConditions = null;
        if (bitmap != null)
            bitmap.dispose();
        bitmap = null;
        if(pivot!=null)
        {
            pivot.recycle();
        }
        pivot=null;
        super.dispose();
        disposing = false;
    }

    public float getScrollSpeed() {
        return scrollSpeed;
    }

    public boolean isLockX() {
        return lockX;
    }

    public boolean isLockY() {
        return lockY;
    }
}
