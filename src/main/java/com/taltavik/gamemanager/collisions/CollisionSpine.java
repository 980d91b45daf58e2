/*
 * Hit-tests points against the bounding-box polygons of a Spine skeleton. update refreshes
 * SkeletonBounds from the skeleton, then takes the min and max of every counted polygon's vertices
 * as the bounds. When no counted box has a vertex, it uses the pose bounds instead and sets
 * poseBounds. isInside, the name queries, getOutline and paint all read the polygons from the last
 * update, so update must run after the skeleton moves. counts is the one filter they share.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;

/**
 * Hit test against the bounding-box attachments of a Spine skeleton, in the skeleton's world
 * coordinates as of the last update. With a box name (or names in boundingBoxNames) only those
 * boxes count. A skeleton without boxes is tested against the bounds of its drawn pose. The
 * name queries return the name of the box at a point, or "" when there is none.
 */
public class CollisionSpine extends Collision {

    public Skeleton skeleton;
    public SkeletonBounds skeletonBounds = new SkeletonBounds();
    /** True when the bounds come from the pose because no (matching) box exists. */
    public boolean poseBounds;
    private final Vector2 tempOffset = new Vector2();
    private final Vector2 tempSize = new Vector2();

    public CollisionSpine(Skeleton skeleton) {
        this.skeleton = skeleton;
        this.spineCollision = this;
        this.boundingBoxes = this;
        // Computes the first bounds, counting every box.
        update();
    }

    /**
     * Only the box with this attachment name counts.
     */
    public CollisionSpine(Skeleton skeleton, String boxName) {
        this(skeleton);
        if (boxName != null) {
            boundingBoxNames.add(boxName);
            // Runs again because the first update counted every box, not just the named one.
            update();
        }
    }

    @Override
    public void update() {
        if (skeleton == null) {
            return;
        }
        // Passing false skips the library's own AABB, since the loop below builds the box from the
        // counted polygons only.
        skeletonBounds.update(skeleton, false);
        boolean found = false;
        // These start at the extremes so the first vertex replaces them; -Float.MAX_VALUE is used
        // because Float.MIN_VALUE is positive.
        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        Array<BoundingBoxAttachment> boxes = skeletonBounds.getBoundingBoxes();
        Array<FloatArray> polygons = skeletonBounds.getPolygons();
        // Boxes and polygons are parallel arrays, so index i pairs a box with its polygon.
        for (int i = 0; i < boxes.size; i++) {
            if (!counts(boxes.get(i))) {
                continue;
            }
            FloatArray polygon = polygons.get(i);
            // Polygons are flat x,y pairs. For example, [0,0, 10,0, 10,20] gives minX 0, maxX 10,
            // minY 0 and maxY 20. The v + 1 test skips a trailing odd value.
            for (int v = 0; v + 1 < polygon.size; v += 2) {
                minX = Math.min(minX, polygon.items[v]);
                maxX = Math.max(maxX, polygon.items[v]);
                minY = Math.min(minY, polygon.items[v + 1]);
                maxY = Math.max(maxY, polygon.items[v + 1]);
                // found is set only when a vertex is read, so a counted box with an empty polygon
                // still leads to the pose bounds.
                found = true;
            }
        }
        poseBounds = !found;
        if (found) {
            setBounds(minX, minY, maxX, maxY);
        } else {
            skeleton.getBounds(tempOffset, tempSize);
            // When the pose bounds come back infinite, a zero-size box at the skeleton's position
            // is used.
            if (Float.isInfinite(tempOffset.x) || Float.isInfinite(tempSize.x)) {
                setBounds(skeleton.getX(), skeleton.getY(), skeleton.getX(), skeleton.getY());
            } else {
                setBounds(tempOffset.x, tempOffset.y, tempOffset.x + tempSize.x, tempOffset.y + tempSize.y);
            }
        }
    }

    private boolean counts(BoundingBoxAttachment box) {
        // A null or empty name list counts every box.
        return boundingBoxNames == null || boundingBoxNames.isEmpty() || boundingBoxNames.contains(box.getName());
    }

    /**
     * Name of the (first) box containing the point, "" when none.
     */
    public String getContainingBoxName(float x, float y) {
        if (skeleton == null) {
            return "";
        }
        // With poseBounds no counted box exists, so there is no name to return.
        if (poseBounds) {
            return "";
        }
        Array<BoundingBoxAttachment> boxes = skeletonBounds.getBoundingBoxes();
        Array<FloatArray> polygons = skeletonBounds.getPolygons();
        // Where boxes overlap, the first counted one in SkeletonBounds order wins.
        for (int i = 0; i < boxes.size; i++) {
            if (counts(boxes.get(i)) && skeletonBounds.containsPoint(polygons.get(i), x, y)) {
                return boxes.get(i).getName();
            }
        }
        return "";
    }

    /**
     * The int overloads widen to float and share one lookup.
     */
    public String getBoxNameAt(int x, int y) {
        return getContainingBoxName(x, y);
    }

    public String getBoxAt(int x, int y) {
        return getContainingBoxName(x, y);
    }

    public String getCollidedBoxName(int x, int y) {
        return getContainingBoxName(x, y);
    }

    public String getCollidedBoxName(float x, float y) {
        return getContainingBoxName(x, y);
    }

    public String getHitBoxName(float x, float y) {
        return getContainingBoxName(x, y);
    }

    public String getAttachmentAt(float x, float y) {
        return getContainingBoxName(x, y);
    }

    @Override
    public boolean isInside(float x, float y) {
        // The rectangle test cheaply rejects most points before any polygon is tested. Points on
        // an edge pass.
        if (skeleton == null || x < left || x > right || y < top || y > bottom) {
            return false;
        }
        // With pose bounds, any point inside the rectangle is a hit. Otherwise a counted polygon
        // must contain the point.
        return poseBounds || getContainingBoxName(x, y).length() > 0;
    }

    @Override
    public float[] getOutline() {
        if (poseBounds || skeleton == null) {
            return super.getOutline();
        }
        Array<BoundingBoxAttachment> boxes = skeletonBounds.getBoundingBoxes();
        Array<FloatArray> polygons = skeletonBounds.getPolygons();
        // Only the first counted box's polygon is returned.
        for (int i = 0; i < boxes.size; i++) {
            if (counts(boxes.get(i))) {
                return polygons.get(i).toArray();
            }
        }
        return super.getOutline();
    }

    /**
     * The outline of every counted box is drawn.
     */
    @Override
    public void paint(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch batch, com.taltavik.gamemanager.Point camera) {
        if (poseBounds || skeleton == null) {
            super.paint(batch, camera);
            return;
        }
        Array<BoundingBoxAttachment> boxes = skeletonBounds.getBoundingBoxes();
        Array<FloatArray> polygons = skeletonBounds.getPolygons();
        for (int i = 0; i < boxes.size; i++) {
            if (counts(boxes.get(i))) {
                float[] outline = polygons.get(i).toArray();
                // The vertex count is half the flat array length, and the outline is shifted by
                // the negated camera position.
                com.taltavik.platform.Bitmap.drawPolygonLines(batch, outline, 2, outline.length / 2, 0, 255, 0, 200, -camera.x, -camera.y);
            }
        }
    }

    @Override
    public void deallocate() {
        // Clearing the skeleton makes later updates and queries return early.
        skeleton = null;
        super.deallocate();
    }
}
