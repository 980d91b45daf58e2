package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.shop.Information;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Which shop items unlock at each player rank: built from the unlockRank of every item that
 * InformationCenter has loaded.
 */
public class PlayerRankInfo {
    private static final String[] NONE = new String[0];

    private static DictionaryKeyValue<Integer, String[]> itemsByRank = new DictionaryKeyValue<>();
    public static int maxRank;

    /** Forgets the table; initialize rebuilds it once the shop items are loaded. */
    public static void load() {
        itemsByRank = new DictionaryKeyValue<>();
        maxRank = 0;
    }

    /** Groups the loaded items by the rank that unlocks them. */
    public static void initialize() {
        itemsByRank = new DictionaryKeyValue<>();
        maxRank = 0;
        if (InformationCenter.informationById == null) return;
        DictionaryKeyValue<Integer, ArrayList<String>> lists = new DictionaryKeyValue<>();
        Object[] keys = InformationCenter.informationById.keys();
        for (int i = 0; i < keys.length; i++) {
            Information info = InformationCenter.informationById.get((String) keys[i]);
            if (info == null) continue;
            int rank = Math.max(1, (int) Math.ceil(info.unlockRank));
            ArrayList<String> list = lists.get(rank);
            if (list == null) {
                list = new ArrayList<>();
                lists.put(rank, list);
            }
            list.add((String) keys[i]);
            maxRank = Math.max(maxRank, rank);
        }
        for (int r = 1; r <= maxRank; r++) {
            ArrayList<String> list = lists.get(r);
            if (list == null) continue;
            String[] ids = new String[list.size()];
            for (int i = 0; i < ids.length; i++) ids[i] = list.get(i);
            itemsByRank.put(r, ids);
        }
    }

    /** The ids of the items that unlock at exactly this rank (never null). */
    public static String[] getItemsForRank(int rank) {
        String[] ids = itemsByRank.get(rank);
        return ids != null ? ids : NONE;
    }
}
