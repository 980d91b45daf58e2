/*
 * Static HUD for a gameplay level, shared by every caller with no instance. load() reads the
 * current level's objective and picks the panel image and idle animation from it. It also builds
 * the HUD Spine skeleton, looks up its named bones and creates the HUDPlayerInfo. Each frame,
 * update() poses the skeleton and moves the pause button and objective panel onto their bones,
 * then draw() paints the objective text, skeleton, progress bar and stars, buttons, combo ring,
 * coins and score. Because update() and draw() use the skeleton, bones and playerInfo without null
 * checks, load() must run first, and they must not run again after release() or deallocate() until
 * load() is called again.
 */
package com.taltavik.newgameproject.hud;

import com.taltavik.gamemanager.AboveGUIEntitiy;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Coin;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.esotericsoftware.spine.Bone;

public class HUDManager {
    /**
     * Bones looked up in load(); of these three, only trophySlot is read here, as the anchor for
     * the score counter.
     */
    public static Bone shopSlot, timeSlot, trophySlot;
    public static GUIObject objectivePanel;
    public static Bitmap blackFrame;
    public static Bitmap barFill;
    public static GUIObject nextButton;
    /**
     * Set by show(); gates both drawing the pause button and isPauseTouched.
     */
    public static boolean hudEnabled;
    public static GUIObject pauseButton;
    public static GameFont font;
    public static HUDPlayerInfo playerInfo;

    // Interpolation speed of the objective panel towards its target bone
    public static float hudScale = 1f;

    /**
     * HUD Spine skeleton created in load(); every bone field below belongs to it, so the bones
     * move whenever update() advances it.
     */
    public static SpineSkeleton skeleton;
    public static CollisionSpine collision;

    public static Bitmap greyStar;
    public static Bitmap yellowStar;

    /**
     * Level progress as a fraction, rewritten from ScoreManager's percent on every drawProgressBar
     * call; 1.0 means 100%.
     */
    public static float starProgress;

    /**
     * Latch each star so its VFX burst spawns once per level; only load() clears them.
     */
    public static boolean star1Reached = false, star2Reached = false, star3Reached = false;
    /**
     * Fill fraction actually drawn, which trails the clamped progress so the bar eases instead of
     * jumping.
     */
    public static float barDisplayProgress = 0f;

    public static Bone pauseBone, star1Bone, star2Bone, star3Bone, barBone, comboBone, infoBone, targetBone;

    /**
     * Animation IDs are resolved once, when the class is initialised.
     */
    public static final int idleAmount = PlatformService.getAnimationID("idle_amount");

    public static final int idleCustomer = PlatformService.getAnimationID("idle_customer");

    public static final int idleTime = PlatformService.getAnimationID("idle_time2");

    /**
     * Idle animation chosen in load() from the level objective and played on a loop.
     */
    public static int currentIdle = idleAmount;

    /**
     * Disposes the skeleton inside a try so a failing dispose still lets the references be
     * cleared; the pause button gets dispose2 and all bone references are nulled.
     */
    public static void release() {
        try {
            if (skeleton != null) skeleton.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
        skeleton = null;
        playerInfo = null;
        if (pauseButton != null) {
            pauseButton.dispose2();
        }
        pauseBone = star1Bone = star2Bone = star3Bone = barBone = comboBone = infoBone = targetBone = shopSlot = timeSlot = trophySlot = null;
        pauseButton = null;
    }

    /**
     * Drops the reference without disposing it, unlike release(); update() and isPauseTouched skip
     * a null button.
     */
    public static void clearPauseButton(){
        pauseButton = null;
    }

    /**
     * Ignored when playerInfo is null, i.e. before load() or after release()/deallocate().
     */
    public static void addCoin(Coin coin) {
        if (playerInfo != null)
            playerInfo.addCoin(coin);
    }

    /**
     * Scales the font by the bone's X scale and centres the text on the bone, shifted 10 right;
     * e.g. width 80 at scale 0.5 on a bone at x 300 gives desX 300 - 20 + 10 = 290.
     */
    public static void drawCenteredText(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch renderCanvas, Bone dest, String text, int r, int g, int b) {
        float scale = dest.getScaleX();
        float textWidth = font.getStringWidth(text) * scale;
        float textHeight = font.getFontHeight() * scale;
        float desX = dest.getWorldX() - textWidth / 2f + 10f;
        float desY = dest.getWorldY() - textHeight / 2f;
        font.drawString(text, renderCanvas, desX, desY, r, g, b, 255, scale);
    }

    /**
     * Unlike release(), this leaves the skeleton alone and needs a non-null pauseButton.
     */
    public static void deallocate() {
        if (blackFrame != null) blackFrame.dispose();
        blackFrame = null;
        if (playerInfo != null) playerInfo.deallocate();
        playerInfo = null;
        pauseButton.deallocate();
        pauseButton = null;
    }

    /**
     * Places a star along the bar between barBone and star3Bone; with the bar at x 100 and star3
     * at x 500, star 1 is at 100 + 400 * 0.3 = 220 and star 2 is at 340.
     */
    public static float getStarX(int i) {
        float multipler = getStarRatio(i);
        return barBone.getWorldX() + (star3Bone.getWorldX() - barBone.getWorldX()) * multipler;
    }

    public static int getStarCount() {
        float progress = Utility.clamp(0, 1.05f, starProgress);
        // Bar length is truncated to whole pixels before it is used as the divisor, so the ratios
        // come out near 0.3, 0.6 and 1.
        int alignment = (int) (star3Bone.getWorldX() - barBone.getWorldX());
        float ratio1 = (getStarX(1) - barBone.getWorldX()) / alignment;
        float ratio2 = (getStarX(2) - barBone.getWorldX()) / alignment;
        float ratio3 = (star3Bone.getWorldX() - barBone.getWorldX()) / alignment;
        // Tested from the highest star down so the largest threshold reached wins; progress 0.65
        // returns 2.
        if (progress >= ratio3) return 3;
        if (progress >= ratio2) return 2;
        if (progress >= ratio1) return 1;
        return 0;
    }

    /**
     * Needs LevelInfo's current level to be set, since the objective drives both the panel image
     * and the idle animation.
     */
    public static void load() {
        starProgress = 0f;
        // Clears the star state so a new level starts with grey stars and its VFX can fire again.
        star1Reached = star2Reached = star3Reached = false;

        Bitmap.loadAtlasPackage("Images/GUI/GamePlayView/HUD/package");

        Bitmap pause = new Bitmap("Images/GUI/GamePlayView/HUD/pause.png");
        // The pause button starts at 70% of viewWidth. update() moves it onto pauseBone every
        // frame.
        pauseButton = GUIObject.createImageWithSize(111, GameManager.viewWidth * 0.7f - pause.getWidth() * 0f, pause.getHeight() * 0.54f, pause, pause.getWidth(), pause.getHeight());

        Level.Objective objective = LevelInfo.getCurrentLevel().getObjective();
        Bitmap panel = new Bitmap("Images/GUI/GamePlayView/HUD/timerPanel.png");
        // Replaces the default timer panel for each objective; the panel object starts at (0,0)
        // until setTarget places it.
        switch (objective) {
            case time:
                panel = new Bitmap("Images/GUI/GamePlayView/HUD/timerPanel.png");
                break;
            case amount:
                panel = new Bitmap("Images/GUI/GamePlayView/HUD/amountPanel.png");
                break;
            case customer:
                panel = new Bitmap("Images/GUI/GamePlayView/HUD/customerPanel.png");
                break;
        }
        objectivePanel = GUIObject.createImageWithSize(555, 0, 0, panel, panel.getWidth(), panel.getHeight());
        // The skeleton's scale comes from BitmapCacher.hudScale, not the hudScale field of this
        // class.
        SkeletonResources skeletonResources = new SkeletonResources("Images/GUI/GamePlayView/HUD/hud_skeleton/", BitmapCacher.hudScale);
        greyStar = new Bitmap("Images/GUI/GamePlayView/HUD/greyStar");
        yellowStar = new Bitmap("Images/GUI/GamePlayView/HUD/yellowStar");
        barFill = new Bitmap("Images/GUI/GamePlayView/HUD/barFill");
        barDisplayProgress = 0;

        // The HUD skeleton needs no animation callbacks, so the listener is empty.
        skeleton = new SpineSkeleton(new AnimationEventListener() {
            @Override
            public void onAnimationComplete(int trackId) {

            }

            @Override
            public void onAnimationLoop(int trackId, int type) {

            }

            @Override
            public void onAnimationEvent(int trackId, float type, String event) {

            }
        }, skeletonResources);
        // Built on the same skeleton so update() can read its height for vertical placement.
        collision = new CollisionSpine(skeleton.skeleton);
        // The skeleton must define bones named pause, star1 to star3, bar, combo, info and trophy,
        // since later drawing reads them without null checks.
        pauseBone = skeleton.skeleton.findBone("pause");
        playerInfo = new HUDPlayerInfo();
        pauseBone = skeleton.skeleton.findBone("pause");
        star1Bone = skeleton.skeleton.findBone("star1");
        star2Bone = skeleton.skeleton.findBone("star2");
        star3Bone = skeleton.skeleton.findBone("star3");
        barBone = skeleton.skeleton.findBone("bar");
        comboBone = skeleton.skeleton.findBone("combo");
        infoBone = skeleton.skeleton.findBone("info");
        skeleton.skeleton.findBone("coins");

        shopSlot = skeleton.skeleton.findBone("shop");
        timeSlot = skeleton.skeleton.findBone("time");
        trophySlot = skeleton.skeleton.findBone("trophy");

        // Same objective-to-asset mapping as the panel switch above, here choosing the idle loop.
        switch (objective) {
            case time:
                currentIdle = idleTime;
                break;
            case amount:
                currentIdle = idleAmount;
                break;
            case customer:
                currentIdle = idleCustomer;
                break;
        }

        skeleton.playAnimation(currentIdle, -1);

        try {
            // Shares the gameplay font, which every text draw in this class uses.
            font = Game.fontGameplay;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The Next button sits at 30% of viewWidth and 15% of viewHeight. Its size is the label
        // text plus 10 each way.
        nextButton = GUIObject.createLabel(567, "NEXT", (int) (GameManager.viewWidth * 0.3f), (int) (GameManager.viewHeight * 0.15f), Bitmap.gameFont.getStringWidth("NEXT") + 10, Bitmap.gameFont.getFontHeight() + 10);
        // Background drawn behind the score counter at 65% size.
        blackFrame = new Bitmap("Images/GUI/GamePlayView/HUD/blackFrame.png");
    }

    /**
     * True only while the HUD is enabled and a pause button exists and contains the point.
     */
    public static boolean isPauseTouched(int x, int y) {
        if (hudEnabled) if (pauseButton != null && pauseButton.contains(x, y)) return true;
        return false;
    }

    /**
     * Also starts the player info panel's animation sequence.
     */
    public static void show() {
        hudEnabled = true;
        if (playerInfo != null)
            playerInfo.show();
    }

    /**
     * Order is the layering: objective text sits under the skeleton, while timer text, bar, stars,
     * buttons, combo, coins and score go over it.
     */
    public static void draw(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch renderCanvas) {
        drawObjectiveText(renderCanvas);
        SpineSkeleton.paint(renderCanvas, skeleton.skeleton);
        drawTimerText(renderCanvas);
        drawProgressBar(renderCanvas);
        // Hidden until show() enables the HUD.
        if (hudEnabled)
            pauseButton.render(renderCanvas);
        playerInfo.drawCombo(renderCanvas, comboBone);
        playerInfo.drawCoins(renderCanvas);
        // Drawn only once the tutorial is done, matching handleNextTouch.
        if (Game.isTutorialDone)
            nextButton.render(renderCanvas);
        drawCoinCount(renderCanvas);
    }

    public static void drawProgressBar(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch renderCanvas) {
        int alignment = (int) (getStarX(3) - barBone.getWorldX());
        // ScoreManager reports a percent, so 45 becomes 0.45 here.
        starProgress = ScoreManager.getProgressPercent() / 100f;
        float progress = Utility.clamp(0, 1.05f, starProgress);
        // The lerp factor of 0.1 moves the drawn fill part of the way to the target each frame.
        barDisplayProgress = Utility.lerp(barDisplayProgress, progress, 0.1f);
        // Fill width is the bitmap width times the displayed fraction, drawn from the bar bone's X
        // and vertically centred on it.
        Bitmap.drawTextureRegion(renderCanvas, barFill, barBone.getWorldX(), barBone.getWorldY() - barFill.getHeight() / 2f + 2, 0, 0, barFill.getWidth() * barDisplayProgress, barFill.getHeight(), 255, 255, 255, 255, 0, barFill.getHeight() / 2f, 0, 1, 1);
        Bitmap star;
        float ratio1 = (getStarX(1) - barBone.getWorldX()) / alignment;
        float ratio2 = (getStarX(2) - barBone.getWorldX()) / alignment;
        float ratio3 = (getStarX(3) - barBone.getWorldX()) / alignment;

        // With progress 0.45, only star 1 passes its threshold of about 0.3; it turns yellow and
        // spawns its burst once.
        if (progress >= ratio1 && !star1Reached) {
            star1Reached = true;
            VFX.spawnFacing(VFX.starHudId, Utility.screenToGameX(getStarX(1)), Utility.screenToGameY(star1Bone.getWorldY()), false, 1, 0, 0.7f, AboveGUIEntitiy.getInstance());
        }
        if (progress >= ratio2 && !star2Reached) {
            star2Reached = true;
            VFX.spawnFacing(VFX.starHudId, Utility.screenToGameX(getStarX(2)), Utility.screenToGameY(star2Bone.getWorldY()), false, 1, 0, 0.7f, AboveGUIEntitiy.getInstance());
        }
        if (progress >= ratio3 && !star3Reached) {
            star3Reached = true;
            VFX.spawnFacing(VFX.starHudId, Utility.screenToGameX(star3Bone.getWorldX()), Utility.screenToGameY(star3Bone.getWorldY()), false, 1, 0, 0.7f, AboveGUIEntitiy.getInstance());
        }

        // Both star images are centred using the grey star's size, so the two must match in size
        // to line up.
        star = progress >= ratio1 ? yellowStar : greyStar;
        Bitmap.drawBitmapScaled(renderCanvas, star, getStarX(1) - greyStar.getWidth() / 2f, star1Bone.getWorldY() - greyStar.getHeight() / 2f, star1Bone.getScaleX());

        star = progress >= ratio2 ? yellowStar : greyStar;
        Bitmap.drawBitmapScaled(renderCanvas, star, getStarX(2) - greyStar.getWidth() / 2f, star2Bone.getWorldY() - greyStar.getHeight() / 2f, star2Bone.getScaleX());

        star = progress >= ratio3 ? yellowStar : greyStar;
        Bitmap.drawBitmapScaled(renderCanvas, star, star3Bone.getWorldX() - greyStar.getWidth() / 2f, star3Bone.getWorldY() - greyStar.getHeight() / 2f, star3Bone.getScaleX());
    }

    // Fraction of the bar length at which the given star sits
    public static float getStarRatio(int i) {
        float multipler = 1;
        // Star 1 sits at 0.3 and star 2 at 0.6; star 3 and any other index give 1, the end of the
        // bar.
        switch (i) {
            case 1:
                multipler = 0.3f;
                break;
            case 2:
                multipler = 0.6f;
                break;
            default:
                multipler = 1;

        }
        return multipler;
    }

    /**
     * Panel text depends on the objective; each goal is a total scaled by the level's price goal
     * as a percent and truncated.
     */
    public static void drawObjectiveText(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch renderCanvas) {
        Level.Objective objective = LevelInfo.getCurrentLevel().getObjective();
        switch (objective) {
            case amount:
                // E.g. an amount total of 200 with a price goal of 75 gives a goal of 150, shown
                // as "collected/150".
                int goal = (int) (ScoreManager.getAmountTotal() * LevelInfo.getCurrentLevel().getPriceGoal() / 100f);
                drawPanelText(renderCanvas, ScoreManager.getAmountCollected() + "/" + goal, 1);
                break;
            case customer:
                // The customer goal is based on customers served, while the count shown is the
                // kill count.
                int customerGoal = (int) (ScoreManager.getCustomersServed() * LevelInfo.getCurrentLevel().getPriceGoal() / 100f);
                drawPanelText(renderCanvas, ScoreManager.getKillCount() + "/" + customerGoal, 1);
                break;
            case time:
                // For time levels the kill count goes to infoBone and the remaining time goes in
                // the panel.
                int enemyGoal = (int) (ScoreManager.getCustomersServed() * LevelInfo.getCurrentLevel().getPriceGoal() / 100f);
                String killText = ScoreManager.getKillCount() + "/" + enemyGoal;
                drawCenteredText(renderCanvas, infoBone, killText, 255, 255, 255);
                String animText = Time.formatTime(ScoreManager.getTimeLeft());
                drawPanelText(renderCanvas, animText, 1);
                break;
        }
    }

    /**
     * Runs after the skeleton is painted, so on time levels the kill text at infoBone appears
     * above it; other objectives draw nothing here.
     */
    public static void drawTimerText(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch renderCanvas) {
        Level.Objective objective = LevelInfo.getCurrentLevel().getObjective();
        switch (objective) {
            case amount:
                break;
            case customer:
                break;
            case time:
                int enemyGoal = (int) (ScoreManager.getCustomersServed() * LevelInfo.getCurrentLevel().getPriceGoal() / 100f);
                String killText = ScoreManager.getKillCount() + "/" + enemyGoal;
                drawCenteredText(renderCanvas, infoBone, killText, 255, 255, 255);
                break;
        }
    }

    /**
     * Draws nothing until setTarget has given a target bone.
     */
    public static void drawPanelText(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch renderCanvas, String text, float scale) {
        if (targetBone != null) {
            // The panel is drawn at 65% of the requested scale, but the text uses the target
            // bone's own X scale.
            scale = scale * 0.65f;
            objectivePanel.setScale(scale);
            objectivePanel.render(renderCanvas);
            Bone target = targetBone;
            if (target != null) {
                scale = target.getScaleX();
                float textWidth = font.getStringWidth(text) * scale;
                float textHeight = font.getFontHeight() * scale;
                // The text is centred on the panel's position with the same 10-pixel right shift
                // as drawCenteredText.
                float desX = objectivePanel.getPosX() + 10 - textWidth / 2f;
                float desY = objectivePanel.getPosY() - textHeight / 2f;
                font.drawString(text, renderCanvas, desX, desY, 255, 255, 255, 255, scale);
            }
        }
    }

    /**
     * Shows only the goal figure, or the remaining time on time levels, through the same panel as
     * drawPanelText.
     */
    public static void drawObjectiveValue(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch renderCanvas, Bone t) {
        Level.Objective objective = LevelInfo.getCurrentLevel().getObjective();
        switch (objective) {
            case amount:
                int goal = (int) (ScoreManager.getAmountTotal() * LevelInfo.getCurrentLevel().getPriceGoal() / 100f);
                drawPanelText(renderCanvas, goal + "", 1);
                break;
            case customer:
                int customerGoal = (int) (ScoreManager.getCustomersServed() * LevelInfo.getCurrentLevel().getPriceGoal() / 100f);
                drawPanelText(renderCanvas, customerGoal + "", 1);
                break;
            case time:
                String text = Time.formatTime(ScoreManager.getTimeLeft());
                drawPanelText(renderCanvas, text, 1);
                break;
        }
    }

    /**
     * Shows ScoreManager's scaled score centred on trophySlot over the black frame.
     */
    public static void drawCoinCount(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch renderCanvas) {
        int ca = ScoreManager.getScaledScore();

        float desX = trophySlot.getWorldX();
        float desY = trophySlot.getWorldY();
        String str = ca + "";
        float twidth = HUDManager.font.getStringWidth(str);

        // The frame is drawn at 0.65 scale and offset by half of its scaled size so it centres on
        // the slot.
        Bitmap.drawBitmapRegion(renderCanvas, HUDManager.blackFrame, desX - HUDManager.blackFrame.getWidth() * 0.65f / 2, desY - HUDManager.blackFrame.getHeight() * 0.65f / 2, 0, 0, 0, 0.65f, 0.65f, 255, 255, 255, 255);
        float scale = trophySlot.getScaleX();
        // The text is scaled by the trophy bone's scale and shifted 10 right, like the other
        // centred labels.
        HUDManager.font.drawString(str, renderCanvas, desX - twidth * scale / 2 + 10, desY + 0 - HUDManager.font.getFontHeight() * scale / 2, 255, 255, 255, 255, scale);
    }


    /**
     * Touches are ignored until the tutorial is done, because the button is not drawn before then.
     */
    public static void handleNextTouch(int pointerId, int x, int y) {
        if (!Game.isTutorialDone) return;
        if (nextButton.contains(x, y)) {
            ViewGameplay.getInstance().onNextPressed();
        }
    }

    /**
     * A non-instant target makes update() move the panel a tenth of the remaining distance each
     * frame. An instant target snaps the panel there and sets the factor to 1, so later frames
     * track the bone exactly.
     */
    public static void setTarget(Bone t, boolean instant) {
        hudScale = 0.1f;
        if (instant) {
            hudScale = 1;
            objectivePanel.setPosition(t.getWorldX(), t.getWorldY());
        }
        targetBone = t;
    }

    /**
     * Bones are read before skeleton.updateFrame(), so the pause button and panel follow the pose
     * from the previous frame.
     */
    public static void update() {
        if (pauseButton != null) {
            pauseButton.setPosition(pauseBone.getWorldX(), pauseBone.getWorldY());
            pauseButton.setScale(pauseBone.getScaleX());
        }
        skeleton.updateFrame();
        collision.update();
        // The skeleton is centred horizontally and placed at half the collision height; a
        // 1280-wide view puts it at x 640.
        skeleton.skeleton.setPosition(GameManager.viewWidth / 2f, collision.getHeight() / 2f);
        if (playerInfo != null) playerInfo.update();
        if (targetBone != null) {
            float x = objectivePanel.getPosX();
            float y = objectivePanel.getPosY();
            float speed = hudScale;
            float x1 = Utility.lerp(x, targetBone.getWorldX(), speed);
            float y1 = Utility.lerp(y, targetBone.getWorldY(), speed);
            objectivePanel.setPosition(x1, y1);
        }
    }
}
