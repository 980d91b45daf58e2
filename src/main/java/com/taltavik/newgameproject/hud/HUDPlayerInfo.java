/*
 * Player-info part of the HUD, created by HUDManager.load() and driven by its show(), update() and
 * draw(). It draws a combo ring tinted by combo count with the count on top, and it updates and
 * draws the coins handed to it, dropping each coin once it reports it should be removed. It also
 * owns a Spine skeleton whose animations chain: show() picks a set of three animations, and
 * onAnimationComplete moves from the centre animation to the transition animation and then to a
 * looping right-hand animation. Those three animation choices are static, so they are shared by
 * every instance.
 */
package com.taltavik.newgameproject.hud;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Coin;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class HUDPlayerInfo implements AnimationEventListener {
    public Bitmap barBase;
    public Bitmap barFill;

    public float textScale = 0.7f;

    public ArrayList<Coin> coins = new ArrayList<Coin>();

    // Displays the combo multiplier and the collected coins
    public SpineSkeleton skeleton;

    /**
     * Tint per combo level; drawComboRing reads entry combo count minus one, so a count of 1 uses
     * the first colour.
     */
    public ArrayList<Integer[]> colorList = new ArrayList<>();

    public HUDPlayerInfo() {
        colorList.add(new Integer[]{0, 208, 255});
        colorList.add(new Integer[]{255, 238, 0});
        colorList.add(new Integer[]{255, 34, 69});
        colorList.add(new Integer[]{1, 244, 45});
        colorList.add(new Integer[]{255, 61, 168});
        colorList.add(new Integer[]{55, 236, 179});
        colorList.add(new Integer[]{230, 69, 255});
        colorList.add(new Integer[]{255, 140, 0});
        colorList.add(new Integer[]{10, 120, 255});

        barBase = new Bitmap("Images/GUI/GamePlayView/HUD/barBase_circle.png");
        barFill = new Bitmap("Images/GUI/GamePlayView/HUD/barFill_circle.png");

        new Bitmap("Images/GUI/GamePlayView/HUD/coinPanel.png");
        // The skeleton is loaded from the objective screen assets at half scale.
        SkeletonResources skeletonResources = new SkeletonResources("Images/GUI/GamePlayView/ObjectiveScreen/", 0.5f);
        skeleton = new SpineSkeleton(this, skeletonResources);
        skeleton.skeleton.findBone("bone");
    }

    public void addCoin(Coin coin) {
        coins.add(coin);
    }

    /**
     * Static animation IDs set by show() and read by onAnimationComplete to chain the sequence.
     */
    public static int currentAnim, nextAnim, triggerAnim;

    public static final int timerCenter = PlatformService.getAnimationID("timer_center");

    public static final int timerRight = PlatformService.getAnimationID("timer_right");
    public static final int timerCenterToRight = PlatformService.getAnimationID("timer_centerToRight");

    public static final int coinCenter = PlatformService.getAnimationID("coin_center");
    public static final int coinRight = PlatformService.getAnimationID("coin_right");
    public static final int coinCenterToRight = PlatformService.getAnimationID("coin_centerToRight");

    /**
     * A non-zero level time selects the coin animations and zero selects the timer animations; the
     * first animation plays once so its completion starts the chain.
     */
    public void show() {
        float goal = LevelInfo.getCurrentLevel().getLevelTime();
        if (goal != 0) {
            currentAnim = coinCenter;
            triggerAnim = coinCenterToRight;
            nextAnim = coinRight;
        } else {
            currentAnim = timerCenter;
            triggerAnim = timerCenterToRight;
            nextAnim = timerRight;
        }
        skeleton.setAnimation(currentAnim, false);
    }

    @Override
    public void onAnimationEvent(int trackId, float type, String event) {

    }

    @Override
    public void onAnimationLoop(int trackId, int type) {

    }

    /**
     * The track id is compared with the animation ids: the end of the centre animation starts the
     * transition, and the end of the transition starts the looping right-hand animation.
     */
    @Override
    public void onAnimationComplete(int trackId) {
        if (trackId == currentAnim) {
            skeleton.setAnimation(triggerAnim, false);
        } else if (trackId == triggerAnim) {
            skeleton.setAnimation(nextAnim, true);
        }
    }

    public static void reset() {
    }

    public static void unload() {
    }

    public void deallocate() {
    }

    /**
     * Each coin is painted with a zero offset, so its own position is used as is.
     */
    public void drawCoins(PolygonSpriteBatch renderCanvas) {
        Iterator<Coin> itr = coins.iterator();
        while (itr.hasNext()) itr.next().paint(renderCanvas, Point.ZERO);
    }

    public final void drawComboText(PolygonSpriteBatch renderCanvas, float pX, float pY, float scaler) {
        GameFont font = Game.fontPrimary;
        String text = ComboManager.getComboCount() + "";

        // With a textScale of 0.7 the text scale is 0.91 times the bone scale; at bone scale 1,
        // text 40 wide is shifted left by 18.2 to centre it.
        float scale = scaler * 1.3f * textScale;
        float pTX = pX - font.getStringWidth(text) * scale / 2;
        float pTY = pY - font.getFontHeight() * scale / 2;

        font.drawText(renderCanvas, text, pTX, pTY, scale);
    }

    public final void drawComboRing(PolygonSpriteBatch renderCanvas, float reqX, float reqY, Bitmap base, Bitmap fill, float curPerc, float scale) {
        float pX = reqX;
        float pY = reqY;
        // The angle falls as the combo progresses: progress 0.25 gives 270 and progress 1 gives 0.
        float angle = 360 - curPerc * 360;

        Bitmap.drawTextureRegion(renderCanvas, base, (int) (pX - base.getWidth() / 2), (int) (pY - base.getHeight() / 2), -1, -1, -1f, -1f, 255, 255, 255, 255, base.getWidth() / 2, base.getHeight() / 2, 0, scale, scale);
        // The base is always drawn, while the tinted fill appears only while a combo is active.
        if (ComboManager.isComboActive()) {
            int comboId = ComboManager.getComboCount() - 1;
            int r = colorList.get(comboId)[0];
            int g = colorList.get(comboId)[1];
            int b = colorList.get(comboId)[2];
            Bitmap.drawRotatedBitmap(renderCanvas, fill, (int) (pX - fill.getWidth() / 2), (int) (pY - fill.getHeight() / 2), angle, 90f, scale, scale, r, g, b, 255);
        }
    }

    public void drawCombo(PolygonSpriteBatch renderCanvas, com.esotericsoftware.spine.Bone comboBone) {
        float comboP = ComboManager.getComboProgress();
        // Progress is capped at 1 so the angle never goes below 0; lower values pass through
        // unchanged.
        comboP = comboP > 1 ? 1 : comboP;
        drawComboRing(renderCanvas, comboBone.getWorldX(), comboBone.getWorldY(), barBase, barFill, comboP, comboBone.getScaleX());

        if (ComboManager.isComboActive()) {
            drawComboText(renderCanvas, comboBone.getWorldX(), comboBone.getWorldY(), comboBone.getScaleX());
        }
    }

    public void update() {
       // The skeleton is re-centred in the view every frame before it advances.
       skeleton.skeleton.setX(GameManager.viewWidth / 2);
        skeleton.skeleton.setY(GameManager.viewHeight / 2);
        skeleton.updateFrame();

        Iterator<Coin> itr = coins.iterator();
        while (itr.hasNext()) {
            Coin c = itr.next();
            c.update();
            if (c.shouldRemove()) {
                // Removing through the iterator lets finished coins be dropped while the list is
                // being walked.
                itr.remove();
            }
        }
    }

    /** Draws the objective panel skeleton (timer or coin panel, posed by update()). */
    public void render(PolygonSpriteBatch renderCanvas) {
        SpineSkeleton.paint(renderCanvas, skeleton.skeleton);
    }

    public void paint(PolygonSpriteBatch renderCanvas) { render(renderCanvas); }
}
