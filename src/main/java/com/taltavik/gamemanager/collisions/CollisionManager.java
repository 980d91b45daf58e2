package com.taltavik.gamemanager.collisions;

import com.taltavik.gamemanager.Entity;

import java.util.ArrayList;

/**
 * The collision registry of the running level: the map's collision polygons (ground, walls,
 * platforms, GUI areas), queried by point and kind, and the entities whose GameObject.collision
 * takes part in contact tests. update() (once a frame) refreshes moving polygons and tells each
 * pair of registered entities whose shapes overlap through Entity.onCollision.
 */
public class CollisionManager {

    public static CollisionManager instance;

    public final ArrayList<CollisionPoly> polygons = new ArrayList<>();
    public final ArrayList<Entity> entities = new ArrayList<>();

    public static void init() {
        instance = new CollisionManager();
    }

    public static CollisionManager getInstance() {
        if (instance == null) {
            init();
        }
        return instance;
    }

    /**
     * Refreshes the moving polygons and reports entity contacts.
     */
    public static void update() {
        if (instance != null) {
            instance.step();
        }
    }

    public static void deallocate() {
        if (instance != null) {
            instance.clear();
        }
        instance = null;
    }

    public void step() {
        for (int i = 0; i < polygons.size(); i++) {
            CollisionPoly poly = polygons.get(i);
            if (poly.isMovable || (poly.flags & CollisionPoly.MOVING_FLAG) != 0) {
                poly.updateBounds();
            }
        }
        for (int i = 0; i < entities.size(); i++) {
            Collision a = collisionOf(entities.get(i));
            if (a == null) {
                continue;
            }
            for (int j = i + 1; j < entities.size(); j++) {
                Collision b = collisionOf(entities.get(j));
                if (b != null && a.collidesWith(b)) {
                    entities.get(i).onCollision(b);
                    entities.get(j).onCollision(a);
                }
            }
        }
    }

    public static Collision collisionOf(Entity entity) {
        if (entity == null || entity.gameObject == null) {
            return null;
        }
        return entity.gameObject.collision;
    }

    public void add(CollisionPoly poly) {
        if (poly != null && !polygons.contains(poly)) {
            polygons.add(poly);
        }
    }

    public void addCollider(CollisionPoly poly) {
        add(poly);
    }

    public void remove(CollisionPoly poly) {
        polygons.remove(poly);
    }

    public void add(Entity entity) {
        if (entity != null && !entities.contains(entity)) {
            entities.add(entity);
        }
    }

    public void remove(Entity entity) {
        entities.remove(entity);
    }

    /**
     * Brings the entity's collision shape to its current position.
     */
    public void refresh(Entity entity) {
        Collision collision = collisionOf(entity);
        if (collision != null) {
            collision.update();
        }
        if (entity != null && entity.collisionPoly != null && entity.collisionPoly.owner == entity) {
            entity.collisionPoly.updateBounds();
        }
    }

    /**
     * The first polygon of a kind in mask that contains the point, or null.
     */
    public CollisionPoly getPolyAt(float x, float y, int mask) {
        for (int i = 0; i < polygons.size(); i++) {
            CollisionPoly poly = polygons.get(i);
            if (poly.matches(mask) && poly.isInside(x, y)) {
                return poly;
            }
        }
        return null;
    }

    /**
     * The first polygon of a kind in mask whose outline crosses the vertical line at x, nearest
     * below y (y grows downwards), or null.
     */
    public CollisionPoly getPolyBelow(float x, float y, int mask) {
        CollisionPoly best = null;
        float bestY = Float.MAX_VALUE;
        for (int i = 0; i < polygons.size(); i++) {
            CollisionPoly poly = polygons.get(i);
            if (!poly.matches(mask) || x < poly.left || x > poly.right) {
                continue;
            }
            float[] ys = poly.getYAtX(x);
            for (int k = 0; k < ys.length; k++) {
                if (ys[k] >= y && ys[k] < bestY) {
                    bestY = ys[k];
                    best = poly;
                }
            }
        }
        return best;
    }

    public CollisionPoly getPolyByName(String name) {
        for (int i = 0; i < polygons.size(); i++) {
            if (name != null && name.equals(polygons.get(i).name)) {
                return polygons.get(i);
            }
        }
        return null;
    }

    public void clear() {
        polygons.clear();
        entities.clear();
    }
}
