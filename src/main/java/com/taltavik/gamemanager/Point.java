package com.taltavik.gamemanager;

/**
 * Mutable 2D/3D point (x, y, z) with a rotation slot, used for positions, velocities and offsets.
 * dispose/release/deallocate/recycle/reset all return the point to the origin.
 */
public class Point {

    /** The origin; treat as read-only. */
    public static final Point ZERO = new Point();
    /** The origin; treat as read-only. */
    public static final Point origin = new Point();

    public float x;
    public float y;
    public float z;
    public float rotation;

    public Point() {
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Point(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Point(Point other) {
        copyFrom(other);
    }

    /** From {x, y} or {x, y, z}; a null or short array leaves the missing coordinates 0. */
    public Point(float[] coords) {
        if (coords != null) {
            if (coords.length > 0) x = coords[0];
            if (coords.length > 1) y = coords[1];
            if (coords.length > 2) z = coords[2];
        }
    }

    public void copyFrom(Point other) {
        if (other == null) {
            reset();
            return;
        }
        x = other.x;
        y = other.y;
        z = other.z;
        rotation = other.rotation;
    }

    public void set(Point other) {
        copyFrom(other);
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void moveTo(float x, float y) {
        set(x, y);
    }

    public void setXY(float x, float y) {
        set(x, y);
    }

    public void setXYZ(float x, float y, float z) {
        set(x, y, z);
    }

    public boolean isZero() {
        return x == 0 && y == 0 && z == 0;
    }

    public float distanceTo(Point other) {
        float dx = other.x - x;
        float dy = other.y - y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /** Back to the origin with no rotation. */
    public void reset() {
        x = 0;
        y = 0;
        z = 0;
        rotation = 0;
    }

    public void dispose() {
        reset();
    }

    public void release() {
        reset();
    }

    public void deallocate() {
        reset();
    }

    public void recycle() {
        reset();
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + "," + z + ")";
    }
}
