package com.taltavik.newgameproject.cafe;

import com.taltavik.platform.PlatformService;

import e.b.a.y.o;

/**
 * Configuration for one food container, read from a data node. Per-level arrays are indexed from
 * 0, so index i holds level i+1.
 */
public class ContainerInfo {
    public String name;

    public String[] totalBones;

    public String[] bones;
    public String[] timerBones;

    public String[] readyBones;

    public String[] drawOrderSlots;
    public String path;

    public String idleAnim;

    public String clickAnim;

    public String cookingSound;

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
    public int startUpgradeAt;

    public int[] slotCounts;

    public int levelCount;

    public int[] animations;

    public int[] makingAnimations;

    public float[] cookingTimes;

    public float[] burningTimes;

    public int unlockLevels[];

    public int prices[];

    public ContainerInfo(o node) {
        name = node.R();

        o totalBonesNode = node.p("info").p("totalBones");
        // totalBones is a comma-separated list. It stays null when the node is absent.
        if (totalBonesNode != null) totalBones = totalBonesNode.l().split(",");


        if (node.p("info").p("path") != null)  path = node.p("info").p("path").l();

        startUpgradeAt = 0;
        if (node.p("info").p("startUpgradeAt") != null) {
            // Converts the 1-based value to a 0-based index, so 3 becomes 2. Absent means 0.
            startUpgradeAt = node.p("info").p("startUpgradeAt").e() -1;
        }

        if (node.p("idleAnim") != null)
            idleAnim = node.p("idleAnim").l();

        if (node.p("clickAnim") != null)
            clickAnim = node.p("clickAnim").l();

        if (node.p("autoFill") != null) autoFill = node.p("autoFill").a();
        else autoFill = false;

        if (node.p("useSlotXForWaitressDestination") != null) useSlotXForWaitress = node.p("useSlotXForWaitressDestination").a();
        else useSlotXForWaitress = false;

        if (node.p("showInQuickShop") != null) showInQuickShop = node.p("showInQuickShop").a();
        else showInQuickShop = false;

        if (node.p("waitressDestinationOffsetY") != null) waitressOffsetY = node.p("waitressDestinationOffsetY").c();
        else waitressOffsetY = 0;
        if (node.p("waitressDestinationOffsetX") != null) waitressOffsetX = node.p("waitressDestinationOffsetX").c();
        else waitressOffsetX = 0;

        scale = 1f;
        if (node.p("scale") != null) scale = node.p("scale").c();

        glowVfxScale = 1f;
        if (node.p("glowVFXScale") != null) glowVfxScale = node.p("glowVFXScale").c();

        cookingSound = null;
        if (node.p("cookingSound") != null) cookingSound = node.p("cookingSound").l();

        wobble = true;
        if (node.p("wobble") != null) wobble = node.p("wobble").a();

        o tapAction = node.p("info").p("tapAction");
        if (tapAction != null) {
            // Only the first child of tapAction is read. The checks run in order and a later match
            // overwrites an earlier one. With no match, tapActionType stays null.
            o tapActionType = tapAction.o(0);
            if (tapActionType.e_4.contains("createFood")) {
                // createFoodName is only set for createFood actions.
                createFoodName = tapActionType.l();
                this.tapActionType = "createFood";
            }
            if (tapActionType.e_4.contains("sendFoodToPlayer")) {
                this.tapActionType = "sendFoodToPlayer";
            }
            if (tapActionType.e_4.contains("cook")) {
                this.tapActionType = "cook";
            }
            if (tapActionType.e_4.contains("modifyFood")) {
                this.tapActionType = "modifyFood";
            }
        }

        // Without a levels node, every per-level array stays null and levelCount stays 0.
        o levelsNode = node.p("levels");

        if (levelsNode != null) {

            levelCount = levelsNode.j;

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
                // Levels are looked up by the keys "1" to levelCount, so the keys must run without
                // gaps.
                o level = levelsNode.p((i+1)+"");
                o slots = level.p("slots");
                if (slots != null) {
                    // Must be an integer string. Otherwise parseInt throws.
                    slotCounts[i] = Integer.parseInt(slots.l());
                }

                if (level.p("bones") != null) {
                    bones[i] = level.p("bones").l();
                }

                {
                    // Every level must have an animation. This lookup has no null check.
                    animations[i] = PlatformService.stringToId(level.p("animation").l());

                    if (level.p("makingAnimation") != null) {
                        makingAnimations[i] = PlatformService.stringToId(level.p("makingAnimation").l());
                    } else {
                        // -1 means the level has no making animation.
                        makingAnimations[i] = -1;
                    }
                }

                // A missing cookingTime or burningTime stays 0. Missing bones stay null.
                o cookingTime = level.p("cookingTime");
                if (cookingTime != null) {
                    cookingTimes[i] = Float.parseFloat(cookingTime.l());
                }

                o timerB = level.p("timerBones");
                if (timerB != null) {
                    timerBones[i] = timerB.l();
                }

                o readyB = level.p("readyBones");
                if (readyB != null) {
                    readyBones[i] = readyB.l();
                }

                o burningTime = level.p("burningTime");
                if (burningTime != null) {
                    burningTimes[i] = Float.parseFloat(burningTime.l());
                }

                o levelToUnlock = level.p("levelToUnlockAt");
                if(levelToUnlock != null)
                {
                    unlockLevels[i] = levelToUnlock.e();
                }
                else
                {
                    // A level with no unlock requirement counts as unlocked at level 1.
                    unlockLevels[i] = 1;
                }

                o price = level.p("price");
                if(price != null)
                {
                    prices[i] = price.e();
                }
                else
                {
                    // A level with no price costs nothing.
                    prices[i] = 0;
                }

                o drawOrderSlot = level.p("drawOrderSlot");
                if(drawOrderSlot != null)
                {
                    drawOrderSlots[i] = drawOrderSlot.l();
                }
            }
        }
    }

    /**
     * Equality and hashCode use only the name, which must be non-null.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ContainerInfo) {
            ContainerInfo obj1 = ((ContainerInfo) obj);
            return this.name.equals(obj1.name);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
