package com.taltavik.gamemanager.collisions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.EmptyObject;
import com.taltavik.platform.DictionaryKeyValue;

import org.junit.Test;

/** Collision shapes: polygon containment, moving and turning, shape overlap, the owner-centred box. */
public class CollisionTest {

    /** A polygon at (x, y) with vertices relative to it; bounds as the map reader gives them. */
    private static CollisionPoly poly(float x, float y, float... xy) {
        float[][] v = new float[xy.length / 2][];
        for (int i = 0; i < v.length; i++) {
            v[i] = new float[] {xy[i * 2], xy[i * 2 + 1]};
        }
        CollisionPoly p = new CollisionPoly("p", new float[] {x, y}, v, 0, 0, 0, 0, new DictionaryKeyValue<String, String>());
        p.updateBounds();
        return p;
    }

    /** A U open at the bottom: legs x 0..10 and 20..30, the notch x 10..20 below y 10. */
    private static CollisionPoly u(float x, float y) {
        return poly(x, y, 0, 0, 30, 0, 30, 30, 20, 30, 20, 10, 10, 10, 10, 30, 0, 30);
    }

    @Test
    public void aConcavePolygonContainsItsLegsButNotItsNotch() {
        CollisionPoly p = u(100, 100);
        assertTrue(p.isInside(105, 120));
        assertFalse(p.isInside(115, 120));                   // inside the bounds, in the notch
        assertTrue(p.isInside(115, 105));
        p.translate(50, 0);                                  // vertices stay relative to position
        assertFalse(p.isInside(105, 120));
        assertTrue(p.isInside(155, 120));
        assertEquals(180f, p.right, 0f);
        assertArrayEquals(new float[] {100, 110}, p.getYAtX(165), 0f);  // top, then the notch roof
    }

    @Test
    public void rotateTurnsToAnAbsoluteAngleAboutThePivot() {
        CollisionPoly bar = poly(0, 0, 0, 0, 20, 0, 20, 10, 0, 10);
        Point pivot = new Point(0, 0);
        bar.rotate(pivot, 90);                               // (20,0) -> (0,20), y grows downwards
        assertTrue(bar.isInside(-5, 15));
        assertFalse(bar.isInside(15, 5));
        bar.rotate(pivot, 90);                               // already at 90: no further turn
        assertTrue(bar.isInside(-5, 15));
        assertEquals(-10f, bar.left, 1e-4f);
    }

    @Test
    public void shapesCollideOnCrossingEdgesNotOnOverlappingBounds() {
        CollisionPoly across = poly(0, 10, 0, 0, 40, 0, 40, 5, 0, 5);
        CollisionPoly down = poly(15, 0, 0, 0, 5, 0, 5, 40, 0, 40);
        assertTrue(across.collidesWith(down));               // a plus sign: no vertex inside the other
        CollisionPoly inNotch = poly(112, 115, 0, 0, 6, 0, 6, 6, 0, 6);
        assertTrue(inNotch.boundsOverlap(u(100, 100)));
        assertFalse(inNotch.collidesWith(u(100, 100)));
        Point hit = new Point();
        assertTrue(CollisionPoly.segmentIntersection(0, 0, 10, 10, 0, 10, 10, 0, hit));
        assertEquals(5f, hit.x, 1e-5f);
        assertFalse(CollisionPoly.segmentIntersection(0, 0, 4, 4, 6, 0, 6, 10, null));
    }

    @Test
    public void aBoxIsCentredOnItsOwnerAndFollowsIt() {
        EmptyObject owner = new EmptyObject(100, 50);
        CollisionAABB box = new CollisionAABB(owner, 20, 10);
        assertTrue(box.isInside(110, 55));
        assertFalse(box.isInside(111, 50));
        owner.position.set(200, 50);
        box.scale(2, 1);
        box.update();
        assertTrue(box.isInside(181, 50));
        assertFalse(box.isInside(110, 50));
        assertTrue(box.collidesWith(poly(215, 42, 0, 0, 10, 0, 10, 5, 0, 5)));
        assertFalse(new CollisionAABB(null).isInside(0, 0));  // no owner, no bounds: empty
    }
}
