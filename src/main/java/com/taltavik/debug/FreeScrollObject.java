/*
 * Freely moved marker driven by four key codes. keyPressed and keyReleased set static direction
 * flags, and onBeforeLogic moves the position by offset each tick according to those flags.
 * drawOverlay draws a white cross, corner bars about 150 units from the centre and a blue centre
 * square, all relative to the camera. It reports itself as visible and inside any rect, so it is
 * never culled.
 */
package com.taltavik.debug;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class FreeScrollObject extends GameObject {
    /**
     * Static, so a single set of flags drives every instance.
     */
    public static boolean moveUp, moveDown, moveRight, moveLeft;
    public boolean isUpdating = false;

    public FreeScrollObject() {
        super(-1);
        this.position = new Point(0, 0);
        // This constructor steps by 0, so the object stays put until offset changes; the
        // positioned constructor steps by 80 per tick.
        offset = new Point(0,0);
    }

    public FreeScrollObject(float x, float y) {
        super(-1);
        this.position = new Point(x, y);
        offset = new Point(80,80);
    }

    @Override
    public void onAnimationComplete(int actionID) {

    }

    @Override
    public void onAnimationEvent(int eventID, float gameTime, String data) {

    }

    // key codes: 114 up, 115 down, 117 right, 116 left
    public static void keyPressed(int k) {
        if (k == 114) {
            moveUp = true;
        } else if (k == 115) {
            moveDown = true;
        } else if (k == 117) {
            moveRight = true;
        } else if (k == 116) {
            moveLeft = true;
        }
    }

    /**
     * Releasing a key clears only its own flag, so another held direction keeps moving.
     */
    public static void keyReleased(int k) {
        if (k == 114) {
            moveUp = false;
        } else if (k == 115) {
            moveDown = false;
        } else if (k == 117) {
            moveRight = false;
        } else if (k == 116) {
            moveLeft = false;
        }
    }
    @Override
    public void drawOverlay(PolygonSpriteBatch canvas, Point cameraPos) {
        //cross
        Bitmap.drawFilledRect(canvas, position.x - cameraPos.x - 20, position.y - cameraPos.y, 45, 5, 255, 255, 255, 255);
        Bitmap.drawFilledRect(canvas, position.x - cameraPos.x, position.y  - cameraPos.y - 20, 5, 45, 255, 255, 255, 255);
        //big bounding box corners
        Bitmap.drawFilledRect(canvas, position.x - cameraPos.x - 150, position.y  - cameraPos.y - 150, 5, 45, 255, 255, 255, 255);
        // Corner bars are 5 by 45 and sit near ±150 from the centre on each axis.
        Bitmap.drawFilledRect(canvas, position.x - cameraPos.x - 150, position.y  - cameraPos.y - 150, 45, 5, 255, 255, 255, 255);
        Bitmap.drawFilledRect(canvas, position.x - cameraPos.x + 150, position.y  - cameraPos.y + 150, 5, -45, 255, 255, 255, 255);
        Bitmap.drawFilledRect(canvas, position.x - cameraPos.x + 150 - 40, position.y  - cameraPos.y + 150, 45, 5, 255, 255, 255, 255);
        Bitmap.drawFilledRect(canvas, position.x - cameraPos.x - 150, position.y  - cameraPos.y + 150, 5, -45, 255, 255, 255, 255);
        Bitmap.drawFilledRect(canvas, position.x - cameraPos.x - 150, position.y  - cameraPos.y + 150, 45, 5, 255, 255, 255, 255);
        Bitmap.drawFilledRect(canvas, position.x - cameraPos.x + 150, position.y  - cameraPos.y - 150 + 50, 5, -45, 255, 255, 255, 255);
        Bitmap.drawFilledRect(canvas, position.x - cameraPos.x + 150 - 40, position.y - cameraPos.y - 150 + 5, 45, 5, 255, 255, 255, 255);
        //center vertex
        Bitmap.drawFilledRect(canvas,  position.x - cameraPos.x, position.y - cameraPos.y, 5, 5, 0, 0, 255, 255);
    }

    @Override
    public void onBeforeLogic() {
        // At most one direction applies per tick, checked in the order up, down, left, right; up
        // decreases y.
        if (moveUp) {
            position.y -= offset.y;
        } else if (moveDown) {
            position.y += offset.y;
        } else if (moveLeft) {
            position.x -= offset.x;
        } else if (moveRight) {
            position.x += offset.y;
        }
    }

    @Override
    public boolean isVisibleIn(Rect r) {
        // Always true, so culling never hides the marker.
        return true;
    }

    @Override
    public boolean isInsideRect(Rect screenBounds) {
        return true;
    }

    public void onChildRemoved(int arrayType, Entity e) {

    }

    @Override
    public void postUpdate() {
    }

    @Override
    public void updateLogic() {
        // Guard against re-entry: if super.updateLogic leads back here, the nested call returns
        // immediately.
        if (isUpdating) {
            return;
        }
        isUpdating = true;
        super.updateLogic();
        isUpdating = false;
    }

    @Override
    public void onReset() {

    }

    @Override
    public void deallocate() {
    }
}
