package com.taltavik.newgameproject.player;

import com.taltavik.platform.DictionaryKeyValue;

/**
 * In-level power-ups: how many of each the player still has (null = the level has none), and
 * activating one, which spends one and starts its cooldown.
 */
public class PowerUp {
    public static final float DEFAULT_COOLDOWN = 10f;

    /** Remaining count by power-up id; null when the level has no power-ups. */
    public static DictionaryKeyValue<String, Integer> powerUpCounts;
    /** Cooldown in seconds by power-up id (DEFAULT_COOLDOWN when absent). */
    public static DictionaryKeyValue<String, Float> cooldowns = new DictionaryKeyValue<>();

    public static boolean canActivate(String id) {
        if (powerUpCounts == null || id == null) return false;
        Integer count = powerUpCounts.get(id);
        return count != null && count > 0;
    }

    /** Spends one of the button's power-up; returns its cooldown in seconds (0 = none spent). */
    public static float activate(PowerUpButtons button) {
        if (button == null || !canActivate(button.powerUpName)) return 0;
        String id = button.powerUpName;
        powerUpCounts.put(id, powerUpCounts.get(id) - 1);
        Float cooldown = cooldowns.get(id);
        return cooldown != null ? cooldown : DEFAULT_COOLDOWN;
    }
}
