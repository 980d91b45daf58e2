/*
 * Drives a chain of segments along a path taken from another entity and rebuilds a collision
 * polygon from them on each animation step. Each segment is a pair of end points stored relative
 * to the entity position, with its own PathWay copy and heading. updateAnimation builds those
 * paths on first use through initPaths, moves every segment, then pushes the entity position into
 * the polygon. reset restores the saved start state and clears the paths, so they are rebuilt from
 * the restored positions on the next update.
 */
package com.taltavik.gamemanager.collisions;

import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PathWay;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class SnakeCollision extends Entity {
    /**
     * Each entry holds the two ends of one segment, offset from position; moveSegment shifts both
     * ends by equal amounts, so a segment keeps its length.
     */
    public Point[][] segmentPoints;
    /**
     * Current heading of each segment, replaced by its PathWay on every move and turned into the
     * polygon's rotation by angleOf.
     */
    public Point[] segmentDirections;
    /**
     * One PathWay per segment; null until initPaths succeeds, and set back to null by reset and
     * dispose.
     */
    public PathWay[] segmentPaths;
    public float speed;

    /**
     * Entity whose path the segments follow; read by initPaths and disposed together with this
     * entity.
     */
    public Entity pathOwner;
    public CollisionPoly collisionPoly2;

    /**
     * Reused scratch point that holds a segment's world center while its PathWay is consulted.
     */
    public Point anchorPoint;
    public Point tempPoint;
    /**
     * Set only while dispose runs.
     */
    public boolean disposing;

    /**
     * Snapshot restored by reset: start position, segment ends and the polygon.
     */
    public Point startPoint;
    public Point[][] initialSegmentPoints;
    public CollisionPoly initialCollisionPoly;


    /**
     * Advances one segment by twice the given step. The segment center a, plus position, goes to
     * followPath as anchorPoint, and the returned heading moves both ends. The polygon slots then
     * get rotated copies of the ends, turned about the pre-move center a. A segment fills slot
     * index and its mirror from the end, so with six slots segment 0 fills 0 and 5 and segment 2
     * fills 2 and 3.
     */
    public final void moveSegment(int index, float dt) {
        Point a = Utility.getCenter(this.segmentPoints[index]);
        anchorPoint.set(a.x + position.x, a.y + position.y);
        segmentDirections[index] = segmentPaths[index].followPath(anchorPoint, segmentDirections[index], 2 * dt, 0);

        segmentPoints[index][0].x += 2 * segmentDirections[index].x * dt;
        segmentPoints[index][0].y += 2 * segmentDirections[index].y * dt;
        segmentPoints[index][1].x += 2 * segmentDirections[index].x * dt;
        segmentPoints[index][1].y += 2 * segmentDirections[index].y * dt;

        float angle = angleOf(segmentDirections[index]);
        float c = angle;

        // Copies are rotated because rotatePoint changes its argument in place; rotating the
        // stored ends would alter segmentPoints.
        collisionPoly2.points[index] = rotatePoint(new Point(segmentPoints[index][0]), a, c);
        collisionPoly2.points[collisionPoly2.points.length - index - 1] = rotatePoint(new Point(segmentPoints[index][1]), a, c);

        // shift both ends by the amount the path moved the anchor away from the segment's center
        Point b = anchorPoint;
        float x = b.x - (a.x + position.x);
        float y = b.y - (a.y + position.y);

        // Nothing to add when followPath left the anchor where it was.
        if (x == 0 && y == 0) return;

        segmentPoints[index][0].x += x;
        segmentPoints[index][0].y += y;
        segmentPoints[index][1].x += x;
        segmentPoints[index][1].y += y;
    }

    // region inheritance
    @Override
    public void updateLogic() {

    }

    // endregion

    @Override
    public void reset() {
        super.reset();

        position.x = startPoint.x;
        position.y = startPoint.y;

        // Values are copied into the existing end points, so the snapshot arrays are not shared
        // with the moving segments.
        for (int i = 0; i < segmentPoints.length; i++) {
            segmentPoints[i][0].copyFrom(initialSegmentPoints[i][0]);
            segmentPoints[i][1].copyFrom(initialSegmentPoints[i][1]);
        }

        System.arraycopy(initialCollisionPoly.position, 0, collisionPoly2.position, 0, initialCollisionPoly.position.length);
        System.arraycopy(initialCollisionPoly.points, 0, collisionPoly2.points, 0, initialCollisionPoly.points.length);
        collisionPoly2.refresh();

        // The polygon goes back into the collision manager here; initPaths, run on the next
        // updateAnimation, removes it again.
        PolygonMap.getInstance().collisionManager.add(collisionPoly2);

        segmentPaths = null;
    }

    @Override
    public void drawEntity(PolygonSpriteBatch c, Point cameraPos) {
        // Purely a debug view: with Debug.enabled off nothing is drawn.
        if (!Debug.enabled) return;
        if (collisionPoly2 != null) collisionPoly2.paintDebug(c, cameraPos);
        if (path != null) path.paintDebug(c, cameraPos);
    }

    @Override
    public void updateAnimation() {
        if (segmentPaths == null)
            initPaths();
        // If initPaths found no path it leaves segmentPaths null, so this frame is skipped and the
        // setup, with its error, is tried again on the next call.
        if (segmentPaths == null) return;

        for (int i = 0; i < segmentPaths.length; i++) {
            // speed is passed as the step, so each segment moves 2 × speed per call; with speed
            // 0.5 that is 1.
            moveSegment(i, speed);
        }

        // The entity position is written into the polygon only after all segments have moved, then
        // refresh is called.
        collisionPoly2.position[0] = position.x;
        collisionPoly2.position[1] = position.y;
        collisionPoly2.refresh();
    }

    @Override
    public void onAnimationEvent(int evt, float time, String eventName) {

    }

    @Override
    public void onAnimationComplete(int id) {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void dispose() {
        // The flag blocks re-entry while owned objects, pathOwner included, are disposed; it is
        // cleared once super.dispose returns.
        if (disposing) return;
        disposing = true;

        segmentPoints = null;
        segmentDirections = null;
        segmentPaths = null;
        if (collisionPoly2 != null) collisionPoly2.dispose();
        collisionPoly2 = null;
        if (pathOwner != null) pathOwner.dispose();
        pathOwner = null;
        if (startPoint != null) startPoint.dispose();
        startPoint = null;
        initialSegmentPoints = null;
        if (initialCollisionPoly != null) initialCollisionPoly.dispose();
        initialCollisionPoly = null;
        if (anchorPoint != null) anchorPoint.dispose();
        anchorPoint = null;
        if (tempPoint != null) tempPoint.dispose();
        tempPoint = null;
        super.dispose();
        disposing = false;
    }

    // region Utility

    public void initPaths() {
        PolygonMap.getInstance().collisionManager.remove(collisionPoly2);

        path = pathOwner.path;
        if (path == null) {
            GameError.show("Path is not found for SnakeCollision");
            return;
        }

        // Each segment gets a separate PathWay built from the owner's path.
        this.segmentPaths = new PathWay[segmentPoints.length];
        for (int i = 0; i < segmentPaths.length; i++) {
            segmentPaths[i] = new PathWay(path);
            Point a = Utility.getCenter(segmentPoints[i]);
            a.x += position.x;
            a.y += position.y;
            // The first heading points from the segment's world center to the path's current node.
            segmentDirections[i] = Utility.getDirection(a, new Point(path.nodes[path.currentIndex][0], path.nodes[path.currentIndex][1]));
        }

        // Starting at 1: every segment except the first gets all node factors set to 1, while
        // segment 0 keeps those its PathWay was built with. The bound comes from the shared path,
        // so each copy needs at least that many factors.
        for (int i = 1; i < segmentPaths.length; i++) {
            for (int j = 0; j < path.nodeFactors.length; j++) {
                segmentPaths[i].nodeFactors[j] = 1;
            }
        }
    }

    public float angleOf(Point direction) {
        // Negates x before the angle lookup and negates the result.
        return -Utility.getAngle(-direction.x, direction.y);
    }

    /**
     * Rotates a about anchor in place by the angle as taken by Utility.sin and cos, and returns
     * the same object. With a turn whose sin is 1 and cos is 0, a at (2, 0) around (0, 0) becomes
     * (0, 2).
     */
    public Point rotatePoint(Point a, Point anchor, float degree) {
        float sin = Utility.sin(degree);
        float cos = Utility.cos(degree);

        a.x = a.x - anchor.x;
        a.y = a.y - anchor.y;

        float dx = a.x;
        float dy = a.y;
        a.x = dx * cos - dy * sin + anchor.x;
        a.y = dx * sin + dy * cos + anchor.y;

        return a;
    }

// endregion
}
