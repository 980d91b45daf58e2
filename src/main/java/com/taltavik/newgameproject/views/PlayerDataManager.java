package com.taltavik.newgameproject.views;

import com.taltavik.platform.Storage;

/**
 * Leaderboard profile of the local player: the chosen user name and the best score of each level
 * (0-based level index), kept in Storage.
 */
public class PlayerDataManager {

    private static final String USER_NAME_KEY = "LeaderBoardUserName";
    private static final String LEVEL_SCORES_KEY = "LeaderBoardLevelScores";
    /** Longest accepted name (the leaderboard entry field takes 8 letters or digits). */
    public static final int MAX_NAME_LENGTH = 8;

    private static String userName = "";
    private static final java.util.HashMap<Integer, Integer> levelScores = new java.util.HashMap<Integer, Integer>();
    private static boolean initialized;

    /** Reads the name and the scores from Storage ("level|score;" pairs). */
    public static void init() {
        userName = Storage.getValue(USER_NAME_KEY, "");
        levelScores.clear();
        String data = Storage.getValue(LEVEL_SCORES_KEY, "");
        for (String entry : data.split(";")) {
            String[] pair = entry.split("\\|");
            if (pair.length != 2) {
                continue;
            }
            try {
                levelScores.put(Integer.parseInt(pair[0].trim()), Integer.parseInt(pair[1].trim()));
            } catch (NumberFormatException e) {
                // a damaged entry is skipped
            }
        }
        initialized = true;
    }

    private static void ensureInit() {
        if (!initialized) {
            init();
        }
    }

    public static boolean hasUserName() {
        ensureInit();
        return userName != null && userName.length() > 0;
    }

    public static String getUserName() {
        ensureInit();
        return userName;
    }

    public static String getPlayerName() {
        return getUserName();
    }

    /** Sets the name (letters and digits only, at most MAX_NAME_LENGTH) and stores it. */
    public static void setUserName(String name) {
        ensureInit();
        String clean = name == null ? "" : name.replaceAll("[^A-Za-z0-9]", "");
        if (clean.length() > MAX_NAME_LENGTH) {
            clean = clean.substring(0, MAX_NAME_LENGTH);
        }
        userName = clean;
        Storage.save(USER_NAME_KEY, userName);
    }

    /** Best score of the level with this 0-based index, 0 if none. */
    public static int getLevelScore(int levelIndex) {
        ensureInit();
        Integer score = levelScores.get(levelIndex);
        return score == null ? 0 : score;
    }

    public static int getHighScore(int levelIndex) {
        return getLevelScore(levelIndex);
    }

    /** Records a score; only a better one replaces the stored best. */
    public static void setLevelScore(int levelIndex, int score) {
        ensureInit();
        if (score > getLevelScore(levelIndex)) {
            levelScores.put(levelIndex, score);
        }
    }

    /** Writes the scores to Storage. */
    public static void save() {
        ensureInit();
        StringBuilder data = new StringBuilder();
        for (java.util.Map.Entry<Integer, Integer> e : new java.util.TreeMap<Integer, Integer>(levelScores).entrySet()) {
            data.append(e.getKey()).append('|').append(e.getValue()).append(';');
        }
        Storage.save(LEVEL_SCORES_KEY, data.toString());
        Storage.save(USER_NAME_KEY, userName);
    }
}
