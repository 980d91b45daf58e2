package com.taltavik.debug;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A sprite draw recorded without a canvas: its texture and a copy of its vertices (x, y, color,
 * u, v per corner), drawn later by Debug.paint.
 */
public class DebugDrawable {
    public Texture texture;
    public float[] vertices;

    public DebugDrawable(Texture texture, float[] vertices) {
        this.texture = texture;
        this.vertices = vertices == null ? null : vertices.clone();
    }

    public void draw(PolygonSpriteBatch batch) {
        if (batch != null && texture != null && vertices != null) {
            batch.draw(texture, vertices, 0, vertices.length);
        }
    }
}
