package com.taltavik.gamemanager.cinematic;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

/**
 * A scripted sequence from the map: for each named entity a track of property timelines and
 * keyed events (see PolygonMap's file format). activate() hands each entity its track and starts
 * it; update() (run by CinematicManager every frame) advances the tracks and finishes the
 * cinematic once every track has ended.
 */
public class Cinematic {

    private static int uniqueIdCounter;

    public final int uniqueId = ++uniqueIdCounter;
    public String name;
    /** Entity the cinematic is aimed at (GUI buttons run their end actions when it is theirs). */
    public String targetName;
    /** When set, every event and the end are forwarded to this entity. */
    public String targetEntityName;
    public boolean isActive;
    public boolean loop;

    /** Track templates by entity name. */
    public final DictionaryKeyValue<String, EntityTimeLineManager> tracks = new DictionaryKeyValue<>();
    /** Entities taking part while the cinematic runs. */
    public final ArrayList<Entity> entities = new ArrayList<>();

    public Cinematic(String name) {
        this.name = name;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    /** The track of entityName, created empty on first use. */
    public EntityTimeLineManager getTrack(String entityName) {
        EntityTimeLineManager track = tracks.get(entityName);
        if (track == null) {
            track = new EntityTimeLineManager();
            tracks.put(entityName, track);
        }
        return track;
    }

    public void activate() {
        if (isActive) {
            deactivate();
        }
        isActive = true;
        entities.clear();
        Debug.log("Cinematic start: " + name);
        Iterator<String> names = tracks.keyIterator();
        while (names.hasNext()) {
            String entityName = names.next();
            Entity entity = PolygonMap.entitiesByName == null ? null : PolygonMap.entitiesByName.get(entityName);
            if (entity == null) {
                Debug.log("Cinematic " + name + ": no entity named " + entityName);
                continue;
            }
            EntityTimeLineManager manager = new EntityTimeLineManager(tracks.get(entityName));
            manager.cinematic = this;
            entity.addTimeLine(uniqueId, manager);
            entities.add(entity);
            entity.startCinematic(this);
        }
        if (entities.size() == 0) {
            isActive = false;
        }
    }

    public void update() {
        if (!isActive) {
            return;
        }
        boolean running = false;
        for (int i = 0; i < entities.size(); i++) {
            Entity entity = entities.get(i);
            entity.updateCinematic(this);
            if (entity.timeLineManager != null && entity.timeLineManager.cinematic == this && entity.timeLineManager.isPlaying) {
                running = true;
            }
        }
        if (!running) {
            finish();
            if (loop) {
                activate();
            }
        }
    }

    /** Ends normally: every entity is told the cinematic finished. */
    public void finish() {
        isActive = false;
        ArrayList<Entity> taking = new ArrayList<>();
        for (int i = 0; i < entities.size(); i++) {
            taking.add(entities.get(i));
        }
        for (int i = 0; i < taking.size(); i++) {
            taking.get(i).onFinish(this);
        }
        Debug.log("Cinematic end: " + name);
    }

    /** Stops early (another cinematic took an entity over, or a stop rule). */
    public void deactivate() {
        if (!isActive) {
            return;
        }
        finish();
    }

    /** The entity leaves the cinematic (it is being destroyed or its cinematics are cleared). */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    @Override
    public String toString() {
        return "[Cinematic " + name + "]";
    }
}
