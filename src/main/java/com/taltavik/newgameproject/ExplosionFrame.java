package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.platform.ArrayList;

/**
 * A one-shot damage volume: a radial or rectangular area around a point that damages every
 * object with a collision inside it once, plus the effect (VFXData) of the explosion. The tag
 * says who is hit: "playerExplosion" spares the player (type 100), "enemyExplosion" hits only it.
 * The blast entity is the attacker the damaged objects see (player-side, spawnedCount 1).
 */
public class ExplosionFrame {
    /** Radius in pixels of a radial explosion of factor 1 and scale 1. */
    public static final float BASE_RADIUS = 250f;
    public static final int PLAYER_TYPE = 100;

    /** The attacker handed to applyDamage. */
    public static class Blast extends GameObject {
        public String tag;

        public Blast() {
            super(-1);
            spawnedCount = 1;
        }
    }

    public Blast blast = new Blast();

    public ExplosionFrame() {
    }

    /** Radial: everything within radiusFactor * BASE_RADIUS * scale of pos. */
    public void explode(Point pos, float radiusFactor, String collisionTag, float damage, VFXData vfx, float scale) {
        float r = radiusFactor * BASE_RADIUS * scale;
        hit(pos, pos.x - r, pos.y - r, pos.x + r, pos.y + r, r, collisionTag, damage);
        spawnEffect(pos, vfx, scale);
    }

    /** Rectangular: a w x h area centred on pos. */
    public void explodeInArea(Point pos, int w, int h, String collisionTag, float damage, VFXData vfx, float scale) {
        spawn(pos, w, h, collisionTag, damage, vfx, scale);
    }

    public void spawn(Point pos, float w, float h, String collisionTag, float damage, VFXData vfx, float scale) {
        hit(pos, pos.x - w / 2, pos.y - h / 2, pos.x + w / 2, pos.y + h / 2, -1, collisionTag, damage);
        spawnEffect(pos, vfx, scale);
    }

    private void spawnEffect(Point pos, VFXData vfx, float scale) {
        if (vfx != null) {
            VFXData.spawn(vfx, pos.x, pos.y, false, 1, 0, scale, false, blast, false, null);
        }
    }

    /** Damages each object whose centre lies in the box (and within radius when radius >= 0). */
    private void hit(Point pos, float left, float top, float right, float bottom, float radius, String tag, float damage) {
        PolygonMap map = PolygonMap.getInstance();
        if (map == null) return;
        blast.tag = tag;
        blast.position.set(pos);
        blast.damage = damage;
        boolean hitsPlayerOnly = "enemyExplosion".equals(tag);
        ArrayList<GameObject> objects = map.getGameObjects();
        for (int i = 0; i < objects.size(); i++) {
            GameObject o = objects.get(i);
            if (o == null || o == blast || o.collision == null || o.isRemoved()) continue;
            boolean isPlayer = o.typeId == PLAYER_TYPE;
            if (hitsPlayerOnly != isPlayer) continue;
            float x = o.position.x, y = o.position.y;
            if (x < left || x > right || y < top || y > bottom) continue;
            if (radius >= 0) {
                float dx = x - pos.x, dy = y - pos.y;
                if (dx * dx + dy * dy > radius * radius) continue;
            }
            o.applyDamage(blast, damage);
        }
    }

    public void dispose() {
        if (blast != null) blast.dispose();
        blast = null;
    }
}
