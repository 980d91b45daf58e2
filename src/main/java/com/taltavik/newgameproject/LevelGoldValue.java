package com.taltavik.newgameproject;

import com.taltavik.platform.DictionaryKeyValue;

/**
 * The gold (coin) value of each level: the coin goal its level info sets, keyed by level id.
 * Filled by LevelInfo.loadLevelInfo once the level list is read.
 */
public class LevelGoldValue {
    public static DictionaryKeyValue<Integer, Integer> goldValues = new DictionaryKeyValue<Integer, Integer>();

    public static void load() {
        goldValues = new DictionaryKeyValue<Integer, Integer>();
        if (LevelInfo.levelList == null) {
            return;
        }
        for (int i = 0; i < LevelInfo.levelList.size(); i++) {
            Level level = LevelInfo.levelList.get(i);
            goldValues.put(level.getLevelId(), Math.round(level.getPriceGoal()));
        }
    }
}
