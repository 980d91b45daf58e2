/*
 * Holds position and size privately and derives the public edge fields from them: the
 * constructors, each setter and clear all pass through update, so the edges follow every change
 * made through them. contains and intersects read the edge fields, and drawDebug draws them
 * shifted by the camera.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

/**
 * Axis-aligned rectangle given as x, y, width, height (y grows downwards, so top &lt; bottom). The
 * edges left/top/right/bottom are kept in step by every setter and by update(). Every rect gets a
 * unique id; type is a free tag set by its owner.
 */
public class Rect {

    /**
     * Shared by all instances; it is read and bumped under the class lock in the constructor, so
     * rects built at the same time on different threads still get different ids, starting at 1.
     */
    private static int nextId = 1;

    public int id;
    public int type;

    public float left;
    public float top;
    public float right;
    public float bottom;

    private float x;
    private float y;
    private float width;
    private float height;

    public Rect() {
        this(0, 0, 0, 0);
    }

    /**
     * Both constructors take an id here, the no-argument one included.
     */
    public Rect(float x, float y, float width, float height) {
        synchronized (Rect.class) {
            id = nextId++;
        }
        set(x, y, width, height);
    }

    public void set(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        update();
    }

    public void set(Rect other) {
        set(other.x, other.y, other.width, other.height);
        // Only position, size and type are copied; this rect keeps its own id.
        type = other.type;
    }

    /** Recomputes the edges from position and size. */
    public void update() {
        left = x;
        top = y;
        right = x + width;
        bottom = y + height;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getPosX() {
        return x;
    }

    public float getPosY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void setX(float x) {
        this.x = x;
        update();
    }

    public void setY(float y) {
        this.y = y;
        update();
    }

    public void setWidth(float width) {
        this.width = width;
        update();
    }

    public void setHeight(float height) {
        this.height = height;
        update();
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    public float getCenterX() {
        return x + width / 2f;
    }

    public float getCenterY() {
        return y + height / 2f;
    }

    /**
     * Inclusive on every edge: the rect (0, 0, 10, 10) contains (10, 10), and a cleared rect still
     * contains the point (0, 0).
     */
    public boolean contains(float px, float py) {
        return px >= left && px <= right && py >= top && py <= bottom;
    }

    public boolean contains(Point p) {
        return p != null && contains(p.x, p.y);
    }

    /**
     * Also inclusive, so rects that only touch count as intersecting: one whose right is 10 and
     * one whose left is 10 do.
     */
    public boolean intersects(Rect other) {
        return left <= other.right && right >= other.left && top <= other.bottom && bottom >= other.top;
    }

    /** Collapses to an empty rect at the origin. */
    public void clear() {
        set(0, 0, 0, 0);
    }

    /**
     * release and dispose only clear the rect; it keeps its id and can be set again.
     */
    public void release() {
        clear();
    }

    public void dispose() {
        clear();
    }

    /** Outlines the rect (screen = world - cameraPos) and writes label at its top-left corner. */
    public void drawDebug(PolygonSpriteBatch g, String label, Point cameraPos, int r, int gr, int b, int a, float lineWidth) {
        // World to screen: with left 100 and camera x 40, the outline starts at x 60. cameraPos
        // must not be null.
        float l = left - cameraPos.x;
        float t = top - cameraPos.y;
        float rr = right - cameraPos.x;
        float bt = bottom - cameraPos.y;
        // The width is truncated, with a floor of 1, so 0.5 becomes 1 and 2.9 becomes 2.
        int w = Math.max(1, (int) lineWidth);
        Bitmap.drawLineSimple(g, l, t, rr, t, w, r, gr, b, a);
        Bitmap.drawLineSimple(g, rr, t, rr, bt, w, r, gr, b, a);
        Bitmap.drawLineSimple(g, rr, bt, l, bt, w, r, gr, b, a);
        Bitmap.drawLineSimple(g, l, bt, l, t, w, r, gr, b, a);
        if (label != null) {
            // The id is appended to the label, so "enemy" on rect 7 prints "enemy7".
            Bitmap.drawString(g, label + id, l + 4, t + 4);
        }
    }

    @Override
    public String toString() {
        return "Rect[" + left + "," + top + " - " + right + "," + bottom + "]";
    }
}
