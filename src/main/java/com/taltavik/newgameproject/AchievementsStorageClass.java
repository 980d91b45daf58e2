package com.taltavik.newgameproject;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Storage;

/**
 * The achievements the player has unlocked, kept in Storage as a comma-separated list so that they
 * survive a restart.
 */
public class AchievementsStorageClass {
    public static final String STORAGE_KEY = "unlockedAchievements";

    public static ArrayList<String> unlockedAchievements = new ArrayList<String>();

    /** Reads the unlocked achievements saved by earlier sessions. */
    public static void loadProgress() {
        unlockedAchievements = new ArrayList<String>();
        String saved = Storage.getValue(STORAGE_KEY, "");
        if (saved == null || saved.trim().isEmpty()) {
            return;
        }
        for (String id : saved.split(",")) {
            if (!id.trim().isEmpty() && !unlockedAchievements.contains(id.trim())) {
                unlockedAchievements.add(id.trim());
            }
        }
    }
}
