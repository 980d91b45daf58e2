/*
 * Keeps one end time per skill id in endTimes. load reads the times from Storage, and addHours
 * extends a time and saves it. isActive and getRemainingSeconds compare the end time with the
 * current clock. load rebuilds the table; before it runs, endTimes is empty and every skill reads
 * as inactive.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

/**
 * Timed skills won from crates ("+N Hours" boosts such as double cash). Each skill runs until its
 * end time, saved in Storage under "skill_&lt;id&gt;" (milliseconds).
 */
public class SkillsTracker {
    public static final String[] SKILL_IDS = {"doubleCash", "doubleDamage"};

    public static DictionaryKeyValue<String, Long> endTimes = new DictionaryKeyValue<String, Long>();

    public static void load() {
        endTimes = new DictionaryKeyValue<String, Long>();
        for (int i = 0; i < SKILL_IDS.length; i++) {
            try {
                // A missing key reads as "0", an end long past, so the skill is inactive. Text
                // that is not a number is reset to 0 as well.
                endTimes.put(SKILL_IDS[i], Long.parseLong(Storage.getValue("skill_" + SKILL_IDS[i], "0")));
            } catch (NumberFormatException e) {
                endTimes.put(SKILL_IDS[i], 0L);
            }
        }
    }

    public static boolean isSkill(String itemId) {
        if (itemId == null) {
            return false;
        }
        for (int i = 0; i < SKILL_IDS.length; i++) {
            if (SKILL_IDS[i].equals(itemId)) {
                return true;
            }
        }
        return false;
    }

    /** Adds hours to a skill; a running skill is extended. */
    public static void addHours(String itemId, int hours) {
        long now = System.currentTimeMillis();
        Long end = endTimes.get(itemId);
        // An expired or unknown skill starts from now; a running one is extended from its end. For
        // example, 30 minutes left plus 2 hours gives 2h30m.
        long start = (end == null || end < now) ? now : end;
        // The long constant makes the multiplication long, so large hour counts do not overflow
        // int.
        long newEnd = start + hours * 3600000L;
        endTimes.put(itemId, newEnd);
        Storage.save("skill_" + itemId, "" + newEnd);
    }

    public static boolean isActive(String itemId) {
        return getRemainingSeconds(itemId) > 0;
    }

    public static int getRemainingSeconds(String itemId) {
        Long end = endTimes.get(itemId);
        if (end == null) {
            return 0;
        }
        // Integer division drops the partial second: 1.9 s left reads as 1, and 0.5 s as 0
        // (inactive).
        return (int) Math.max(0, (end - System.currentTimeMillis()) / 1000);
    }
}
