/*
 * Paces customer arrivals in waves for a customer level. The constructor reads the level limits
 * and registers itself as the static instance that customers report to. loadTutorialEntities
 * parses the wave sizes and starts the initial delay. Each frame, updateAnimation runs three
 * timers: the initial delay opens the first wave, the spawn interval adds the next customer within
 * a wave, and the wave delay opens the next wave. Customers report back through onCustomerExited
 * and checkLevelCompletion, which rearm the wave delay and end the level.
 */
package com.taltavik.newgameproject.cafe;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class CustomerSpawner extends GameObject {

    /**
     * Set to the most recently constructed spawner; customers call into it.
     */
    public static CustomerSpawner instance;

    /**
     * Counts customers spawned in the current wave.
     */
    public int customersInCurrentWave;
    /**
     * Spawned customers minus exited ones.
     */
    public int customersOnScreen;
    public int[] waveSizes;
    /**
     * Starts at -1, and startNextWave increments it before reading waveSizes.
     */
    public int currentWaveIndex;
    public int currentWaveSize;
    public Timer initialDelayTimer = new Timer(5f);
    public Timer waveDelayTimer = new Timer(2f);

    public Timer spawnIntervalTimer = new Timer(2f);
    /**
     * Total spawned so far; it selects the queue, the skeleton name and the order index.
     */
    public int nextCustomerIndex;
    public int maxCustomersToSpawnInLevel;
    public int customersExited;
    /**
     * -1 means there is no on-screen cap.
     */
    public int maxCustomersOnScreen;

    public static void preloadResources(SkeletonResources skeleton) {
        // Resources return to the pool only on customer levels.
        if (LevelInfo.getCurrentLevel().isCustomerLevel())//only on customer level
            BitmapCacher.customerSkeletonPool.free(skeleton);
    }

    public CustomerSpawner(EntityMapInfo e) {
        super(375, e);
        instance = this;
        maxCustomersToSpawnInLevel = LevelInfo.getCurrentLevel().getMaxCustomers();
        maxCustomersOnScreen = LevelInfo.getCurrentLevel().getMaxCustomersOnScreen();

        ScoreManager.setTotalCustomers(maxCustomersToSpawnInLevel);
        currentWaveIndex = -1;
        BitmapCacher.initCustomerPool();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        CafeFoodOrder.setTotalOrders(maxCustomersToSpawnInLevel);
    }

    public void checkLevelCompletion() {
        float percentageSize = (ScoreManager.getTotalCustomers() * LevelInfo.getCurrentLevel().getPassPercentage()) / 100.0f;
        int totalCustomersToEscape = (int) percentageSize;//e.g 20 customers and 30% = 6
        // The level ends early once enough customers have exited and the score reaches 100%,
        // otherwise only when every customer has exited; e.g. 7 customers at 50% give 3.5,
        // truncated to 3.
        if (customersExited >= totalCustomersToEscape && ScoreManager.getScorePercent() >= 100) {
            endLevel();
        } else {
            Debug.log("totalCustomersExited: " + customersExited + ", maxCustomersToSpawnInLevel: " + maxCustomersToSpawnInLevel);
            if (customersExited == maxCustomersToSpawnInLevel) {
                endLevel();
            }
        }
    }

    public final void resetSpawnInterval() {
        String time = LevelInfo.getCurrentLevel().getSpawnInterval();
        int d = -1;
        // The value is either "min-max", picked with randomInRange(min, max + 1) (e.g. "3-5" gives
        // randomInRange(3, 6)), or a single integer.
        if (time.contains("-")) {
            String[] m = time.split("-");
            d = PlatformService.randomInRange(Integer.parseInt(m[0]), Integer.parseInt(m[1]) + 1);
        } else
            d = Integer.parseInt(time);
        spawnIntervalTimer.setTime(d);
    }

    public final void resetWaveDelay() {
        String time = LevelInfo.getCurrentLevel().getWaveDelay();
        int d = -1;
        // The wave delay uses the same "min-max" or single-integer format.
        if (time.contains("-")) {
            String[] m = time.split("-");
            d = PlatformService.randomInRange(Integer.parseInt(m[0]), Integer.parseInt(m[1]) + 1);
        } else
            d = Integer.parseInt(time);

        waveDelayTimer.setTime(d);
    }

    public final boolean hasMoreCustomersInWave() {
        return customersInCurrentWave < currentWaveSize;
    }

    public final boolean hasMoreWaves() {
        // True while the current wave is not the last entry in waveSizes.
        return currentWaveIndex < waveSizes.length - 1;
    }

    public final void endLevel() {
        ViewGameplay.getInstance().onLevelComplete(false);
    }


    public final void startNextWave() {
        customersInCurrentWave = 0;
        currentWaveIndex++;
        currentWaveSize = waveSizes[currentWaveIndex];
    }

    //=====parent methods
    public void onCustomerExited() {
        customersOnScreen--;
        customersExited++;
        // Once every level customer has exited, no further wave is scheduled.
        if (customersExited == maxCustomersToSpawnInLevel) {
            return;
        }
        // A wave delay is armed only when the screen is empty and the current wave is fully
        // spawned.
        if (customersOnScreen == 0 && customersInCurrentWave == currentWaveSize) {
            if (hasMoreWaves()) {
                resetWaveDelay();
                waveDelayTimer.start();
            } else {
                if (customersExited < maxCustomersToSpawnInLevel) { //last wave but extra customer
                    // When the waves run out but customers remain, the index steps back so
                    // startNextWave repeats the last size; e.g. sizes 3|4 and a max of 10 replay 4
                    // after 7 have exited.
                    currentWaveIndex--;
                    resetWaveDelay();
                    waveDelayTimer.start();//start new wave, again from same size
                }
            }

        }

    }

    //===abstract methods
    public void initialize() {
    }

    @Override
    public void loadTutorialEntities() {
        super.loadTutorialEntities();
        String str = LevelInfo.getCurrentLevel().getWaveSizes();
        // The '|' is escaped because split takes a regex, so "3|4|5" gives {3, 4, 5}.
        String[] tokens = str.split("\\|");
        waveSizes = new int[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            waveSizes[i] = Integer.parseInt(tokens[i]);
        }
        startInitialDelay();
    }

    public final void spawnCustomer(CafeCornerCustomerQueue queue, int customerIndex) {

        String[] levels = LevelInfo.getCurrentLevel().getCustomerSkeletons();
        // Named skeletons are used while the level's list covers this index; beyond it, null makes
        // the customer take resources from the pool.
        CornerCustomer.spawn(queue, nextCustomerIndex < levels.length ? BitmapCacher.loadSkeleton(levels[nextCustomerIndex]) : null, customerIndex);
    }

    public void spawnNextCustomer() {
        if (nextCustomerIndex == maxCustomersToSpawnInLevel) {
            return;
        }

        // The queue is chosen by spawn index.
        spawnCustomer(CafeCornerCustomerQueue.getQueue(nextCustomerIndex), nextCustomerIndex);
        nextCustomerIndex++;
        customersInCurrentWave++;
        customersOnScreen++;
        // The interval is rearmed only while the wave has room; otherwise the next wave waits for
        // onCustomerExited.
        if (hasMoreCustomersInWave()) {
            resetSpawnInterval();
            spawnIntervalTimer.start();
        }
    }

    public void startInitialDelay() {
        float time = LevelInfo.getCurrentLevel().getInitialDelay();
        initialDelayTimer.setTime(time);
        initialDelayTimer.start();
    }


    @Override
    public void updateLogic() {

    }

    @Override
    public void updateAnimation() {

        // The initial delay fires once, opening the first wave with its first customer.
        if (initialDelayTimer.update()) {
            initialDelayTimer.stop();
            startNextWave();
            spawnNextCustomer();
        }

        if (initialDelayTimer.isActive()) {
            return;
        }


        // While the cap is reached, the spawn-interval and wave-delay timers are not updated this
        // frame.
        if (maxCustomersOnScreen != -1 && customersOnScreen >= maxCustomersOnScreen) {
            return;
        }

        if (spawnIntervalTimer.update()) {
            spawnIntervalTimer.stop();
            spawnNextCustomer();
        }

        if (waveDelayTimer.update()) {
            waveDelayTimer.stop();
            startNextWave();
            spawnNextCustomer();
        }

    }

    @Override
    public void drawEntity(PolygonSpriteBatch renderer, Point offset) {

    }

    @Override
    public void onAnimationEvent(int trackID, float time, String event) {

    }

    @Override
    public void onAnimationComplete(int trackID) {

    }

    @Override
    public boolean isInsideRect(Rect r) {
        return true;
    }
}
