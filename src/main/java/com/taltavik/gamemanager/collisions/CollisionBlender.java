/*
 * Keeps an outline relative to the owner and moves it into world coordinates. Each constructor
 * first turns its input into localOutline with setValues and then calls update, which fills
 * worldOutline and the bounds from the owner's current position. isInside and getOutline read
 * worldOutline as of the last update, so update must run after the owner moves.
 */
package com.taltavik.gamemanager.collisions;

import com.taltavik.gamemanager.Entity;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * A polygon exported with the level (Blender), kept relative to the owner's position: either four
 * values (left, top, right, bottom offsets of a box) or x, y pairs of the outline. The dictionary
 * form reads them from the "bounds" property ("l,t,r,b" or "x1,y1,x2,y2,..."), else from the
 * owner's map bounds.
 */
public class CollisionBlender extends Collision {

    /** Outline relative to the owner, x,y pairs. */
    public float[] localOutline;
    /**
     * Sized by setValues to match localOutline and refilled in place by each update.
     */
    public float[] worldOutline;

    public CollisionBlender(Entity owner, float[] values) {
        this.owner = owner;
        setValues(values);
        update();
    }

    public CollisionBlender(Entity owner, DictionaryKeyValue<String, String> properties) {
        this.owner = owner;
        float[] values = null;
        String text = properties == null ? null : properties.get("bounds");
        if (text != null && text.trim().length() > 0) {
            String[] parts = text.split(",");
            values = new float[parts.length];
            for (int i = 0; i < parts.length; i++) {
                // Float.parseFloat throws on a part that is not a number, including an empty one
                // such as the gap in "1,,2".
                values[i] = Float.parseFloat(parts[i].trim());
            }
        } else if (owner != null && owner.mapInfo != null) {
            values = owner.mapInfo.bounds;
        }
        setValues(values);
        update();
    }

    public final void setValues(float[] values) {
        // Fewer than four values leave an empty outline, so update collapses the bounds to the
        // owner's position and isEmpty() is true.
        if (values == null || values.length < 4) {
            localOutline = new float[0];
        } else if (values.length == 4) {
            float l = values[0], t = values[1], r = values[2], b = values[3];
            // Offsets {-10, -20, 10, 0} become corners (-10,-20), (10,-20), (10,0), (-10,0).
            localOutline = new float[]{l, t, r, t, r, b, l, b};
        } else {
            // An odd count drops the last value: seven values keep six, or three vertices. Both
            // branches build a new array, so later changes to values do not reach the outline.
            localOutline = new float[values.length - values.length % 2];
            System.arraycopy(values, 0, localOutline, 0, localOutline.length);
        }
        worldOutline = new float[localOutline.length];
    }

    @Override
    public void update() {
        float ox = owner != null && owner.position != null ? owner.position.x : 0;
        float oy = owner != null && owner.position != null ? owner.position.y : 0;
        if (localOutline.length == 0) {
            setBounds(ox, oy, ox, oy);
            return;
        }
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < localOutline.length; i += 2) {
            worldOutline[i] = ox + localOutline[i];
            worldOutline[i + 1] = oy + localOutline[i + 1];
            minX = Math.min(minX, worldOutline[i]);
            maxX = Math.max(maxX, worldOutline[i]);
            minY = Math.min(minY, worldOutline[i + 1]);
            maxY = Math.max(maxY, worldOutline[i + 1]);
        }
        setBounds(minX, minY, maxX, maxY);
    }

    @Override
    public boolean isInside(float x, float y) {
        // Fewer than three vertices enclose no area. Points outside the bounds are rejected before
        // the edge loop.
        if (worldOutline.length < 6 || x < left || x > right || y < top || y > bottom) {
            return false;
        }
        boolean inside = false;
        int n = worldOutline.length / 2;
        for (int i = 0, j = n - 1; i < n; j = i++) {
            float xi = worldOutline[i * 2], yi = worldOutline[i * 2 + 1];
            float xj = worldOutline[j * 2], yj = worldOutline[j * 2 + 1];
            // Even-odd rule: the inside flag toggles for each edge that a rightward ray from the
            // point crosses. The straddle test guarantees yj != yi, so the division is never by
            // zero.
            if (((yi > y) != (yj > y)) && (x < (xj - xi) * (y - yi) / (yj - yi) + xi)) {
                inside = !inside;
            }
        }
        return inside;
    }

    @Override
    public float[] getOutline() {
        // Returns a copy so callers cannot alter worldOutline. With fewer than three vertices it
        // falls back to the bounds box.
        return worldOutline.length >= 6 ? worldOutline.clone() : super.getOutline();
    }
}
