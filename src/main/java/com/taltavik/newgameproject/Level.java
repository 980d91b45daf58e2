/*
 * Holds one level's settings, read from a libGDX JSON node, and answers queries about them.
 * createLevel builds a Level from an id and runs populateLevel, which reads each key with a string
 * default, parses it to a number, boolean or enum, and reads spawn settings from the nested
 * customerSpawner node. After that, createLevel sets the unlock state. Many getters return the
 * same field under a second name, and populateLevel copies some fields into alias fields at its
 * end. The static visitedPathMissions list and selectedLevelIndex are shared by all levels, and
 * isUnderpowered checks the equipped weapons against thresholds taken from the game mode or the
 * current level.
 */
package com.taltavik.newgameproject;

import com.taltavik.newgameproject.cafe.TutorialHand2;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.player.PlayerProfile;

/**
 * Fields are public and populateLevel writes them directly. Several spawn settings stay as raw
 * strings such as "1-1" or "3-3" and are not parsed into numbers here.
 */
public class Level {
    public boolean finished;
    public boolean unlocked;

    public String displayName;
    public String noOfOrders;
    public String timerForCustomer;
    public int customerCount;
    public int limitSpawnedCustomers;
    public boolean useRandomSequence;
    public String customerStack;
    /**
     * Keyed by a wave's position in customerStack, and holding entries only for waves written with
     * an explicit customer list. parseCustomerStack rebuilds it.
     */
    public DictionaryKeyValue<Integer, ArrayList<String>> customerStacks;
    public String customerStackNormalized;
    public String intervalBetweenTwoCustomerSpawn;
    public String intervalBetweenStack;
    public float initialTimer;
    public int levelId;
    public String levelNumber;
    public String area;
    public String mission;
    public enum MODE {
        NORMAL
    }
    public MODE mode;
    /**
     * Only a starting value: populateLevel always overwrites it from the "objective" key.
     */
    public Objective objective = Objective.amount;
    public String musicPath;
    public float waitingTime;
    public float priceGoal;
    public JsonValue orders, bannedOrders, tutorialHandTimerOrder;
    public float levelTime;
    public float dishesToServe;
    public float customersToServe;
    public boolean lightShadow;
    public String tutorialText;
    public String tutorialMessage;
    public int chefTableSlots;
    public String[] customerFolder;
    public  String[] customerFolderOrder;
    public boolean needsReset;
    public boolean bossLevel;
    public String originalName;
    /**
     * populateLevel replaces this with 0 when the JSON has no staminaRequired key, so the
     * initializer only holds for levels that were never populated.
     */
    public int staminaRequired = 1;
    public String name;

    public String pathArea;
    public String pathMission;
    public String missionTitle;

    public float updateRectScale;

    public JsonValue assistantProperties;
    public String assistantName;
    public String levelDescription;
    public boolean lastMission;

    public int riflePower, pistolPower, meleePower;
    public String rifleRecommended1, rifleRecommended2, meleeRecommended, pistolRecommended;
    public static int selectedLevelIndex = 0;
    public boolean forceNonDuplicateCustomers;
    public float tutorialIdleTime;
    public float tutorialAfterClickTime;
    public int[] scores = new int[4];
    public int cellWidth, cellHeight;
    public boolean removeDeco;
    /**
     * Shared by every Level. It gathers each distinct pathMission across all populateLevel calls,
     * stays sorted, and is never cleared here.
     */
    public static ArrayList<String> visitedPathMissions = new ArrayList<>();
    public boolean hasObjectiveSuffix;
    public DictionaryKeyValue<String,String> objectTypes;
    public ArrayList<String> glowVfxObjects;
    /**
     * Set in populateLevel when the area number is 5 or more. It also makes setUnlocked ignore
     * every call.
     */
    public boolean bonusArea = false;
    public int areaNumber;
    public float getLevelTime() {
        return levelTime;
    }
    public String getCustomerStackNormalized() {
        return customerStackNormalized;
    }

    public boolean getLightShadow() {
        return lightShadow;
    }

    /** Customers come in the level's order unless it asks for a random sequence. */
    public boolean isOrdered() {
        return !useRandomSequence;
    }

    public boolean getForceNonDuplicateCustomers() {
        return forceNonDuplicateCustomers;
    }

    /**
     * True only when both tutorial times differ from the TutorialHand2 defaults. Absent keys are
     * filled with exactly those defaults, so a level that sets only tutorialIdleTime still returns
     * false.
     */
    public boolean hasTutorialTiming() {
        return tutorialIdleTime != TutorialHand2.holdDuration && tutorialAfterClickTime != TutorialHand2.hintDelay;
    }

    public enum Objective {
        time, customer,amount
    }

    public int getLevelId() {
        return levelId;
    }

    /**
     * Bonus-area levels keep whatever unlock state createLevel gave them, because createLevel
     * writes the field directly instead of calling this.
     */
    public void setUnlocked(boolean unlocked) {
        if(bonusArea)
            return;
        this.unlocked = unlocked;
    }

    public void setFinished(boolean isWon) {
        this.finished = isWon;
    }


    public String getArea() {
        return area;
    }


    public String getMission() {
        return mission;
    }

    public String getMissionTitle() {
        return missionTitle;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getCustomerCount() {
        return customerCount;
    }

    public float getInitialTimer() {
        return initialTimer;
    }

    public String getIntervalBetweenTwoCustomerSpawn() {
        return intervalBetweenTwoCustomerSpawn;
    }

    public String getIntervalBetweenStack() {
        return intervalBetweenStack;
    }

    public String getNoOfOrders() {
        return noOfOrders;
    }

    public String getTimerForCustomer() {
        return timerForCustomer;
    }

    public int getLimitSpawnedCustomers() {
        return limitSpawnedCustomers;
    }

    public Objective getObjective() {
        return objective;
    }

    public String getPathArea() {
        return pathArea;
    }

    public String getPathMission() {
        return pathMission;
    }

    public float getPriceGoal() {
        return priceGoal;
    }

    public JsonValue getOrders() {
        return orders;
    }

    public String[] getCustomerFolderOrder() {
        return customerFolderOrder;
    }

    public JsonValue getBannedOrders() {
        return bannedOrders;
    }

    public ArrayList<String> getGlowVfxObjects() {
        return glowVfxObjects;
    }

    public String getLevelNumber() {
        return levelNumber;
    }

    public int getStaminaRequired(){return staminaRequired;}
    /**
     * Converts "mm:ss" to seconds: "02:30" gives 2*60+30 = 150. A string without ':' gives 0, only
     * the first two parts count ("1:02:03" gives 62), and non-numeric parts throw
     * NumberFormatException.
     */
    public static float parseLevelTime(String levelTime) {
        if (!levelTime.contains(":"))
            return 0;

        String[] split = levelTime.split(":");
        String min = split[0], sec = split[1];
        return Integer.parseInt(min) * 60 + Integer.parseInt(sec);
    }

    public static Level createLevel(int levelId, JsonValue obj) {
        Level level = new Level(levelId);

        // Any exception stops populating partway, so the level is still returned, with the fields
        // set before the failure filled in and the rest at their defaults.
        try {
            populateLevel(obj, level);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Goes to the field directly, so bonus-area levels get an unlock state here too.
        // Non-release builds then unlock every level.
        level.unlocked = !LevelInfo.isLevelLocked(level.levelId);
        if(!Game.isReleaseBuild)
            level.unlocked = true;

        if("2".equalsIgnoreCase(level.getArea()) && "5".equalsIgnoreCase(level.getMission())){
        } else if("3".equalsIgnoreCase(level.getArea()) && "1".equalsIgnoreCase(level.getMission())){
        }

        return level;
    }

    /**
     * Returns the default when the node is null or lacks the key. This lets a level omit the whole
     * customerSpawner block.
     */
    public static String getStringOrDefault(JsonValue child, String key, String defaultValue) {
        if (child != null) {
            if (child.has(key))
                return child.getString(key);
            else
                return defaultValue;
        } else
            return defaultValue;
    }

    public Level(int levelId) {
        this.levelId = levelId;

    }

    /**
     * The order of steps matters: area and mission are read before their path fallbacks, cellWidth
     * and cellHeight before the grid copies, and levelTime and tutorialIdleTime before the aliases
     * at the end. displayName and Mission are read without defaults, so libGDX throws if either is
     * missing.
     */
    public static void populateLevel(JsonValue obj, Level level) {
        level.displayName = obj.getString("displayName");
        level.levelNumber = "1";
        level.name = obj.name;
        // The area string is stored and parsed in one step, defaulting to "1". A non-numeric area
        // throws here and stops the rest of the populating.
        level.areaNumber = Integer.parseInt(level.area = obj.getString("area", "1"));
        if(level.areaNumber >= 5) {
            level.bonusArea = true;
        }
        level.mission = obj.getString("Mission");
        level.missionTitle = "Mission " + level.mission;
        // Falls back to the area and mission values just read, which is why those reads come
        // first.
        level.pathArea = obj.getString("pathArea", level.area);
        level.pathMission = obj.getString("pathMission", level.mission);
        // fails on a non-numeric mission
        Integer.parseInt(level.mission);
        // Adds the path mission only once, then sorts the whole shared list again on every call.
        if (!visitedPathMissions.contains(level.pathMission))
            visitedPathMissions.add(level.pathMission);
        visitedPathMissions.sort();
        level.mode = MODE.NORMAL;
        level.staminaRequired = Integer.parseInt(obj.getString("staminaRequired", "0"));
        // Promo mode zeroes the stamina cost whatever the JSON says.
        if(Game.isPromoMode)
            level.staminaRequired = 0;
        // updateRectScale stays 0 when the key is absent.
        if (obj.has("updateRectScale"))
            level.updateRectScale = Float.parseFloat(obj.getString("updateRectScale"));
        level.riflePower = Integer.parseInt(obj.getString("riflePower", "0"));
        // True as soon as the key exists, whatever its value, even "false".
        level.removeDeco = (obj.has("removeDeco"));
        level.pistolPower = Integer.parseInt(obj.getString("pistolPower", "0"));
        level.meleePower = Integer.parseInt(obj.getString("meleePower", "0"));
        level.meleeRecommended = obj.getString("meleeRecommended", "0");
        level.pistolRecommended = obj.getString("pistolRecommended", "0");
        level.rifleRecommended1 = obj.getString("rifleRecommended1", "0");
        level.rifleRecommended2 = obj.getString("rifleRecommended2", "0");
        // Boolean.parseBoolean gives true only for "true" in any letter case. Any other text
        // counts as false.
        level.bossLevel = Boolean.parseBoolean(obj.getString("isBossLevel", "false"));
        level.lastMission = Boolean.parseBoolean(obj.getString("lastMission", "false"));
        level.dishesToServe = Float.parseFloat(obj.getString("dishesToServe", "0"));
        level.levelTime = parseLevelTime(obj.getString("levelTime", "00:00"));
        level.customersToServe = Float.parseFloat(obj.getString("customersToServe", "0"));
        // Light shadows only for the exact value "light"; any other value, or no key, means dark.
        level.lightShadow=obj.getString("shadowType", "dark").equals("light");
        // The defaults are the TutorialHand2 values turned into strings, so an absent key
        // reproduces them exactly, which hasTutorialTiming depends on.
        level.tutorialIdleTime = Float.parseFloat(obj.getString("tutorialIdleTime", TutorialHand2.holdDuration+""));
        level.tutorialAfterClickTime = Float.parseFloat(obj.getString("tutorialAfterClickTime",TutorialHand2.hintDelay+""));
        level.chefTableSlots = Integer.parseInt(obj.getString("chefTableSlots", "2"));
        level.musicPath = obj.getString("musicPath", "");
        level.originalName = level.displayName;
        // -1 marks a level with no waitingTime key.
        level.waitingTime = Float.parseFloat(obj.getString("waitingTime", "-1"));
        level.cellHeight = Integer.parseInt(obj.getString("cellHeight", "0"));
        level.cellWidth = Integer.parseInt(obj.getString("cellWidth", "0"));
        level.gridCellWidth = level.cellWidth;
        level.gridCellHeight = level.cellHeight;
        obj.get("dustBin");
        level.orders = obj.get("orders");
        level.bannedOrders = obj.get("bannedOrders");
        level.tutorialHandTimerOrder = obj.get("tutorialHandTimerOrder");
        level.tutorialRecipes = level.tutorialHandTimerOrder;

        // Stays null when absent. "a,b" becomes {"a","b"}.
        if (obj.has("customerFolder"))
            level.customerFolder = obj.get("customerFolder").asString().split(",");

        // "amount_hide" splits into {"amount","hide"}, giving objective amount with
        // hasObjectiveSuffix true. "time" gives time without a suffix. valueOf is case-sensitive
        // and throws for unknown names. The default carries a suffix, so a level with no objective
        // key gets the flag.
        String[] objectiveString = getStringOrDefault(obj, "objective", "amount_hide").split("_");
        level.objective = Objective.valueOf(objectiveString[0]);

        if(objectiveString.length > 1)
            level.hasObjectiveSuffix = true;
        // May be null. Every read below goes through getStringOrDefault, and customerFolderOrder
        // has its own null check.
        JsonValue customerSpawner = obj.get("customerSpawner");


        level.initialTimer = Float.parseFloat(getStringOrDefault(customerSpawner, "initialTimer", "4"));
        level.customerCount = Integer.parseInt(getStringOrDefault(customerSpawner, "customerCount", "50"));
        level.noOfOrders = getStringOrDefault(customerSpawner, "noOfOrders", "1-1");
        level.timerForCustomer = getStringOrDefault(customerSpawner, "timerForCustomer", "10-10");
        level.customerStack = getStringOrDefault(customerSpawner, "customerStack", "1|2|2|3|3");
        // Needs customerStack set just above. It fills customerStacks and customerStackNormalized
        // from it.
        level.parseCustomerStack(level.customerStack);
        level.intervalBetweenTwoCustomerSpawn = getStringOrDefault(customerSpawner, "intervalBetweenTwoCustomerSpawn", "3-3");
        level.intervalBetweenStack = getStringOrDefault(customerSpawner, "intervalBetweenStack", "3-3");
        // Never null afterwards: an empty array when the key is missing.
        level.customerFolderOrder = new String[0];
        if (customerSpawner != null && customerSpawner.get("customerFolderOrder") != null)
            level.customerFolderOrder = customerSpawner.get("customerFolderOrder").asStringArray();

        // The percent sign is removed before parsing, so "75%" gives 75 and the default gives 50.
        level.priceGoal = Float.parseFloat(getStringOrDefault(customerSpawner, "priceGoal", "50%").replace("%", ""));
        level.useRandomSequence = Boolean.parseBoolean(getStringOrDefault(customerSpawner, "useRandomSequence", "false"));
        level.forceNonDuplicateCustomers = Boolean.parseBoolean(getStringOrDefault(customerSpawner, "forceNonDuplicateCustomers", "true"));
        level.limitSpawnedCustomers = Integer.parseInt(getStringOrDefault(customerSpawner, "limitSpawnedCustomers", "3"));

        // New containers on every call replace those from any earlier populate.
        level.objectTypes = new DictionaryKeyValue<String, String>();
        level.glowVfxObjects = new ArrayList<String>();
        // Both names point at one map object, so the puts below show through containerIds as well.
        level.containerIds = level.objectTypes;
        if(obj.has("objectProperties")) {
            for (JsonValue object : obj.get("objectProperties")) {
                String objectName = object.name;
                String objectValue = object.asString();
                // Values look like "type" or "type-glowVFX". "pan-glowVFX" stores "pan" and marks
                // the object for glow. "---".split("-") returns an empty array, so that value is
                // special-cased to keep "---" as the type.
                String[] split = objectValue.split("-");
                if(objectValue.equals("---"))
                    split = new String[]{"---"};
                // Keys are lower-cased here, but glowVfxObjects keeps the name's original case.
                level.objectTypes.put(objectName.toLowerCase(),split[0]);
                if(split.length > 1 && split[1].equals("glowVFX"))
                    level.glowVfxObjects.add(objectName);
            }
        }
        level.assistantProperties = obj.get("assistantProperties");
        // These aliases are copies of values at this point. A later change to bonusArea,
        // musicPath, levelTime or tutorialIdleTime does not reach them.
        level.isBonusLevel = level.usesAreaStamina = level.bonusArea;
        level.musicFilePath = level.musicPath;
        level.hintDelay = level.levelTime;
        level.tutorialDelay = level.tutorialIdleTime;
    }

    /** The container types of the level's objects, keyed by lower-case entity name (= objectTypes). */
    public DictionaryKeyValue<String, String> containerIds;
    /** Same values as cellWidth / cellHeight, under the names the path grid reads. */
    public int gridCellWidth, gridCellHeight;
    /** = bonusArea. */
    public boolean isBonusLevel;
    /** = musicPath. */
    public String musicFilePath;
    /** The level timer's length (= levelTime). */
    public float hintDelay;
    /** The tutorial hand's idle delay (= tutorialIdleTime). */
    public float tutorialDelay;
    /** The tutorial hand's timed order (= tutorialHandTimerOrder). */
    public JsonValue tutorialRecipes;
    /** Bonus areas take their stamina cap from the area's config. */
    public boolean usesAreaStamina;
    /** Spawned wave members are scaled to the level (shooter levels only; cafe levels leave it off). */
    public boolean scaleSpawns;
    /**
     * Written only through setAttempted.
     */
    public boolean attempted;

    /**
     * This and the next three getters all return levelId under other names.
     */
    public int getIndex() {
        return levelId;
    }

    public int getLevelIndex() {
        return levelId;
    }

    public int getCurrentLevel() {
        return levelId;
    }

    /** This level's index (0-based); its callers add 1 for the level number. */
    public int getLastUnlockedLevel() {
        return levelId;
    }

    public String getName() {
        return name;
    }

    public String[] getCustomerSkeletons() {
        return customerFolderOrder;
    }

    public ArrayList<String> getHighlightedEntities() {
        return glowVfxObjects;
    }

    public float getInitialDelay() {
        return initialTimer;
    }

    public int getMaxCustomers() {
        return customerCount;
    }

    public int getMaxCustomersOnScreen() {
        return limitSpawnedCustomers;
    }

    /** "min-max" seconds a customer waits for its order. */
    public String getOrderWaitRange() {
        return timerForCustomer;
    }

    /** Percentage of the customers that must be served (priceGoal, "50%" gives 50). */
    public float getPassPercentage() {
        return priceGoal;
    }

    public String getSpawnInterval() {
        return intervalBetweenTwoCustomerSpawn;
    }

    public String getWaveDelay() {
        return intervalBetweenStack;
    }

    /** '|'-separated customers per wave, e.g. "1|2|2|3|3". */
    public String getWaveSizes() {
        return customerStack;
    }

    public boolean hasLightShadow() {
        return lightShadow;
    }

    /**
     * True only for the customer objective, which is parsed from the prefix before any '_'.
     */
    public boolean isCustomerLevel() {
        return objective == Objective.customer;
    }

    public boolean isTutorialLevel() {
        return hasTutorialTiming();
    }

    /** Order combinations the level bans (= bannedOrders). */
    public JsonValue getInvalidCombos() {
        return bannedOrders;
    }

    /** The stamina cap the game-over refill aims for. */
    public int getMaxStamina() {
        // Reads the player profile's static value, so every level returns the same number.
        return PlayerProfile.maxStamina;
    }

    public void setAttempted(boolean attempted) {
        this.attempted = attempted;
    }

    /**
     * Forwards to setFinished, so completed and finished are one flag.
     */
    public void setCompleted(boolean completed) {
        setFinished(completed);
    }

    public boolean getHasObjectiveSuffix() {
        return hasObjectiveSuffix;
    }

    public int pendingCount;

    public boolean getFinished() {
        return finished;
    }

    public boolean getUnlocked() {
        return unlocked;
    }

    /**
     * Waves are '|'-separated counts, optionally followed by '_' and a comma list of customers.
     * "1|2_chef,kid|3" gives customerStackNormalized "1|2|3|" (with a trailing bar) and
     * customerStacks {1: [chef, kid]}. Waves without '_' get no map entry.
     */
    public final void parseCustomerStack(String customerStack) {
        customerStacks = new DictionaryKeyValue<Integer, ArrayList<String>>();
        StringBuilder normalizedCStack = new StringBuilder("");
        // The bar is escaped because split takes a regex, and a bare "|" would match the empty
        // string and split between every character.
        String[] stackData = customerStack.split("\\|");
        for (int i = 0; i < stackData.length; i++) {
            String[] split = null;
            if (stackData[i].contains("_")) {
                // Only the text before the first '_' and the text after it are used; any further
                // '_' parts are dropped.
                split = stackData[i].split("_");
                String stackValue = split[0];
                String[] custList = split[1].split(",");
                ArrayList<String> customerList = new ArrayList<>();
                for (int k = 0; k < custList.length; k++) {
                    customerList.add(custList[k]);
                }
                normalizedCStack.append(stackValue);
                normalizedCStack.append("|");
                customerStacks.put(i, customerList);
            } else {
                normalizedCStack.append(stackData[i]);
                normalizedCStack.append("|");
            }
        }
        customerStackNormalized = normalizedCStack.toString();
    }



    /**
     * Restores the displayName that populateLevel saved in originalName.
     */
    public void resetName() {
        setDisplayName(originalName);
        needsReset = false;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        // levelNumber is always "1" after populateLevel, so a level named "Harbor" prints as
        // "1-Harbor".
        return levelNumber + "-" + getDisplayName();
    }

    /**
     * Returns true at once when primary slot 0 is empty. Otherwise the branch depends on the game
     * mode. Modes 1004 and 1008 compare InformationCenter counts against the mode's budget, rank
     * and level divided by 1.6. Boss fights flag any slot whose status is not "ok". Other modes
     * compare against the current level's weapon powers divided by 1.6. The second primary gun
     * counts only while "secondPrimaryGunSlot" is reported inactive and slot 1 holds a gun.
     */
    public static boolean isUnderpowered() {
        // Fetched first, but only the last branch uses it.
        Level currentLevel = LevelInfo.getCurrentLevel();
        if(GunSlotAndEquip.getPrimaryGun(0) == null)
            return true;
        if(1004 == LevelInfo.currentGameMode.modeId || 1008 == LevelInfo.currentGameMode.modeId) {
            // Threshold example: a budget of 16 gives 16/1.6 = 10, so a primary gun count of 10 or
            // less makes the player underpowered.
            return InformationCenter.getCount(GunSlotAndEquip.getPrimaryGun(0).id) <= LevelInfo.currentGameMode.budget / 1.6f
                    || (!InformationCenter.isActive("secondPrimaryGunSlot") && GunSlotAndEquip.getPrimaryGun(1) != null && InformationCenter.getCount(GunSlotAndEquip.getPrimaryGun(1).id) <= LevelInfo.currentGameMode.budget / 1.6f)
                    || InformationCenter.getCount(GunSlotAndEquip.getSecondaryGun(0).id) <= LevelInfo.currentGameMode.rank / 1.6f
                    || InformationCenter.getCount(GunSlotAndEquip.getMeleeId()) <= LevelInfo.currentGameMode.level / 1.6f;
        } else if(LevelInfo.currentGameMode.bossFight){
            boolean isUnderPowered = !GunSlotAndEquip.getGunStatus(GunSlotAndEquip.getPrimaryGun(0).id).equals("ok") || (!InformationCenter.isActive("secondPrimaryGunSlot") && GunSlotAndEquip.getPrimaryGun(1) != null && !GunSlotAndEquip.getGunStatus(GunSlotAndEquip.getPrimaryGun(1).id).equals("ok")) || !GunSlotAndEquip.getGunStatus(GunSlotAndEquip.getSecondaryGun(0).id).equals("ok") || !GunSlotAndEquip.getGunStatus(GunSlotAndEquip.getMeleeId()).equals("ok");

            return isUnderPowered;
        } else {
            if(currentLevel == null)
                return false;
           // Uses <=, so a level without power keys (power 0, threshold 0) flags any slot whose
           // count is 0. riflePower 8 gives a threshold of 5.
           return InformationCenter.getCount(GunSlotAndEquip.getPrimaryGun(0).id) <= currentLevel.riflePower/1.6f
                   || (!InformationCenter.isActive("secondPrimaryGunSlot") && GunSlotAndEquip.getPrimaryGun(1) != null && InformationCenter.getCount(GunSlotAndEquip.getPrimaryGun(1).id) <= currentLevel.riflePower/1.6f)
                   || InformationCenter.getCount(GunSlotAndEquip.getSecondaryGun(0).id) <= currentLevel.pistolPower/1.6f
                   || InformationCenter.getCount(GunSlotAndEquip.getMeleeId()) <= currentLevel.meleePower/1.6f;
        }

    }

    /** The "|"-separated order counts of the level (same as getNoOfOrders). */
    public String getOrderCounts() {
        return getNoOfOrders();
    }
}
