/*
 * Parses one container definition from a libGDX JsonValue node, and the node's name becomes the
 * container's identity. Top-level keys give flags, scales and animation names. The "info" child
 * gives bones, path, upgrade start and tap action, and "levels" fills parallel per-level arrays
 * indexed from 0. Missing optional keys fall back to fixed defaults, but "info" and each level's
 * "animation" are read without a null check. Equality and hashing use only the name.
 */
package com.taltavik.newgameproject.cafe;

import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.utils.JsonValue;

public class ContainerInfo {
    public String name;

    /**
     * Split from a comma-separated string without trimming; stays null when "info" has no
     * "totalBones".
     */
    public String[] totalBones;

    /**
     * Kept as unsplit comma-separated strings per level; ContainerSlot.findLevel splits them when
     * matching a bone name.
     */
    public String[] bones;
    public String[] timerBones;

    public String[] readyBones;

    public String[] drawOrderSlots;
    public String path;

    public String idleAnim;

    public String clickAnim;

    public String cookingSound;

    /**
     * Holds "createFood", "sendFoodToPlayer", "cook" or "modifyFood", or stays null when "info"
     * has no "tapAction".
     */
    public String tapActionType;
    public String createFoodName;

    public boolean autoFill;

    public boolean useSlotXForWaitress;

    public boolean showInQuickShop;

    public float waitressOffsetY;
    public float waitressOffsetX;

    public float scale;
    public float glowVfxScale;

    public boolean wobble;
    /**
     * Stored zero-based: a JSON value of 3 becomes 2, and an absent key gives 0.
     */
    public int startUpgradeAt;

    public int[] slotCounts;

    public int levelCount;

    public int[] animations;

    /**
     * Filled with -1 for levels that have no "makingAnimation".
     */
    public int[] makingAnimations;

    public float[] cookingTimes;

    public float[] burningTimes;

    /**
     * Per-level unlock threshold, defaulting to 1; ContainerSlot.isUnlocked compares it with the
     * last unlocked level plus one.
     */
    public int unlockLevels[];

    public int prices[];

    public ContainerInfo(JsonValue node) {
        name = node.name();

        // node.get("info") is dereferenced directly here and below, so a node without "info"
        // throws a NullPointerException.
        JsonValue totalBonesNode = node.get("info").get("totalBones");
        if (totalBonesNode != null) totalBones = totalBonesNode.asString().split(",");


        if (node.get("info").get("path") != null)  path = node.get("info").get("path").asString();

        startUpgradeAt = 0;
        if (node.get("info").get("startUpgradeAt") != null) {
            startUpgradeAt = node.get("info").get("startUpgradeAt").asInt() -1;
        }

        // Unlike the fields above, these keys are read from the node itself rather than from its
        // "info" child.
        if (node.get("idleAnim") != null)
            idleAnim = node.get("idleAnim").asString();

        if (node.get("clickAnim") != null)
            clickAnim = node.get("clickAnim").asString();

        if (node.get("autoFill") != null) autoFill = node.get("autoFill").asBoolean();
        else autoFill = false;

        if (node.get("useSlotXForWaitressDestination") != null) useSlotXForWaitress = node.get("useSlotXForWaitressDestination").asBoolean();
        else useSlotXForWaitress = false;

        if (node.get("showInQuickShop") != null) showInQuickShop = node.get("showInQuickShop").asBoolean();
        else showInQuickShop = false;

        if (node.get("waitressDestinationOffsetY") != null) waitressOffsetY = node.get("waitressDestinationOffsetY").asFloat();
        else waitressOffsetY = 0;
        if (node.get("waitressDestinationOffsetX") != null) waitressOffsetX = node.get("waitressDestinationOffsetX").asFloat();
        else waitressOffsetX = 0;

        // Defaults are assigned before each lookup, so an absent key leaves scale and glowVfxScale
        // at 1 and wobble at true.
        scale = 1f;
        if (node.get("scale") != null) scale = node.get("scale").asFloat();

        glowVfxScale = 1f;
        if (node.get("glowVFXScale") != null) glowVfxScale = node.get("glowVFXScale").asFloat();

        cookingSound = null;
        if (node.get("cookingSound") != null) cookingSound = node.get("cookingSound").asString();

        wobble = true;
        if (node.get("wobble") != null) wobble = node.get("wobble").asBoolean();

        JsonValue tapAction = node.get("info").get("tapAction");
        if (tapAction != null) {
            // Only the first child of tapAction is examined, and its key name is matched by
            // substring. The checks are not exclusive, so a later match overwrites tapActionType.
            // createFoodName keeps the child's string value.
            JsonValue tapActionType = tapAction.get(0);
            if (tapActionType.name.contains("createFood")) {
                createFoodName = tapActionType.asString();
                this.tapActionType = "createFood";
            }
            if (tapActionType.name.contains("sendFoodToPlayer")) {
                this.tapActionType = "sendFoodToPlayer";
            }
            if (tapActionType.name.contains("cook")) {
                this.tapActionType = "cook";
            }
            if (tapActionType.name.contains("modifyFood")) {
                this.tapActionType = "modifyFood";
            }
        }

        JsonValue levelsNode = node.get("levels");

        if (levelsNode != null) {

            // Each per-level array is sized to this count; without a "levels" node all of them
            // stay null and levelCount stays 0.
            levelCount = levelsNode.size;

            slotCounts = new int[levelCount];

            bones = new String[levelCount];
            timerBones = new String[levelCount];
            readyBones = new String[levelCount];

            animations = new int[levelCount];

            makingAnimations = new int[levelCount];

            cookingTimes = new float[levelCount];

            burningTimes = new float[levelCount];

            drawOrderSlots = new String[levelCount];

            unlockLevels = new int[levelCount];

            prices = new int[levelCount];


            for (int i = 0; i < levelCount; i++) {
                // Levels are looked up by the keys "1" to "N" rather than by position, so the keys
                // must run consecutively from 1, or level is null and the next line throws.
                JsonValue level = levelsNode.get((i+1)+"");
                JsonValue slots = level.get("slots");
                if (slots != null) {
                    // Slot count and, below, cooking and burning times are stored as strings and
                    // parsed, so a non-numeric value throws NumberFormatException.
                    slotCounts[i] = Integer.parseInt(slots.asString());
                }

                if (level.get("bones") != null) {
                    bones[i] = level.get("bones").asString();
                }

                {
                    animations[i] = PlatformService.stringToId(level.get("animation").asString());

                    if (level.get("makingAnimation") != null) {
                        makingAnimations[i] = PlatformService.stringToId(level.get("makingAnimation").asString());
                    } else {
                        makingAnimations[i] = -1;
                    }
                }

                JsonValue cookingTime = level.get("cookingTime");
                if (cookingTime != null) {
                    cookingTimes[i] = Float.parseFloat(cookingTime.asString());
                }

                JsonValue timerB = level.get("timerBones");
                if (timerB != null) {
                    timerBones[i] = timerB.asString();
                }

                JsonValue readyB = level.get("readyBones");
                if (readyB != null) {
                    readyBones[i] = readyB.asString();
                }

                JsonValue burningTime = level.get("burningTime");
                if (burningTime != null) {
                    burningTimes[i] = Float.parseFloat(burningTime.asString());
                }

                JsonValue levelToUnlock = level.get("levelToUnlockAt");
                if(levelToUnlock != null)
                {
                    unlockLevels[i] = levelToUnlock.asInt();
                }
                else
                {
                    unlockLevels[i] = 1;
                }

                JsonValue price = level.get("price");
                if(price != null)
                {
                    prices[i] = price.asInt();
                }
                else
                {
                    // An absent price makes the level cost nothing, so ContainerSlot.canAfford is
                    // then always true.
                    prices[i] = 0;
                }

                JsonValue drawOrderSlot = level.get("drawOrderSlot");
                if(drawOrderSlot != null)
                {
                    drawOrderSlots[i] = drawOrderSlot.asString();
                }
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ContainerInfo) {
            ContainerInfo obj1 = ((ContainerInfo) obj);
            // Two infos are equal when their names match, which keeps hashCode consistent with
            // equals.
            return this.name.equals(obj1.name);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
