/*
 * Holds level and game-mode state in static fields and moves level progress between the level JSON
 * files and key-value Storage. initGameData builds the mode list and, for index 1, loadLevelInfo
 * parses jsonFiles/levelInfo.json into levelList and levelIndexByName, reads the last unlocked
 * level and the star strings from Storage, and marks each level locked or unlocked. startLevelById
 * or startLevelByAreaMission selects mode 1001 and sets currentLevel, after which
 * getCurrentMapPath picks the map file from the current mode. Most lookups iterate levelList
 * without a null check, so it must be loaded first.
 */
package com.taltavik.newgameproject;

import com.taltavik.GameMode;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.cafe.CafeJsonInfo;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.menu.SideMissionSpots;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.newgameproject.views.ViewSplash;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class LevelInfo {

    /**
     * Compared with 11 and 33 by isMode11 and isMode33; reset sets it back to 0.
     */
    public static int currentState;

    public static boolean isMode11() {
        return currentState == 11;
    }

    public static boolean isMode33() {
        return currentState == 33;
    }

    /**
     * When true, getFirstLevel and getNextLevel return null and startLevelById does nothing; reset
     * and initGameData clear it.
     */
    public static boolean levelsDisabled;
    /**
     * Two decimal digits per level, in levelList order, as parsed by loadLevelStars.
     */
    public static StringBuffer levelStarData;


    public static GameMode currentGameMode;
    public static ArrayList<Level> levelList;
    public static ArrayList<GameMode> gameModes = new ArrayList<GameMode>();
    public static Level currentLevel;
    public static int lastUnlockedLevel;
    public static int lastLevelIndex;

    /**
     * Consumed once by applyStoryProgress, which sets it back to null after applying it.
     */
    public static JsonValue savedStoryJson = null;
    /**
     * Ids whose levels get resetName in flushPendingLevels; ids with no matching level are
     * skipped.
     */
    public static Integer[] pendingLevelIds = null;

    /**
     * Maps keys of the form AREA<area>_MISSION<mission> to a levelList index. loadLevelInfo builds
     * keys from getMission as stored, while getLevelIndex pads the mission number to two digits,
     * so lookups match only stored missions in that padded form.
     */
    public static DictionaryKeyValue<String, Integer> levelIndexByName = new DictionaryKeyValue();
    /**
     * Keyed by level id plus one; loadLevelStarMap fills keys 1 to ViewLevelSelect.maxLevels from
     * Storage.
     */
    public static DictionaryKeyValue<Integer, Integer> levelStars = new DictionaryKeyValue<Integer, Integer>();

    public static void onLoadHook(int episode) {
    }

    public static void onSecondaryInit() {
    }

    /**
     * Returns the level's area string; when no level has this id, findLevelById returns null and
     * the call throws NullPointerException.
     */
    public static String getLevelNameById(int id) {
        Level level = LevelInfo.findLevelById(id);
        return level.getArea();
    }

    /**
     * Each child of the story object is matched to a level by its JSON key name,
     * case-insensitively through getLevelByName, and unmatched entries are skipped.
     */
    public static void applyStoryProgress() {
        JsonValue root = savedStoryJson;
        if (root == null) return;
        JsonValue allData = root.get("story");
        int numEntries = allData.size;
        for (int i = 0; i < numEntries; i++) {
            JsonValue levelJson = allData.get(i);
            Level level = getLevelByName(levelJson.name);
            if (level != null) {
                Level.populateLevel(levelJson, level);
            }
        }
        // Cleared so that a second call does nothing until new story JSON is set.
        savedStoryJson = null;
    }

    /**
     * Expands the compact star string into one pair per level. The first four characters are
     * dropped, then each two-character pair goes with the next entry of levelSplit.json, an
     * area-mission name whose levelList index comes from getLevelIndex. The pair is repeated for
     * every index from the previous entry's index up to this one. Example: entries at indices 3
     * and 5 with pairs "02" and "01" give "020202" and then "0101".
     */
    public static String expandStarData(StringBuffer starData) {
        String levelstars = starData.substring(4);
        JsonReader jsonReader = new JsonReader();
        JsonValue root = jsonReader.parse(Gdx.files.internal("jsonFiles/levelSplit.json"));
        String finalString = "";
        int j = 0;
        int parLevel = 0;
        for (int i = 0; i < levelstars.length(); ) {
            String levelname = root.getString(j);
            String[] temp = Utility.split(levelname, "-");
            int level = getLevelIndex(Integer.parseInt(temp[0]), Integer.parseInt(temp[1]));
            String s = levelstars.substring(i, i + 2);
            for (int k = 0; k < level - parLevel; k++) {
                finalString += s;
            }
            i += 2;
            j += 1;
            parLevel = level;
        }
        // The old key is removed and the result is saved under the _NEW key, so loadLevelStars
        // reads the expanded form from then on.
        Storage.remove("InGameRankKeyEpisode1");
        Storage.save("InGameRankKeyEpisode1_NEW", finalString);
        return finalString;
    }

    /**
     * Resets both gun slots and zeroes the adrenaline, primary and secondary gadget counts; lives
     * are reset only when they are at or below zero.
     */
    public static void resetGadgetStock() {
        GunSlotAndEquip.resetPrimaryGun();
        GunSlotAndEquip.resetSecondaryGun();
        if (PlayerProfile.getLives() <= 0) PlayerProfile.resetLives();
        InformationCenter.setItemQuantity("adrenaline", 0);
        InformationCenter.setItemQuantity(StoreConstants.Gadgets.PRIMARY, 0);
        InformationCenter.setItemQuantity(StoreConstants.Gadgets.SECONDARY, 0);
    }


    /**
     * Does what resetGadgetStock does, and also resets PlayerInventory and zeroes the airstrike
     * count.
     */
    public static void resetAllGadgetStock() {
        GunSlotAndEquip.resetPrimaryGun();
        GunSlotAndEquip.resetSecondaryGun();
        if (PlayerProfile.getLives() <= 0) PlayerProfile.resetLives();
        PlayerInventory.reset(null);
        InformationCenter.setItemQuantity("airstrike", 0);
        InformationCenter.setItemQuantity("adrenaline", 0);
        InformationCenter.setItemQuantity(StoreConstants.Gadgets.PRIMARY, 0);
        InformationCenter.setItemQuantity(StoreConstants.Gadgets.SECONDARY, 0);
    }

    public static void flushPendingLevels() {
        if (pendingLevelIds != null) {
            for (int i = 0; i < pendingLevelIds.length; i++) {
                Level lvl = getLevelById(pendingLevelIds[i]);

                if (lvl != null) {
                    lvl.resetName();
                }
            }
        }
    }

    /**
     * Keeps Game.loadedMapId in step with currentLevel; setCurrentLevel sets it to the level id.
     */
    public static void clearCurrentLevel() {
        currentLevel = null;
        Game.loadedMapId = -999;
    }

    /**
     * Changes only pendingCount in memory; nothing is written to Storage here.
     */
    public static void setLevelStars(Level level, int stars) {
        levelList.indexOf(level);
        level.pendingCount = stars;
    }


    public static int getLevelStars(Level level) {
        return level.pendingCount;
    }


    /**
     * Records the level and its id, then fills four display fields from InformationCenter lookups
     * on the level's pistol, rifle and melee power. When a lookup returns null, the level's own
     * recommended name is used instead.
     */
    public static void setCurrentLevel(Level level) {
        currentLevel = level;
        Game.loadedMapId = level.getLevelId();

        currentLevel.tutorialText = InformationCenter.findFirstPistol(level.pistolPower);
        if (currentLevel.tutorialText == null) {
            currentLevel.tutorialText = currentLevel.pistolRecommended;
        }

        currentLevel.tutorialMessage = InformationCenter.findFirstRifle(currentLevel.riflePower);
        if (currentLevel.tutorialMessage == null)
            currentLevel.tutorialMessage = currentLevel.rifleRecommended1;

        // The second rifle lookup uses the same riflePower as the first one.
        currentLevel.assistantName = InformationCenter.findSecondRifle(currentLevel.riflePower);
        if (currentLevel.assistantName == null)
            currentLevel.assistantName = currentLevel.rifleRecommended2;

        currentLevel.levelDescription = InformationCenter.findFirstMelee(currentLevel.meleePower);
        if (currentLevel.levelDescription == null)
            currentLevel.levelDescription = currentLevel.meleeRecommended;

    }


    public static Level getCurrent() {
        return getCurrentLevel();
    }

    /** The current level's data (the Level itself). */
    public static Level getCurrentLevelData() {
        return getCurrentLevel();
    }

    public static int getUnlockedLevel() {
        return getLastUnlockedLevel();
    }

    /** Reads the saved progress: the last unlocked level and the stars of every level. */
    public static void loadLevelProgress() {
        loadLastUnlockedLevel();
        // loadLevelStars iterates levelList, so it is skipped until loadLevelInfo has built the
        // list.
        if (levelList != null) {
            loadLevelStars();
        }
    }

    /** Records the stars the current level earned this play (in memory, like setLevelStars). */
    public static void setStarsEarned(int stars) {
        if (currentLevel != null) {
            setLevelStars(currentLevel, stars);
        }
    }

    public static Level getCurrentLevel() {
        return currentLevel;
    }

    /**
     * Returns index 1, not index 0; loadLevelStars also starts its loop at index 1.
     */
    public static Level getFirstLevel() {
        if (levelsDisabled) return null;
        return levelList.get(1);
    }

    /**
     * Does not stop at the first match, so every mode with this id is loaded and the last one
     * stays current. An unknown id leaves currentGameMode unchanged.
     */
    public static void selectGameModeById(int id) {
        for (int i = 0; i < gameModes.size(); i++) {
            if (gameModes.get(i).modeId == id) {
                LevelInfo.currentGameMode = gameModes.get(i);
                gameModes.get(i).load();
            }
        }
    }


    /**
     * Matches modes the same way as selectGameModeById, then equips guns for the mode. For any
     * mode other than 1001 it also runs the two parsed unhide actions on the PolygonMap instance.
     */
    public static void selectGameModeByName(String name) {
        for (int i = 0; i < gameModes.size(); i++) {
            if (gameModes.get(i).name.equals(name)) {
                currentGameMode = gameModes.get(i);
                gameModes.get(i).load();
                GunSlotAndEquip.equipForGameMode(currentGameMode.modeId);
                if (currentGameMode.modeId != 1001) {
                    ButtonAction[] actions = Utility.parseButtonActions("unhide>s_GUNS.048,unhide>s_GUNS.043", null);
                    for (int aa = 0; aa < actions.length; aa++) {
                        actions[aa].performAction(PolygonMap.getInstance(), null);
                    }
                }
            }
        }
    }


    public static GameMode getGameModeById(int id) {
        for (int i = 0; i < gameModes.size(); i++) {
            if (id == gameModes.get(i).modeId) return gameModes.get(i);
        }
        return null;
    }

    /**
     * The old key wins when it is present, otherwise the _NEW key is read. An empty string starts
     * a fresh record of "00" per level. A string shorter than levelList.size() - 4 is expanded by
     * expandStarData.
     */
    public static void loadLevelStars(){
        if(Storage.get("InGameRankKeyEpisode1", null)!=null){
            LevelInfo.levelStarData = new StringBuffer(Storage.get("InGameRankKeyEpisode1", ""));
        }
        else {
            LevelInfo.levelStarData = new StringBuffer(Storage.get("InGameRankKeyEpisode1_NEW", ""));
        }
        if (LevelInfo.levelStarData.toString().equals("")) {//first time
            for (int i = 0; i < levelList.size(); i++) {
                LevelInfo.levelStarData.append("00");
            }
        } else if(LevelInfo.levelStarData.length() < levelList.size() - 4){
            LevelInfo.levelStarData = new StringBuffer(expandStarData(LevelInfo.levelStarData));
        }
        // Index 0 is skipped, and level i reads characters 2i-2 and 2i-1; level 3 reads positions
        // 4 and 5. The string therefore needs at least 2 × (levelList.size() − 1) characters. Any
        // count above zero marks the level completed.
        for (int i = 1, j = 1; i < levelList.size(); i++, j += 2) {
            String starcount = "" + LevelInfo.levelStarData.charAt(j - 1) + LevelInfo.levelStarData.charAt(j);
            levelList.get(i).pendingCount = Integer.parseInt(starcount);
            if (levelList.get(i).pendingCount > 0) {
                levelList.get(i).setCompleted(true);
            }
        }
    }

    /**
     * Defaults to 1 when nothing is saved and writes the value back, so the key exists after the
     * first run; a stored value that is not an integer makes parseInt throw.
     */
    public static void loadLastUnlockedLevel(){
        String lastUnlockedLevelStorageStr = "lastLevelUnlocked_NEW";
        String lastUnlocedLevelStr = Storage.get(lastUnlockedLevelStorageStr, "1");
        lastUnlockedLevel = Integer.parseInt(lastUnlocedLevelStr);
        Storage.save(lastUnlockedLevelStorageStr, "" + lastUnlockedLevel);
    }

    public static int getLastUnlockedLevel() {
        return lastUnlockedLevel;
    }

    /**
     * Stores levelID + 1, because isLevelLocked treats each id at or above lastUnlockedLevel as
     * locked. Saving 4 stores 5, which unlocks ids up to 4.
     */
    public static void saveLastUnlockedLevel(int levelID) {
        String lastUnlockedLevelStorageStr = "lastLevelUnlocked_NEW";
        lastUnlockedLevel = levelID + 1;
        Storage.save(lastUnlockedLevelStorageStr, "" + lastUnlockedLevel);
    }

    /**
     * Searches levelList by id. On a match, mode 1001 is selected before the level is set, so
     * getCurrentMapPath resolves through getMapPath. No match shows an error and leaves the state
     * unchanged.
     */
    public static void startLevelById(int i) {
        if (levelsDisabled) return;
        int length = levelList.size();
        for (int index = 0; index < length; index++) {
            Level level = levelList.get(index);
            if (i == level.getLevelId()) {
                selectGameModeById(1001);
                setCurrentLevel(level);
                return;
            }
        }
        GameError.showError("Level not found in list: " + i);
    }


    /**
     * Compares the mission and area strings exactly, then goes through startLevelById, which also
     * honours levelsDisabled.
     */
    public static void startLevelByAreaMission(String area, String mission) {
        int length = levelList.size();
        for (int index = 0; index < length; index++) {
            Level level = levelList.get(index);
            if (mission.equals(level.getMission()) && area.equals(level.getArea())) {
                startLevelById(level.getLevelId());
                return;
            }
        }
        GameError.showError("Level not found in list: " + area + "mission " + mission);
    }


    /**
     * Keys are 1-based: slot i+1 reads LevelStarInfo_Level(i+1) and defaults to 0.
     */
    public static void loadLevelStarMap() {
        for (int i = 0; i < ViewLevelSelect.maxLevels; i++) {
            levelStars.put(i + 1, Integer.parseInt(Storage.get("LevelStarInfo_Level" + (i + 1), "0")));
        }
    }

    /**
     * Always writes the latest total under the LevelStarInfo_LevelCurrent key. The best-score key
     * LevelStarInfo_Level is overwritten only when the new total is at least the stored one. With
     * 3 stored, a new 2 returns early and keeps 3, while a new 3 rewrites 3.
     */
    public static void saveCurrentLevelStars(int totalStars) {
        levelStars.put(currentLevel.getLevelId() + 1, totalStars);
        Storage.save("LevelStarInfo_LevelCurrent" + (currentLevel.getLevelId() + 1), "" + levelStars.get(currentLevel.getLevelId() + 1));

        String prevStar = Storage.get("LevelStarInfo_Level" + (currentLevel.getLevelId() + 1), "0");
        if (prevStar != null) {
            if (Integer.parseInt(prevStar) > levelStars.get(currentLevel.getLevelId() + 1)) {
                return;
            }
        }

        Storage.save("LevelStarInfo_Level" + (currentLevel.getLevelId() + 1), "" + levelStars.get(currentLevel.getLevelId() + 1));

    }

    /**
     * Order matters here. levelList and levelIndexByName must be filled before loadLevelStars,
     * which may call expandStarData and getLevelIndex, and lastUnlockedLevel must be read before
     * the unlock loop calls isLevelLocked.
     */
    public static void loadLevelInfo() {

        CafeJsonInfo.init();
        CafeJsonInfo.load();
        LevelInfo.levelIndexByName = new DictionaryKeyValue<String, Integer>();
        LevelInfo.levelList = new ArrayList();
        JsonReader jsonReader = new JsonReader();

        String jsonFile = "jsonFiles/levelInfo.json";
        JsonValue root = jsonReader.parse(Gdx.files.internal(jsonFile));
        // Levels come from the first child of the root, and each loop index is both the levelList
        // index and the value stored under the area-mission key.
        JsonValue allData = root.get(0);
        int len = allData.size;
        Level level;
        for (int i = 0; i < len; i++) {
            level = Level.createLevel(i, allData.get(i));
            String areaMission = "AREA" + level.getArea() + "_MISSION" + level.getMission();
            levelIndexByName.put(areaMission, i);
            levelList.add(level);
        }
        lastLevelIndex = levelList.size() - 1;

        loadLastUnlockedLevel();

        loadLevelStars();
        loadLevelStarMap();

        for (int i = 0; i < levelList.size(); i++) {
            levelList.get(i).setUnlocked(!isLevelLocked(levelList.get(i).getLevelId()));
        }
        LevelGoldValue.load();
    }


    /**
     * With lastUnlockedLevel 5, ids 0 to 4 are unlocked and ids 5 and up are locked.
     */
    public static boolean isLevelLocked(int id) {
        if (id >= lastUnlockedLevel)
            return true;
        else
            return false;
    }

    /**
     * Mode 1001 goes to view 506 and every other mode to view 500; currentGameMode must be set
     * before the call.
     */
    public static void launchSelectedGameMode() {
        if (currentGameMode.modeId == 1001) {
            Game.transitionToView(506);
            return;
        }
        Game.transitionToView(500);
    }


    /**
     * Builds maps/episode<levelNumber>/area0<pathArea>/mission<pathMission>, always with a literal
     * 0 before the path area.
     */
    public static String getLevelFolderPath(Level level) {
        return "maps/episode" + level.getLevelNumber() + "/area0" + level.getPathArea() + "/mission"
                + level.getPathMission();
    }

    /**
     * Works in memory only, and throws NullPointerException if no level has id 1.
     */
    public static void unlockFirstLevel() {
        Level firstLevel = getLevelById(1);
        firstLevel.setUnlocked(true);
    }

    /**
     * Takes levelList index id+1 as the next level, so ids are expected to match list positions,
     * and it must not be called on the last level. Progress is saved only while the next level is
     * still locked, so replaying earlier levels never lowers lastUnlockedLevel.
     */
    public static void unlockNextLevel() {
        Level nextLevel = levelList.get(currentLevel.getLevelId() + 1);
        boolean locked = LevelInfo.isLevelLocked(nextLevel.getLevelId());
        if (locked)
            saveLastUnlockedLevel(nextLevel.getLevelId());
        levelList.get(currentLevel.getLevelId() + 1).setUnlocked(true);
        nextLevel.setUnlocked(true);
    }

    /**
     * Case-insensitive; returns the first match in list order, or null.
     */
    public static Level getLevelByName(String name){
        for (int i = 0; i < levelList.size(); i++) {
            Level temp = levelList.get(i);
            if (temp.name.equalsIgnoreCase(name)) {
                return temp;
            }
        }
        return null;
    }
    public static Level getLevelById(int id) {
        for (int i = 0; i < levelList.size(); i++) {
            Level temp = levelList.get(i);
            if (id == temp.getLevelId()) {
                return temp;
            }
        }
        return null;
    }

    /**
     * Pads the mission to two digits to build the key, so area 2, mission 7 looks up
     * AREA2_MISSION07.
     */
    public static int getLevelIndex(int area, int mission) {
        String levelIndexKey = "AREA" + area + "_MISSION" + padLevelNumber(mission);
        int value = levelIndexByName.get(levelIndexKey);
        return value;
    }

    public static Level findLevelById(int id) {

        for (int i = 0; i < levelList.size(); i++) {
            if (id == levelList.get(i).getLevelId()) {
                return levelList.get(i);
            }
        }
        return null;
    }

    /**
     * Leaves gameModes, levelIndexByName, levelStars, savedStoryJson and pendingLevelIds
     * untouched; levelList becomes empty rather than null.
     */
    public static void reset() {
        levelList = new ArrayList<Level>();
        levelsDisabled = false;
        currentGameMode = null;
        currentLevel = null;
        lastUnlockedLevel = 0;
        currentState = 0;
        lastLevelIndex = 0;
        levelStarData = null;
    }

    public static void clearExtractedAssets() {
        deleteAssetBundles();
    }

    /**
     * Deletes on a new thread. Afterwards, even when deletion threw, FORCE_CLEAR_STORAGE is saved
     * and ViewSplash.forceClearStorage is set, so deleteMapsIfNeeded will not start it again.
     */
    public static void deleteAllExtractedMapsAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    System.out.println(">>>>>>>>>deleteAllExtractedMaps..... ");
                    System.out.println("deleteAllExtractedMaps");
                    clearExtractedAssets();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Storage.save("FORCE_CLEAR_STORAGE", "true");
                System.out.println(">>>>>>>>>deletedOldMaps..... true");
                ViewSplash.forceClearStorage = true;
            }
        }).start();
    }

    /**
     * The stored list holds entries separated by |, and the first comma field of each is a bundle
     * name. Each bundle is deleted through AssetsBundleManager, and a failure on one is logged
     * without stopping the rest. Then the extracted folder is removed and the list key cleared.
     */
    public static void deleteAssetBundles() {
        String folderNode = Storage.get("preloaded_assets_bundles", null);
        if (folderNode != null && Gdx.files.local("assets_bundles_extracted").exists()) {
            // split takes a regular expression, so the pipe has to be escaped.
            String[] assets = folderNode.split("\\|");
            for (int j = 0; j < assets.length; j++) {
                String[] info = assets[j].split(",");
                try {
                    AssetsBundleManager.deleteBundle(info[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            FileHandle file = Gdx.files.local("assets_bundles_extracted");
            if (file.exists())
                file.deleteDirectory();
            Storage.remove("preloaded_assets_bundles");
            System.out.println(">>>> Deleting ALL FILES...................................");

        } catch (Exception e) {
            System.out.println(">>>>> ERROR.... Deleting ALL FILES...................................");
            e.printStackTrace();
        }

    }

    /**
     * Starts deletion only when the flag key has never been saved and Game.adFrequency is not
     * -999; otherwise it sets the splash flag at once.
     */
    public static void deleteMapsIfNeeded() {
        System.out.println(">>>>>>>deleteMaps..1 " + Storage.get("FORCE_CLEAR_STORAGE", null));
        if (Storage.get("FORCE_CLEAR_STORAGE", null) == null && Game.adFrequency != -999) {
            System.out.println(">>>>>>>FORCE_CLEAR_STORAGE..... ");
            deleteAllExtractedMapsAsync();
        } else {
            ViewSplash.forceClearStorage = true;
        }
    }

    /**
     * With mode 1001 or no mode set, prologue missions use a fixed map and other levels use the
     * folder path plus mission<pathMission>.map. Any other mode defers to getCurrentMapPath.
     */
    public static String getMapPath(Level level) {


        if (LevelInfo.currentGameMode != null && LevelInfo.currentGameMode.modeId != 1001) {
            return LevelInfo.getCurrentMapPath();
        } else if (LevelInfo.currentGameMode != null && LevelInfo.currentGameMode.modeId != 1001) {
            return LevelInfo.getCurrentMapPath();
        } else {
            if (level.getMissionTitle().equalsIgnoreCase("prologue")) {
                return "maps/episode1/prologue/prologue.map";
            } else {
                return LevelInfo.getLevelFolderPath(level) + "/mission" + level.getPathMission() + ".map";
            }
        }
    }

    /**
     * Keys are 1-based, as written by loadLevelStarMap.
     */
    public static int getStarsForLevel(int levelID) {
       return levelStars.get(levelID);
    }

    /**
     * The survival maps for 1002 and 1004 add _1GB on low-memory devices. Modes 1006 and 1007 take
     * the path from AreaInfo.selectedArea, which must then be a SideMissionSpots. Unknown mode ids
     * return null.
     */
    public static String getCurrentMapPath() {
        if (LevelInfo.currentGameMode != null) {
            switch (LevelInfo.currentGameMode.modeId) {
                case 1001:
                    return getMapPath(LevelInfo.getCurrentLevel());
                case 1002:
                    return "maps/survival/saviour" + (PlatformService.isLowMemoryDevice() ? "_1GB" : "") + "/saviour.map";
                case 1004:
                    return "maps/survival/mercenary" + (PlatformService.isLowMemoryDevice() ? "_1GB" : "") + "/mercenary.map";
                case 1005:
                    return "maps/survival/bossAreas/bossAreas.map";
                case 1007:
                case 1006:
                    return ((SideMissionSpots) AreaInfo.selectedArea).mapPath;

                case 1008:
                    return "maps/survival/bossRush/bossRush.map";
                case 1009:
                    return "maps/survival/timeTrial/timeTrial.map";
                default:
                    return null;
            }
        }
        return getMapPath(LevelInfo.getCurrentLevel());
    }

    /**
     * 7 gives "07" and 12 stays "12"; negative numbers also get a leading 0.
     */
    public static String padLevelNumber(int num) {
        String ans;
        String s = "" + num;
        if (num < 10) {
            ans = "0" + s;
            return ans;
        } else {
            return s;
        }
    }

    /**
     * Returns an empty string when no mode has the id.
     */
    public static String getGameModeName(int id) {
        for (int i = 0; i < gameModes.size(); i++) {
            if (id == gameModes.get(i).modeId)
                return gameModes.get(i).name;
        }
        return "";
    }


    /**
     * Returns null when the current level is at the last index of levelList.
     */
    public static Level getNextLevel() {

        if (levelsDisabled) return null;
        int index = LevelInfo.levelList.indexOf(currentLevel);
        if (index == LevelInfo.levelList.size() - 1) {
            return null;
        }
        return LevelInfo.levelList.get(index + 1);

    }

    /**
     * Replaces the list on every call and keeps this order, which the selection methods search
     * linearly.
     */
    public static void initGameModes() {
        gameModes = new ArrayList<GameMode>();
        gameModes.add(new GameMode(1001));
        gameModes.add(new GameMode(1002));
        gameModes.add(new GameMode(1004));
        gameModes.add(new GameMode(1005));
        gameModes.add(new GameMode(1007));
        gameModes.add(new GameMode(1006));
        gameModes.add(new GameMode(1008));
        gameModes.add(new GameMode(1009));
    }

    /**
     * Index 1 loads level data from JSON, index 2 only calls the empty secondary hook, and other
     * values load no levels. In every case levelsDisabled is cleared and AreaInfo is initialised.
     */
    public static void initGameData(int index) {
        initGameModes();
        onLoadHook(index);

        switch (index) {
            case 1:
                LevelInfo.loadLevelInfo();
                break;
            case 2:
                LevelInfo.onSecondaryInit();
                break;
        }
        levelsDisabled = false;
        AreaInfo.init();
    }

}
