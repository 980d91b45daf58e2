package com.taltavik.newgameproject;

import com.taltavik.GameMode;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.Storage;

/**
 * The equipped loadout: two primary slots (the second one is gated by the item
 * "secondPrimaryGunSlot"), one secondary (pistol) slot and a melee item. The player's own loadout
 * is saved through Storage; a game mode other than 1001 may equip a loadout of its own for the
 * level, which resetPrimaryGun/resetSecondaryGun undo.
 */
public class GunSlotAndEquip {
    public static final String DEFAULT_PRIMARY = "smg4";
    public static final int PRIMARY_SLOTS = 2;

    public static final int SLOT_PRIMARY_1 = 0;
    public static final int SLOT_PRIMARY_2 = 1;
    public static final int SLOT_SECONDARY = 2;
    public static final int SLOT_MELEE = 3;

    private static final String KEY_PRIMARY = "equipped_primary_";
    private static final String KEY_SECONDARY = "equipped_secondary";
    private static final String KEY_MELEE = "equipped_melee";

    /** A count this far under the needed power makes a gun "low"; twice as far, "veryLow". */
    public static final float LOW_FACTOR = 1.6f;
    public static final float VERY_LOW_FACTOR = 3.2f;

    private static Gun[] primaryGuns = new Gun[PRIMARY_SLOTS];
    private static Gun secondaryGun;
    private static String meleeId;

    public static void initialize() {
        primaryGuns = new Gun[PRIMARY_SLOTS];
        secondaryGun = null;
        meleeId = null;
    }

    /** Equips the saved loadout (the default primary when nothing was saved). */
    public static void loadEquipped() {
        resetPrimaryGun();
        resetSecondaryGun();
        meleeId = emptyToNull(Storage.getValue(KEY_MELEE, ""));
    }

    /** Back to the saved primary guns. */
    public static void resetPrimaryGun() {
        for (int i = 0; i < PRIMARY_SLOTS; i++) {
            String id = emptyToNull(Storage.getValue(KEY_PRIMARY + i, i == 0 ? DEFAULT_PRIMARY : ""));
            primaryGuns[i] = id == null ? null : new Gun(id, Gun.TYPE_PRIMARY);
        }
    }

    /** Back to the saved secondary gun. */
    public static void resetSecondaryGun() {
        String id = emptyToNull(Storage.getValue(KEY_SECONDARY, ""));
        secondaryGun = id == null ? null : new Gun(id, Gun.TYPE_SECONDARY);
    }

    /**
     * Mode 1001 uses the player's own loadout; other modes equip, for the level only, the first
     * active rifle, second rifle, pistol and melee item at or above the mode's rank.
     */
    public static void equipForGameMode(int modeId) {
        if (modeId == 1001) {
            loadEquipped();
            return;
        }
        GameMode mode = LevelInfo.currentGameMode;
        float minRank = mode != null ? mode.rank : 0;
        String rifle = InformationCenter.findRifle(minRank);
        if (rifle != null) equip(rifle, SLOT_PRIMARY_1, false);
        String secondRifle = InformationCenter.findSecondRifle(minRank);
        if (secondRifle != null) equip(secondRifle, SLOT_PRIMARY_2, false);
        String pistol = InformationCenter.findPistol(minRank);
        if (pistol != null) equip(pistol, SLOT_SECONDARY, false);
        String melee = InformationCenter.findMelee(minRank);
        if (melee != null) equip(melee, SLOT_MELEE, false);
    }

    /**
     * Puts the item id into a slot (0 and 1 primary, 2 secondary, 3 melee); save keeps it as the
     * player's own loadout.
     */
    public static void equip(String id, int slot, boolean save) {
        if (slot == SLOT_PRIMARY_1 || slot == SLOT_PRIMARY_2) {
            primaryGuns[slot] = id == null ? null : new Gun(id, Gun.TYPE_PRIMARY);
            if (save) Storage.setValue(KEY_PRIMARY + slot, id == null ? "" : id);
        } else if (slot == SLOT_SECONDARY) {
            secondaryGun = id == null ? null : new Gun(id, Gun.TYPE_SECONDARY);
            if (save) Storage.setValue(KEY_SECONDARY, id == null ? "" : id);
        } else if (slot == SLOT_MELEE) {
            meleeId = id;
            if (save) Storage.setValue(KEY_MELEE, id == null ? "" : id);
        }
        if (save) Storage.save();
    }

    public static Gun getPrimaryGun(int slot) {
        if (slot < 0 || slot >= PRIMARY_SLOTS) return null;
        return primaryGuns[slot];
    }

    public static Gun getGun(int slot) {
        return getPrimaryGun(slot);
    }

    public static Gun getSecondaryGun(int slot) {
        return slot == 0 ? secondaryGun : null;
    }

    public static Gun getPistolGun(int slot) {
        return getSecondaryGun(slot);
    }

    /** The equipped melee item id, or null. */
    public static String getMeleeGun() {
        return meleeId;
    }

    public static String getMeleeId() {
        return meleeId;
    }

    /**
     * "ok", "low" or "veryLow": how the item's upgrade count compares with the power the current
     * level (or game mode) asks for its kind of weapon.
     */
    public static String getGunTag(String gunId) {
        if (gunId == null || !InformationCenter.exists(gunId)) return "ok";
        float power = requiredPower(gunId);
        if (power <= 0) return "ok";
        int count = InformationCenter.getCount(gunId);
        if (count <= power / VERY_LOW_FACTOR) return "veryLow";
        if (count <= power / LOW_FACTOR) return "low";
        return "ok";
    }

    public static String getGunStatus(String id) {
        return getGunTag(id);
    }

    private static float requiredPower(String id) {
        GameMode mode = LevelInfo.currentGameMode;
        boolean melee = id.equals(meleeId);
        boolean secondary = secondaryGun != null && id.equals(secondaryGun.id);
        if (mode != null && (mode.modeId == 1004 || mode.modeId == 1008)) {
            return melee ? mode.level : secondary ? mode.rank : mode.budget;
        }
        Level level = LevelInfo.currentLevel;
        if (level == null) return 0;
        return melee ? level.meleePower : secondary ? level.pistolPower : level.riflePower;
    }

    private static String emptyToNull(String s) {
        return s == null || s.isEmpty() || s.equals("null") ? null : s;
    }
}
