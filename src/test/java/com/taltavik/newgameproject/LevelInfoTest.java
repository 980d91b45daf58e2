/*
 * Checks how LevelInfo turns saved Storage keys into locked levels and star counts, and what a
 * first launch writes back. JUnit makes a new instance per test, so the two fields capture
 * LevelInfo's static frontier and current level just before each test, and restore puts them back
 * afterwards, since those statics outlive the test.
 */
package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.taltavik.newgameproject.starts.HeadlessHost;
import com.taltavik.platform.Storage;

import org.junit.After;
import org.junit.Test;

/** Saved progress as level select reads it: the unlock frontier and the stars per level. */
public class LevelInfoTest {

    private final int lastUnlocked = LevelInfo.lastUnlockedLevel;
    private final Level current = LevelInfo.currentLevel;

    @After
    public void restore() {
        LevelInfo.lastUnlockedLevel = lastUnlocked;
        LevelInfo.currentLevel = current;
    }

    @Test
    public void savedProgressGivesLocksAndStars() {
        new HeadlessHost(new ApplicationAdapter() { });
        Storage.save("lastLevelUnlocked_NEW", "7");
        Storage.save("LevelStarInfo_Level3", "2");
        LevelInfo.loadLastUnlockedLevel();
        LevelInfo.loadLevelStarMap();
        // A saved frontier of 7 leaves level 6 open and level 7 locked.
        assertFalse(LevelInfo.isLevelLocked(6));
        assertTrue(LevelInfo.isLevelLocked(7));
        // Level 3 reads its saved 2; level 4 has no key and reads 0.
        assertEquals(2, LevelInfo.getStarsForLevel(3));
        assertEquals(0, LevelInfo.getStarsForLevel(4));
    }

    @Test
    public void aFirstLaunchUnlocksOnlyTheFirstLevelAndStarsKeepTheBest() {
        new HeadlessHost(new ApplicationAdapter() { });
        LevelInfo.loadLastUnlockedLevel();
        // With no saved frontier, loading writes "1" to storage: only level 0 is open.
        assertEquals("1", Storage.get("lastLevelUnlocked_NEW", null));   // written back
        assertFalse(LevelInfo.isLevelLocked(0));
        assertTrue(LevelInfo.isLevelLocked(1));

        LevelInfo.currentLevel = new Level(2);                            // stars are keyed by id + 1
        // Saving 3 then 1 keeps the best, 3, in the star map, while the LevelCurrent key holds the
        // latest value, 1.
        LevelInfo.saveCurrentLevelStars(3);
        LevelInfo.saveCurrentLevelStars(1);
        LevelInfo.loadLevelStarMap();
        assertEquals(3, LevelInfo.getStarsForLevel(3));
        assertEquals("1", Storage.get("LevelStarInfo_LevelCurrent3", null));
    }
}
