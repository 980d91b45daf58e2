package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

/**
 * Guns the player carries between levels (special guns with their ammunition), the guns equipped
 * per player (PlayerSupplies.playerGuns, keyed by gun type) and each player's active gun. The
 * carried guns are saved through Storage as "id:ammo:maxAmmo|...".
 */
public class PlayerInventory {
    private static final String KEY_INVENTORY = "player_inventory";

    /** Carried guns by item id. */
    private static DictionaryKeyValue<String, Gun> carriedGuns = new DictionaryKeyValue<>();
    /** Active gun by player index. */
    private static DictionaryKeyValue<Integer, Gun> activeGuns = new DictionaryKeyValue<>();

    /** Clears the per-level state (equipped and active guns); carried guns stay. */
    public static void initialize() {
        activeGuns = new DictionaryKeyValue<>();
        if (carriedGuns == null) carriedGuns = new DictionaryKeyValue<>();
    }

    /** Reads the carried guns from Storage. */
    public static void load() {
        carriedGuns = new DictionaryKeyValue<>();
        String saved = Storage.getValue(KEY_INVENTORY, "");
        if (saved == null || saved.isEmpty()) return;
        String[] entries = saved.split("\\|");
        for (int i = 0; i < entries.length; i++) {
            String[] parts = entries[i].split(":");
            if (parts.length < 3) continue;
            try {
                addGunInternal(parts[0], Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
            } catch (NumberFormatException e) {
                // a damaged entry is skipped
            }
        }
    }

    private static void save() {
        StringBuilder sb = new StringBuilder();
        Object[] keys = carriedGuns.keys();
        for (int i = 0; i < keys.length; i++) {
            Gun g = carriedGuns.get((String) keys[i]);
            if (g == null) continue;
            if (sb.length() > 0) sb.append('|');
            sb.append(g.id).append(':').append(g.ammo).append(':').append(g.maxAmmo);
        }
        Storage.setValue(KEY_INVENTORY, sb.toString());
        Storage.save();
    }

    /** Drops the references to players (on leaving the gameplay view). */
    public static void clear() {
        if (activeGuns != null) activeGuns.clear();
    }

    /** Empties the inventory of player p; null empties it for every player and the carried guns. */
    public static void reset(Player p) {
        if (p == null) {
            if (carriedGuns != null) carriedGuns.clear();
            if (activeGuns != null) activeGuns.clear();
            if (PlayerSupplies.playerGuns != null) {
                Object[] keys = PlayerSupplies.playerGuns.keys();
                for (int i = 0; i < keys.length; i++) {
                    DictionaryKeyValue<Integer, Gun> guns = PlayerSupplies.playerGuns.get((Integer) keys[i]);
                    if (guns != null) guns.clear();
                }
            }
            save();
            return;
        }
        activeGuns.remove(p.playerIndex);
        DictionaryKeyValue<Integer, Gun> guns = gunsOf(p);
        if (guns != null) guns.clear();
    }

    /** Stores the ammunition left in player's guns back into the carried guns. */
    public static void saveInventory(Player player) {
        DictionaryKeyValue<Integer, Gun> guns = gunsOf(player);
        if (guns != null) {
            Object[] keys = guns.keys();
            for (int i = 0; i < keys.length; i++) {
                Gun g = guns.get((Integer) keys[i]);
                if (g != null && g.type == Gun.TYPE_SPECIAL) {
                    if (g.ammo == 0) {
                        carriedGuns.remove(g.id);
                    } else {
                        addGunInternal(g.id, g.ammo, g.maxAmmo);
                    }
                }
            }
        }
        save();
    }

    /** Equips the carried guns on a freshly loaded player. */
    public static void applyTo(Player player) {
        if (player == null) return;
        Object[] keys = carriedGuns.keys();
        for (int i = 0; i < keys.length; i++) {
            Gun g = carriedGuns.get((String) keys[i]);
            if (g != null) equipGun(g.copy(), player);
        }
    }

    /** Adds a special gun (or tops up its ammunition) to the carried guns. */
    public static void addGun(String id, int ammo, int maxAmmo) {
        addGunInternal(id, ammo, maxAmmo);
        save();
    }

    private static void addGunInternal(String id, int ammo, int maxAmmo) {
        Gun g = carriedGuns.get(id);
        if (g == null) {
            g = new Gun(id, Gun.TYPE_SPECIAL, 0, maxAmmo);
            carriedGuns.put(id, g);
        }
        g.maxAmmo = maxAmmo;
        g.ammo = maxAmmo < 0 ? ammo : Math.min(maxAmmo, ammo);
    }

    /** Puts the gun into player's slot for its type. */
    public static void equipGun(Gun gun, Player player) {
        if (gun == null || player == null) return;
        DictionaryKeyValue<Integer, Gun> guns = gunsOf(player);
        if (guns == null) {
            if (PlayerSupplies.playerGuns == null) PlayerSupplies.allocate();
            PlayerSupplies.addPlayer(player);
            guns = gunsOf(player);
        }
        guns.put(gun.type, gun);
        if (getCurrentGun(player) == null) setActiveGun(gun, player);
    }

    public static void setActiveGun(Gun gun, Player player) {
        if (player == null) return;
        if (gun == null) {
            activeGuns.remove(player.playerIndex);
        } else {
            activeGuns.put(player.playerIndex, gun);
        }
    }

    public static Gun getCurrentGun(Player player) {
        if (player == null || activeGuns == null) return null;
        return activeGuns.get(player.playerIndex);
    }

    private static DictionaryKeyValue<Integer, Gun> gunsOf(Player player) {
        if (player == null || PlayerSupplies.playerGuns == null) return null;
        return PlayerSupplies.playerGuns.get(player.playerIndex);
    }
}
