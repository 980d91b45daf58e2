/*
 * Checks Rect.contains after setters change the rect, Rect.intersects for overlapping, touching,
 * enclosing and separate rects, and Point.distanceTo.
 */
package com.taltavik.gamemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Rect geometry (x, y, width, height; y grows downwards; edges inclusive) and Point distance. */
public class RectTest {

    @Test
    public void containsFollowsEveryMoveAndCountsTheEdges() {
        Rect r = new Rect(100, 50, 40, 20);                  // left 100, top 50, right 140, bottom 70
        assertTrue(r.contains(new Point(140, 70)));
        assertFalse(r.contains(141, 60));
        assertFalse(r.contains(120, 49));
        r.setX(0);
        r.setHeight(100);
        // After setX(0) and setHeight(100) the rect spans x 0..40 and y 50..150, so (40,150) is
        // its corner and (120,60) is now outside.
        assertTrue(r.contains(40, 150));
        assertFalse(r.contains(120, 60));
    }

    @Test
    public void rectsOverlapWhenTheyShareAnyPoint() {
        Rect r = new Rect(0, 0, 10, 10);
        assertTrue(r.intersects(new Rect(5, 5, 10, 10)));
        assertTrue(r.intersects(new Rect(10, 10, 5, 5)));    // touching corner
        assertTrue(r.intersects(new Rect(-5, -5, 30, 30)));  // enclosing
        assertFalse(r.intersects(new Rect(11, 0, 5, 10)));
        // A top of 10.5 is half a unit below the bottom edge at 10, so even a fractional gap
        // counts as apart.
        assertFalse(r.intersects(new Rect(0, 10.5f, 10, 5)));
    }

    @Test
    public void distanceIsPlanar() {
        // Only x and y count: dx 3 and dy 4 give 5, and the z values 7 and -3 are ignored.
        assertEquals(5f, new Point(1, 2, 7).distanceTo(new Point(4, 6, -3)), 1e-6f);
    }
}
