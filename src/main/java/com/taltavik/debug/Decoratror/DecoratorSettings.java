package com.taltavik.debug.Decoratror;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.ArrayList;

/**
 * Settings of one decorator folder, read from the "settings" object of its settings.json:
 * scale, count (items per spawn point), layer, depth, alignBottom, xOffsetFactor and
 * yOffsetFactor (shift in item widths/heights), spacing (distance of spawn points along the
 * terrain) and bounds (tint as [r, g, b, a]). position is the current spawn position, set by
 * DecoratorModules before each item is created.
 */
public class DecoratorSettings {

    public String moduleName;
    public Point position = new Point(0, 0, 0);
    public float scale = 1;
    public float count = 1;
    public float layer;
    public float depth;
    public boolean alignBottom = true;
    public float xOffsetFactor;
    public float yOffsetFactor;
    public float spacing = 200;
    public Color bounds = new Color(1, 1, 1, 1);
    public ArrayList<Point> spawnPoints = new ArrayList<Point>();

    public DecoratorSettings(String moduleName, JsonValue settings) {
        this.moduleName = moduleName;
        if (settings == null) {
            return;
        }
        scale = settings.getFloat("scale", scale);
        count = settings.getFloat("count", count);
        layer = settings.getFloat("layer", layer);
        depth = settings.getFloat("depth", depth);
        alignBottom = settings.getBoolean("alignBottom", alignBottom);
        xOffsetFactor = settings.getFloat("xOffsetFactor", xOffsetFactor);
        yOffsetFactor = settings.getFloat("yOffsetFactor", yOffsetFactor);
        spacing = Math.max(1, settings.getFloat("spacing", spacing));
        JsonValue tint = settings.get("bounds");
        if (tint != null && tint.isArray() && tint.size >= 4) {
            bounds = new Color(tint.getFloat(0), tint.getFloat(1), tint.getFloat(2), tint.getFloat(3));
        }
        position.z = depth;
    }

    /**
     * One spawn point every spacing units along the top surface of each terrain polygon.
     */
    public void computeSpawnPoints(ArrayList<CollisionPoly> terrainPolys) {
        spawnPoints = new ArrayList<Point>();
        for (int i = 0; i < terrainPolys.size(); i++) {
            CollisionPoly poly = terrainPolys.get(i);
            for (float x = poly.left + spacing / 2; x < poly.right; x += spacing) {
                float[] ys = poly.getYAtX(x);
                if (ys == null || ys.length == 0) {
                    continue;
                }
                float top = ys[0];
                for (int k = 1; k < ys.length; k++) {
                    top = Math.min(top, ys[k]);
                }
                spawnPoints.add(new Point(x, top, depth));
            }
        }
    }
}
