/*
 * One upgrade slot of a CafeFoodContainer. It holds an optional CafeFoodOrder and two skeletons
 * built from the upgrade-panel data: a price tag on the container's "levelTag" bone for its index,
 * and a panel that shows the level needed to unlock. tryUpgrade checks the exiting state, unlock
 * level, target level and coins before charging and calling container.advanceUpgrade. update
 * positions and advances both skeletons each frame, and onAnimationComplete moves the panel from
 * entry to idle to exit and then hides it. foodBone must be assigned before setInfo or update,
 * because findLevel and the positioning code read it.
 */
package com.taltavik.newgameproject.cafe;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;

public class ContainerSlot implements AnimationEventListener
{
    public static int idleAnimId = PlatformService.stringToId("panelIdle");

    public static int exitAnimId = PlatformService.stringToId("panelExit");

    public static int entryAnimId = PlatformService.stringToId("panelEntry");

    /**
     * Index of the level whose bone list contains foodBone; the slot can be bought only when the
     * container's next level equals it.
     */
    public int targetLevel;

    /**
     * Counts taps made while exiting; update resets it once the 0.5-second waitTimer has elapsed.
     */
    public int waitCount;

    public static int lockIdleId;

    static
    {
        PlatformService.stringToId("priceDeduct");
        lockIdleId = PlatformService.stringToId("lockIdle");
    }

    public Timer waitTimer = new Timer(0.5f);

    public Slot levelSlot;

    public SpineSkeleton panelSkeleton = new SpineSkeleton(this, BitmapCacher.containerUpgradePanelSkeleton);

    public SpineSkeleton priceSkeleton;

    public CafeFoodContainer container;

    public Bone spawnBone;

    public Bone foodBone;

    public Bone panelCoinBone;

    public Bone priceCoinBone;

    public boolean showLevel;

    public boolean exiting;

    public boolean active;

    public CafeFoodOrder order;

    public boolean flag;

    public Bone levelTagBone;

    public Bone priceBone;

    public void setInfo(ContainerInfo info)
    {
        targetLevel = findLevel(info);
    }

    public ContainerSlot(CafeFoodContainer container, int index) {
        priceSkeleton = new SpineSkeleton(this, BitmapCacher.containerUpgradePanelSkeleton);

        // The price tag loops lockIdle until update sees the slot unlocked and at its target
        // level, then switches it to idle.
        priceSkeleton.playAnimation(lockIdleId, true);

        panelCoinBone = panelSkeleton.skeleton.findBone("coinBone");
        priceCoinBone = priceSkeleton.skeleton.findBone("coinBone");

        // Null when the container skeleton has no bone for this index, in which case update and
        // render skip the price tag entirely.
        levelTagBone = container.animation.spineSkeleton.skeleton.findBone("levelTag" + index);

        this.container = container;
    }

    public boolean canAfford()
    {
        return ScoreManager.getTotalCoins() >= getPrice();
    }

    public void reset()
    {
        waitCount = 0;
        // The slot is cleared and the order detached only when a levelSlot exists, but the order
        // reference is always dropped.
        if(levelSlot != null)
        {
            SpineSkeleton.clearSlot(levelSlot);
            if (order != null) order.parentObject = null;
        }
        order = null;
    }

    public CafeFoodContainer getContainer() {
        return container;
    }

    public int getPrice()
    {
        // Reads the price of the next level, so upgradeLevel 1 reads prices[2]; this requires
        // upgradeLevel + 1 to be below levelCount.
        return container.info.prices[container.upgradeLevel + 1];
    }

    /**
     * Returns the first level whose bone list names foodBone exactly: with bones {"a,b", "c"} and
     * foodBone "c", the result is 1. No match also returns 0, the same as a match on the first
     * level.
     */
    public final int findLevel(ContainerInfo info)
    {
        for(int i = 0; i < info.levelCount; i++)
        {
            String[] bones = info.bones[i].split(",");
            for(int j =0; j < bones.length; j++)
            {
                if(bones[j].equals(foodBone.getData().getName()))
                {
                    return i;
                }
            }
        }
        return 0;
    }

    public boolean isUnlocked()
    {
        ContainerInfo info = container.info;
        // Returns false once no next level exists. Otherwise, with the last unlocked level at 4
        // the player counts as level 5, which unlocks any next level whose threshold is at most 5.
        if(container.upgradeLevel + 1 < info.unlockLevels.length)
        {
            int currentLevel = LevelInfo.getCurrentLevel().getLastUnlockedLevel() + 1;
            if(currentLevel >= info.unlockLevels[container.upgradeLevel + 1])
            {
                return true;
            }
        }
        return false;
    }

    public boolean isTargetLevel()
    {
        if(container.upgradeLevel + 1 == targetLevel)
        {
            return true;
        }
        else{
            return false;
        }
    }

    public boolean hasOrder()
    {
        return order != null;
    }

    public void tryUpgrade()
    {
        // While exiting, taps are only counted and the wait timer is restarted.
        if(exiting)
        {
            waitCount++;
            waitTimer.start();
        }
        else
        {
            // A locked slot shows the unlock panel; onAnimationComplete hides it again after the
            // entry, idle and exit animations.
            if(!isUnlocked())
            {
                panelSkeleton.playAnimation(entryAnimId, false);
                showLevel = true;
                return;
            }
            else if(!isTargetLevel())
            {
                return;
            }

            if(!canAfford())
            {
                SoundManager.playSoundSimple(152, false);
                // The no-money effect appears at the camera centre above other entities (depth
                // 100) and shows the missing price.
                VFX vfx = VFX.spawnPlain(VFX.noMoneyId, CameraController.getCenterX(), CameraController.getCenterY(), false,1, null);
                if(vfx != null) {
                    vfx.baseDepth = 100;
                    vfx.depth = 100;
                    vfx.setDisplayText(getPrice() + "");
                }
            }
            else {
                SoundManager.playSoundSimple(153, false);

                // Coins are removed before advanceUpgrade, so getPrice still reads the price of
                // the level being bought.
                ScoreManager.removeCoins(getPrice());

                container.advanceUpgrade();

                Entity unlockVFX = VFX.spawnFollowingDefault(VFX.unlockId, foodBone, false, 1, null);
                if (unlockVFX != null) {
                    unlockVFX.baseDepth = 100;
                    unlockVFX.depth = 100;
                }
            }
        }
    }

    public void render(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch c, Point cameraOffset)
    {
        if(order != null)
        {
            order.drawHiddenOrder(c, cameraOffset);
        }

        if(showLevel)
        {
            SpineSkeleton.drawSkeleton(c, panelSkeleton.skeleton, cameraOffset);

            // The required level is drawn only during the panel's idle phase, centred on the coin
            // bone: x is the bone x minus half the scaled text width minus the camera x, and y is
            // offset the same way by half the line height.
            if(panelSkeleton.currentAnimation == idleAnimId)
            {
                String text = "Level " + container.info.unlockLevels[targetLevel];
               GameFont font = Game.fontGoldenNumber;
               float scale = panelCoinBone.getScaleX();
               font.drawString(c,text, panelCoinBone.getWorldX() - font.stringWidth(text) / 2f * scale - cameraOffset.x, panelCoinBone.getWorldY() -font.lineHeight()/2f * scale - cameraOffset.y, scale);
            }
        }

        // The tag skeleton is drawn in all three branches; only the purchasable target level adds
        // the price text.
        if(!exiting && levelTagBone!= null)
        {
            if(!isUnlocked())
            {
                SpineSkeleton.drawSkeleton(c, this.priceSkeleton.skeleton, cameraOffset);
            }
            else
            {
                if(!isTargetLevel())
                {
                    SpineSkeleton.drawSkeleton(c, this.priceSkeleton.skeleton, cameraOffset);
                }
                else
                {
                    SpineSkeleton.drawSkeleton(c, this.priceSkeleton.skeleton, cameraOffset);
                    // prices[targetLevel] equals getPrice() here, because isTargetLevel means
                    // upgradeLevel + 1 equals targetLevel.
                    String text = "`" + container.info.prices[targetLevel];
                    GameFont font = Game.fontGoldenNumber;
                    float scale = priceCoinBone.getScaleX();


                    font.drawString(c,text, priceCoinBone.getWorldX() - font.stringWidth(text) / 2f * scale - cameraOffset.x, priceCoinBone.getWorldY() -font.lineHeight()/2f * scale - cameraOffset.y, scale);
                }
            }
        }
    }

    public void renderOrder(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch c, Point cameraOffset)
    {
        if(order != null)
        {
            order.drawTimers(c, cameraOffset);
        }
    }

    public void update()
    {
        if(waitTimer.hasElapsed())
        {
            waitCount = 0;
            waitTimer.stop();
        }

        if(showLevel) {
            // During its own entry, idle and exit animations the panel follows the level tag bone
            // when there is one; otherwise it follows foodBone.
            if(panelSkeleton.currentAnimation == entryAnimId || panelSkeleton.currentAnimation == exitAnimId || panelSkeleton.currentAnimation == idleAnimId)
            {
                if(levelTagBone != null) {
                    panelSkeleton.skeleton.setX(levelTagBone.getWorldX());
                    panelSkeleton.skeleton.setY(levelTagBone.getWorldY());
                }
                else
                {
                    panelSkeleton.skeleton.setX(foodBone.getWorldX());
                    panelSkeleton.skeleton.setY(foodBone.getWorldY());
                }
            }
            else {
                panelSkeleton.skeleton.setX(foodBone.getWorldX());
                panelSkeleton.skeleton.setY(foodBone.getWorldY());
            }

            // The panel skeleton is advanced only while it is shown.
            panelSkeleton.updateFrame();
        }

        if(levelTagBone != null)
        {
            if(isUnlocked())
            {
                if(isTargetLevel())
                {
                    // Checking the current animation first stops the idle loop from restarting
                    // every frame.
                    if(priceSkeleton.currentAnimation != idleAnimId)
                    {
                        priceSkeleton.playAnimation(idleAnimId, true);
                    }
                }
            }

            // The root scale is reset to 1 every frame before the tag is placed on the level tag
            // bone.
            priceSkeleton.skeleton.getRootBone().setScale(1f);

            priceSkeleton.skeleton.setX(levelTagBone.getWorldX());
            priceSkeleton.skeleton.setY(levelTagBone.getWorldY());
            priceSkeleton.updateFrame();
        }
    }

    @Override
    public void onAnimationComplete(int id) {
        // Idle is played without looping in the entry step, so its completion is what starts the
        // exit animation.
        if(id == idleAnimId)
        {
            panelSkeleton.playAnimation(exitAnimId, false);
        }
        else if(id == entryAnimId)
        {
            panelSkeleton.playAnimation(idleAnimId, false);
        }
        else if(id == exitAnimId)
        {
            showLevel = false;
        }
    }

    @Override
    public void onAnimationEvent(int id, float trackIndex, String event) {

    }

    @Override
    public void onAnimationLoop(int id, int trackIndex) {

    }

    /** The slot itself (drawn behind its order). */
    public void paintBack(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch c, Point cameraOffset) { render(c, cameraOffset); }

    /** The order on the slot (drawn in front). */
    public void paintFront(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch c, Point cameraOffset) { renderOrder(c, cameraOffset); }
}
