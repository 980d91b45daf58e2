/*
 * Keeps a static gun map per player, keyed by playerIndex. allocate must run before addPlayer,
 * because assignGuns reads playerGuns.
 */
package com.taltavik.newgameproject;

import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.platform.DictionaryKeyValue;

public class PlayerSupplies {

    public static DictionaryKeyValue<Integer, Gun> defaultGuns = null;
    public static DictionaryKeyValue<Integer, DictionaryKeyValue<Integer, Gun>> playerGuns = null;

    public static void setupPlayer(Player p){

        assignGuns(p);

    }

    public static void assignGuns(Player player) {

        // The first player registered gets the defaultGuns map itself, so a change made through
        // either reference shows in both. Each later player gets a new empty map from
        // createGunMap.
        if(playerGuns.size()==0) {
            playerGuns.put(player.playerIndex, defaultGuns);
            return;
        }

        DictionaryKeyValue<Integer, Gun> gunList = createGunMap();
        playerGuns.put(player.playerIndex, gunList);

    }

    public static void addPlayer(Player player) {
        setupPlayer(player);
    }

    public static DictionaryKeyValue<Integer, Gun> createGunMap() {

        DictionaryKeyValue<Integer, Gun> map = new DictionaryKeyValue<>();
        return map;

    }

    public static void allocate() {
        playerGuns = new DictionaryKeyValue<>();
        defaultGuns = createGunMap();

    }

    public static void deallocate() {
        if(playerGuns != null) {
            playerGuns.clear();
        }

        if(playerGuns != null) {
            defaultGuns.clear();
        }
    }
}
