package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * A polygon of the level map (terrain, walls, platforms, GUI button areas). The vertices are kept
 * relative to the polygon's position (points, also named corners; position is also named center
 * and origin: x, y, z), so moving only changes position; rotate turns the vertices about a pivot.
 * Bounds (left, top, right, bottom; y grows downwards) follow every change.
 * <p>
 * Kinds are bit flags (flags, plus collisionFlags for GUI polygons) that queries match against a
 * mask. A map polygon reads its kind from its properties: "passable" / "oneWay" ("true"),
 * "layer" ("ground", the default, or "wall"), "bulletSolid" ("false" lets bullets through),
 * "destroysEntities", "ignoreEnemy" ("true").
 */
public class CollisionPoly extends Collision {

    public static final int SOLID = 1;
    public static final int PLAYER_BULLET_SOLID = 2;
    public static final int ENEMY_BULLET_SOLID = 4;
    public static final int GROUND_TYPE = 8;
    public static final int WALL_TYPE = 16;
    public static final int MOVING_FLAG = 32;
    public static final int FLAG_GUI = 64;
    public static final int FLAG_TOUCHABLE = 128;
    public static final int FLAG_CLICKABLE = 256;
    public static final int FLAG_BUTTON = 512;
    public static int groundLayer = GROUND_TYPE;
    public static int wallLayer = WALL_TYPE;
    public static int DEFAULT_MASK = SOLID | GROUND_TYPE;

    public String name;
    /** x, y, z; center and origin are the same array. */
    public float[] position;
    public float[] center;
    public float[] origin;
    /** Vertices relative to position; corners is the same array. */
    public Point[] points;
    public Point[] corners;
    /** Angle (degrees) the vertices are turned by, as set by rotate. */
    public float rotation;
    public int flags;
    public int collisionFlags;
    public DictionaryKeyValue<String, String> properties;
    public ArrayList<Player> attachedPlayers = new ArrayList<>();

    public boolean isPassable;
    public boolean isOneWay;
    public boolean isMovable;
    public boolean ignoreEnemy;
    public boolean moveEnemy;
    public boolean destroysEntities;
    public boolean isGUIPoly;
    public boolean isNonSolid;
    public boolean isStaticPoly;
    public boolean isTouchable;
    /** Vertical distance of the last move. */
    public float yOffset;
    public float xOffset;

    /**
     * A copy of source under another name, with its own vertices, position and properties.
     */
    public CollisionPoly(CollisionPoly source, String name) {
        this.name = name;
        setPositionArray(new float[]{source.position[0], source.position[1], source.position.length > 2 ? source.position[2] : 0});
        Point[] copy = new Point[source.points.length];
        for (int i = 0; i < copy.length; i++) {
            copy[i] = new Point(source.points[i].x, source.points[i].y);
        }
        setPoints(copy);
        this.rotation = source.rotation;
        this.flags = source.flags;
        this.collisionFlags = source.collisionFlags;
        this.properties = new DictionaryKeyValue<>();
        if (source.properties != null) {
            Object[] keys = source.properties.keys();
            for (int i = 0; i < keys.length; i++) {
                properties.put((String) keys[i], source.properties.get(keys[i]));
            }
        }
        this.isPassable = source.isPassable;
        this.isOneWay = source.isOneWay;
        this.isMovable = source.isMovable;
        this.ignoreEnemy = source.ignoreEnemy;
        this.moveEnemy = source.moveEnemy;
        this.destroysEntities = source.destroysEntities;
        this.isGUIPoly = source.isGUIPoly;
        this.isNonSolid = source.isNonSolid;
        this.isStaticPoly = source.isStaticPoly;
        this.isTouchable = source.isTouchable;
        this.owner = source.owner;
        this.tag = source.tag;
        updateBounds();
    }

    /**
     * position: x, y[, z]; vertices: [x, y] relative to position; the bounds given are kept until
     * the first change (a polygon without vertices keeps them).
     */
    public CollisionPoly(String name, float[] position, float[][] vertices, float left, float right, float top, float bottom, DictionaryKeyValue<String, String> properties) {
        this.name = name;
        setPositionArray(position.length >= 3 ? position : new float[]{position[0], position[1], 0});
        Point[] pts = new Point[vertices == null ? 0 : vertices.length];
        for (int i = 0; i < pts.length; i++) {
            pts[i] = new Point(vertices[i].length > 0 ? vertices[i][0] : 0, vertices[i].length > 1 ? vertices[i][1] : 0);
        }
        setPoints(pts);
        this.properties = properties != null ? properties : new DictionaryKeyValue<String, String>();
        readProperties();
        setBounds(left, top, right, bottom);
    }

    private void setPositionArray(float[] array) {
        collisionPoly = this;
        position = array;
        center = array;
        origin = array;
    }

    private void setPoints(Point[] array) {
        points = array;
        corners = array;
    }

    /**
     * Flags from the map properties.
     */
    public final void readProperties() {
        isPassable = "true".equalsIgnoreCase(properties.get("passable"));
        isOneWay = "true".equalsIgnoreCase(properties.get("oneWay"));
        destroysEntities = "true".equalsIgnoreCase(properties.get("destroysEntities"));
        ignoreEnemy = "true".equalsIgnoreCase(properties.get("ignoreEnemy"));
        flags = 0;
        if (!isPassable) {
            flags |= SOLID;
            if (!"false".equalsIgnoreCase(properties.get("bulletSolid"))) {
                flags |= PLAYER_BULLET_SOLID | ENEMY_BULLET_SOLID;
            }
        }
        flags |= "wall".equalsIgnoreCase(properties.get("layer")) ? WALL_TYPE : GROUND_TYPE;
    }

    /**
     * Whether any of the mask bits is set on this polygon.
     */
    public boolean matches(int mask) {
        return ((flags | collisionFlags) & mask) != 0;
    }

    // ------------------------------------------------------------------ geometry

    public float worldX(int i) {
        return position[0] + points[i].x;
    }

    public float worldY(int i) {
        return position[1] + points[i].y;
    }

    @Override
    public void update() {
        updateBounds();
    }

    /**
     * Bounds from the vertices; a polygon without vertices keeps its bounds.
     */
    public void updateBounds() {
        if (points == null || points.length == 0) {
            return;
        }
        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        for (int i = 0; i < points.length; i++) {
            if (points[i] == null) {
                continue;
            }
            minX = Math.min(minX, worldX(i));
            maxX = Math.max(maxX, worldX(i));
            minY = Math.min(minY, worldY(i));
            maxY = Math.max(maxY, worldY(i));
        }
        if (minX <= maxX) {
            setBounds(minX, minY, maxX, maxY);
        }
    }

    @Override
    public void refresh() {
        updateBounds();
    }

    @Override
    public float[] getOutline() {
        if (points == null || points.length == 0) {
            return super.getOutline();
        }
        float[] outline = new float[points.length * 2];
        for (int i = 0; i < points.length; i++) {
            outline[i * 2] = worldX(i);
            outline[i * 2 + 1] = worldY(i);
        }
        return outline;
    }

    /**
     * Even-odd test against the vertices (or the bounds, without vertices).
     */
    @Override
    public boolean isInside(float x, float y) {
        if (x < left || x > right || y < top || y > bottom) {
            return false;
        }
        if (points == null || points.length < 3) {
            return true;
        }
        boolean inside = false;
        for (int i = 0, j = points.length - 1; i < points.length; j = i++) {
            float xi = worldX(i), yi = worldY(i), xj = worldX(j), yj = worldY(j);
            if (((yi > y) != (yj > y)) && (x < (xj - xi) * (y - yi) / (yj - yi) + xi)) {
                inside = !inside;
            }
        }
        return inside;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        return isInside(x, y);
    }

    /**
     * The y values where the outline crosses the vertical line at x, ascending.
     */
    public float[] getYAtX(float x) {
        float[] pairs = getEdgesAt(x);
        float[] ys = new float[pairs.length / 2];
        for (int i = 0; i < ys.length; i++) {
            ys[i] = pairs[i * 2];
        }
        return ys;
    }

    public float[] getSurfaceYs(float x) {
        return getYAtX(x);
    }

    /**
     * Pairs (y, angle) where the outline crosses the vertical line at x, by ascending y. The angle
     * is the slope of the crossed edge in degrees (0 flat, 90 vertical).
     */
    public float[] getEdgesAt(float x) {
        if (points == null || points.length < 2) {
            return new float[0];
        }
        float[] found = new float[points.length * 2];
        int count = 0;
        for (int i = 0; i < points.length; i++) {
            int j = (i + 1) % points.length;
            float x1 = worldX(i), y1 = worldY(i), x2 = worldX(j), y2 = worldY(j);
            float minX = Math.min(x1, x2);
            float maxX = Math.max(x1, x2);
            // Half-open on the right so a crossing through a shared vertex counts once.
            if (x < minX || x >= maxX) {
                if (!(x1 == x2 && x == x1)) {
                    continue;
                }
            }
            float y;
            float angle;
            if (x1 == x2) {
                y = Math.min(y1, y2);
                angle = 90;
            } else {
                y = y1 + (y2 - y1) * (x - x1) / (x2 - x1);
                angle = (float) Math.toDegrees(Math.atan((y2 - y1) / (x2 - x1)));
            }
            found[count * 2] = y;
            found[count * 2 + 1] = angle;
            count++;
        }
        // Insertion sort of the pairs by y.
        for (int a = 1; a < count; a++) {
            float y = found[a * 2];
            float angle = found[a * 2 + 1];
            int b = a - 1;
            while (b >= 0 && found[b * 2] > y) {
                found[(b + 1) * 2] = found[b * 2];
                found[(b + 1) * 2 + 1] = found[b * 2 + 1];
                b--;
            }
            found[(b + 1) * 2] = y;
            found[(b + 1) * 2 + 1] = angle;
        }
        float[] result = new float[count * 2];
        System.arraycopy(found, 0, result, 0, result.length);
        return result;
    }

    public float[] getIntersectionsAt(float x) {
        return getEdgesAt(x);
    }

    public float[] getSurfacePoints(float x) {
        return getEdgesAt(x);
    }

    // ------------------------------------------------------------------ moving

    public void translate(float dx, float dy) {
        position[0] += dx;
        position[1] += dy;
        xOffset = dx;
        yOffset = dy;
        updateBounds();
    }

    /**
     * Moves the polygon; the map's collision manager holds it by reference, so queries on the map
     * see the new place at once.
     */
    public void translate(float dx, float dy, PolygonMap map) {
        translate(dx, dy);
    }

    public void setPosition(float x, float y) {
        translate(x - position[0], y - position[1]);
    }

    public void moveTo(float x, float y) {
        setPosition(x, y);
    }

    /**
     * Turns the polygon to the angle (degrees) about the pivot; the turn applied is the
     * difference to the current rotation.
     */
    public void rotate(Point pivot, float angle) {
        rotateBy(pivot.x, pivot.y, angle - rotation);
        rotation = angle;
    }

    public void rotateAround(Point pivot, float angle) {
        rotate(pivot, angle);
    }

    /**
     * Turns the vertices (and the position, when the pivot is elsewhere) by delta degrees.
     */
    public void rotateBy(float pivotX, float pivotY, float delta) {
        if (delta == 0) {
            return;
        }
        double rad = Math.toRadians(delta);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        float px = position[0] - pivotX;
        float py = position[1] - pivotY;
        float newX = pivotX + px * cos - py * sin;
        float newY = pivotY + px * sin + py * cos;
        for (int i = 0; i < points.length; i++) {
            float x = points[i].x;
            float y = points[i].y;
            points[i].x = x * cos - y * sin;
            points[i].y = x * sin + y * cos;
        }
        position[0] = newX;
        position[1] = newY;
        updateBounds();
    }

    /**
     * Polygons overlap when a vertex of one is inside the other or their edges cross.
     */
    @Override
    public boolean collidesWith(Collision other) {
        return super.collidesWith(other);
    }

    // ------------------------------------------------------------------ static geometry

    /**
     * Segment (x1,y1)-(x2,y2) against (x3,y3)-(x4,y4); the crossing goes to out when given.
     */
    public static boolean segmentIntersection(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4, Point out) {
        float d = (x2 - x1) * (y4 - y3) - (y2 - y1) * (x4 - x3);
        if (d == 0) {
            return false;
        }
        float t = ((x3 - x1) * (y4 - y3) - (y3 - y1) * (x4 - x3)) / d;
        float u = ((x3 - x1) * (y2 - y1) - (y3 - y1) * (x2 - x1)) / d;
        if (t < 0 || t > 1 || u < 0 || u > 1) {
            return false;
        }
        if (out != null) {
            out.x = x1 + t * (x2 - x1);
            out.y = y1 + t * (y2 - y1);
        }
        return true;
    }

    /**
     * Whether any edge of one closed outline (x,y pairs) crosses an edge of the other.
     */
    public static boolean outlinesCross(float[] a, float[] b) {
        int na = a.length / 2;
        int nb = b.length / 2;
        for (int i = 0; i < na; i++) {
            int i2 = (i + 1) % na;
            for (int j = 0; j < nb; j++) {
                int j2 = (j + 1) % nb;
                if (segmentIntersection(a[i * 2], a[i * 2 + 1], a[i2 * 2], a[i2 * 2 + 1], b[j * 2], b[j * 2 + 1], b[j2 * 2], b[j2 * 2 + 1], null)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void paintDebug(PolygonSpriteBatch batch, Point camera) {
        float[] outline = getOutline();
        int r = isPassable ? 0 : 255;
        Bitmap.drawPolygonLines(batch, outline, 2, outline.length / 2, r, 255, 0, 200, -camera.x, -camera.y);
    }

    @Override
    public void dispose() {
        if (attachedPlayers != null) {
            attachedPlayers.clear();
        }
        attachedPlayers = null;
        super.dispose();
    }

    @Override
    public String toString() {
        return "CollisionPoly[" + name + "]";
    }
}
