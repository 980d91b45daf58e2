/*
 * Static state shared by the GUI screens, which reads game, profile and shop data on their behalf.
 * Screens store the current scroll-list item and its state through the setters, and the condition
 * and data-bar lookups then read that selection whenever a key names no item of its own.
 * evaluateCondition strips any '!' prefixes, splits the key at its first '|' and checks one named
 * condition. value resolves the item first and then picks the field the key asks for. Images and
 * skeletons are loaded lazily into two caches, and unloadItem is what removes an item's entries
 * from both.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.menu.guiDatabar.GUIDataBarAbstract;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.Information;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * What the GUI map screens show: the item selected in a scroll list and its selection state, the
 * hide/lock conditions of GUI entities, the values of data bars and the item images.
 * <p>
 * Conditions are "name" or "name|argument", a leading '!' negating them; unknown names are false:
 * checkCount|N (fewer than N levels unlocked), owned|id, building|id, selected|id, category|N
 * (of the selected item), rank|N (player rank below N), selectedOwned, selectedLocked,
 * selectedBuilding, selectedUpgradeFull, adsRemoved, iapDisabled.
 * <p>
 * Data-bar keys are "key" or "key|itemId" (default: the selected item): stamina, gold, cash,
 * itemValue, itemLevel, parts, build (seconds left), count.
 * <p>
 * Selection states: 101 = item not flagged, 100 = flagged but not owned, -999 = owned, otherwise
 * an item level.
 */
public class GUIData {
    public static final String STORE_IMAGES = "Images/GUI/storeItemAssets/images/";

    /**
     * Shared by every screen: the selected-item conditions, the data-bar keys without "|itemId"
     * and selectedInfo all read this one field.
     */
    public static String selectedItem;
    /**
     * Starts at -999, so no screen has to set a state before the first item is selected.
     */
    public static int selectedState = -999;

    /**
     * Keyed by the resolved path, not the requested name; "PC", for example, is stored under its
     * full icon path.
     */
    public static DictionaryKeyValue<String, Bitmap> bitmaps = new DictionaryKeyValue<String, Bitmap>();
    /**
     * Keyed by item id alone, so a later request for the same id returns the first skeleton,
     * whatever path it passes.
     */
    public static DictionaryKeyValue<String, SkeletonResources> skeletons = new DictionaryKeyValue<String, SkeletonResources>();

    // ............................... selection ...............................

    public static String getSelectedItem() {
        return selectedItem;
    }

    /**
     * This getter and getCurrentSelection return the same field as getSelectedItem, and
     * getCurrentCheckValue and setSelectedValue below likewise reach selectedState.
     */
    public static String getSelectedItemName() {
        return getSelectedItem();
    }

    public static String getCurrentSelection() {
        return getSelectedItem();
    }

    public static void setSelectedItem(String item) {
        selectedItem = item;
    }

    public static int getSelectedState() {
        return selectedState;
    }

    public static int getCurrentCheckValue() {
        return getSelectedState();
    }

    public static void setSelectedState(int state) {
        selectedState = state;
    }

    public static void setSelectedValue(int state) {
        setSelectedState(state);
    }

    // ............................... conditions ...............................

    public static boolean checkCondition(GUIButtonAbstract button, String condition) {
        return evaluateCondition(button, condition);
    }

    public static boolean isHidden(Entity entity, String condition) {
        return evaluateCondition(entity, condition);
    }

    public static boolean evaluateCondition(Entity entity, String condition) {
        if (condition == null) {
            return false;
        }
        // The trim runs again on each recursive call, so "! owned|x" is read as "owned|x" negated,
        // and "!!x" cancels back to x.
        condition = condition.trim();
        if (condition.startsWith("!")) {
            return !evaluateCondition(entity, condition.substring(1));
        }
        // Only the first '|' splits the key, and only the argument is trimmed: "rank| 5" gives
        // name "rank" and argument "5", while "rank |5" matches no name.
        int bar = condition.indexOf('|');
        String name = bar < 0 ? condition : condition.substring(0, bar);
        String arg = bar < 0 ? null : condition.substring(bar + 1).trim();
        try {
            if (name.equals("checkCount")) {
                // With 3 levels unlocked, "checkCount|5" is true; a missing argument or the
                // literal "null" gives false.
                return arg != null && !arg.equals("null") && LevelInfo.getLastUnlockedLevel() < Integer.parseInt(arg);
            } else if (name.equals("owned")) {
                return InformationCenter.isActive(arg);
            } else if (name.equals("building")) {
                return ItemBuilder.isBuilding(arg);
            } else if (name.equals("selected")) {
                return arg != null && arg.equals(selectedItem);
            } else if (name.equals("category")) {
                // A missing or non-numeric argument makes parseInt throw; the catch below turns
                // that into false.
                return selectedInfo() != null && selectedInfo().category == Integer.parseInt(arg);
            } else if (name.equals("rank")) {
                // With rank 4, "rank|5" is true and "rank|4" is false.
                return PlayerProfile.rank < Integer.parseInt(arg);
            } else if (name.equals("selectedOwned")) {
                return InformationCenter.isActive(selectedItem);
            } else if (name.equals("selectedLocked")) {
                return selectedItem != null && InformationCenter.isLocked(selectedItem);
            } else if (name.equals("selectedBuilding")) {
                return selectedItem != null && ItemBuilder.isBuilding(selectedItem);
            } else if (name.equals("selectedUpgradeFull")) {
                Information info = selectedInfo();
                // The item counts as fully upgraded when it cannot reach the level one above its
                // current level.
                return info != null && !info.canUpgrade(info.currentLevel + 1);
            } else if (name.equals("adsRemoved")) {
                return Game.isAdsRemoved;
            } else if (name.equals("iapDisabled")) {
                return Game.iapDisabled;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static Information selectedInfo() {
        return infoOf(selectedItem);
    }

    public static Information infoOf(String id) {
        // Returns null when there is no id or when the shop table has not been filled yet, so
        // callers can check once for null.
        if (id == null || InformationCenter.informationById == null) {
            return null;
        }
        return InformationCenter.getInformation(id);
    }

    // ............................... data bars ...............................

    /** Current value of a data bar; level -999 means the owned level. */
    public static float getValue(String key, int level, GUIDataBarAbstract bar) {
        // Takes the current value by calling the shared lookup with max false.
        return value(key, level, false);
    }

    public static float getMaxValue(String key, int level) {
        return value(key, level, true);
    }

    public static float value(String key, int level, boolean max) {
        if (key == null) {
            return 0;
        }
        int split = key.indexOf('|');
        String name = split < 0 ? key : key.substring(0, split);
        // The item is resolved before the name is checked: "parts|sword" reads that item's parts,
        // and plain "parts" reads the selected item's parts.
        Information info = split < 0 ? selectedInfo() : infoOf(key.substring(split + 1));
        // Matched with contains, so any key that includes "stamina" lands here. The maximum comes
        // from the current area's stamina config when one is set, and otherwise from the profile.
        if (name.contains("stamina")) {
            return max ? AreaInfo.current != null ? AreaInfo.current.staminaConfig.maxStamina : PlayerProfile.maxStamina
                    : PlayerProfile.getStamina();
        }
        // Currency slot 0 backs gold ("PC") and slot 1 backs cash ("RC").
        if (name.equals("gold") || name.equals("PC")) {
            return PlayerWallet.getCurrency(0);
        }
        if (name.equals("cash") || name.equals("RC")) {
            return PlayerWallet.getCurrency(1);
        }
        // The stamina and currency keys above work without an item; every key below returns 0 when
        // no item resolves.
        if (info == null) {
            return 0;
        }
        // level -999 stands for the item's current level, and any other value is used as an index
        // directly.
        int at = level == -999 ? info.currentLevel : level;
        if (name.equals("itemValue")) {
            // The maximum is the value at the last level: with 5 levels it is getValue(4).
            return info.getValue(max ? info.levels.length - 1 : at);
        } else if (name.equals("itemLevel")) {
            // Level numbers shown are 1-based: index 2 shows as 3, and the maximum is the level
            // count.
            return max ? info.levels.length : at + 1;
        } else if (name.equals("parts")) {
            return max ? info.partsRequired : info.partsCollected;
        } else if (name.equals("build")) {
            // Both branches look at the build for the next level. The full duration is divided by
            // 1000 for the bar's maximum, while the remaining time is used as ItemBuilder returns
            // it.
            return max ? ItemBuilder.getBuildDuration(info.id, at + 1) / 1000f : ItemBuilder.getRemainingTime(info.id, at + 1);
        } else if (name.equals("count")) {
            // count ignores max, so the current and maximum values are equal.
            return info.getCount();
        }
        return 0;
    }

    // ............................... images ...............................

    /** Currency and time icons: "USD", "RC" (cash), "PC" (gold), "time". */
    public static Bitmap getIcon(String key) {
        if (key.equals("USD")) {
            // "USD" resolves to the store-images folder; every other key goes through loadBitmap's
            // name mapping.
            return loadBitmap(STORE_IMAGES + "USD");
        }
        return loadBitmap(key);
    }

    /** A cached GUI image: "PC", "RC" and "time" are the currency icons, other names item images. */
    public static Bitmap loadBitmap(String name) {
        String path;
        if (name.equals("PC")) {
            path = "Images/GUI/PC";
        } else if (name.equals("RC")) {
            path = "Images/GUI/cash";
        } else if (name.equals("time")) {
            path = "Images/GUI/time";
        } else if (name.indexOf('/') >= 0) {
            path = name;
        } else {
            path = STORE_IMAGES + name;
        }
        Bitmap b = bitmaps.get(path);
        // Each path is loaded once and reused until unloadItem removes it.
        if (b == null) {
            b = new Bitmap(path);
            bitmaps.put(path, b);
        }
        return b;
    }

    public static Bitmap getGunIcon(String gunId) {
        return loadBitmap(gunId);
    }

    public static Bitmap getItemImage(String itemId) {
        return loadBitmap(itemId);
    }

    /** Spine folder of an item's skeleton, by its category. */
    public static String getItemPath(String itemId) {
        Information info = infoOf(itemId);
        String folder = "items";
        if (info != null) {
            if (info.category == 0) {
                // The folder comes from the category: category 7 or 1 gives
                // ".../storeItemAssets/guns/<id>", while an unknown category or an item with no
                // information gives ".../items/<id>".
                folder = "character";
            } else if (info.category == 7 || info.category == 1) {
                folder = "guns";
            } else if (info.category == 8) {
                folder = "melee";
            }
        }
        return "Images/GUI/storeItemAssets/" + folder + "/" + itemId;
    }

    public static SkeletonResources getSkeletonResources(String path, String itemId) {
        SkeletonResources resources = skeletons.get(itemId);
        if (resources == null) {
            // Created at scale 1 and cached under the item id for later calls.
            resources = new SkeletonResources(path, 1f);
            skeletons.put(itemId, resources);
        }
        return resources;
    }

    /** Frees the cached skeleton and image of an item. */
    public static void unloadItem(String itemId) {
        if (itemId == null) {
            return;
        }
        // Entries are removed from the caches before they are disposed, so no later lookup returns
        // a freed resource.
        SkeletonResources resources = skeletons.remove(itemId);
        if (resources != null) {
            resources.dispose();
        }
        // Only the bitmap cached under the store-images path for this id is freed; images loaded
        // by full path and the currency icons stay cached.
        Bitmap b = bitmaps.remove(STORE_IMAGES + itemId);
        if (b != null) {
            b.dispose();
        }
    }
}
