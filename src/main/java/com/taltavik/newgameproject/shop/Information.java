package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Storage;

import com.badlogic.gdx.utils.JsonValue;

/**
 * One shop item, read from an entry of jsonFiles/shop.json. Format of an entry (every key optional):
 * <pre>
 * "itemId": {
 *   "name": "Shown name", "icon": "iconName", "description": "...", "unit": "unit name",
 *   "currency": "$", "rarity": "common|rare|epic|legendary", "type": 7, "status": 0,
 *   "unlockRank": 0, "maxLevel": 3, "partsRequired": 0,
 *   "hidden": false, "locked": false, "free": false, "flagged": false, "rankOnly": false,
 *   "purchaseCost": [gold, cash, realMoney], "upgradeCost": [gold, cash, realMoney],
 *   "levels": [ {"label": "...", "text": "...", "value": 1.5, "amount": 1, "buildTime": 60}, ... ],
 *   "ItemInfo": { subclass data, e.g. "contents", "reward", "currency" }
 * }
 * </pre>
 * status is the player rank that unlocks the item (0 = from the start). The player's state of the
 * item (owned, upgrade level, count, parts) is kept in Storage under "item_&lt;id&gt;".
 * Purchase levels (cost index): 0 = gold (PC), 1 = cash (RC), 2 = real money. Item level 100 is an
 * unlock paid in gold, 101 an unlock paid with real money.
 */
public class Information {

    /** One upgrade level of an item. */
    public static class LevelData {
        public String label = "";
        public String text = "";
        public float value;
        public int amount = 1;
        public int buildTime;
    }

    /** Costs indexed by purchase level (0 gold, 1 cash, 2 real money). */
    public static class Costs {
        public float[] values = new float[3];
    }

    public String id;
    public String displayName;
    public String iconName;
    public String description = "";
    public String unitName;
    public String currency = "$";
    public String rarity = "common";

    public int category;
    public int type;
    public int maxLevel;
    public int bonusCount;
    public int status;
    public int partsRequired;
    public int partsCollected;
    public float unlockRank;
    public float growthRate;

    public boolean regional;
    public boolean hidden;
    public boolean locked;
    public boolean free;
    /** True once the player owns the item. */
    public boolean active;
    public boolean flagged;
    public boolean rankOnly;
    public boolean onStore = true;

    public LevelData[] levels = new LevelData[0];
    public Costs purchaseCosts = new Costs();
    public Costs upgradeCosts = new Costs();

    /** Upgrade level owned; -1 while the item is not owned. */
    public int currentLevel = -1;
    /** Count held (consumables) or amount granted. */
    public int amount;
    public boolean initialized;
    public ArrayList<String> purchaseQueue = new ArrayList<String>();

    public Information(String id, int category) {
        this.id = id;
        this.category = category;
        this.type = category;
        this.displayName = id;
        this.iconName = id;
        this.unitName = id;
    }

    /** Reads the item entry; itemInfo is its "ItemInfo" child (may be null). */
    public void load(JsonValue data, int category, JsonValue itemInfo) {
        this.category = category;
        if (data == null) {
            return;
        }
        displayName = data.getString("name", displayName);
        iconName = data.getString("icon", iconName);
        description = data.getString("description", description);
        unitName = data.getString("unit", unitName);
        currency = data.getString("currency", currency);
        rarity = data.getString("rarity", rarity);
        type = data.getInt("type", category);
        status = data.getInt("status", 0);
        unlockRank = data.getFloat("unlockRank", status);
        partsRequired = data.getInt("partsRequired", 0);
        hidden = data.getBoolean("hidden", false);
        locked = data.getBoolean("locked", false);
        free = data.getBoolean("free", false);
        flagged = data.getBoolean("flagged", false);
        rankOnly = data.getBoolean("rankOnly", false);
        readCosts(data.get("purchaseCost"), purchaseCosts);
        readCosts(data.get("upgradeCost"), upgradeCosts);
        JsonValue levelData = data.get("levels");
        if (levelData != null) {
            levels = new LevelData[levelData.size];
            for (int i = 0; i < levelData.size; i++) {
                JsonValue l = levelData.get(i);
                LevelData level = new LevelData();
                level.label = l.getString("label", displayName);
                level.text = l.getString("text", description);
                level.value = l.getFloat("value", 0);
                level.amount = l.getInt("amount", 1);
                level.buildTime = l.getInt("buildTime", 0);
                levels[i] = level;
            }
        }
        maxLevel = data.getInt("maxLevel", Math.max(0, levels.length - 1));
        loadState();
    }

    private static void readCosts(JsonValue node, Costs costs) {
        if (node == null) {
            return;
        }
        for (int i = 0; i < node.size && i < costs.values.length; i++) {
            costs.values[i] = node.getFloat(i);
        }
    }

    public final String storageKey() {
        return "item_" + id;
    }

    public void loadState() {
        String saved = Storage.getValue(storageKey(), null);
        if (saved == null) {
            return;
        }
        String[] parts = saved.split("\\|");
        try {
            currentLevel = Integer.parseInt(parts[0]);
            amount = Integer.parseInt(parts[1]);
            partsCollected = Integer.parseInt(parts[2]);
            active = Boolean.parseBoolean(parts[3]);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void saveState() {
        Storage.save(storageKey(), currentLevel + "|" + amount + "|" + partsCollected + "|" + active);
    }

    public final LevelData levelAt(int level) {
        if (levels.length == 0) {
            return null;
        }
        if (level < 0 || level >= levels.length) {
            level = Math.max(0, Math.min(levels.length - 1, currentLevel));
        }
        return levels[level];
    }

    // ............................... texts ...............................

    public String getLabel(int level) {
        LevelData l = levelAt(level);
        return l == null ? displayName : l.label;
    }

    public String getText(int level) {
        LevelData l = levelAt(level);
        return l == null ? description : l.text;
    }

    /** The name with its rank, e.g. "Pistol Lv 2 (Rank 3)". */
    public String getRankedName(int level, int rank) {
        String name = displayName;
        if (level >= 0 && level < levels.length) {
            name += " Lv " + (level + 1);
        }
        if (rank > 0) {
            name += " (Rank " + rank + ")";
        }
        return name;
    }

    public String getTitle() {
        return displayName;
    }

    // ............................... values ...............................

    /**
     * Cost at an item level, as text: the purchase cost for an unlock (level 100/101, or while the
     * item is not owned), otherwise the upgrade cost times the level number. Free items cost 0.
     */
    public String getCost(int level, int purchaseLevel) {
        if (free) {
            return "0";
        }
        int index = Math.max(0, Math.min(2, purchaseLevel));
        if (level == 100 || level == 101 || level < 0 || !active) {
            return "" + purchaseCosts.values[index];
        }
        return "" + (upgradeCosts.values[index] * (level + 1));
    }

    public float getValue(int level) {
        LevelData l = levelAt(level);
        return l == null ? 0 : l.value;
    }

    /** Percent value at the owned level: constant + coefficient * value. */
    public float getPercent(float constant, float coefficient) {
        return constant + coefficient * getValue(currentLevel);
    }

    public int getAmount(int level) {
        LevelData l = levelAt(level);
        return l == null ? amount : l.amount;
    }

    public int getCount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
        saveState();
    }

    /** Build time in seconds of the given level. */
    public int getBuildTime(int level, boolean scaled, int mode) {
        LevelData l = (level >= 0 && level < levels.length) ? levels[level] : null;
        if (l == null) {
            return 0;
        }
        return scaled ? (int) Math.ceil(l.buildTime * StoreConstants.getPowerBoost(mode)) : l.buildTime;
    }

    // ............................... state ...............................

    public boolean isPurchased() {
        return active;
    }

    public boolean isBuilding() {
        return ItemBuilder.isBuilding(id);
    }

    /** True when the item is owned and its owned level is at least the given level. */
    public boolean appliesAt(int level) {
        return active && currentLevel >= level;
    }

    public boolean hasLevel(int level) {
        return level >= 0 && level < levels.length;
    }

    public boolean canUpgrade(int level) {
        return active && level > currentLevel && level <= maxLevel && hasLevel(level);
    }

    public boolean canUse() {
        return active && !locked && (amount > 0 || !isConsumable());
    }

    public boolean isConsumable() {
        return false;
    }

    /** True when the item is in the given GUI selection state (a level already owned). */
    public boolean checkState(int state) {
        return active && state <= currentLevel;
    }

    public boolean isWeaponPart() {
        return partsRequired > 0;
    }

    public boolean hasParts() {
        return partsRequired > 0 && partsCollected > 0;
    }

    public ArrayList<String> getPurchaseQueue() {
        return purchaseQueue;
    }

    /**
     * 1 pay cash at this level, 2 pay gold (unlock), 3 pay real money (unlock), 4 cannot afford,
     * 5 owned or fully upgraded, 9 building, 11 unlocked by rank only, 14 invalid request.
     */
    public int getUnlockState(int level, int purchaseLevel, int gameMode) {
        if (level == -999 || locked) {
            return 14;
        }
        if (rankOnly && status > PlayerProfile.rank) {
            return 11;
        }
        if (isBuilding()) {
            return 9;
        }
        boolean unlock = level == 100 || level == 101 || !active;
        if (unlock) {
            if (active && !isConsumable()) {
                return 5;
            }
            if (purchaseLevel == 2) {
                return 3;
            }
            if (!PlayerWallet.canAfford(InformationCenter.getScaledValue(id, level, purchaseLevel), purchaseLevel)) {
                return 4;
            }
            return purchaseLevel == 0 ? 2 : 1;
        }
        if (!canUpgrade(level)) {
            return 5;
        }
        if (purchaseLevel != 1) {
            return 14;
        }
        if (!PlayerWallet.canAfford(InformationCenter.getScaledValue(id, level, purchaseLevel), purchaseLevel)) {
            return 4;
        }
        return 1;
    }

    // ............................... changes ...............................

    /** Items unlocked by the player's rank become owned. */
    public void initialize() {
        initialized = true;
        if (!active && status <= PlayerProfile.rank && (free || status > 0 || isZeroCost())) {
            active = true;
            if (currentLevel < 0) {
                currentLevel = 0;
            }
            saveState();
        }
    }

    public final boolean isZeroCost() {
        return purchaseCosts.values[0] == 0 && purchaseCosts.values[1] == 0 && purchaseCosts.values[2] == 0;
    }

    /** Applies a paid purchase or upgrade: level 100/101 unlock the item, other levels upgrade it. */
    public void upgrade(int purchaseLevel, int level, int gameMode) {
        if (level == 100 || level == 101 || level < 0) {
            active = true;
            if (currentLevel < 0) {
                currentLevel = 0;
            }
        } else {
            active = true;
            currentLevel = Math.max(currentLevel, level);
        }
        saveState();
    }

    /** Ends the running build at once. */
    public void finishUpgrade() {
        ItemBuilder.finish(id);
    }

    /** Called when the build has ended. */
    public void complete() {
        ItemBuilder.finish(id);
        saveState();
    }

    public void equip() {
        active = true;
        if (currentLevel < 0) {
            currentLevel = 0;
        }
        saveState();
    }

    public void markActiveOnStore() {
        onStore = true;
    }

    /** A product the store does not sell cannot be bought, so it is hidden. */
    public void markInactiveOnStore() {
        onStore = false;
        hidden = true;
    }

    @Override
    public String toString() {
        return id + "(" + category + ")";
    }
}
