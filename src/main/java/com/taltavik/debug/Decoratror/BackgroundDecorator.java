/*
 * Spawns background decorations onto the map's terrain polygons. loadFromPath builds a map from
 * each folder under path/background to its settings and item files. Key 113 first clears any
 * earlier batch, then has every settings object compute spawn points on the terrain, then spawns
 * entities through the shared DecoratorModules helpers. Spawned entities are kept by name so that
 * key 167 or the next spawn can remove them.
 */
package com.taltavik.debug.Decoratror;

import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.files.FileHandle;

public class BackgroundDecorator extends DecoratorModules {

    /**
     * Static and replaced as a whole on each spawn, so the most recent batch stays reachable for
     * removal.
     */
    public static DictionaryKeyValue<String, Entity> spawnedEntities = new DictionaryKeyValue<>();

    //storing the settings and all the files in given file

    public DictionaryKeyValue<DecoratorSettings, ArrayList<FileHandle>> settingsToFiles = new DictionaryKeyValue<>();


    @Override
    public void loadFromPath(String path) {
        settingsToFiles = loadSettingsMap("Background Decorator", path + "/background");
    }

    @Override
    public void unload() {

    }

    @Override
    public void onKey(int key) {
        // 113 = 'q'
        if(key == 113) {
            try {
              spawnDecorations();
            } catch ( Exception e) {
                e.printStackTrace();
            }
        }

        if(key == 167) {
            removeEntities(spawnedEntities);
        }
    }

    public final void spawnDecorations () {
        // On desktop, nothing spawns while the entity editor has entities selected, so editor
        // selections aren't disturbed.
        if(PlatformService.isDesktop() && DebugEntityEditor.getInstance().selectedEntities.size() > 0 ) {
            return;
        }

        if(spawnedEntities.size() > 0) {
            removeEntities(spawnedEntities);
            spawnedEntities = new DictionaryKeyValue<>();
        }

        ArrayList<CollisionPoly> terraingPolys = collectTerrainPolys();

        // Spawn points must be computed for every settings object before spawnEntities runs,
        // because spawnEntities consumes them.
        for (int i = 0; i < settingsToFiles.keys().length ; i++) {
            ((DecoratorSettings) settingsToFiles.keys()[i]).computeSpawnPoints(terraingPolys);
        }

        spawnedEntities = spawnEntities(settingsToFiles);
    }

}
