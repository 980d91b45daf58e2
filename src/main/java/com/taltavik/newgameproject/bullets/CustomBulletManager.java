/*
 * Lazily created singleton that updates and draws custom bullets each frame. update() rebuilds the
 * per-frame state: it empties entities and customBullets, runs every non-dirty bullet in
 * activeBullets and then deferredBullets, drops removed bullets together with their game objects
 * and registers visible ones into entities. render() draws from that list, so it has to follow
 * update in a frame; it also draws and then empties pendingEntities. dispose() rebuilds all
 * collections and slots through initialize() and sets the bullet limit.
 */
package com.taltavik.newgameproject.bullets;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class CustomBulletManager {

    static {
        Math.pow(2, 1);
        Math.pow(2, 2);
        Math.pow(2, 3);
    }


    public static CustomBulletManager instance;
    public DictionaryKeyValue<Integer, DictionaryKeyValue<Integer, Texture>> materialMeshes;
    public DictionaryKeyValue<Integer, DictionaryKeyValue<Integer, float[]>> floatMeshes;
    public DictionaryKeyValue<Integer, DictionaryKeyValue<Integer, short[]>> shortMeshes;
    public com.taltavik.platform.ArrayList<Entity> entities;
    public com.taltavik.platform.ArrayList<CustomBullet> activeBullets, deferredBullets;
    /**
     * Starts at 0; only resetLimit, which dispose also calls, sets it to 800.
     */
    public int bulletLimit = 0;
    public DictionaryKeyValue<Integer, CustomBullet> customBullets;
    public DictionaryKeyValue<Integer, BulletTrailMetaData> trailMetaDatas;
    public ArrayList<Entity> pendingEntities;
    // Per slot the id of the bullet registered this frame, -1 when free
    public int[] bulletSlots = new int[2000];
    public com.taltavik.platform.ArrayList<LaserBeam> laserBeams;


    public CustomBulletManager() {
        int[][] bulletSlots = new int[3][1];
        initialize();
    }

    public static CustomBulletManager getInstance() {
        if (instance == null) {
            instance = new CustomBulletManager();
        }
        return instance;
    }

    /**
     * Adds the bullet to entities only when its slot, uniqueId modulo 2000, is free, then marks
     * the slot; ids 5 and 2005 share slot 5, so whichever registers second while the slot is held
     * is skipped.
     */
    public final void registerBullet(CustomBullet customBullet) {

        if (bulletSlots[customBullet.uniqueId % bulletSlots.length] == -1) {
            entities.add(customBullet);
            bulletSlots[customBullet.uniqueId % bulletSlots.length] = customBullet.uniqueId;
            if (Debug.enabled)
                DebugScreenDisplay.addDrawnEntity(customBullet);
        }
    }

    public void addPendingEntity(Entity entity) {
        pendingEntities.add(entity);
    }

    public void resetLimit() {
        bulletLimit = 800;
    }

    /**
     * Also frees every slot by writing -1, which registerBullet treats as empty.
     */
    public void initialize() {
        pendingEntities = new com.taltavik.platform.ArrayList<>();
        activeBullets = new com.taltavik.platform.ArrayList<>();
        deferredBullets = new com.taltavik.platform.ArrayList<>();
        laserBeams =new com.taltavik.platform.ArrayList<>();
        entities = new com.taltavik.platform.ArrayList<>();
        customBullets =  new DictionaryKeyValue<>();
        floatMeshes =  new DictionaryKeyValue<>();
        shortMeshes =  new DictionaryKeyValue<>();
        materialMeshes =  new DictionaryKeyValue<>();
        trailMetaDatas = new DictionaryKeyValue<>();
        trailMetaDatas = new DictionaryKeyValue<>();
        for (int i = 0; i < bulletSlots.length; i++) {
            bulletSlots[i] = -1;
        }
    }

    public void dispose() {
        initialize();
        resetLimit();
    }

    public com.taltavik.platform.ArrayList<CustomBullet> getActiveBullets() {
        return activeBullets;
    }

    public com.taltavik.platform.ArrayList<CustomBullet> getDeferredBullets() {
        return deferredBullets;
    }

    public void render(PolygonSpriteBatch canvas) {
        // Draws whatever bullets customBullets holds; update clears this map at its start.
        Object[] keys = customBullets.keys();
        for (Object item : keys){
            Integer key = (Integer) item;
            CustomBullet bullet = customBullets.get(key);
            bullet.renderAsEnemy(canvas);
        }

        PolygonMap map = PolygonMap.getInstance();
        for (int i = 0; i < entities.size(); i++) {
            Entity entity = entities.get(i);
            if (!entity.isRemoved()) {
                entity.drawAfterEntities(canvas, map.drawOffset);
            }
        }
        // Pending entities are drawn once with the others and then discarded, so addPendingEntity
        // must be called again each frame to keep drawing one.
        for (int i = 0; i < pendingEntities.size(); i++) {
            Entity entity = pendingEntities.get(i);
            if (!entity.isRemoved()) {
                entity.drawAfterEntities(canvas, map.drawOffset);
            }
        }
        pendingEntities.clear();

        // The debug and foreground passes run after all normal draws, so they sit on top of every
        // bullet and pending entity.
        for (int i = 0; i < entities.size(); i++) {
            Entity entity = entities.get(i);
            if (!entity.isRemoved()) {
                entity.drawDebugEntity(canvas, map.drawOffset);
                entity.drawForeground(canvas, map.drawOffset);
            }
        }

    }

    public void update() {
        // Both collections are refilled below, so anything registered before update is dropped.
        entities.clear();
        Iterator<CustomBullet> iterator = activeBullets.iterator();
        customBullets.clear();
        CustomBullet bullet;
        PolygonMap map = PolygonMap.getInstance();
        while (iterator.hasNext()) {
            bullet = iterator.next();
            if (bullet == null) continue;
            // The slot is freed before this bullet's own registration below, so that check runs
            // against a free slot; null entries are skipped before this point.
            bulletSlots[bullet.uniqueId % bulletSlots.length] = -1;
            // Dirty bullets keep their place in the list but get no activation, update, removal
            // check or registration this frame.
            if (bullet.isDirty) {
                continue;
            }

            if (!bullet.isActive()) {
                bullet.activate();
            }
            map.prepareEntityUpdate(bullet);
            try {
                // On desktop with the entity editor enabled, bullets are still activated and
                // registered but updateEntity is not called.
                if (!PlatformService.isDesktop() || !DebugEntityEditor.enabled) {
                    bullet.updateEntity();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (Debug.enabled) {
                DebugScreenDisplay.updatedEntityCount++;
                DebugScreenDisplay.addUpdatedEntity(bullet);
            }
            // A removed bullet is destroyed and taken out of the list through the iterator, and
            // its game object loses its children and leaves map.gameObjects; the bullet is neither
            // registered nor drawn.
            if (bullet.isRemoved()) {
                bullet.destroyAll();
                iterator.remove();
                if (bullet.gameObject != null) {
                    bullet.gameObject.removeAllChildren();
                    map.gameObjects.remove(bullet.gameObject);
                }
                continue;
            }
            // Only bullets inside the visible rect go into entities and so get drawn, but every
            // surviving bullet gets onAfterCreated each frame.
            if (bullet.isVisibleIn(PolygonMap.visibleRect))
                registerBullet(bullet);
            bullet.onAfterCreated();
            if (bullet.gameObject != null)
                map.entitiesWithGameObjects.add(bullet);
        }

        // Deferred bullets go through the same steps after all active ones, so they follow them in
        // entities and are drawn after them.
        Iterator<CustomBullet> deferredIterator = deferredBullets.iterator();

        while (deferredIterator.hasNext()) {
            bullet = deferredIterator.next();
            if (bullet == null) continue;
            bulletSlots[bullet.uniqueId % bulletSlots.length] = -1;
            if (bullet.isDirty) {
                continue;
            }

            if (!bullet.isActive()) {
                bullet.activate();
            }
            map.prepareEntityUpdate(bullet);
            try {
                if (!PlatformService.isDesktop() || !DebugEntityEditor.enabled) {
                    bullet.updateEntity();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Unlike the active loop, failures here are also reported with the bullet's text;
                // the inner catch keeps a reporting failure from ending the loop.
                try {
                    GameError.report("Exception in: " + bullet);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (Debug.enabled) {
                DebugScreenDisplay.updatedEntityCount++;
                DebugScreenDisplay.addUpdatedEntity(bullet);
            }
            if (bullet.isRemoved()) {
                bullet.destroyAll();
                deferredIterator.remove();
                if (bullet.gameObject != null) {
                    bullet.gameObject.removeAllChildren();
                    map.gameObjects.remove(bullet.gameObject);
                }
                continue;
            }
            if (bullet.isVisibleIn(PolygonMap.visibleRect))
                registerBullet(bullet);
            bullet.onAfterCreated();
            if (bullet.gameObject != null)
                map.entitiesWithGameObjects.add(bullet);
        }
    }


    /** Same as addPendingEntity: the entity's trails are drawn with the bullets this frame. */
    public void addTrailEntity(Entity entity) {
        addPendingEntity(entity);
    }
}
