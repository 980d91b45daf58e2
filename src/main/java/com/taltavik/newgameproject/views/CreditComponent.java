package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Node of the scrolling credits list: a category (with children) or a single line. layout(top)
 * places the node from the given top and sets its bottom.
 */
public abstract class CreditComponent {

    public float top;
    public float bottom;

    /** Adds a child; only categories hold children. */
    public void add(CreditComponent component) {
        throw new UnsupportedOperationException("this credit node holds no children");
    }

    public abstract void draw(PolygonSpriteBatch canvas);

    public abstract void layout(float top);

    public float getY() {
        return top;
    }

    public float getBottom() {
        return bottom;
    }

    public void dispose() {
    }
}
