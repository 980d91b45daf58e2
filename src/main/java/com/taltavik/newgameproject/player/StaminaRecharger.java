package com.taltavik.newgameproject.player;

import com.taltavik.platform.Storage;

/**
 * Time-based stamina regeneration: one stamina point per block of BLOCK_SECONDS, counted from a
 * saved time stamp so blocks that passed while the game was closed are granted on load.
 */
public class StaminaRecharger {
    public static final long BLOCK_SECONDS = 30 * 60;
    private static final String KEY_BLOCK_START = "stamina_block_start";

    /** Start of the running block, in milliseconds. */
    private static long blockStart;

    public static void load() {
        long now = System.currentTimeMillis();
        try {
            blockStart = Long.parseLong(Storage.getValue(KEY_BLOCK_START, "" + now));
        } catch (NumberFormatException e) {
            blockStart = now;
        }
        update();
    }

    /** Grants the blocks that have passed; while stamina is full the block clock waits. */
    public static void update() {
        long now = System.currentTimeMillis();
        long blockMillis = BLOCK_SECONDS * 1000L;
        if (PlayerProfile.getStamina() >= PlayerProfile.maxStamina || blockStart > now) {
            blockStart = now;
        } else {
            long blocks = (now - blockStart) / blockMillis;
            if (blocks > 0) {
                int missing = PlayerProfile.maxStamina - PlayerProfile.getStamina();
                PlayerProfile.addStamina((int) Math.min(blocks, missing));
                blockStart += blocks * blockMillis;
                if (PlayerProfile.getStamina() >= PlayerProfile.maxStamina) blockStart = now;
            }
        }
        Storage.setValue(KEY_BLOCK_START, "" + blockStart);
    }

    /** Seconds until the next stamina point. */
    public static long getSecondsToNextBlock() {
        update();
        long elapsed = (System.currentTimeMillis() - blockStart) / 1000L;
        return Math.max(0, BLOCK_SECONDS - elapsed);
    }

    /** "mm:ss" until the next stamina point. */
    public static String getTimeToNextBlock() {
        long s = getSecondsToNextBlock();
        long m = s / 60;
        s = s % 60;
        return (m < 10 ? "0" : "") + m + ":" + (s < 10 ? "0" : "") + s;
    }
}
