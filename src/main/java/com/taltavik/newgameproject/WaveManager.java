/*
 * Runs a sequence of enemy waves for one map entity. linkWaves and linkSpawnPoints attach Wave and
 * WaveManagerSpawnPoint entities to their owner through the "belongsTo" attribute. An "activation"
 * switch value of 1 sorts the waves and spawns the first one, and updateAnimation then advances
 * one wave each time waveTimer fires. Waves are taken in waveNumber order when isSequence is set,
 * and otherwise drawn from a NumberPool of indices. Past the last wave, updateWaveCycle either
 * starts the next cycle (isLoop) or stops, and readAttributes falls back to a shared CSV-backed
 * defaults object that loadDefaults must fill first.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.EntityLifecycleListener;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Draws nothing and has no collision, and its EntityLifecycleListener callbacks are empty, so wave
 * advancement in this class comes from waveTimer alone.
 */
public class WaveManager extends GameObject implements EntityLifecycleListener {

    /**
     * Shared by every instance; built once by loadDefaults and dropped by clearDefaults or
     * disposeDefaults.
     */
    public static ConfigrationAttributes defaultAttributes;

    /**
     * sequenceIndex picks the wave in sequence mode; waveIndex counts the waves spawned this cycle
     * and is compared with waves.size() to detect the end of a cycle. Both are advanced together.
     */
    public int sequenceIndex;
    public int waveIndex;


    public boolean isDisposed = false;
    public boolean isActive;


    /**
     * Starts at 1, and spawnCurrentWave registers waves with EntityCreatorAlphaGuns2 only while it
     * is 1.
     */
    public int cycle;
    public int startWaveAt;
    public ArrayList<Wave> waves;
    public int waveCounter = 0;
    public NumberPool<WaveManagerSpawnPoint> spawnPointPool;
    public ArrayList<WaveManagerSpawnPoint> spawnPoints;
    public Wave currentWave;
    public Entity switchEntity;
    /**
     * The "intervalBetweenTwoWaves" value split on "-". Element 0 sets the initial timer, and
     * createTimer(-1) uses the first and last elements as bounds.
     */
    public String[] intervalRange;
    public Timer waveTimer;
    public boolean isSequence;
    public EntityCreatorAlphaGuns2 entityCreator;
    public boolean isActivatedFromWaveSwitch;
    /**
     * Built by initRandomPool in startWaves when not in sequence mode; it is null before that and
     * after dispose.
     */
    public NumberPool<Integer> randomWaveIndexPool;
    public boolean isLoop;
    public boolean useNonRepeatingRandomSpawnPoints;


    public WaveManager(EntityMapInfo mapInfo) {
        super(99998, mapInfo);

        // Must run before readAttributes, which reads defaultAttributes for every missing key.
        loadDefaults();
        readAttributes(mapInfo.attributes);

        waves = new ArrayList<Wave>();
        spawnPoints = new ArrayList<WaveManagerSpawnPoint>();
        // Initial interval is the lower bound, e.g. "3-6" gives a 3 timer.
        waveTimer = new Timer(Float.parseFloat(intervalRange[0]));
        cycle = 1;
        entityCreator = new EntityCreatorAlphaGuns2();
        // startWaveAt is 1-based: startWaveAt 3 sets both indices to 2, so the first spawn uses
        // the third wave after sorting. In random mode it is ignored.
        if (startWaveAt > 1 && isSequence) {
            sequenceIndex = startWaveAt - 1;
            waveIndex = sequenceIndex;
        }


    }

    public static void clearDefaults() {
        defaultAttributes = null;
    }

    public static void loadDefaults() {
        if (defaultAttributes != null)
            return;
        defaultAttributes = new ConfigrationAttributes("Configs/GameObjects/WaveManager.csv");
    }

    /**
     * Attaches each wave to the WaveManager named by its "belongsTo" attribute, copying
     * "delayForNextWave" into spawnScale and "waveNumber" into waveIndex, which sortWavesByNumber
     * later orders by. A wave whose owner id is not in entityMap is left unattached.
     */
    public static void linkWaves(DictionaryKeyValue waves) {

        Object[] objects = waves.getAllKeys();
        for (int i = 0; i < objects.length; i++) {
            Wave wave = (Wave) waves.get(objects[i]);
            String waverManagerId = wave.mapInfo.attributes.get("belongsTo");
            WaveManager parent = (WaveManager) PolygonMap.entityMap.get(waverManagerId);

            if (wave.mapInfo.attributes.get("delayForNextWave") != null) {
                wave.spawnScale = Float.parseFloat(wave.mapInfo.attributes.get("delayForNextWave"));
            }
            if (wave.mapInfo.attributes.get("waveNumber") != null) {
                wave.waveIndex = Integer.parseInt(wave.mapInfo.attributes.get("waveNumber"));
            }


            if (parent != null) {
                parent.addWave(wave, parent);

            }
        }
    }

    /**
     * A spawn point may serve several managers: "belongsTo" of "a,b" adds the same point to both a
     * and b.
     */
    public static void linkSpawnPoints(DictionaryKeyValue spawnPoints) {
        Object[] objects = spawnPoints.getAllKeys();
        for (int i = 0; i < objects.length; i++) {
            WaveManagerSpawnPoint spawnPoint = (WaveManagerSpawnPoint) spawnPoints.get(objects[i]);
            String parentIds[] = Utility.splitString(spawnPoint.mapInfo.attributes.get("belongsTo"), ",");
            for (int j = 0; j < parentIds.length; j++) {
                WaveManager parent = (WaveManager) PolygonMap.entityMap.get(parentIds[j]);

                if (parent != null) {
                    parent.addSpawnPoint(spawnPoint);
                }
            }
        }
    }


    @Override
    public void deallocate() {

    }

    @Override
    public boolean isInsideRect(Rect camera) {
        // Reports inside for any camera rect and marks itself selectable.
        isSelectable = true;
        return true;

    }

    @Override
    public boolean isVisibleIn(Rect rect) {
        if (isActive) {
            return true;
        }

        return false;
    }

    public boolean isOnScreen() {
        return false;
    }

    @Override
    public boolean hasCollision() {
        return false;
    }

    @Override
    public void onEntityCreated(Entity e) {

    }

    @Override
    public void onEntityDestroyed(Entity e) {

    }

    @Override
    public void drawEntity(PolygonSpriteBatch drawable, Point cameraPosition) {

    }



    /**
     * isDisposed blocks re-entrant calls only while this body runs, because it is set back to
     * false after super.dispose.
     */
    @Override
    public void dispose() {
        if (isDisposed) return;
        isDisposed = true;
        if (waves != null) {
            for (int i = 0; i < waves.size(); i++) {
                if (waves.get(i) != null) {
                    waves.get(i).dispose();
                }
            }
            waves.clear();
        }

        waves = null;
        if (spawnPoints != null) {
            for (int i = 0; i < spawnPoints.size(); i++) {
                if (spawnPoints.get(i) != null) {
                    spawnPoints.get(i).dispose();
                }
            }
            spawnPoints.clear();
        }

        spawnPoints = null;
        entityCreator = null;
        randomWaveIndexPool = null;
        if (currentWave != null) {
            currentWave.dispose();
        }

        currentWave = null;
        super.dispose();
        isDisposed = false;
    }

    /**
     * Rebuilds spawnPointPool from the whole list on every add, so after the third add the pool
     * covers all three points.
     */
    public void addSpawnPoint(WaveManagerSpawnPoint wavemanagerspawnpoint) {
        spawnPoints.add(wavemanagerspawnpoint);

        WaveManagerSpawnPoint[] spawnPointArray = new WaveManagerSpawnPoint[spawnPoints.size()];
        for (int i = 0; i < spawnPointArray.length; i++) {
            spawnPointArray[i] = spawnPoints.get(i);
        }
        spawnPointPool = new NumberPool<WaveManagerSpawnPoint>(spawnPointArray);
    }

    public void addWave(Wave wave, WaveManager parent) {
        wave.waveManager = parent;
        waves.add(wave);
    }

    /**
     * Returns true when the cycle ended and the caller must not spawn, and false while waveIndex
     * is still inside the list. With 3 waves and no loop, waveIndex 3 ends it. Without
     * isActivatedFromWaveSwitch the manager deactivates and is removed. Otherwise the waves are
     * relinked, the indices are zeroed and isActive is cleared, so a later activation can start
     * over.
     */
    public boolean updateWaveCycle() {
        //out of waves
        if (!isLoop && waveIndex >= waves.size()) {
            if (isActivatedFromWaveSwitch == false) deactivate();
            else {
                for (int i = 0; i < waves.size(); i++) {
                    Wave w = (Wave) waves.get(i);
                    w.relinkEntities();
                }
                waveIndex = 0;
                sequenceIndex = 0;
                isActive = false;
            }


            return true;
        }

        // looping: start the next cycle from the first wave
        if (waveIndex >= waves.size()) {
            cycle++;
            waveIndex = 0;
            sequenceIndex = 0;
            for (int i = 0; i < waves.size(); i++) {
                Wave w = (Wave) waves.get(i);
                w.relinkEntities();
            }

            spawnCurrentWave();
            return true;
        }
        return false;
    }

    /**
     * In sequence mode takes waves[sequenceIndex]. Otherwise draws the next index from
     * randomWaveIndexPool, so initRandomPool must already have run; the waveIndex guard caps
     * random spawns at waves.size() per cycle.
     */
    public final void spawnCurrentWave() {


        if (isSequence && sequenceIndex < waves.size()) {

            Wave currentWave = (Wave) waves.get(sequenceIndex);

            if (cycle == 1) {
                EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), currentWave, mapInfo.name, mapInfo.attributes);
            }

            // Resetting and clearing the remove flag lets the same Wave object be started again in
            // later cycles.
            currentWave.reset();
            currentWave.setToRemove(false);
            this.currentWave = currentWave;
            currentWave.startWave();
        } else {


            if (waveIndex < waves.size()) {

                Wave currentWave = (Wave) waves.get(randomWaveIndexPool.getNext().intValue());

                if (cycle == 1) {
                    EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), currentWave, mapInfo.name, mapInfo.attributes);
                }

                currentWave.reset();
                currentWave.setToRemove(false);
                this.currentWave = currentWave;
                currentWave.startWave();
            }
        }
    }

    /**
     * Fills the pool with indices 0..n-1, e.g. {0,1,2,3} for four waves.
     */
    public final void initRandomPool() {
        Integer indexArray[] = new Integer[waves.size()];

        for (int i = 0; i < indexArray.length; i++) {
            indexArray[i] = i;
        }

        randomWaveIndexPool = new NumberPool<Integer>(indexArray);
    }

    @Override
    public void updateAnimation() {

        if (isActive) {
            // The timer is stepped by healthMultiplier each frame. When it fires, it restarts,
            // both indices advance, and a new wave spawns unless updateWaveCycle already handled
            // the end of the cycle.
            if (waveTimer.update(healthMultiplier)) {


                waveTimer.restart();
                sequenceIndex++;
                waveIndex++;

                if (!updateWaveCycle()) {
                    spawnCurrentWave();
                }


            }
        }
    }

    /**
     * Passing -1 picks a random interval from intervalRange.
     */
    public void setInterval(float interval) {
        waveTimer = createTimer(interval);
    }

    /**
     * Unlocks the camera, then notifies the entity named by this manager's "belongsTo" through
     * onChildAdded before marking itself for removal.
     */
    public void deactivate() {
        CameraController.unlockCamera();

        findWaveSwitch();
        if (switchEntity != null)
            switchEntity.onChildAdded(604, this);
        setToRemove(true);
    }

    public void findWaveSwitch() {



        String targetID = mapInfo.attributes.get("belongsTo");


        switchEntity = PolygonMap.entityMap.get(targetID);

        if (switchEntity == null) {

            Debug.v("ERORR :Exist Switch Not Found!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! " + targetID);
        }


    }

    public Timer createTimer(float interval) {

        // -1 picks a random interval from the configured range
        if (interval == -1f) {
            // With "2-5" the interval is random between 2 and 5. A single value such as "4" uses
            // it for both bounds.
            return new Timer(PlatformService.random(Float.parseFloat(intervalRange[0]), Float.parseFloat(intervalRange[intervalRange.length - 1])));
        }
        return new Timer(interval);

    }

    @Override
    public void onSwitchFloat(Switch_v2 caller, String id, float value) {
        // Each id is tested independently and case-insensitively. Activation value 1 is ignored
        // while already active, 0 deactivates, and other values do nothing.
        if (id.equalsIgnoreCase("activation") == true) {
            if (value == 1 && isActive == false) {
                Debug.v("Activate WaveManager: " + this);
                isActive = true;
                startWaves();
            } else {
                if (value == 0) deactivate();
            }
        }

        if (id.equalsIgnoreCase("pause") == true) {
            if (value == 1) {
                Debug.v("Pause WaveManager: " + this);
                isActive = false;

                if (currentWave != null) {
                    // The current wave is paused or resumed only while waveTimer reports itself
                    // disabled.
                    if (!waveTimer.isEnabled()) {
                        currentWave.deactivate();
                    }
                }
            }

        }

        if (id.equalsIgnoreCase("resume") == true) {
            if (value == 1) {
                Debug.v("Resume WaveManager: " + this);

                isActive = true;


                if (currentWave != null) {
                    if (!waveTimer.isEnabled()) {
                        currentWave.activate();
                    }
                }

            }

        }

        if (id.equalsIgnoreCase("lockScreenAndPlayer") == true) {
            if (value == 1) {
                CameraController.lockCamera();
                ViewGameplay.playerQuery.setLocked(true);

            } else if (value == 0) {
                CameraController.unlockCamera();
                ViewGameplay.playerQuery.setLocked(false);
            }
        }

        if (id.equalsIgnoreCase("scale") == true) {
            setScale(value);
        }

        if (id.equalsIgnoreCase("rotation") == true) {
            rotation = value;
        }
    }

    /**
     * Sorting first makes sequenceIndex follow waveNumber order; the random pool is built after
     * sorting over the same list.
     */
    public final void startWaves() {
        sortWaves();
        if (!isSequence) {
            initRandomPool();
        }

        spawnCurrentWave();
    }

    /**
     * Unlike the "pause" switch, this stops the current wave regardless of the timer state.
     */
    public void pause() {
        isActive = false;
        if (currentWave != null) {
            currentWave.deactivate();
        }
    }

    public final void readAttributes(DictionaryKeyValue<String, String> attributes) {

        // Map attributes win over defaults. startWaveAt falls back to "1" and
        // useNonRepeatingRandomSpawnPoints to "true" instead of the CSV defaults.
        intervalRange = Utility.splitString(attributes.containsKey("intervalBetweenTwoWaves")? attributes.get("intervalBetweenTwoWaves") : defaultAttributes.intervalBetweenTwoWaves, "-");
        isLoop = attributes.containsKey("isLoop")? Boolean.parseBoolean(attributes.get("isLoop")) : defaultAttributes.isLoop;
        isSequence = attributes.containsKey("isSequence")? Boolean.parseBoolean(attributes.get("isSequence")) : defaultAttributes.isSequence;
        isActivatedFromWaveSwitch = attributes.containsKey("isActivatedFormWaveSwitch")? Boolean.parseBoolean(attributes.get("isActivatedFormWaveSwitch")) : defaultAttributes.isActivatedFromWaveSwitch;
        startWaveAt =  Integer.parseInt(attributes.getOrDefault("startWaveAt","1"));
        useNonRepeatingRandomSpawnPoints = Boolean.parseBoolean(attributes.getOrDefault("useNonRepeatingRandomSpawnPoints", "true"));


    }

    public void resetWaves() {
        for (int i = 0; i < waves.size(); i++) {
            Wave w = (Wave) waves.get(i);
            w.relinkEntities();
        }
    }

    public final void sortWaves() {
        sortWavesByNumber(waves);
    }

    // bubble sort by wave number; a swap is done as remove + insert at both positions
    public static void sortWavesByNumber(ArrayList<Wave> entityGroups) {
        int GroupSize = entityGroups.size();
        for (int i = 0; i < GroupSize; i++) {
            for (int j = 1; j < (GroupSize - i); j++) {
                // Strict greater-than keeps waves with equal numbers in their relative order. For
                // instance, [3,1,2] becomes [1,3,2] and then [1,2,3] in the first pass.
                if (entityGroups.get(j - 1).waveIndex > entityGroups.get(j).waveIndex) {
                    Wave name = entityGroups.get(j - 1);
                    Wave age = entityGroups.get(j);
                    // After these four steps, slots j-1 and j hold age and name, and the list size
                    // is unchanged.
                    entityGroups.remove(j - 1);
                    entityGroups.insert(j - 1, age);
                    entityGroups.remove(j);
                    entityGroups.insert(j, name);
                }
            }
        }
    }

    @Override
    public void onAnimationEvent(int aniID, float frame, String eventID) {

    }

    @Override
    public void onAnimationComplete(int aniID) {

    }

    @Override
    public void onAfterLogic() {

    }

    public void resetTimer() {
        waveTimer.reset();
    }

    @Override
    public void onEnabled() {

    }

    @Override
    public void updateLogic() {

    }

    /**
     * Unlike clearDefaults, this also disposes the shared defaults before dropping them.
     */
    public static void disposeDefaults() {
        if (defaultAttributes != null) defaultAttributes.dispose();
        defaultAttributes = null;

    }
}
