/*
 * Keeps a static pool of LightningBolt effects: createPool preallocates 20, obtain takes one and
 * initialises it between two parent objects, and release hands it back. createPool must run before
 * obtain, and obtain returns null once the pool is exhausted. After dispose, release does nothing.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;

public class lightningBoltPool {
    public static ObjectPool pool;

    public static void dispose() {
        if (pool != null)
            pool.dispose();
        pool = null;
    }

    public static LightningBolt obtain(GameObject parent1, GameObject parent2, String boneInT, VFXData vFXData, float width, int direction) {
        LightningBolt object = (LightningBolt) pool.getObject(LightningBolt.class);
        if (object == null) {
            Debug.v("LightingBolt pool empty");
            return null;
        }
        object.initBolt(parent1, parent2, boneInT, vFXData, width, direction);
        return object;
    }

    public static void createPool() {
        try {
            pool = new ObjectPool();
            pool.createObjects(LightningBolt.class, 20);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void release(LightningBolt object) {
        if (pool == null) {
            return;
        }

        pool.returnObject(object);
    }

}
