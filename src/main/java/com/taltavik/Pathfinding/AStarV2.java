package com.taltavik.Pathfinding;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.platform.ArrayList;

import java.util.Comparator;
import java.util.PriorityQueue;

/**
 * A* search over a walkable grid of cells laid out row by row (index = row * columns + column), with
 * one node per cell centre. Cells the owner marks in its {@code cellBlocked} array are not entered.
 * Moves go to the 8 neighbours; a diagonal move needs both cells beside it free (no corner cutting).
 */
public class AStarV2 {

    private static final float DIAGONAL = (float) Math.sqrt(2);

    public final NodeV2[] nodes;
    public final int columns;
    public final int rows;
    public final DecorationPolygonMoving owner;
    private int run;

    public AStarV2(Point[] cellCenters, int columns, int rows, DecorationPolygonMoving owner) {
        this.columns = columns;
        this.rows = rows;
        this.owner = owner;
        nodes = new NodeV2[cellCenters.length];
        for (int i = 0; i < cellCenters.length; i++) {
            nodes[i] = new NodeV2(cellCenters[i].x, cellCenters[i].y, i, i % Math.max(1, columns), i / Math.max(1, columns));
        }
    }

    private boolean isBlocked(int column, int row) {
        if (column < 0 || row < 0 || column >= columns || row >= rows) {
            return true;
        }
        boolean[] blocked = owner != null ? owner.cellBlocked : null;
        int index = row * columns + column;
        return blocked != null && index < blocked.length && blocked[index];
    }

    private float estimate(NodeV2 a, NodeV2 b) {
        float dc = Math.abs(a.column - b.column);
        float dr = Math.abs(a.row - b.row);
        // octile distance in cells
        return Math.max(dc, dr) + (DIAGONAL - 1) * Math.min(dc, dr);
    }

    /**
     * Fills out with the nodes from start to goal, both included (out is cleared first). When the goal
     * cannot be reached, out stays empty. start == goal gives just that node.
     */
    public void findPath(ArrayList<NodeV2> out, NodeV2 start, NodeV2 goal) {
        out.clear();
        if (start == null || goal == null) {
            return;
        }
        if (start == goal) {
            out.add(start);
            return;
        }
        run++;
        PriorityQueue<NodeV2> open = new PriorityQueue<>(16, new Comparator<NodeV2>() {
            @Override
            public int compare(NodeV2 a, NodeV2 b) {
                return Float.compare(a.f, b.f);
            }
        });
        touch(start);
        start.g = 0;
        start.f = estimate(start, goal);
        open.add(start);
        while (!open.isEmpty()) {
            NodeV2 current = open.poll();
            if (current.closed) {
                continue;
            }
            if (current == goal) {
                buildPath(out, goal);
                return;
            }
            current.closed = true;
            for (int dr = -1; dr <= 1; dr++) {
                for (int dc = -1; dc <= 1; dc++) {
                    if (dr == 0 && dc == 0) {
                        continue;
                    }
                    int c = current.column + dc;
                    int r = current.row + dr;
                    if (c < 0 || r < 0 || c >= columns || r >= rows) {
                        continue;
                    }
                    NodeV2 next = nodes[r * columns + c];
                    // a blocked goal is still reached, so a target on a blocked cell gets a path to it
                    if (next != goal && isBlocked(c, r)) {
                        continue;
                    }
                    if (dr != 0 && dc != 0 && (isBlocked(current.column + dc, current.row) || isBlocked(current.column, current.row + dr))) {
                        continue;
                    }
                    touch(next);
                    if (next.closed) {
                        continue;
                    }
                    float g = current.g + (dr != 0 && dc != 0 ? DIAGONAL : 1f);
                    if (g < next.g) {
                        next.g = g;
                        next.f = g + estimate(next, goal);
                        next.parent = current;
                        open.add(next);
                    }
                }
            }
        }
    }

    /** Clears a node's values left from an earlier search. */
    private void touch(NodeV2 node) {
        if (node.visitedRun != run) {
            node.visitedRun = run;
            node.g = Float.MAX_VALUE;
            node.f = Float.MAX_VALUE;
            node.parent = null;
            node.closed = false;
        }
    }

    private void buildPath(ArrayList<NodeV2> out, NodeV2 goal) {
        for (NodeV2 n = goal; n != null; n = n.parent) {
            out.insert(0, n);
        }
    }

    /** Index of the node nearest to (px, py), or -1 when there are no nodes. */
    public int closestNodeIndex(float px, float py) {
        int best = -1;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < nodes.length; i++) {
            float dx = nodes[i].x - px;
            float dy = nodes[i].y - py;
            float d = dx * dx + dy * dy;
            if (d < bestDistance) {
                bestDistance = d;
                best = i;
            }
        }
        return best;
    }
}
