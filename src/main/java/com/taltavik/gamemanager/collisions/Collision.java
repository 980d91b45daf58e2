package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;

import java.util.ArrayList;

/**
 * A collision shape, usually held in GameObject.collision. update() recomputes the shape from its
 * source (owner, skeleton, polygon), after which the axis-aligned bounds left/top/right/bottom
 * (y grows downwards) and isInside answer for the current frame. The tag (set under any of its
 * names) tells collision handlers what kind of object this is.
 */
public abstract class Collision {

    public Entity owner;
    /** Kind of the shape as the game names it; every setter below sets it. */
    public String tag;
    public float left;
    public float top;
    public float right;
    public float bottom;
    public boolean enabled = true;

    /** This shape as a polygon, when it is one (CollisionPoly). */
    public CollisionPoly collisionPoly;
    /** This shape as a skeleton hit test, when it is one (CollisionSpine). */
    public CollisionSpine spineCollision;
    public CollisionSpine boundingBoxes;
    /** This shape as a box, when it is one (CollisionAABB). */
    public CollisionAABB shape;
    /** Bounding-box attachment names to use; empty = all. */
    public ArrayList<String> boundingBoxNames = new ArrayList<>();

    /**
     * Recomputes the shape and its bounds.
     */
    public abstract void update();

    /**
     * Whether the point is inside the shape, as of the last update.
     */
    public abstract boolean isInside(float x, float y);

    public void refresh() {
        update();
    }

    public boolean contains(int x, int y) {
        return isInside(x, y);
    }

    public boolean contains(float x, float y) {
        return isInside(x, y);
    }

    public boolean containsPoint(float x, float y) {
        return isInside(x, y);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setCollisionTag(String tag) {
        setTag(tag);
    }

    public void setLayer(String tag) {
        setTag(tag);
    }

    public void setCollisionName(String tag) {
        setTag(tag);
    }

    public void setCollisionType(String tag) {
        setTag(tag);
    }

    public String getTag() {
        return tag;
    }

    public float getLeft() {
        return left;
    }

    public float getRight() {
        return right;
    }

    public float getTop() {
        return top;
    }

    public float getBottom() {
        return bottom;
    }

    public float getWidth() {
        return right - left;
    }

    public float getHeight() {
        return bottom - top;
    }

    public float getCenterX() {
        return (left + right) / 2;
    }

    public float getCenterY() {
        return (top + bottom) / 2;
    }

    public boolean isEmpty() {
        return right <= left || bottom <= top;
    }

    public void setBounds(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Whether the bounds of both shapes overlap.
     */
    public boolean boundsOverlap(Collision other) {
        return other != null && left < other.right && right > other.left && top < other.bottom && bottom > other.top;
    }

    /**
     * Whether both shapes overlap: bounds first, then the outline of each against the other.
     */
    public boolean collidesWith(Collision other) {
        if (other == null || other == this || !enabled || !other.enabled || !boundsOverlap(other)) {
            return false;
        }
        float[] mine = getOutline();
        float[] theirs = other.getOutline();
        for (int i = 0; i + 1 < mine.length; i += 2) {
            if (other.isInside(mine[i], mine[i + 1])) {
                return true;
            }
        }
        for (int i = 0; i + 1 < theirs.length; i += 2) {
            if (isInside(theirs[i], theirs[i + 1])) {
                return true;
            }
        }
        return CollisionPoly.outlinesCross(mine, theirs);
    }

    /**
     * The outline of the shape as x,y pairs in world coordinates; the bounds box by default.
     */
    public float[] getOutline() {
        return new float[]{left, top, right, top, right, bottom, left, bottom};
    }

    /**
     * Intersection of segment a-b with segment c-d; true and the point in out when they cross.
     */
    public boolean getIntersection(Point a, Point b, Point c, Point d, Point out) {
        return CollisionPoly.segmentIntersection(a.x, a.y, b.x, b.y, c.x, c.y, d.x, d.y, out);
    }

    /**
     * Debug outline, shifted by -camera.
     */
    public void paint(PolygonSpriteBatch batch, Point camera) {
        float[] outline = getOutline();
        if (outline.length < 4) {
            return;
        }
        Bitmap.drawPolygonLines(batch, outline, 2, outline.length / 2, 0, 255, 0, 200, -camera.x, -camera.y);
    }

    public void draw(PolygonSpriteBatch batch, Point camera) {
        paint(batch, camera);
    }

    public void paintDebug(PolygonSpriteBatch batch, Point camera) {
        paint(batch, camera);
    }

    public void deallocate() {
        owner = null;
        collisionPoly = null;
        spineCollision = null;
        boundingBoxes = null;
        shape = null;
        boundingBoxNames = null;
    }

    public void dispose() {
        deallocate();
    }

    public void release() {
        deallocate();
    }
}
