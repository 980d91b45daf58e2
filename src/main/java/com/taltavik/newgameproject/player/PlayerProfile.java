/*
 * Keeps the player's profile in static fields that are shared by the whole game. initialize reads
 * them from Storage once, guarded by the loaded flag. Stamina, refill and life changes write their
 * own key and flush right away, while save writes every key at once. Stamina changes go through
 * setStamina, which clamps the value and notifies the one registered listener. clearCache drops
 * that listener when a level is left.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Storage;

/**
 * The player's saved progress and settings: lives, stamina and its refills, rank and level, skin,
 * sound and music, tutorial flags. Everything is persisted through {@link Storage}.
 */
public class PlayerProfile {

    /** Told when the stamina changes (spent, refilled or granted). */
    public interface ProfileListener {
        void onStaminaChanged(int stamina);
    }

    public static final int DEFAULT_LIVES = 3;
    public static final int DEFAULT_MAX_STAMINA = 5;
    public static final String DEFAULT_SKIN = "default";

    private static final String KEY_LIVES = "profile_lives";
    private static final String KEY_STAMINA = "profile_stamina";
    private static final String KEY_MAX_STAMINA = "profile_maxStamina";
    private static final String KEY_REFILLS = "profile_staminaRefills";
    private static final String KEY_RANK = "profile_rank";
    private static final String KEY_LEVEL = "profile_level";
    private static final String KEY_SKIN = "profile_skin";
    private static final String KEY_SOUND = "profile_soundEnabled";
    private static final String KEY_MUSIC = "profile_musicEnabled";
    private static final String KEY_VOLUME = "profile_soundVolume";
    private static final String KEY_METRICS = "profile_metricsEnabled";
    private static final String KEY_COMMON_TUTORIAL = "profile_commonCrateTutorialShown";
    private static final String KEY_RARE_TUTORIAL = "profile_rareCrateTutorialShown";
    private static final String KEY_UPGRADE = "profile_upgradeUnlocked";

    public static boolean commonCrateTutorialShown;
    public static boolean rareCrateTutorialShown;
    /**
     * Both level and rank are raised to at least 1 when loaded, so a saved 0 or a negative value
     * reads back as 1.
     */
    public static int level = 1;
    public static int rank = 1;
    public static int maxStamina = DEFAULT_MAX_STAMINA;
    public static boolean metricsEnabled = true;
    /**
     * Neither loadData nor save touches this value, so it lasts only for the running session.
     */
    public static boolean showLoading = true;
    public static boolean upgradeUnlocked;

    private static int lives = DEFAULT_LIVES;
    private static int stamina = DEFAULT_MAX_STAMINA;
    private static int staminaRefillCount;
    private static String skin = DEFAULT_SKIN;
    private static boolean soundEnabled = true;
    private static boolean musicEnabled = true;
    private static float soundVolume = 1f;
    /**
     * The wave counter is never stored; initialize, clearCache and resetWaveNumber all set it back
     * to 0.
     */
    private static int waveNumber;
    private static ProfileListener listener;
    /**
     * Set to true at the end of loadData, so later initialize calls keep the values in memory
     * instead of reading Storage again.
     */
    private static boolean loaded;

    /** Resets the run-time state of a session; loads the saved values the first time. */
    public static void initialize() {
        // The wave counter restarts with every session, even when the profile is already loaded.
        waveNumber = 0;
        if (!loaded) {
            loadData();
        }
    }

    /** Reads every saved value from Storage. */
    public static void loadData() {
        lives = readInt(KEY_LIVES, DEFAULT_LIVES);
        maxStamina = readInt(KEY_MAX_STAMINA, DEFAULT_MAX_STAMINA);
        // When the key is missing, the default is maxStamina, so a new profile starts full; a
        // stored value above the cap is cut down, for example 7 with a max of 5 becomes 5.
        stamina = Math.min(readInt(KEY_STAMINA, maxStamina), maxStamina);
        staminaRefillCount = readInt(KEY_REFILLS, 0);
        rank = Math.max(1, readInt(KEY_RANK, 1));
        level = Math.max(1, readInt(KEY_LEVEL, 1));
        skin = Storage.getValue(KEY_SKIN, DEFAULT_SKIN);
        soundEnabled = readBoolean(KEY_SOUND, true);
        musicEnabled = readBoolean(KEY_MUSIC, true);
        soundVolume = readFloat(KEY_VOLUME, 1f);
        metricsEnabled = readBoolean(KEY_METRICS, true);
        commonCrateTutorialShown = readBoolean(KEY_COMMON_TUTORIAL, false);
        rareCrateTutorialShown = readBoolean(KEY_RARE_TUTORIAL, false);
        upgradeUnlocked = readBoolean(KEY_UPGRADE, false);
        loaded = true;
    }

    /** Writes every value to Storage and flushes it. */
    public static void save() {
        // Booleans are stored as "true" or "false", which readBoolean parses back; numbers are
        // stored as their decimal text.
        Storage.setValue(KEY_LIVES, "" + lives);
        Storage.setValue(KEY_STAMINA, "" + stamina);
        Storage.setValue(KEY_MAX_STAMINA, "" + maxStamina);
        Storage.setValue(KEY_REFILLS, "" + staminaRefillCount);
        Storage.setValue(KEY_RANK, "" + rank);
        Storage.setValue(KEY_LEVEL, "" + level);
        Storage.setValue(KEY_SKIN, skin);
        Storage.setValue(KEY_SOUND, "" + soundEnabled);
        Storage.setValue(KEY_MUSIC, "" + musicEnabled);
        Storage.setValue(KEY_VOLUME, "" + soundVolume);
        Storage.setValue(KEY_METRICS, "" + metricsEnabled);
        Storage.setValue(KEY_COMMON_TUTORIAL, "" + commonCrateTutorialShown);
        Storage.setValue(KEY_RARE_TUTORIAL, "" + rareCrateTutorialShown);
        Storage.setValue(KEY_UPGRADE, "" + upgradeUnlocked);
        Storage.save();
    }

    /** Drops the per-level references (the listener) when a level is left. */
    public static void clearCache() {
        listener = null;
        waveNumber = 0;
    }

    public static int getLives() {
        return lives;
    }

    public static void resetLives() {
        lives = DEFAULT_LIVES;
        // Writes and flushes only the lives key, not the whole profile.
        Storage.setValue(KEY_LIVES, "" + lives);
        Storage.save();
    }

    public static String getSkin() {
        return skin;
    }

    public static float getSoundVolume() {
        // While sound is off this returns 0, but the stored volume is kept, so turning sound back
        // on restores it.
        return soundEnabled ? soundVolume : 0f;
    }

    public static boolean isSoundEnabled() {
        // Unlike getSoundVolume, this also requires the global Game.isSoundEnabled flag.
        return soundEnabled && Game.isSoundEnabled;
    }

    public static boolean isMusicEnabled() {
        return musicEnabled;
    }

    public static int getStamina() {
        return stamina;
    }

    public static int getStaminaRefillCount() {
        return staminaRefillCount;
    }

    /** Adds stamina (capped at maxStamina), saves it and tells the listener. */
    public static void addStamina(int amount) {
        // amount may be negative; setStamina clamps the total, so 4 + 3 with a max of 5 gives 5.
        setStamina(stamina + amount);
    }

    static void setStamina(int value) {
        // Clamped to 0..maxStamina, so -2 becomes 0 and 9 becomes 5 with a max of 5. The value is
        // saved and flushed, and the listener is called even when it did not change.
        stamina = Math.max(0, Math.min(value, maxStamina));
        Storage.setValue(KEY_STAMINA, "" + stamina);
        Storage.save();
        if (listener != null) {
            listener.onStaminaChanged(stamina);
        }
    }

    /** Spends amount stamina; false (and nothing spent) when there is not enough. */
    public static boolean consumeStamina(int amount) {
        // Checking first means a failed spend changes nothing: spending 3 with 2 stamina returns
        // false and leaves 2.
        if (!isStaminaSufficient(amount)) {
            return false;
        }
        setStamina(stamina - amount);
        return true;
    }

    public static boolean isStaminaSufficient(int amount) {
        return stamina >= amount;
    }

    /** Uses one stored refill to fill the stamina to the maximum; l (if any) becomes the listener. */
    public static void useStaminaRefill(ProfileListener l) {
        // A null l keeps the current listener; a non-null l is registered even when no refill ends
        // up being used.
        if (l != null) {
            listener = l;
        }
        // A refill is not spent when none is left or stamina is already full, so at 5/5 the count
        // stays the same.
        if (staminaRefillCount <= 0 || stamina >= maxStamina) {
            return;
        }
        staminaRefillCount--;
        // The count is written without its own flush; the Storage.save inside setStamina flushes
        // it together with the stamina.
        Storage.setValue(KEY_REFILLS, "" + staminaRefillCount);
        setStamina(maxStamina);
    }

    public static void addStaminaRefills(int count) {
        // A negative count takes refills away but never goes below 0.
        staminaRefillCount = Math.max(0, staminaRefillCount + count);
        Storage.setValue(KEY_REFILLS, "" + staminaRefillCount);
        Storage.save();
    }

    public static void setListener(ProfileListener l) {
        listener = l;
    }

    /** Grants the reward of a completed rewarded video; reason is a StoreConstants.RewardsOnAdReturn value. */
    public static void grantReward(String reason) {
        if (reason == null) {
            return;
        }
        // The match ignores case. "stamina" refills to the max and notifies the listener; "life"
        // or "lives" adds one life with no cap and saves the whole profile; any other text does
        // nothing.
        if (reason.equalsIgnoreCase("stamina")) {
            setStamina(maxStamina);
        } else if (reason.equalsIgnoreCase("life") || reason.equalsIgnoreCase("lives")) {
            lives++;
            save();
        }
    }

    /** The wave counter shown by waves that display their number. */
    public static int getWaveNumber() {
        return waveNumber;
    }

    public static void nextWaveNumber() {
        waveNumber++;
    }

    public static void resetWaveNumber() {
        waveNumber = 0;
    }

    /** Draws the player's level and stamina in the top corner of a menu view. */
    public static void render(PolygonSpriteBatch canvas) {
        GameFont font = Game.fontPrimary;
        if (font == null || canvas == null) {
            return;
        }
        // Drawn at 2% of the view size, so a 1280x720 view puts the text at (25, 14) after the int
        // casts.
        font.drawString(canvas, "Lv " + level + "   Stamina " + stamina + "/" + maxStamina,
                (int) (GameManager.viewWidth * 0.02f), (int) (GameManager.viewHeight * 0.02f), 0.5f);
    }

    private static int readInt(String key, int def) {
        try {
            // The default is passed as text, so a missing key parses back to def; text that does
            // not parse, such as "abc", also returns def.
            return Integer.parseInt(Storage.getValue(key, "" + def));
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static float readFloat(String key, float def) {
        try {
            // Works like readInt, but for float values such as the volume.
            return Float.parseFloat(Storage.getValue(key, "" + def));
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static boolean readBoolean(String key, boolean def) {
        // parseBoolean gives true only for "true" in any case, so any other stored text, such as
        // "yes", reads as false even when def is true.
        return Boolean.parseBoolean(Storage.getValue(key, "" + def));
    }
}
