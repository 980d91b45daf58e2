package com.taltavik.newgameproject.shop;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

/**
 * Timed builds of bought items and upgrades. A build ends when its time has passed (checked
 * whenever it is looked at) or when it is finished early; then the upgrade is applied through
 * InformationCenter.applyUpgrade. Running builds are saved in Storage under "itemBuilder" as
 * "id|level|purchasedLevel|endMillis|source" entries separated by ';'.
 */
public class ItemBuilder {
    public static final String STORAGE_KEY = "itemBuilder";

    /** One running build. */
    public static class Build {
        public String id;
        public int level;
        public int purchasedLevel;
        public long endTime;
        public int source;
    }

    public static DictionaryKeyValue<String, Build> builds = new DictionaryKeyValue<String, Build>();

    public static void reset() {
        builds = new DictionaryKeyValue<String, Build>();
    }

    /** Reads the saved builds and ends those whose time has passed. */
    public static void initialize() {
        reset();
        String saved = Storage.getValue(STORAGE_KEY, "");
        String[] entries = saved.split(";");
        for (int i = 0; i < entries.length; i++) {
            String[] p = entries[i].split("\\|");
            if (p.length < 5) {
                continue;
            }
            try {
                Build b = new Build();
                b.id = p[0];
                b.level = Integer.parseInt(p[1]);
                b.purchasedLevel = Integer.parseInt(p[2]);
                b.endTime = Long.parseLong(p[3]);
                b.source = Integer.parseInt(p[4]);
                builds.put(b.id, b);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        updateAll();
    }

    public static void save() {
        StringBuilder sb = new StringBuilder();
        Object[] keys = builds.keys();
        for (int i = 0; i < keys.length; i++) {
            Build b = builds.get(keys[i]);
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(b.id).append('|').append(b.level).append('|').append(b.purchasedLevel).append('|')
                    .append(b.endTime).append('|').append(b.source);
        }
        Storage.save(STORAGE_KEY, sb.toString());
    }

    /** Full build time of an item level, in milliseconds. */
    public static long getBuildDuration(String id, int level) {
        if (!InformationCenter.exists(id)) {
            return 0;
        }
        return InformationCenter.getInformation(id).getBuildTime(level, false, 0) * 1000L;
    }

    /** Seconds left on the item's build (0 when it is not building). */
    public static int getRemainingTime(String id, int level) {
        Build b = builds.get(id);
        if (b == null) {
            return 0;
        }
        return (int) Math.max(0, (b.endTime - System.currentTimeMillis() + 999) / 1000);
    }

    /** Starts building; a build time of 0 (seconds) applies the upgrade at once. */
    public static void startBuilding(String id, int level, int purchasedLevel, int buildTime, int source) {
        Build b = new Build();
        b.id = id;
        b.level = level;
        b.purchasedLevel = purchasedLevel;
        b.endTime = System.currentTimeMillis() + buildTime * 1000L;
        b.source = source;
        builds.put(id, b);
        save();
        if (buildTime <= 0) {
            finish(id);
        }
    }

    public static boolean isBuilding(String id) {
        Build b = builds.get(id);
        if (b != null && b.endTime <= System.currentTimeMillis()) {
            finish(id);
            return false;
        }
        return b != null;
    }

    /** Ends the item's build now and applies its upgrade. */
    public static void finish(String id) {
        Build b = builds.remove(id);
        if (b == null) {
            return;
        }
        save();
        if (InformationCenter.exists(id)) {
            InformationCenter.applyUpgrade(id, b.level, b.purchasedLevel, b.source);
        }
    }

    /** Ends every build whose time has passed. */
    public static void updateAll() {
        Object[] keys = builds.keys();
        ArrayList<String> done = new ArrayList<String>();
        for (int i = 0; i < keys.length; i++) {
            Build b = builds.get(keys[i]);
            if (b.endTime <= System.currentTimeMillis()) {
                done.add(b.id);
            }
        }
        for (int i = 0; i < done.size(); i++) {
            finish(done.get(i));
        }
    }
}
