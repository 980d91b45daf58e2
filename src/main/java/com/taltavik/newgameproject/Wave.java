/*
 * A Wave holds the map entities whose "parentWave" property names it and releases them into play
 * one by one for a WaveManager. attachEntitiesToWaves fills each wave and sorts sequence waves by
 * order_in_wave; startWave then counts the entities, builds a random index pool for non-sequence
 * waves, and either starts the start-delay timer or spawns at once. Each spawn scales health,
 * chooses a spawn point, starts a random interval timer and hands the entity to the map. Every
 * frame updateAnimation runs updateTimedSpawn, which spawns again after each interval and calls
 * checkWaveEnd once nothing remains; the end flips the wave-end switches and resets the manager's
 * timer.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.ChildParentManager;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.EntityLifecycleListener;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.PathWay;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class Wave extends GameObject implements EntityLifecycleListener {
    /**
     * Shared by all waves and loaded once from the CSV; readAttributes falls back to it for the
     * interval and isSequence when a map leaves them out.
     */
    public static ConfigrationAttributes configAttributes;
    public ArrayList<Entity> entities;
    public ArrayList<Switch_v2> waveEndSwitches;
    /**
     * Holds the parts of a "min-max" string split on "-"; spawnNext parses elements 0 and 1 on
     * every spawn, so the property needs two numeric parts.
     */
    public String[] intervalRange;
    public boolean waitForEnemiesToDie, showWaveNumber;
    public float spawnScale;
    public Timer intervalTimer, startDelayTimer;
    public boolean isSequence, isActive;
    public int waveIndex;
    /**
     * remainingEntities is totalEntities minus spawnedCount, recomputed by advanceSpawn and
     * advanceSequence; enemiesAlive and aliveCount move together in onChildAdded, but aliveCount
     * feeds the spawn limit while enemiesAlive feeds the wait condition and the debug display.
     */
    public int currentIndex, totalEntities, spawnedCount, remainingEntities, enemiesAlive, aliveCount;
    public GameObject spawnPoint;
    public Entity currentEntity;
    public WaveManager waveManager;
    /**
     * Cleared in addCurrentEntity; while true, updateTimedSpawn skips the spawn-limit check.
     */
    public boolean isSpawnPending;
    public boolean hasSpawnLimit = false;
    public int spawnLimit;
    /**
     * Built only for non-sequence waves in startWave; spawnNext draws entity indices from it.
     */
    public NumberPool<Integer> randomPool;
    public boolean isDisposing = false;
    /**
     * Maps a spawn VFX's unique id to the entity waiting on it, so onVFXStart can add that entity
     * to the map.
     */
    public DictionaryKeyValue<Integer, Entity> vfxEntities;

    public static void resetConfig() {
        configAttributes = null;
    }

    /**
     * Guarded so that repeated wave construction reads the CSV only once until resetConfig or
     * disposeConfig clears it.
     */
    public static void loadConfig() {
        if (configAttributes != null) {
            return;
        }
        configAttributes = new ConfigrationAttributes("Configs/GameObjects/Wave.csv");
    }

    /**
     * Also sets stateNames from the comma-separated "spawnlocations", which pickSpawnPoint matches
     * case-insensitively against spawn point names, and applies an optional "scale".
     */
    public static String readEntityConfig(Entity gameObject) {
        /** reads the property from map
         * returns the name of the parent
         */
        String parent = gameObject.mapInfo.properties.get("parentWave");
        gameObject.stateNames = Utility.splitString(gameObject.mapInfo.properties.get("spawnlocations"), ",");
        if (gameObject.mapInfo.properties.get("scale") != null) {
            gameObject.setScale(Float.parseFloat(gameObject.mapInfo.properties.get("scale")));
        }

        return parent;
    }

    public static void readOrderInWave(Entity gameObject) {
        // The layer field is reused as the slot index for sortByOrder; a missing property gives 0,
        // so two such entities in one sequence wave compete for slot 0.
        gameObject.layer = Integer.parseInt(gameObject.mapInfo.properties.getOrDefault("order_in_wave", "0"));
    }

    /**
     * Entities whose parentWave names no registered wave are skipped and get no
     * onCreatedAllObjects call here. Sorting runs only after every entity is attached, because
     * sortByOrder sizes its slot array from the full list.
     */
    public static void attachEntitiesToWaves(DictionaryKeyValue gameObjects) {
        String parent;
        Wave wave;
        //attach to parent and read order in wave
        Object[] keys = gameObjects.keys();
        for (int i = 0; i < keys.length; i++) {
            Entity gameObject = (Entity) gameObjects.get(keys[i]);
            parent = readEntityConfig(gameObject);
            wave = PolygonMap.wavesByName.get(parent);
            if (wave != null) {
                wave.addEntity(gameObject);
                readOrderInWave(gameObject);
                gameObject.onCreatedAllObjects();
            }
        }

        //order
        Iterator<String> itr = PolygonMap.wavesByName.keyIterator();
        while (itr.hasNext()) {
            wave = PolygonMap.wavesByName.get(itr.next());
            // Random waves keep attachment order, since they pick entities through the random pool
            // anyway.
            if (wave.isSequence) {
                wave.sortByOrder();
            }
        }
    }

    public static void disposeConfig() {
        if (configAttributes != null) {
            configAttributes.dispose();
        }
        configAttributes = null;
    }

    public Wave(EntityMapInfo entityMapInfo) {
        super(-1, entityMapInfo);
        // Must come before readAttributes, which reads defaults from configAttributes.
        loadConfig();
        vfxEntities = new DictionaryKeyValue<>();
        readAttributes(entityMapInfo.properties);
        //in the readAttributes the timer is assigned and being read from the map files
        this.entities = new ArrayList<>();

        this.addLifecycleListener(this);
    }

    @Override
    public void onReset() {
        totalEntities = 0;
        remainingEntities = 0;
        currentIndex = 0;
        spawnedCount = 0;
        isActive = false;
        if (intervalTimer != null) {
            intervalTimer.stop();
        }
    }

    @Override
    public boolean isVisibleIn(Rect rect) {
        // Visibility follows the manager's active flag, not this wave's own.
        return waveManager.isActive;
    }


    /**
     * Each switch in the list gets activate() called on it.
     */
    public final void resetSwitches() {
        if (waveEndSwitches != null) {
            Iterator<Switch_v2> itr = waveEndSwitches.iterator();
            while (itr.hasNext()) {
                itr.next().activate();
            }
        }
    }

    public void addEntity(Entity gameEntity) {
        this.entities.add(gameEntity);
    }

    public boolean isAllSpawned() {
        // A null list counts as not spawned, so checkWaveEnd cannot end such a wave.
        return entities != null && spawnedCount >= entities.size();
    }

    /**
     * waitForEnemiesToDie defaults to true in readAttributes; when false the wave may end while
     * its entities are still alive.
     */
    public final boolean isWaitConditionMet() {
        if (waitForEnemiesToDie) {
            if (enemiesAlive > 0) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Three cases: an entity with typeId 9992 is never added to the map and instead chains
     * straight into the next spawn, or ends the wave when nothing remains; typeId 44 is not added
     * either; any other entity is added now, or later when its spawn VFX starts.
     */
    public final void addCurrentEntity() {
        if (currentEntity.typeId == 9992) {
            if (remainingEntities > 0) {
                // Stops the timer spawnNext just started, so it cannot fire a second advance once
                // advanceSequence has built a new one.
                intervalTimer.stop();
                advanceSequence();
            } else if (remainingEntities <= 0) {
                checkWaveEnd();
            }
        } else if (currentEntity.typeId != 44) {
            Entity vfx = null;
            // touchable entities of type 432 are added once their spawn VFX has finished
            if (currentEntity.typeId == 432 && currentEntity.isTouchable) {
                if (currentEntity.spawnAtPlayerX)
                    vfx = VFX.createVFX(VFX.SPAWN_AT_X, currentEntity.position.x, Utility.toGameY(GameManager.screenHeight / 2.0F), 120, 5.0F, this);
                else if (currentEntity.spawnAtPlayerY)
                    vfx = VFX.createVFX(VFX.SPAWN_AT_Y, Utility.toGameX(GameManager.screenWidth / 2.0F), currentEntity.position.y, 120, 5.0F, this);
            }
            if (vfx != null) {
                System.out.println("Adding TO list = " + vfx.uniqueId + " currentGameEntity " + currentEntity);
                vfxEntities.put(vfx.uniqueId, currentEntity);
            } else {
                EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), currentEntity, mapInfo.id, mapInfo.properties);
            }
        }
        isSpawnPending = false;
    }

    /**
     * Used for the first spawn only, from startWave or after the start delay: it bumps
     * spawnedCount without moving currentIndex. With 3 entities this spawns index 0 with spawned 1
     * and remaining 2; advanceSequence then gives index 1 with 2 and 1, then index 2 with 3 and 0.
     */
    public final void advanceSpawn() {
        spawnedCount++;
        remainingEntities = totalEntities - spawnedCount;
        waveManager.setInterval(spawnScale);
        spawnNext();
    }

    public final void createRandomPool() {
        // Indices 0 to size-1, for example [0, 1, 2] for three entities; NumberPool decides the
        // draw order.
        Integer[] indexArray = new Integer[entities.size()];
        for (int i = 0; i < indexArray.length; i++) {
            indexArray[i] = i;
        }
        randomPool = new NumberPool<>(indexArray);
    }

    @Override
    public void loadTutorialEntities() {
        super.loadTutorialEntities();
        // Switch names are looked up by name when loading; a name with no entity leaves a null
        // entry in the list.
        if (mapInfo.properties.containsKey("waveEndSwitch")) {
            waveEndSwitches = new ArrayList<>();
            String[] switchNames = Utility.splitString(mapInfo.properties.get("waveEndSwitch"), ",");
            for (int i = 0; i < switchNames.length; i++) {
                Switch_v2 s = (Switch_v2) PolygonMap.entitiesByName.get(switchNames[i]);
                waveEndSwitches.add(s);
            }
        }
    }

    public final void spawnNext() {
        // Sequence waves walk the list while currentIndex is in range; the other branch draws from
        // randomPool while spawnedCount is at most the list size.
        if (isSequence && currentIndex < entities.size()) {
            currentEntity = entities.get(currentIndex);
            // maxHealth grows by cycle times waveCounter percent: 100 with cycle 2 and waveCounter
            // 10 becomes 100 + 100*2*0.1 = 120. It changes the entity in place, so each later
            // spawn of the same object compounds on the raised value.
            currentEntity.maxHealth += currentEntity.maxHealth * waveManager.cycle * (waveManager.waveCounter / 100f);
            if (LevelInfo.currentLevel.scaleSpawns && currentEntity.isTemporary) {
                // The area's difficulty scale is applied on top of the wave scaling, only for
                // temporary entities in levels with scaleSpawns.
                currentEntity.maxHealth *= AreaInfo.currentArea.difficultyScale;
                currentEntity.setHealth(currentEntity.maxHealth);
            }
            currentEntity.health = currentEntity.maxHealth;
            currentEntity.setToRemove(false);
            currentEntity.wave = this;
            if (currentEntity.enemy != null)
                currentEntity.enemy.isPaused = true;
            currentEntity.onChildAdded(606, currentEntity);
            spawnPoint = pickSpawnPoint();
            // The spawn point is shared, so its coordinates are saved before being moved onto the
            // player's x or y and restored below; without that the point would stay where the
            // player was.
            float spawnX = spawnPoint.position.x, spawnY = spawnPoint.position.y;
            if (currentEntity.spawnAtPlayerX)
                spawnPoint.position.x = ViewGameplay.playerQuery.getPlayer().position.x;
            else if (currentEntity.spawnAtPlayerY)
                spawnPoint.position.y = ViewGameplay.playerQuery.getPlayer().position.y;

            // Parachute spawns always take the spawn point position; otherwise entities with
            // typeId 9992 keep their own position.
            if(currentEntity.mapInfo.properties.get("spawnWithParachute") != null){
                currentEntity.position.copyFrom(spawnPoint.position);
                currentEntity.createParachute();
                if(currentEntity.enemy != null){
                    currentEntity.enemy.healthComponent.setValue(10.0f);
                }
            }else if(currentEntity.typeId != 9992){
                currentEntity.position.copyFrom(spawnPoint.position);
            }
            spawnPoint.position.x = spawnX;
            spawnPoint.position.y = spawnY;
            if(currentEntity.enemy != null)
                currentEntity.enemy.onSpawn();
            currentEntity.onChildAdded(604, waveManager);
            if (currentEntity.path != null) {
                // -1 is passed through unchanged to the path's attachEntity.
                currentEntity.path.attachEntity(currentEntity, -1);
            }
            // Each spawn gets a fresh timer whose duration PlatformService.randomFloat draws from
            // the two parsed bounds of intervalRange.
            intervalTimer = new Timer(PlatformService.randomFloat(Float.parseFloat(intervalRange[0]), Float.parseFloat(intervalRange[1])));
            intervalTimer.start();
            addCurrentEntity();
        } else if (spawnedCount <= entities.size()) {
            // currentIndex is replaced by the pool's draw here, so the increment in
            // advanceSequence has no effect on which entity comes next in random waves.
            currentIndex = randomPool.next();
            currentEntity = entities.get(currentIndex);

            currentEntity.maxHealth += currentEntity.maxHealth * waveManager.cycle * (waveManager.waveCounter / 100f);
            currentEntity.health = currentEntity.maxHealth;
            if (LevelInfo.currentLevel.scaleSpawns && currentEntity.isTemporary) {
                currentEntity.maxHealth *= AreaInfo.currentArea.difficultyScale;
                currentEntity.setHealth(currentEntity.maxHealth);
            }
            currentEntity.setToRemove(false);
            currentEntity.wave = this;
            if (currentEntity.enemy != null) {
                currentEntity.enemy.isPaused = true;
                currentEntity.enemy.onSpawn();
            }
            currentEntity.onChildAdded(606, currentEntity);
            // If choosing a spawn point throws, the manager itself serves as the spawn position.
            try {
                spawnPoint = pickSpawnPoint();
            } catch (Exception e) {
                e.printStackTrace();
                spawnPoint = waveManager;
            }

            float spawnX = spawnPoint.position.x, spawnY = spawnPoint.position.y;
            if (currentEntity.spawnAtPlayerX) {
                spawnPoint.position.x = ViewGameplay.playerQuery.getPlayer().position.x;
            } else if (currentEntity.spawnAtPlayerY)
                spawnPoint.position.y = ViewGameplay.playerQuery.getPlayer().position.y;

            if(currentEntity.mapInfo.properties.get("spawnWithParachute") != null){
                currentEntity.position.copyFrom(spawnPoint.position);
                currentEntity.createParachute();
                if(currentEntity.enemy != null){
                    currentEntity.enemy.healthComponent.setValue(10.0f);
                }
            }else if(currentEntity.typeId != 9992){
                currentEntity.position.copyFrom(spawnPoint.position);
            }
            spawnPoint.position.x = spawnX;
            spawnPoint.position.y = spawnY;
            currentEntity.onChildAdded(604, waveManager);
            if (currentEntity.path != null) {
                currentEntity.path.attachEntity(currentEntity, -1);
            }
            intervalTimer = new Timer(PlatformService.randomFloat(Float.parseFloat(intervalRange[0]), Float.parseFloat(intervalRange[1])));
            intervalTimer.start();
            addCurrentEntity();
        }
    }

    public final void finishWave() {
        if (intervalTimer != null) {
            intervalTimer.stop();
        }
        if (showWaveNumber) {
            PlayerProfile.resetWaveNumber();
        }
        resetSwitches();
        waveManager.resetTimer();
    }

    /**
     * Matching points are the activated spawn points whose entityName equals one of the entity's
     * stateNames; a name listed twice adds its points twice, doubling their chance in the random
     * pick. Among matches only spawnAtPlayerX chooses by distance; spawnAtPlayerY picks at random
     * here.
     */
    public GameObject pickSpawnPoint() {
        ArrayList validSpawns = new ArrayList();
        String[] activeNames = currentEntity.stateNames;
        for (int j = 0; j < activeNames.length; j++) {
            String name = activeNames[j];
            for (int i = 0; i < waveManager.spawnPoints.size(); i++) {
                WaveManagerSpawnPoint p = waveManager.spawnPoints.get(i);
                if (p.activated && p.entityName.equalsIgnoreCase(name))
                    validSpawns.add(p);
            }
        }
        if (validSpawns.size() > 0) {
            if (currentEntity.spawnAtPlayerX) {
                int index = -1;
                // Starting at 9999 means a point 9999 or more units away never wins; if all are
                // that far, index stays -1 and a random point is taken.
                float distance = 9999f;

                for (int i = 0; i < validSpawns.size(); i++) {
                    WaveManagerSpawnPoint wmsp = (WaveManagerSpawnPoint) validSpawns.get(i);
                    float dis = Math.abs(ViewGameplay.playerQuery.getPlayer().position.x - wmsp.position.x);
                    if (dis < distance) {
                        distance = dis;
                        index = i;
                    }
                }
                if (index >= 0) {
                    return (GameObject) validSpawns.get(index);
                } else {
                    return (GameObject) validSpawns.get(PlatformService.randomInt(validSpawns.size()));
                }
            } else {
                return (GameObject) validSpawns.get(PlatformService.randomInt(validSpawns.size()));
            }
        } else {
            // With no named match, any spawn point may be used; only the first element is checked
            // for null.
            if (waveManager.spawnPoints.size() > 0 && waveManager.spawnPoints.get(0) != null) {
                if (waveManager.useNonRepeatingRandomSpawnPoints) {
                    // The non-repeating pool is used without the activated check applied to the
                    // list built below.
                    return (WaveManagerSpawnPoint) waveManager.spawnPointPool.next();
                }
                /**
                 * We have valid set of spawnpoints, make sure they are active
                 */
                ArrayList tempSpawns = new ArrayList();
                for (int i = 0; i < waveManager.spawnPoints.size(); i++) {
                    if (waveManager.spawnPoints.get(i).activated) {
                        tempSpawns.add(waveManager.spawnPoints.get(i));
                    }
                }
                // With every spawn point deactivated the manager's own position is used.
                if (tempSpawns.size() == 0) {
                    return waveManager;
                }

                if (currentEntity.spawnAtPlayerX) {
                    int index = -1;
                    float distance = 9999f;

                    for (int i = 0; i < tempSpawns.size(); i++) {
                        WaveManagerSpawnPoint wmsp = (WaveManagerSpawnPoint) tempSpawns.get(i);
                        float dis = Math.abs(ViewGameplay.playerQuery.getPlayer().position.x - wmsp.position.x);
                        if (dis < distance) {
                            distance = dis;
                            index = i;
                        }
                    }
                    if (index >= 0) {
                        return (GameObject) tempSpawns.get(index);
                    } else {
                        return (GameObject) tempSpawns.get(PlatformService.randomInt(tempSpawns.size()));
                    }
                } else if(currentEntity.spawnAtPlayerY){
                    int index = -1;
                    float distance = 9999f;

                    for (int i = 0; i < tempSpawns.size(); i++) {
                        WaveManagerSpawnPoint wmsp = (WaveManagerSpawnPoint) tempSpawns.get(i);
                        float dis = Math.abs(ViewGameplay.playerQuery.getPlayer().position.y - wmsp.position.y);
                        if (dis < distance) {
                            distance = dis;
                            index = i;
                        }
                    }
                    if (index >= 0) {
                        return (GameObject) tempSpawns.get(index);
                    } else {
                        return (GameObject) tempSpawns.get(PlatformService.randomInt(tempSpawns.size()));
                    }
                } else
                    return (GameObject) tempSpawns.get(PlatformService.randomInt(tempSpawns.size()));
            } else {
                return waveManager;
            }
        }
    }

    @Override
    public void onChildAdded(int childId, Entity child) {
        super.onChildAdded(childId, child);
        // 606 and 607 count entities of this wave entering and leaving play
        if (childId == 606) {
            enemiesAlive++;
            aliveCount++;
        } else if (childId == 607) {
            enemiesAlive--;
            aliveCount--;
        }
    }

    /**
     * Moves the wave forward after an interval or a typeId 9992 entity, then spawns at once.
     */
    public final void advanceSequence() {
        currentIndex++;
        spawnedCount++;
        remainingEntities = totalEntities - spawnedCount;
        spawnNext();
    }

    public void deactivate() {
        this.isActive = false;
    }

    /**
     * Defaults when a key is missing: interval and isSequence from the CSV, showWaveNumber false,
     * waitForEnemiesToDie true, no start delay; a startDelay of 0 or less creates no timer, and
     * the presence of limitSpawnedEnemies turns the cap on.
     */
    public final void readAttributes(DictionaryKeyValue<String, String> attributes) {
        //interval
        String interval = attributes.containsKey("intervalBetweenTwoObjects") ? attributes.get("intervalBetweenTwoObjects") : configAttributes.intervalBetweenTwoObjects;
        intervalRange = Utility.splitString(interval, "-");

        //sequence or random
        isSequence = attributes.containsKey("isSequence") ? Boolean.parseBoolean(attributes.get("isSequence")) : configAttributes.isSequence;
        showWaveNumber = Boolean.parseBoolean(attributes.getOrDefault("showWaveNumber", "false"));
        waitForEnemiesToDie = Boolean.parseBoolean(attributes.getOrDefault("waitForEnemiesToDie", "true"));
        float delay = Float.parseFloat(attributes.getOrDefault("startDelay", "0"));
        if (delay > 0) {
            startDelayTimer = new Timer(delay);
        }
        if (attributes.containsKey("limitSpawnedEnemies")) {
            hasSpawnLimit = true;
            spawnLimit = Integer.parseInt(attributes.get("limitSpawnedEnemies"));
        }
    }

    @Override
    public void onSwitchFloat(Switch_v2 s, String propertyName, float value) {
        // A switch can turn the cap on at runtime; the float is truncated, so 3.7 becomes a limit
        // of 3. Nothing in this class turns it off again.
        if (propertyName.equals("limitSpawnedEnemies")) {
            hasSpawnLimit = true;
            spawnLimit = (int) value;
        }
    }

    /**
     * Each entity except ignored types and typeId 9992 is replaced at the same index by a new
     * object built from its originalMapInfo and re-registered under its name.
     */
    public void relinkEntities() {
        //recreate entities from their original map info
        Entity gameEntity = null;
        EntityMapInfo entityMapInfo = null;
        for (int i = 0; i < entities.size(); i++) {
            gameEntity = entities.get(i);
            if (Constants.isIgnored(gameEntity.typeId) || gameEntity.typeId == 9992) {
                continue;
            }
            entityMapInfo = gameEntity.originalMapInfo;
            entities.remove(i);
            gameEntity = waveManager.entityCreator.getGameObject(PolygonMap.getInstance(), entityMapInfo);
            entities.add(i, gameEntity);
            PolygonMap.entitiesByName.put(gameEntity.entityName, gameEntity);
        }
        //relink gameEnemy and reset parent
        for (int i = 0; i < entities.size(); i++) {
            gameEntity = entities.get(i);
            if (Constants.isIgnored(gameEntity.typeId) || gameEntity.typeId == 9992) {
                continue;
            }
            ChildParentManager.linkToParent(gameEntity);
            gameEntity.onCreatedAllObjects();
            readEntityConfig(gameEntity);
            readOrderInWave(gameEntity);
        }
        // Paths are relinked against the replaced list, so their attached entities are the new
        // objects.
        PathWay.linkEntities(PolygonMap.getInstance().allEntities, entities);
    }

    public final void checkWaveEnd() {
        // A non-looping manager removes the wave; a looping one resets it for reuse.
        if (isAllSpawned() && !waveManager.isLoop && isWaitConditionMet()) {
            setToRemove(true);
            finishWave();
        } else if (isAllSpawned() && waveManager.isLoop && isWaitConditionMet()) {
            onReset();
            finishWave();
        }
        else if(isAllSpawned() && waveManager.isLoop && waveManager.waves.size() == 1)
        {
        	onReset();
            finishWave();
        }
    }

    /**
     * Single-entity waves use this each frame instead of updateTimedSpawn, so no interval timer
     * runs for them; after startWave's first spawn, remainingEntities is 1 - 1 = 0 and the end
     * checks proceed.
     */
    public final void checkSingleEntityEnd() {
        if (remainingEntities > 0) {
            return;
        }
        if (!waveManager.isLoop && isWaitConditionMet()) {
            setToRemove(true);
            finishWave();
        } else if (waveManager.isLoop && isWaitConditionMet()) {
            onReset();
            finishWave();
        }
        else if(waveManager.isLoop && waveManager.waves.size() == 1)
        {
        	onReset();
            finishWave();
        }
    }

    public void onActivated() {
        this.isActive = true;
    }

    /**
     * Each entity goes to the slot given by its layer; order values must be distinct and within 0
     * to size-1, so orders 2, 0, 1 become the list in order 0, 1, 2.
     */
    public final void sortByOrder() {
        Entity[] emptyPositions = new Entity[entities.size()];
        Entity entity = null;
        for (int i = 0; i < entities.size(); i++) {
            entity = entities.get(i);
            try {
                if (emptyPositions[entity.layer] != null) {
                    // A duplicate order throws out of the method, since only out-of-range indices
                    // are caught below.
                    throw new RuntimeException("Order In Wave slot is not empty: " + entity + ", " + entityName + ", order:" + entity.layer);
                } else {
                    emptyPositions[entity.layer] = entity;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                // An out-of-range order is reported and that entity is left out; its slot stays
                // null and is still added, so the list keeps its length.
                GameError.report(entityName + ": invalid order_in_wave: " + entity.layer + ", " + entity.entityName);
            }
        }
        entities.clear();
        for (int i = 0; i < emptyPositions.length; i++) {
            entity = emptyPositions[i];
            entities.add(entity);
        }
    }

    public void startWave() {
        // totalEntities is taken when the wave starts, so remainingEntities is measured against
        // the list size at that moment.
        totalEntities = entities.size();
        if (!isSequence) {
            createRandomPool();
        }
        activate();
        // With a start delay, the first spawn waits for updateTimedSpawn to see the timer finish.
        if (startDelayTimer != null) {
            startDelayTimer.start();
        } else {
            advanceSpawn();
        }
    }

    @Override
    public void onVFXStart(VFX vfx, int eventId) {
        System.out.println("VFX oomplete = " + vfx.uniqueId + " anim " + PlatformService.getAnimName(eventId));
        super.onVFXStart(vfx, eventId);
        // The entity recorded for this VFX id is added to the map now; the entry stays in
        // vfxEntities afterward.
        Entity gameEntity = vfxEntities.get(vfx.uniqueId);
        if (gameEntity != null) {
            EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), gameEntity, mapInfo.id, mapInfo.properties);
        }
    }

    public final void updateTimedSpawn() {
        // While the start delay is running the end check is skipped, since remainingEntities is
        // still 0 before the first spawn and the wave would otherwise end before it starts.
        if (remainingEntities <= 0 && (startDelayTimer == null || !startDelayTimer.isRunning())) {
            checkWaveEnd();
            return;
        }
        /** Start delay timer, check before incrementing spawncounts and other things. */
        if (startDelayTimer != null && startDelayTimer.isFinished()) {
            startDelayTimer.stop();
            advanceSpawn();
            return;
        }
        /** If start delay timer is running then return */
        if (startDelayTimer != null && startDelayTimer.isRunning()) {
            return;
        }
        /** If the spawn is not pending and the enemies alive reaches limit, return. */
        if (!isSpawnPending && hasSpawnLimit && aliveCount >= spawnLimit) {
            return;
        }
        /** Once the interval set in the map files has passed, spawn the next entity */
        if (intervalTimer != null && intervalTimer.update(deltaTime)) {
            // The timer is stopped before advancing, because advanceSequence replaces it with a
            // new one.
            intervalTimer.stop();
            advanceSequence();
        }
    }

    @Override
    public void drawEntity(PolygonSpriteBatch g, Point cameraPos) {
        // A wave draws nothing itself; with debugging on it only shows its info while active.
        if (!Debug.enabled) {
            return;
        }
        if (isActive && Debug.enabled) {
            DebugScreenDisplay.showWaveInfo(this, enemiesAlive);
        }
    }

    @Override
    public void updateLogic() {
    }

    @Override
    public void updateAnimation() {
        // Spawning runs here, since updateLogic is empty; an inactive wave neither spawns nor
        // ends.
        if (isActive) {
            if (entities.size() == 1) {
                checkSingleEntityEnd();
            } else {
                updateTimedSpawn();
            }
        }
    }

    @Override
    public void dispose() {
        // The flag stops a nested call from disposing twice, for example if disposing the manager
        // or switches leads back to this wave.
        if (isDisposing) {
            return;
        }
        isDisposing = true;
        if (waveManager != null) {
            // The wave disposes the manager and switches it holds, not just its own state.
            waveManager.dispose();
        }
        waveManager = null;
        if (intervalTimer != null) {
            intervalTimer.dispose();
        }
        intervalTimer = null;
        randomPool = null;
        if (waveEndSwitches != null) {
            for (int i = 0; i < waveEndSwitches.size(); i++) {
                if (waveEndSwitches.get(i) != null)
                    waveEndSwitches.get(i).dispose();
            }
            waveEndSwitches.clear();
        }
        waveEndSwitches = null;
        super.dispose();
        isDisposing = false;

    }

    @Override
    public void onAnimationEvent(int entityId, float frameID, String eventName) {

    }

    @Override
    public void onAnimationComplete(int entityId) {

    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onEnabled() {

    }

    @Override
    public boolean hasCollision() {
        return false;
    }

    public boolean isOnScreen() {
        return false;
    }

    @Override
    public boolean isInsideRect(Rect rect) {
        return true;
    }

    @Override
    public void onEntityCreated(Entity entity) {
    }

    @Override
    public void onEntityDestroyed(Entity entity) {
    }
}
