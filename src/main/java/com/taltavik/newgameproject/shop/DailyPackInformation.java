/*
 * Tracks whether the pack's reward has been collected on the current day by using two checks
 * together: the in-memory `collected` flag and a Storage entry, kept per id, that holds the day
 * number of the last collection. collect() grants the reward through ComboPack.grantContents and
 * then stamps today, while buying the pack clears the flag first so that the reward is granted
 * again.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.platform.Storage;

import com.badlogic.gdx.utils.JsonValue;

/**
 * A daily pack (categories 11 cash, 12 gold): its ItemInfo "reward" ("itemId:count,...", as in
 * ComboPack) can be collected once a day.
 */
public class DailyPackInformation extends Information {

    public String reward = "";
    public boolean collected;

    public DailyPackInformation(String id, int category, JsonValue data) {
        super(id, category);
        JsonValue info = data == null ? null : data.get("ItemInfo");
        if (info != null) {
            reward = info.getString("reward", "");
        }
        // The flag is set only when the stored day string equals today's, so a missing entry
        // (default "") always reads as not collected.
        collected = today().equals(Storage.getValue(collectedKey(), ""));
    }

    private String collectedKey() {
        return "dailyPackCollected_" + id;
    }

    private static String today() {
        // Whole days since the Unix epoch in UTC, so the day changes at UTC midnight rather than
        // local midnight.
        return "" + (System.currentTimeMillis() / 86400000L);
    }

    public String getReward() {
        return reward;
    }

    public boolean isCollectedToday() {
        // Both checks must hold, so a flag set on an earlier day reads false once the day number
        // moves on, even if the object is never rebuilt.
        return collected && today().equals(Storage.getValue(collectedKey(), ""));
    }

    /** Grants the reward, once per day. */
    public void collect() {
        if (isCollectedToday()) {
            return;
        }
        ComboPack.grantContents(reward);
        collected = true;
        Storage.save(collectedKey(), today());
    }

    @Override
    public boolean isConsumable() {
        return true;
    }

    @Override
    public boolean isPurchased() {
        return true;
    }

    @Override
    public void upgrade(int purchaseLevel, int level, int gameMode) {
        // Clearing the flag makes isCollectedToday false, so each purchase grants the reward even
        // if it was already collected today.
        collected = false;
        collect();
    }
}
