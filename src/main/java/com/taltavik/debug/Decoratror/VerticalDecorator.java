/*
 * Spawns upright decorations on the terrain for each settings entry loaded from path/vertical, and
 * keeps the most recent spawned set in one static map so that a new spawn first removes the old
 * one. Each spawn recomputes every entry's spawn points from the current terrain polygons before
 * creating entities.
 */
package com.taltavik.debug.Decoratror;

import com.badlogic.gdx.files.FileHandle;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

/**
 * Decorator module for upright decorations (trees, poles, lamps) standing on the terrain, one
 * settings entry per subfolder of path/vertical. Key 'v' spawns a new set (replacing the last),
 * key 167 removes it.
 */
public class VerticalDecorator extends DecoratorModules {

    public static final int KEY_SPAWN = 118; // 'v'
    public static final int KEY_REMOVE = 167;

    public static VerticalDecorator instance;
    /**
     * Static, so it holds the latest spawned set no matter which instance created it.
     */
    public static DictionaryKeyValue<String, Entity> spawnedEntities = new DictionaryKeyValue<>();

    public DictionaryKeyValue<DecoratorSettings, ArrayList<FileHandle>> settingsToFiles = new DictionaryKeyValue<>();

    public static VerticalDecorator getInstance() {
        if (instance == null) {
            instance = new VerticalDecorator();
        }
        return instance;
    }

    @Override
    public void loadFromPath(String path) {
        // Replaces the whole map, so settings loaded from an earlier path are dropped.
        settingsToFiles = loadSettingsMap("Vertical Decorator", path + "/vertical");
    }

    @Override
    public void unload() {
        settingsToFiles = new DictionaryKeyValue<>();
    }

    @Override
    public void onKey(int key) {
        if (key == KEY_SPAWN) {
            try {
                spawnDecorations();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (key == KEY_REMOVE) {
            removeEntities(spawnedEntities);
            // Reset to an empty map so the next spawn does not try to remove the same entities
            // again.
            spawnedEntities = new DictionaryKeyValue<>();
        }
    }

    public final void spawnDecorations() {
        // On desktop, nothing spawns while the entity editor has entities selected.
        if (PlatformService.isDesktop() && DebugEntityEditor.getInstance().selectedEntities.size() > 0) {
            return;
        }
        if (spawnedEntities.size() > 0) {
            removeEntities(spawnedEntities);
            spawnedEntities = new DictionaryKeyValue<>();
        }
        ArrayList<CollisionPoly> terrainPolys = collectTerrainPolys();
        Object[] keys = settingsToFiles.keys();
        for (int i = 0; i < keys.length; i++) {
            DecoratorSettings settings = (DecoratorSettings) keys[i];
            // alignBottom is forced on for every entry, whatever settings.json says, and spawn
            // points are rebuilt from the current terrain.
            settings.alignBottom = true;
            settings.computeSpawnPoints(terrainPolys);
        }
        spawnedEntities = spawnEntities(settingsToFiles);
    }
}
