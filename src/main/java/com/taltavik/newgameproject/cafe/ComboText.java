/*
 * Pooled floating combo popup. createPool fills a shared ObjectPool with 15 instances, and acquire
 * takes one out and clears its removal flag. showCombo then plays the "combo" skeleton animation
 * once, with slot attachments chosen from the combo level and coin amount, and spawns an additive
 * effect on the "vfx" bone. When that animation completes, the object marks itself for removal and
 * falls back to the looping "blank" animation, and onIdle returns it to the pool. disposePool
 * disposes every pooled instance before dropping the pool, while resetPool only drops the
 * reference.
 */
package com.taltavik.newgameproject.cafe;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;

public class ComboText extends GameObject {
    /**
     * Shared by all instances; acquire and onIdle dereference it without a null check, so
     * createPool must have run first.
     */
    public static ObjectPool pool;
    public static int comboId = PlatformService.stringToId("combo");
    public static int blankId = PlatformService.stringToId("blank");
    public int vfxType;
    public String levelPrefix;
    /**
     * While true, drawEntity defers the first call of each pair to the polygon map; when false,
     * every call draws directly.
     */
    public boolean cullable = true ;
    public Slot coinSlot;
    public Slot comboNumberSlot;
    public Slot comboPlusSlot;
    public Slot comboSlot;
    public Bone vfxBone;
    /**
     * Slots and the bone are looked up once here so showCombo can set attachments by slot name;
     * starting on the looping blank animation keeps a fresh pooled object invisible.
     */
    public ComboText() {
        super(378);
        animation = new SkeletonAnimation(this, BitmapCacher.comboTextSkeleton);
        coinSlot =  animation.spineSkeleton.skeleton.findSlot("coin");
        comboNumberSlot =  animation.spineSkeleton.skeleton.findSlot("comboNumber");
        comboPlusSlot =  animation.spineSkeleton.skeleton.findSlot("comboPlus");
        comboSlot =  animation.spineSkeleton.skeleton.findSlot("combo");
        vfxBone = animation.spineSkeleton.skeleton.findBone("vfx");
        this.animation.setAnimation(blankId, true, -1);
    }

    public static void disposePool()
    {
        if(pool != null) {
            // Each entry of the pool's collection is treated as a list of ComboText instances;
            // null entries are skipped and each list is cleared after its members are disposed.
            Object obj[] = pool.objects.toArray();
            for (int i = 0; i < pool.objects.size(); i++) {
                ArrayList array = (ArrayList) obj[i];
                for (int j = 0; j < array.size(); j++) {
                    if(array.get(j) != null) {
                        ((ComboText) array.get(j)).dispose();
                    }
                }
                array.clear();
            }
            pool.clear();
        }
        // Runs even when the pool was already null, so acquire fails until createPool is called
        // again.
        pool = null;
    }

    public static ComboText acquire()
    {
        ComboText comboText = (ComboText) pool.getObject(ComboText.class);
        // An empty pool yields null, which is logged and returned, so callers must check the
        // result.
        if(comboText == null) Debug.print("ComboText Pool Empty", (short) 2);
        else comboText.deactivate();
        return comboText;
    }

    public static void createPool()
    {
        try
        {
            pool = new ObjectPool();
            // Exceptions are only printed, so a failure here surfaces later as a missing or empty
            // pool.
            pool.createObjects(ComboText.class, 15);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resetPool()
    {
        // Unlike disposePool, the pooled objects are not disposed here; only the reference is
        // dropped.
        pool = null;
    }

    @Override
    public void onAnimationEvent(int aniId, float trackIndex, String event) {

    }

    @Override
    public void onAnimationComplete(int animId) {
        // Only completion of the one-shot "combo" animation ends the popup; the blank loop never
        // matches comboId.
        if(animId == comboId) {
            setToRemove(true);
            animation.setAnimation(blankId, true, -1);
        }
    }

    @Override
    public void onActivate() {

    }
    @Override
    public void updateLogic() {

    }

    public void deactivate()
    {
        setToRemove(false);
    }

    public void showCombo(int comboLevel, int coinAmount) {
        this.animation.setAnimation(comboId, false, 1);
        // Must run before the attachment lines, which read levelPrefix, and before the effect
        // spawn, which reads vfxType. For example, showCombo(3, 50) gives "A2/50", "B1/3",
        // "B1/plus", "B1/combo" and comboBAnim.
        applyLevel(comboLevel);
        animation.spineSkeleton.skeleton.setAttachment(coinSlot.getData().getName(), "A2/" + coinAmount);

        animation.spineSkeleton.skeleton.setAttachment(comboNumberSlot.getData().getName(), levelPrefix + "1/" + comboLevel);
        animation.spineSkeleton.skeleton.setAttachment(comboPlusSlot.getData().getName(), levelPrefix + "1/plus");
        animation.spineSkeleton.skeleton.setAttachment(comboSlot.getData().getName(), levelPrefix + "1/combo");

        animation.update();
        animation.update();

        AdditiveVFX vfx = AdditiveVFX.spawnWithUnitScale(vfxType, 1,false, this, true, vfxBone);
        if(vfx != null) {
            vfx.setScale(0.5f);
            vfx.managerIndex = 1;
        }
    }

    /**
     * Levels 4 to 9 share comboCAnim and differ only in prefix; any level outside 2 to 9 leaves
     * both fields as set by the previous call.
     */
    public final void applyLevel(int level)
    {
        switch (level)
        {
            case 2:
                levelPrefix = "A";
                vfxType = AdditiveVFX.comboAAnim;
                break;
            case 3:
                levelPrefix = "B";
                vfxType = AdditiveVFX.comboBAnim;
                break;
            case 4:
                levelPrefix = "C";
                vfxType = AdditiveVFX.comboCAnim;
                break;
            case 5:
                levelPrefix = "D";
                vfxType = AdditiveVFX.comboCAnim;
                break;
            case 6:
                levelPrefix = "E";
                vfxType = AdditiveVFX.comboCAnim;
                break;
            case 7:
                levelPrefix = "F";
                vfxType = AdditiveVFX.comboCAnim;
                break;
            case 8:
                levelPrefix = "G";
                vfxType = AdditiveVFX.comboCAnim;
                break;
            case 9:
                levelPrefix = "H";
                vfxType = AdditiveVFX.comboCAnim;
                break;
        }
    }

    @Override
    public void onIdle() {
        super.onIdle();
        // The instance goes back to the pool only after the base idle handling has run.
        pool.returnObject(this);
    }

    @Override
    public void updateAnimation() {
        this.animation.update();
    }


    @Override
    public void drawEntity(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch renderCanvas, Point point) {
        // Nothing is drawn and hasUpdated is left unchanged while the quick shop items are
        // showing.
        if (QuickShop.isItemsVisible()) {
            return;
        }

        // The first call hands this object to the polygon map; the next call draws it.
        if (cullable && !hasUpdated) {
            PolygonMap.getInstance().deferDraw(this);
            hasUpdated = true;
        }
        else {
            // Clearing the flag makes the next call defer again, so with cullable set the calls
            // alternate between deferring and drawing.
            hasUpdated = false;
            SpineSkeleton.drawSkeleton(renderCanvas, animation.spineSkeleton.skeleton, point);
        }
    }



    public void setRemove(boolean remove) { setToRemove(remove); }
}
