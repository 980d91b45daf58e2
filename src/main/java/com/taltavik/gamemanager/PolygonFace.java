package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;

/**
 * One textured polygon of a decoration: vertices hold 5 floats per point (x, y, packed colour, u, v),
 * indices the triangles (3 vertex numbers each), texture the image the uv coordinates refer to.
 */
public class PolygonFace {

    /** Floats per vertex in {@link #vertices}. */
    public static final int VERTEX_SIZE = 5;

    public float[] vertices;
    public short[] indices;
    public Bitmap texture;

    public PolygonFace(float[] vertices, short[] indices, Bitmap texture) {
        this.vertices = vertices;
        this.indices = indices;
        this.texture = texture;
    }

    public int getVertexCount() {
        return vertices == null ? 0 : vertices.length / VERTEX_SIZE;
    }
}
