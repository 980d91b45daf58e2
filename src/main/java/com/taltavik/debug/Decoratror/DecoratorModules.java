/*
 * Base for decorator modules, with shared helpers that turn folders of settings and assets into
 * spawned entities. loadSettingsMap reads settings.json in each subfolder of a root into a
 * DecoratorSettings and pairs it with that folder's item list. A subclass such as
 * BackgroundDecorator fills in spawn points on those settings, for example from
 * collectTerrainPolys. spawnEntities then consumes the points to create decorations, and
 * removeEntities takes a previous batch back out of the map's entity list.
 */
package com.taltavik.debug.Decoratror;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public abstract class DecoratorModules {

    public abstract void loadFromPath(String path);

    public abstract void onKey(int key);

    public abstract void unload();

    /**
     * Every child whose name lacks "setting" becomes an item. When rocks/rocks.png exists, the
     * item is rocks/rocks without its extension; otherwise it is the child itself. A missing
     * folder gives an empty list.
     */
    public static ArrayList<FileHandle> listItemFolders(String path ) {
        FileHandle folder = Gdx.files.internal(path);
        FileHandle[] assets = folder.exists() ? folder.list() : null;

        ArrayList<FileHandle> assetFolders = new ArrayList<>();

        if (assets != null) {
            for (int i = 0; i < assets.length; i++) {
                FileHandle file = assets[i];
                if (!file.name().toLowerCase().contains("setting")) {
                    if (file.child(file.name() + ".png").exists()) {
                        assetFolders.add(file.child(file.name()));
                    } else {
                        assetFolders.add(file);
                    }
                }
            }
        }

        return assetFolders;
    }

    public static JsonValue readSettings(String path) {
        // Returns the top-level settings child, which libGDX's JsonValue.get gives as null when it
        // is absent.
        String settingsInfo = Gdx.files.internal(path).readString();
        JsonValue pr = new JsonReader().parse(settingsInfo);
        pr = pr.get("settings");
        return pr;
    }

    public static DecoratorSettings createSettings(String moduleName, JsonValue pr) {
        return new DecoratorSettings(moduleName, pr);
    }

    public void removeEntities( DictionaryKeyValue<String, Entity> entities ) {
        Object[] keys = entities.keys();
        for(int i = 0; i < keys.length; i ++) {
            // Matches by entityName against the map's entity list, scanning backward so that
            // removing by index skips nothing. Each match is flagged for removal and moved to
            // -999999 on both axes.
            Entity e = entities.get((String) keys[i]);

            for (int j = PolygonMap.getInstance().entityList.size() - 1 ; j >= 0  ; j--) {
                Entity entity = PolygonMap.getInstance().entityList.get(j);

                if (entity.entityName.equals(e.entityName)) {
                    PolygonMap.getInstance().entityList.remove(j);
                    entity.setToRemove(true);
                    entity.position.x = -999999;
                    entity.position.y = -999999;
                }
            }
        }
    }

    public  DictionaryKeyValue<String, Entity> spawnEntities(DictionaryKeyValue<DecoratorSettings, ArrayList<FileHandle>> settings) {
        DictionaryKeyValue<String, Entity> list = new DictionaryKeyValue<>();
        for ( Object settingsKey : settings.keys()) {
            DecoratorSettings key = (DecoratorSettings) settingsKey;
            // Points are consumed from the end of the list. When count is above 1, it is shifted
            // by getRandomRange(-1,1).
            for (int i = key.spawnPoints.size() - 1 ; i >= 0  ; i--) {
                ArrayList<FileHandle> arr = settings.get(key);
                float count = key.count;
                if(count > 1) {
                    int deviation = PlatformService.getRandomRange(-1,1);
                    count += deviation;
                }
                for (int j = 0 ; j < count ; j++) {
                    // Each spawn removes point i. Once the list has shrunk below i, the range
                    // check makes the remaining j iterations skip.
                    Point dimensions = (i >= key.spawnPoints.size() || i < 0) ? null : key.spawnPoints.get(i);
                    if(dimensions == null) {
                        continue;
                    }
                    // The shared settings object carries the current position into
                    // createDecoration, so it is overwritten on each spawn; z comes from depth.
                    key.position = new Point(dimensions.x, dimensions.y, key.depth);
                    // A random item from the folder's list is picked per spawn. Null results, such
                    // as off desktop, with the editor inactive or for VFX, are not stored.
                    Entity e = DebugDecorator.createDecoration(arr.get(PlatformService.getRandom(arr.size())).path(), key);
                    if(e != null) {
                        list.put(e.entityName, e);
                    }
                    key.spawnPoints.remove(i);
                }
            }
        }
        return list;
    }

    public ArrayList<CollisionPoly> collectTerrainPolys() {
        ArrayList<CollisionPoly> ret = new ArrayList<>();
        ArrayList<CollisionPoly> terrainPolys = PolygonMap.getInstance().collisionPolys;
        for (int i = 0 ; i < terrainPolys.size() ; i ++ ) {
            CollisionPoly poly = terrainPolys.get(i);
            // Only polygons whose name contains RI_Terrain count as terrain.
            if(!poly.name.contains("RI_Terrain")) {
                continue;
            }
            ret.add(poly);
        }
        return ret;
    }

    public DictionaryKeyValue<DecoratorSettings, ArrayList<FileHandle>> loadSettingsMap(String decorationType, String rootPath) {
        String path = rootPath;
       DictionaryKeyValue<DecoratorSettings, ArrayList<FileHandle>> dictionaryKeyValue = new DictionaryKeyValue<>();
        FileHandle rootFolder = new FileHandle(path);
        if(rootFolder.exists()) {
            // Each direct child of the root is expected to hold settings.json. A missing root
            // gives an empty map.
            for (int i = 0 ; i < rootFolder.list().length ; i++) {
                FileHandle folder = rootFolder.list()[i];
                JsonValue pr = DecoratorModules.readSettings(folder.path() + "/settings.json");
                ArrayList<FileHandle> items = DecoratorModules.listItemFolders(folder.path());
                dictionaryKeyValue.put(DecoratorModules.createSettings(decorationType, pr), items);
            }
            return dictionaryKeyValue;
        }
        return dictionaryKeyValue;
    }
}
