/*
 * Builds and draws a textured ribbon that follows an entity, or a Spine bone when one is set.
 * configure resets the trail from a BulletTrailMetaData rule, and update recomputes a centre line
 * with left and right edge points each frame. draw turns each pair of neighbouring points into a
 * quad submitted through Bitmap.drawPolygon. Trails with fewer than 10 segments let each point
 * chase the one before it. Longer trails sample positions on a timer into a history backed by
 * pooled Point objects. The fixed arrays have 16 slots, so segmentCount must not exceed 16.
 */
package com.taltavik.newgameproject.bullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.Color;
import com.esotericsoftware.spine.Bone;

public class BitmapTrail {
    /**
     * The next pool slot to reuse; it wraps to 0 when it reaches the pool size.
     */
    public int historyIndex = 0;
    /**
     * Used only by long trails, which take a sample whenever update() returns true.
     */
    public Timer sampleTimer = new Timer(0.01f);
    public int halfWidth = 8;//Half of radii in pixels
    /**
     * Subtracted from the follow factor once per segment, so points further back follow more
     * slowly. With tailFactor 0.2, point 1 uses 0.19 and point 2 uses 0.18.
     */
    public float segmentStep = 0.01f;
    public float tailFactor = 0.2f;
    public int segmentCount = 5;
    public int opacity = 255;
    /**
     * Only one of trailBitmap and trailAnimation is drawn; draw uses trailBitmap whenever it is
     * not null.
     */
    public Bitmap trailBitmap;
    public FrameAnimation trailAnimation;
    public Entity owner;
    /**
     * Origin of the drawn polygons: vertices are stored relative to it and then drawn at centre
     * minus offset.
     */
    public Point centre = new Point();
    /**
     * Points, leftEdges and rightEdges are parallel arrays: index i is the centre-line point and
     * its two edge points.
     */
    public Point[] points = new Point[16];
    public Point[] leftEdges = new Point[16];
    public Point[] rightEdges = new Point[16];

    public Bone positionSource;

    /**
     * Two triangles, 0-1-3 and 3-1-2, that cover the four-corner quad of one segment.
     */
    public static final short[] INDICES = new short[]{0, 1, 3, 3, 1, 2};
    /**
     * Four vertices of five floats each (x, y, packed colour, u, v). This buffer is shared by
     * every instance and overwritten for each segment before it is drawn.
     */
    public static final float[] vertices = new float[5 * 4];
    public ArrayList<Point> history = new ArrayList<Point>();
    /**
     * Holds exactly segmentCount points after configure; long-trail history entries are these same
     * objects, reused round-robin.
     */
    public ArrayList<Point> pointPool = new ArrayList<Point>();

    public BitmapTrail() {
        for (int i = 0; i < points.length; i++) {
            this.points[i] = new Point(0, 0);
            this.leftEdges[i] = new Point(0, 0);
            this.rightEdges[i] = new Point(0, 0);
        }
    }

    public void configure(BulletTrailMetaData rule, Entity owner) {
        // Activates the sampler for long trails.
        sampleTimer.activate();

        positionSource = rule.positionSource;
        this.owner = owner;

        try {
            // A named animation wins. Otherwise a name such as "trail3" selects trailFrames[2],
            // and any parse or index failure falls back to the first frame.
            this.trailAnimation = BulletTrailPool.trailAnimations.get(rule.trailName);

            if (this.trailAnimation == null) {
                this.trailBitmap = BulletTrailPool.trailFrames[Integer.parseInt(rule.trailName.replace("trail", "")) - 1];
            }
            else {
                this.trailBitmap = null;
            }

        } catch (Exception e) {
            this.trailBitmap = BulletTrailPool.trailFrames[0];
        }
        segmentCount = rule.segmentCount;
        // Collapses every point onto the owner, so the first frames do not stretch back to a
        // previous bullet's positions.
        for (int i = 0; i < points.length; i++) {
            this.points[i].x = owner.position.x;
            this.points[i].y = owner.position.y;
            this.leftEdges[i].x = owner.position.x;
            this.leftEdges[i].y = owner.position.y;
            this.rightEdges[i].x = owner.position.x;
            this.rightEdges[i].y = owner.position.y;
        }
        // Two-segment trails follow much more slowly; their only trailing point uses 0.04 - 0.01 =
        // 0.03.
        if (rule.segmentCount == 2) {
            tailFactor = 0.04f;
        } else {
            tailFactor = 0.2f;
        }
        opacity = rule.opacity;

        halfWidth = rule.halfWidth;//Half of radii in pixels

        // Clears stale samples, and rebuilds the pool only when its size no longer matches
        // segmentCount.
        history.clear();
        if (pointPool.size() != segmentCount) {
            pointPool.clear();
            for (int i = 0; i < segmentCount; i++) {
                pointPool.add(new Point(0, 0));
            }
        }
    }


    public void draw(PolygonSpriteBatch renderCanvas, Point offset) {
        if (Debug.debugMode) {
            for (int i = 0; i < segmentCount - 1; i++) {
                // The debug overlay draws green lines across each segment's start and along the
                // centre line.
                float rotation = (float) Utility.angleBetween(points[i], points[i + 1]) + 90;

                float xMin = Utility.rotatedX(points[i].x, points[i].y, leftEdges[i].x, leftEdges[i].y, rotation);
                float yMin = Utility.rotatedY(points[i].x, points[i].y, leftEdges[i].x, leftEdges[i].y, rotation);

                float xMax = Utility.rotatedX(points[i].x, points[i].y, rightEdges[i].x, rightEdges[i].y, rotation);
                float yMax = Utility.rotatedY(points[i].x, points[i].y, rightEdges[i].x, rightEdges[i].y, rotation);

                Bitmap.drawLine(renderCanvas, xMin - offset.x, yMin - offset.y, xMax - offset.x, yMax - offset.y, 5, 0, 255, 0, 255);
                Bitmap.drawLine(renderCanvas, points[i].x - offset.x, points[i].y - offset.y, points[i + 1].x - offset.x, points[i + 1].y - offset.y, 5, 0, 255, 0, 255);
            }
        }


        // Every vertex is white; the real tint and opacity come from the colour arguments passed
        // to drawPolygon.
        float y = Color.WHITE.toFloatBits();
        float prevRotation = 0;
        for (int i = 0; i < segmentCount - 1; i++) {
            // Both ends of a segment use the rotation of the direction from point i to point i +
            // 1, plus 90.
            float rotation = (float) Utility.angleBetween(points[i], points[i + 1]) + 90;
            int prevSign = prevRotation > 0 ? 1 : (prevRotation == 0 ? 0 : -1);
            // We define the four corners of the segment given the rotation.
            vertices[0] = Utility.rotatedX(points[i].x, points[i].y, leftEdges[i].x, leftEdges[i].y, rotation) - centre.x;
            vertices[1] = Utility.rotatedY(points[i].x, points[i].y, leftEdges[i].x, leftEdges[i].y, rotation) - centre.y;
            vertices[2] = y;
            // u runs from 0 at the head to 1 at the tail, so the texture stretches once over the
            // whole trail; with 5 segments, segment 1 spans 0.25 to 0.5. The left edge has v 0 and
            // the right edge v 1. With segmentCount 1 the loop never runs, so there is no division
            // by zero.
            vertices[3] = i * (1.0f / (segmentCount - 1));
            vertices[4] = 0;

            vertices[5] = Utility.rotatedX(points[i + 1].x, points[i + 1].y, leftEdges[i + 1].x, leftEdges[i + 1].y, rotation) - centre.x;
            vertices[6] = Utility.rotatedY(points[i + 1].x, points[i + 1].y, leftEdges[i + 1].x, leftEdges[i + 1].y, rotation) - centre.y;
            vertices[7] = y;
            vertices[8] = (i + 1) * (1.0f / (segmentCount - 1));
            vertices[9] = 0;

            vertices[10] = Utility.rotatedX(points[i + 1].x, points[i + 1].y, rightEdges[i + 1].x, rightEdges[i + 1].y, rotation) - centre.x;
            vertices[11] = Utility.rotatedY(points[i + 1].x, points[i + 1].y, rightEdges[i + 1].x, rightEdges[i + 1].y, rotation) - centre.y;
            vertices[12] = y;
            vertices[13] = (i + 1) * (1.0f / (segmentCount - 1));
            vertices[14] = 1;

            vertices[15] = Utility.rotatedX(points[i].x, points[i].y, rightEdges[i].x, rightEdges[i].y, rotation) - centre.x;
            vertices[16] = Utility.rotatedY(points[i].x, points[i].y, rightEdges[i].x, rightEdges[i].y, rotation) - centre.y;
            vertices[17] = y;
            vertices[18] = i * (1.0f / (segmentCount - 1));
            vertices[19] = 1;
            prevRotation = rotation;
            if (trailBitmap != null) {
                Bitmap.drawPolygon(renderCanvas, vertices, centre.x - offset.x, centre.y - offset.y, 0, 0, 1, 1, INDICES, trailBitmap, 255, 255, 255, opacity);
            } else {
                // Animated trails draw the bitmap of the animation's current frame.
                Bitmap.drawPolygon(renderCanvas, vertices, centre.x - offset.x, centre.y - offset.y, 0, 0, 1, 1, INDICES, trailAnimation.frames[trailAnimation.currentAnimation][trailAnimation.currentFrame].bitmap, 255, 255, 255, opacity);
            }
        }
    }

    public void update() {
        if (trailAnimation != null) trailAnimation.update();
        // Short trails chase the live position; trails of 10 or more segments replay timed
        // samples.
        if (segmentCount < 10) {
            if (positionSource != null) {
                // The bone's world position takes priority over the owner's position.
                centre.x = positionSource.getWorldX();
                centre.y = positionSource.getWorldY();
            } else {
                centre.x = owner.position.x;
                centre.y = owner.position.y;
            }
            points[0].x = centre.x;
            points[0].y = centre.y;
            // Edge points are placed horizontally at ±halfWidth; draw applies the segment rotation
            // later.
            leftEdges[0].x = centre.x - halfWidth;
            leftEdges[0].y = centre.y;

            rightEdges[0].x = centre.x + halfWidth;
            rightEdges[0].y = centre.y;

            float factor = tailFactor;
            // Each point moves toward its predecessor by a factor that shrinks along the trail.
            // With segmentCount 9 and tailFactor 0.2, point 8 uses 0.12, so the tail lags furthest
            // behind.
            for (int i = 1; i < segmentCount; i++) {
                factor -= segmentStep;
                points[i].x = Utility.lerp(points[i].x, points[i - 1].x, factor);
                points[i].y = Utility.lerp(points[i].y, points[i - 1].y, factor);

                leftEdges[i].x = points[i].x - halfWidth;
                leftEdges[i].y = points[i].y;

                rightEdges[i].x = points[i].x + halfWidth;
                rightEdges[i].y = points[i].y;
            }
        } else {
            if (positionSource != null) {
                centre.x = positionSource.getWorldX();
                centre.y = positionSource.getWorldY();
            } else {
                centre.x = owner.position.x;
                centre.y = owner.position.y;
            }


            // 1). Sample points with SegmentCount. 2). Draw points in neat order
            if (sampleTimer.update()) {
                // The pool size equals segmentCount, so once history is full the reused object is
                // the oldest entry. remove(0) then drops it from the front, while the same object
                // stays at the end with the new position.
                Point p = pointPool.get(historyIndex % pointPool.size());
                p.x = centre.x;
                p.y = centre.y;
                history.add(p);
                historyIndex++;
                if (history.size() > segmentCount) {
                    history.remove(0);
                }
                if (historyIndex >= pointPool.size()) {
                    historyIndex = 0;
                }
            }
            // Head Position
            if (history.count() > 0) {
                // The head is the newest sample, not the live position, so the drawn trail lags by
                // up to one sample interval.
                centre.x = history.get(history.count() - 1).x;
                centre.y = history.get(history.count() - 1).y;

                points[0].x = centre.x;
                points[0].y = centre.y;
                leftEdges[0].x = points[0].x - halfWidth;
                leftEdges[0].y = points[0].y;
                rightEdges[0].x = points[0].x + halfWidth;
                rightEdges[0].y = points[0].y;
            }
            //Tail
            int index = 1;
            // Copies history from newest to oldest into points[1] onward; a full history of
            // segmentCount entries fills indices up to segmentCount - 1. Until then, the remaining
            // slots keep the positions set by configure.
            for (int i = history.count() - 2; i >= 0; i--) {
                points[index].x = history.get(i).x;
                points[index].y = history.get(i).y;

                leftEdges[index].x = points[index].x - halfWidth;
                leftEdges[index].y = points[index].y;
                rightEdges[index].x = points[index].x + halfWidth;
                rightEdges[index].y = points[index].y;

                index++;
            }

        }
    }

    /**
     * Nulls the arrays, so draw, update and configure must not be called afterwards.
     */
    public void deallocate() {
        centre = null;
        points = null;
        leftEdges = null;
        rightEdges = null;

    }

    /** Same as configure. */
    public void init(BulletTrailMetaData rule, Entity owner) {
        configure(rule, owner);
    }

    /** Same as draw. */
    public void paint(PolygonSpriteBatch renderCanvas, Point offset) {
        draw(renderCanvas, offset);
    }
}
