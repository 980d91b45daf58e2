package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

/**
 * A per-frame queue of entities drawn with additive blending, one list per layer. Trails, additive
 * bullets, fire and additive effects enqueue themselves from their draw methods instead of
 * drawing; whoever renders the map calls {@link #drawAll} (or {@link #drawLayer} per layer) after
 * the entities, which draws the queue with additive blending and empties it.
 */
public class AdditiveObjectManager {
    public static final int LAYER_COUNT = 4;

    public static ArrayList<Entity>[] layers = createLayers();

    @SuppressWarnings("unchecked")
    private static ArrayList<Entity>[] createLayers() {
        ArrayList<Entity>[] lists = new ArrayList[LAYER_COUNT];
        for (int i = 0; i < LAYER_COUNT; i++) {
            lists[i] = new ArrayList<Entity>();
        }
        return lists;
    }

    /** Queues the entity on the layer (clamped to the known layers) for this frame. */
    public static void addEntity(int layer, Entity entity) {
        if (entity == null) {
            return;
        }
        int index = Math.max(0, Math.min(LAYER_COUNT - 1, layer));
        if (!layers[index].contains(entity)) {
            layers[index].add(entity);
        }
    }

    /** Draws every layer in order, then empties the queue. */
    public static void drawAll(PolygonSpriteBatch batch, Point camera) {
        for (int i = 0; i < LAYER_COUNT; i++) {
            drawLayer(i, batch, camera);
        }
    }

    /** Draws the layer with additive blending (restoring the batch's blend function) and empties it. */
    public static void drawLayer(int layer, PolygonSpriteBatch batch, Point camera) {
        ArrayList<Entity> list = layers[layer];
        if (list.size() == 0) {
            return;
        }
        int src = batch.getBlendSrcFunc();
        int dst = batch.getBlendDstFunc();
        batch.setBlendFunction(770, 1); // GL_SRC_ALPHA, GL_ONE
        for (int i = 0; i < list.size(); i++) {
            drawEntity(list.get(i), batch, camera);
        }
        batch.setBlendFunction(src, dst);
        list.clear();
    }

    private static void drawEntity(Entity entity, PolygonSpriteBatch batch, Point camera) {
        if (entity instanceof AdditiveVFX) {
            ((AdditiveVFX) entity).drawAdditive(batch, camera);
        } else if (entity instanceof Trail) {
            ((Trail) entity).drawTrail(batch, camera);
        } else if (entity instanceof Bullet) {
            ((Bullet) entity).drawBullet(batch, camera);
        } else if (entity.animation != null && entity.animation.spineSkeleton != null) {
            SpineSkeleton.drawSkeleton(batch, entity.animation.spineSkeleton.skeleton, camera);
        }
    }

    /** Drops everything queued (for example when a level ends mid-frame). */
    public static void clear() {
        for (int i = 0; i < LAYER_COUNT; i++) {
            layers[i].clear();
        }
    }
}
