/*
 * Builds rectangular on-screen UI elements positioned by their centre: an empty area, a single
 * image, cycling image frames, or a text label. Static factories build each kind, and every
 * factory except the label ones goes through createEmpty, which sets the size and derives the
 * bounds in setPosition. Any later scale change needs setPosition to run again before the bounds
 * reflect it. The bounds drive hit tests in contains, the width and height getters and the debug
 * outlines. drawImage draws the current bitmap scaled about its centre, or a text box for labels.
 * Clicking or selecting advances frameIndex, which shows the next frame for frame objects and
 * toggles a filled highlight for labels.
 */
package com.taltavik.gamemanager;

import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class GUIObject implements SelectableButton {
    /**
     * Values for type: EMPTY draws nothing, IMAGE shows one bitmap, FRAMES steps through its
     * bitmaps on nextFrame, and LABEL draws text.
     */
    public static final int TYPE_EMPTY = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_FRAMES = 2;
    public static final int TYPE_LABEL = 3;
    public float posX;
    public float posY;
    public float scaleX = 1f;
    public float scaleY = 1f;
    public float alpha = 1f;
    public int width;
    public int height;
    /**
     * Bounds derived by setPosition from the centre, size and scale.
     */
    public float left;
    public float right;
    public float top;
    public float bottom;
    /**
     * Index into bitmaps for IMAGE and FRAMES; for labels it is 0 or 1, and 1 draws a filled
     * highlight.
     */
    public int frameIndex;
    /**
     * Inactive objects are not drawn and contain no point.
     */
    public boolean active;
    public Bitmap[] bitmaps;
    public short type;
    public GUIObjectEventListener listener;
    public int objectId;
    public String text;
    public boolean disposing = false;

    public GUIObject(int id) {
        this.objectId = id;
        this.listener = null;
    }

    public static GUIObject createScaled(int id, int x, int y, Bitmap[] bitmaps, float scale) {
        // createFrames computes the bounds at scale 1; the scale set below reaches the bounds only
        // when setPosition runs again.
        GUIObject object = createFrames(id, x, y, bitmaps, bitmaps[0].getWidth(), bitmaps[0].getHeight());
        object.scaleX = scale;
        object.scaleY = scale;
        object.setPosition(object.getPosX(), object.getPosY());

        return object;
    }

    public static GUIObject createFrames(int id, int x, int y, Bitmap[] bitmaps, float width, float height) {
        GUIObject object = createImageWithSize(id, x, y, null, width, height);
        object.bitmaps = bitmaps;
        object.frameIndex = 0;
        object.type = TYPE_FRAMES;

        return object;
    }

    public static GUIObject createText(int id, String text, int x, int y, Bitmap bitmaps[], float scaleX, float scaleY) {
        // The size comes from the first bitmap, so bitmaps must hold at least one entry.
        GUIObject object = createFrames(id, x, y, bitmaps, bitmaps[0].getWidth(), (int) bitmaps[0].getHeight());
        object.scaleX = scaleX;
        object.text = text;
        object.scaleY = scaleY;
        object.setPosition(object.getPosX(), object.getPosY());

        return object;
    }

    public static GUIObject createEmpty(int id, float x, float y, float width, float height) {
        GUIObject object = new GUIObject(id);

        object.width = (int) width;
        object.height = (int) height;
        // setPosition needs width and height already set, since it derives the bounds from them.
        object.setPosition(x, y);

        object.type = TYPE_EMPTY;
        // Empty objects start inactive, so contains rejects every point until active is set.
        object.active = false;

        return object;
    }

    public static GUIObject createImage(int id, float x, float y, Bitmap bitmap) {
        return createImageWithSize(id, x, y, bitmap, bitmap.getWidth(), (int) bitmap.getHeight());
    }

    public static GUIObject createImageWithSize(int id, float x, float y, Bitmap bitmap, float width, float height) {
        GUIObject object = createEmpty(id, x, y, width, height);

        object.bitmaps = new Bitmap[1];
        // createFrames passes null here and replaces the array afterwards.
        object.bitmaps[0] = bitmap;
        object.frameIndex = 0;

        object.type = TYPE_IMAGE;
        object.active = true;

        return object;
    }

    public static GUIObject createLabel(int id, String text, int x, int y, int width, int height) {
        return createLabelScaled(id, text, x, y, width, height, 1f);
    }

    public static GUIObject createLabelScaled(int id, String text, int x, int y, int width, int height, float scaleX) {
        GUIObject object = new GUIObject(id);

        object.scaleX = scaleX;
        object.scaleY = scaleX;
        // The width is stored already scaled and setPosition scales it again: width 100 at scale 2
        // gives a stored width of 200 and bounds 400 wide.
        object.width = (int) (width*scaleX);
        object.height = (int) (height*scaleX);
        object.setPosition(x, y);

        object.type = TYPE_LABEL;
        object.active = true;
        object.text = text;

        return object;
    }

    /** A text button: a label of the given size. */
    public static GUIObject createButton(int id, String text, int x, int y, float width, float height) {
        return createLabel(id, text, x, y, (int) width, (int) height);
    }

    /** An image button whose bitmaps are its frames (normal, pressed). */
    public static GUIObject createButton(int id, int x, int y, Bitmap[] bitmaps) {
        return createFramesUnscaled(id, x, y, bitmaps);
    }

    public static GUIObject createScaledButton(int id, int x, int y, Bitmap[] bitmaps, float scale) {
        return createScaled(id, x, y, bitmaps, scale);
    }

    /** Click feedback: shows the next frame (pressed, then normal again). */
    public void onClick() {
        nextFrame();
    }

    public void select() {
        nextFrame();
    }

    /** Sets the uniform draw scale and refreshes the bounds. */
    public void setScale(float scale) {
        this.scaleX = scale;
        this.scaleY = scale;
        // Calling setPosition again with the current centre recomputes the bounds for the new
        // scale.
        setPosition(posX, posY);
    }

    public void paint(PolygonSpriteBatch renderCanvas) {
        render(renderCanvas);
    }

    public void dispose() {
        dispose2();
    }

    public static GUIObject createFramesUnscaled(int id, int x, int y, Bitmap[] bitmaps) {
        GUIObject object = createFrames(id, x, y, bitmaps, bitmaps[0].getWidth(), (int) bitmaps[0].getHeight());
        object.scaleX = 1f;

        return object;
    }

    @Override
    public void onSelect() {

    }

    public boolean isLocked() {
        return false;
    }

    public float getTop() {
        return top;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public void render(PolygonSpriteBatch renderCanvas) {
        drawImage(renderCanvas, 255);
        drawDebugBounds(renderCanvas);
    }

    public void drawImage(PolygonSpriteBatch renderCanvas, float opacity) {
        // Empty or inactive objects draw nothing.
        if (type == TYPE_EMPTY || !active) {
            return;
        }

        if (type == TYPE_LABEL) {
            drawDebug(renderCanvas);
        } else {
            // Draws the current frame centred on posX, posY. The scale passed is scaleX or scaleY
            // times alpha, so scale 2 with alpha 0.5 passes 1.
            Bitmap bitmap = bitmaps[frameIndex];
            float x = ((int) posX) - bitmaps[frameIndex].getWidth()/2;
            float y = ((int) posY) - bitmaps[frameIndex].getHeight()/2;
            float ax = bitmaps[frameIndex].getWidth()/2;
            float ay = bitmaps[frameIndex].getHeight()/2;
            float scaleX = this.scaleX * this.alpha;
            float scaleY = this.scaleY * this.alpha;

            Bitmap.drawBitmapRotatedAlpha(renderCanvas, bitmap, x, y, ax, ay, 0, scaleX, scaleY, opacity);

            drawDebugBounds(renderCanvas);
        }
    }

    public void drawDebugBounds(PolygonSpriteBatch renderCanvas) {
        // The outline is drawn only while Debug.enabled is set.
        if (Debug.enabled) {
            Bitmap.drawQuadFloat(renderCanvas, this.left, this.top, Math.abs(left - right), Math.abs(top - bottom), 255, 0, 0, 255, 1);
        }
    }

    public void setPosition(float posX, float posY) {
        this.posX = posX;
        this.posY = posY;

        // The bounds are centred on the position: width 100 and scaleX 2 at posX 50 give left -50
        // and right 150.
        this.left = posX - (this.width*this.scaleX)/2;
        this.right = posX + (this.width*this.scaleX)/2;
        this.top = posY - (this.height*this.scaleY)/2;
        this.bottom = posY + (this.height*this.scaleY)/2;
    }

    public void nextFrame() {
        // Labels toggle between 0 and 1: from 1 the increment reaches 2, which resets to 0.
        if (type == GUIObject.TYPE_LABEL && ++frameIndex > 1) {
            frameIndex = 0;
        }

        // IMAGE and EMPTY objects never change frame, and labels stop here after their toggle.
        if (type != GUIObject.TYPE_FRAMES) {
            return;
        }

        // Frame objects wrap around: with two bitmaps the index goes 0, 1, 0.
        if (++frameIndex >= bitmaps.length) {
            frameIndex = 0;
        }
    }

    public void dispose2() {
        // Guards against re-entry; subclasses override dispose2 and reach this code through super,
        // and dispose gets here by virtual dispatch.
        if (disposing) {
            return;
        }
        disposing = true;

        if (bitmaps != null) {
            for (int i = 0; i < bitmaps.length; i++) {
                bitmaps[i].dispose();
            }
        }
        bitmaps = null;
        listener = null;

        disposing = false;
    }

    @Override
    public float getHeight() {
        // Taken from the bounds, so it includes the scale.
        return this.getBottom() - this.getTop();
    }

    @Override
    public void release() {

    }

    public void deallocate() {
        // The first exception from a bitmap ends the loop and is ignored; the array is cleared
        // either way.
        try {
            if (this.bitmaps != null) {
                for (int i = 0; i < this.bitmaps.length; i++) {
                    this.bitmaps[i].dispose();
                }
            }
        } catch (Exception e) {

        }

        this.bitmaps = null;
    }

    public boolean contains(int x, int y) {
        // The comparisons are strict, so a point exactly on an edge is outside.
        return this.active && ((float)x > this.left) && ((float)x < this.right) && ((float)y > this.top) && ((float)y < this.bottom);
    }

    @Override
    public float getCenterY() {
        return this.posY;
    }

    public float getBottom() {
        return this.bottom;
    }

    public float getLeft() {
        return this.left;
    }

    public float getRight() {
        return this.right;
    }

    @Override
    public float getWidth() {
        return this.getRight() - this.getLeft();
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void resetAlpha(boolean b) {
        this.alpha = 1f;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public float getCenterX() {
        return this.posX;
    }

    public int getObjectId() {
        return this.objectId;
    }

    public float getRotation() {
        return 0f;
    }

    @Override
    public boolean isDisabled() {
        return !this.active;
    }

    @Override
    public String toString() {
        return super.toString() + " ID : " + this.objectId;
    }

    public final void drawDebug(PolygonSpriteBatch renderCanvas) {
        // A frameIndex above 0 marks a toggled label and fills its bounds.
        if (frameIndex > 0) {
            Bitmap.drawFilledRect(renderCanvas, left, top, right - left, bottom - top,0, 255, 0,255);
        }

        // At scale 1 the string is centred on posX, posY; at other scales scaleX is applied again
        // in the offsets, and scaleX squared in the draw.
        final float length = Bitmap.gameFont.getStringWidth(text)*scaleX;
        final float height = Bitmap.gameFont.getLineHeight()*scaleX;
        Bitmap.drawStringWithScale(renderCanvas, text, posX - length*scaleX/2, posY - height*scaleX/2, scaleX*scaleX);

        // Outlines the bounds in red.
        Bitmap.drawLineSimple(renderCanvas, left, top, right, top, 1, 255, 0, 0, 255);
        Bitmap.drawLineSimple(renderCanvas, right, top, right, bottom, 1, 255, 0, 0, 255);
        Bitmap.drawLineSimple(renderCanvas, left, top, left, bottom, 1, 255, 0, 0, 255);
        Bitmap.drawLineSimple(renderCanvas, left, bottom, right, bottom, 1, 255, 0, 0, 255);
    }
}
