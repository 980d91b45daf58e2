package com.taltavik;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;

/**
 * A way to play the game, by id: 1001 story (the levels), 1002 saviour, 1004 mercenary,
 * 1005 boss areas, 1006/1007 side missions, 1008 boss rush, 1009 time trial. load() reads the mode's
 * tuning from {@code Configs/GameModes/<name>.csv} ({@code key;value}: budget, rank, level as the gun
 * counts the mode expects, bossFight); absent keys keep the defaults.
 */
public class GameMode {

    public final int modeId;
    public String name;
    public boolean bossFight;
    public float budget;
    public float rank;
    public float level;
    private boolean loaded;

    public GameMode(int modeId) {
        this.modeId = modeId;
        switch (modeId) {
            case 1001:
                name = "story";
                break;
            case 1002:
                name = "saviour";
                break;
            case 1004:
                name = "mercenary";
                break;
            case 1005:
                name = "bossAreas";
                bossFight = true;
                break;
            case 1006:
                name = "sideMission";
                break;
            case 1007:
                name = "sideMissionBoss";
                break;
            case 1008:
                name = "bossRush";
                bossFight = true;
                break;
            case 1009:
                name = "timeTrial";
                break;
            default:
                name = "mode" + modeId;
                break;
        }
    }

    /** Reads the mode's tuning once (see the class comment). */
    public void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        DictionaryKeyValue<String, String> config = LoadResources.loadDictionary("Configs/GameModes/" + name + ".csv");
        budget = readFloat(config, "budget", budget);
        rank = readFloat(config, "rank", rank);
        level = readFloat(config, "level", level);
        if (config.containsKey("bossFight")) {
            bossFight = Boolean.parseBoolean(config.get("bossFight"));
        }
    }

    private static float readFloat(DictionaryKeyValue<String, String> config, String key, float def) {
        try {
            return config.containsKey(key) ? Float.parseFloat(config.get(key)) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    @Override
    public String toString() {
        return name + "(" + modeId + ")";
    }
}
