package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * A named route of nodes (world coordinates, nodes[i] = {x, y}) that an entity follows. Each node has
 * a speed factor (nodeFactors, default 1). The route is walked from node to node; at the last node a
 * path of type loop (0) heads back to the first, pingPong (1) turns round, once (2) stops.
 *
 * The step methods (getNextVelocity, getNextOffset, calculateOffset, updateDirection, followPath)
 * take the follower's position, its current direction, its speed per frame and the path type, and
 * answer the direction to move in for this frame (the unit vector to the target node times that
 * node's factor), written into the given direction point. The follower then moves by direction *
 * speed. A node counts as reached when it is nearer than one step.
 *
 * Paths are made from map data with {@link #PathWay(String, float[][])} and registered by name
 * ({@link #register}); {@link #assignPath} gives an entity its own copy of a named path (a path
 * registered, or the path of the map entity of that name).
 */
public class PathWay {

    public static final int TYPE_LOOP = 0;
    public static final int TYPE_PING_PONG = 1;
    public static final int TYPE_ONCE = 2;

    /** Paths by name. */
    public static final DictionaryKeyValue<String, PathWay> paths = new DictionaryKeyValue<>();

    public String name;
    public float[][] nodes;
    public float[] nodeFactors;
    /** Index of the node being headed for. */
    public int currentIndex;
    /** 1 forwards along the nodes, -1 backwards. */
    public int direction = 1;
    public boolean finished;
    /** The entity following this path (may be null). */
    public Entity owner;

    /** Bounds of all nodes; minX/minY/maxX/maxY are the same values as left/top/right/bottom. */
    public float left, top, right, bottom;
    public float minX, minY, maxX, maxY;

    private final Point lastPosition = new Point();

    public PathWay(String name, float[][] nodes) {
        this.name = name;
        this.nodes = nodes != null ? nodes : new float[0][];
        nodeFactors = new float[this.nodes.length];
        java.util.Arrays.fill(nodeFactors, 1f);
        currentIndex = this.nodes.length > 1 ? 1 : 0;
        updateBounds();
    }

    public PathWay(String name, Point[] points) {
        this(name, toNodes(points));
    }

    /** A copy with its own progress and node factors (the node positions are shared). */
    public PathWay(PathWay other) {
        name = other.name;
        nodes = other.nodes;
        nodeFactors = other.nodeFactors.clone();
        currentIndex = other.currentIndex;
        direction = other.direction;
        updateBounds();
    }

    private static float[][] toNodes(Point[] points) {
        float[][] n = new float[points == null ? 0 : points.length][];
        for (int i = 0; i < n.length; i++) {
            n[i] = new float[]{points[i].x, points[i].y};
        }
        return n;
    }

    public final void updateBounds() {
        left = top = Float.MAX_VALUE;
        right = bottom = -Float.MAX_VALUE;
        for (float[] node : nodes) {
            left = Math.min(left, node[0]);
            right = Math.max(right, node[0]);
            top = Math.min(top, node[1]);
            bottom = Math.max(bottom, node[1]);
        }
        if (nodes.length == 0) {
            left = top = right = bottom = 0;
        }
        minX = left;
        minY = top;
        maxX = right;
        maxY = bottom;
    }

    // ------------------------------------------------------------------ registry

    public static void register(PathWay path) {
        paths.put(path.name, path);
    }

    /** A named path: a registered one, else the path of the map entity with that name. */
    public static PathWay find(String name) {
        PathWay p = paths.get(name);
        if (p == null && PolygonMap.entitiesByName != null) {
            Entity holder = PolygonMap.entitiesByName.get(name);
            if (holder != null) {
                p = holder.path;
            }
        }
        return p;
    }

    /** Gives the entity its own copy of the named path, starting at node index (-1: the start). */
    public static void assignPath(Entity entity, String name, int index) {
        PathWay source = find(name);
        if (source == null || entity == null) {
            return;
        }
        PathWay copy = new PathWay(source);
        entity.path = copy;
        copy.attachEntity(entity, index);
        entity.onPathCreated(copy);
    }

    /**
     * Gives every entity whose map record names a path (attribute "path") its own copy of it; the
     * path is looked for among the registered paths and the entities of all, by name.
     */
    public static void linkEntities(ArrayList<Entity> all, ArrayList<Entity> entities) {
        for (int i = 0; i < entities.size(); i++) {
            Entity e = entities.get(i);
            if (e == null || e.mapInfo == null || e.mapInfo.attributes == null) {
                continue;
            }
            String pathName = e.mapInfo.attributes.get("path");
            if (pathName == null || pathName.equals("---")) {
                continue;
            }
            PathWay source = paths.get(pathName);
            for (int j = 0; source == null && all != null && j < all.size(); j++) {
                Entity holder = all.get(j);
                if (holder != null && holder != e && holder.path != null && pathName.equals(holder.entityName)) {
                    source = holder.path;
                }
            }
            if (source != null) {
                e.path = new PathWay(source);
                e.path.owner = e;
            }
        }
    }

    // ------------------------------------------------------------------ progress

    /** Starts over from the first node, going forwards. */
    public void reset() {
        direction = 1;
        finished = false;
        currentIndex = nodes.length > 1 ? 1 : 0;
    }

    /** Starts over for the entity, heading for node index (-1: from the start). */
    public void reset(Entity entity, int index) {
        reset();
        owner = entity;
        if (index >= 0 && index < nodes.length) {
            currentIndex = index;
        }
    }

    /** Makes entity the follower: placed on node index (-1: the first) and heading for the next. */
    public void attachEntity(Entity entity, int index) {
        reset();
        owner = entity;
        if (nodes.length == 0 || entity == null) {
            return;
        }
        int start = index < 0 ? 0 : Math.min(index, nodes.length - 1);
        entity.position.x = nodes[start][0];
        entity.position.y = nodes[start][1];
        currentIndex = start;
        advance(TYPE_LOOP);
    }

    public void setDirection(int dir) {
        int d = dir < 0 ? -1 : 1;
        if (d != direction) {
            turnRound();
        }
    }

    /** "1"/"forward" forwards, "-1"/"backward" backwards, "reverse"/"toggle"/"change" turns round. */
    public void setDirection(String value) {
        if (value == null) {
            return;
        }
        String v = value.trim().toLowerCase();
        if (v.equals("toggle") || v.equals("change") || v.equals("reverse")) {
            turnRound();
        } else if (v.equals("-1") || v.equals("backward") || v.equals("backwards")) {
            setDirection(-1);
        } else {
            setDirection(1);
        }
    }

    private void turnRound() {
        direction = -direction;
        finished = false;
        int previous = currentIndex + direction;
        if (previous >= 0 && previous < nodes.length) {
            currentIndex = previous;
        }
    }

    /** Turns round and answers the new direction from the follower's last position. */
    public Point reverseDirection() {
        turnRound();
        return directionFrom(lastPosition.x, lastPosition.y, new Point());
    }

    /** Puts the follower on the node it heads for and makes it head for the next one. */
    public void changePosition() {
        if (nodes.length == 0) {
            return;
        }
        if (owner != null) {
            owner.position.x = nodes[currentIndex][0];
            owner.position.y = nodes[currentIndex][1];
        }
        lastPosition.set(nodes[currentIndex][0], nodes[currentIndex][1]);
        advance(TYPE_LOOP);
    }

    private void advance(int pathType) {
        if (nodes.length < 2) {
            return;
        }
        int next = currentIndex + direction;
        if (next >= 0 && next < nodes.length) {
            currentIndex = next;
            return;
        }
        switch (pathType) {
            case TYPE_PING_PONG:
                direction = -direction;
                currentIndex += direction;
                break;
            case TYPE_ONCE:
                finished = true;
                break;
            default:
                currentIndex = direction > 0 ? 0 : nodes.length - 1;
                break;
        }
    }

    public boolean isFinished() {
        return finished;
    }

    // ------------------------------------------------------------------ stepping

    private Point directionFrom(float x, float y, Point out) {
        if (out == null) {
            out = new Point();
        }
        if (finished || nodes.length == 0) {
            out.set(0, 0);
            return out;
        }
        float dx = nodes[currentIndex][0] - x;
        float dy = nodes[currentIndex][1] - y;
        float d = (float) Math.sqrt(dx * dx + dy * dy);
        float factor = nodeFactors[currentIndex];
        if (d == 0) {
            out.set(0, 0);
        } else {
            out.set(dx / d * factor, dy / d * factor);
        }
        return out;
    }

    /** See the class comment. */
    public Point getNextVelocity(Point position, Point currentDirection, float speed, int pathType) {
        lastPosition.set(position.x, position.y);
        if (nodes.length == 0 || finished) {
            return directionFrom(position.x, position.y, currentDirection);
        }
        float step = Math.max(Math.abs(speed) * nodeFactors[currentIndex], 0.5f);
        float dx = nodes[currentIndex][0] - position.x;
        float dy = nodes[currentIndex][1] - position.y;
        if (dx * dx + dy * dy <= step * step) {
            advance(pathType);
        }
        return directionFrom(position.x, position.y, currentDirection);
    }

    public Point getNextOffset(Point position, Point currentDirection, float speed, int pathType) {
        return getNextVelocity(position, currentDirection, speed, pathType);
    }

    public Point calculateOffset(Point position, Point currentDirection, float speed, int pathType) {
        return getNextVelocity(position, currentDirection, speed, pathType);
    }

    public Point updateDirection(Point position, Point currentDirection, float speed, int pathType) {
        return getNextVelocity(position, currentDirection, speed, pathType);
    }

    public Point followPath(Point position, Point currentDirection, float speed, int pathType) {
        return getNextVelocity(position, currentDirection, speed, pathType);
    }

    // ------------------------------------------------------------------ debug drawing

    /** Draws the route (screen = world - cameraPos) with the target node marked. */
    public void paint(PolygonSpriteBatch batch, Point cameraPos) {
        for (int i = 0; i + 1 < nodes.length; i++) {
            Bitmap.drawLineSimple(batch, nodes[i][0] - cameraPos.x, nodes[i][1] - cameraPos.y,
                    nodes[i + 1][0] - cameraPos.x, nodes[i + 1][1] - cameraPos.y, 2, 0, 200, 255, 200);
        }
        if (nodes.length > 0) {
            Bitmap.drawFilledRect(batch, nodes[currentIndex][0] - cameraPos.x - 4, nodes[currentIndex][1] - cameraPos.y - 4,
                    8, 8, 255, 200, 0, 255);
        }
    }

    public void draw(PolygonSpriteBatch batch, Point cameraPos) {
        paint(batch, cameraPos);
    }

    public void paintDebug(PolygonSpriteBatch batch, Point cameraPos) {
        paint(batch, cameraPos);
    }

    /** Lets go of the follower. */
    public void release() {
        owner = null;
        finished = false;
    }
}
