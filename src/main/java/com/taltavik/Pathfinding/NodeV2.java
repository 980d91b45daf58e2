package com.taltavik.Pathfinding;

/** One cell of an AStarV2 grid: its centre (x, y), grid place and the search's working values. */
public class NodeV2 {

    public float x;
    public float y;
    public final int index;
    public final int column;
    public final int row;

    /** Cost from the start along the best path found so far. */
    float g;
    /** g plus the estimate to the goal. */
    float f;
    NodeV2 parent;
    /** Search run that last touched this node (values of older runs are stale). */
    int visitedRun;
    boolean closed;

    public NodeV2(float x, float y, int index, int column, int row) {
        this.x = x;
        this.y = y;
        this.index = index;
        this.column = column;
        this.row = row;
    }

    @Override
    public String toString() {
        return "Node" + index + "(" + x + "," + y + ")";
    }
}
