/*
 * Shows a horizontally scrolling level map built from a Spine skeleton, with one animated button
 * per level bone plus play, leaderboard, remove-ads, credits and (outside release builds) testing
 * controls. The constructor loads assets and must run initSkeletons, initLevelBones and
 * initLevelButtons in that order, since each reads what the previous one built. Touch handling is
 * split: onTap records the first pointer, onPointerDown drags the map by setting scrollVelocity,
 * and update applies and decays that velocity through scrollMap. Button selections arrive through
 * onGUIObjectSelected, which starts a level or switches views, while a static activeScreen, when
 * set, takes over update, pointer-up and top-level rendering.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;

public class ViewLevelSelect extends GameView implements AnimationEventListener, GUIObjectEventListener {

    public static int maxLevels = 300;
    /**
     * When non-null, this screen receives update and pointer-up calls instead of the map, and is
     * drawn above the dimming layer.
     */
    public static Screen activeScreen;
    public Bone mapBone;
    public int levelCount;
    public Bone[] levelBones;
    public GUIObjectAnimated[] levelButtons;
    public GUIObjectAnimated leaderboardButton, playButton, removeAdsButton;
    public GUIObject testingButton, creditsButton;
    public boolean exitConfirmed;
    public SpineSkeleton mapSkeleton, buttonSkeleton;
    public Bone comingSoonBone, level1Bone;
    public GameFont font;
    public boolean inputLocked;
    //handle input
    public int touchId = -999;
    public int touchLastX;
    public float scrollVelocity = 0;
    /**
     * Sum of absolute scroll velocities since the tracked touch began; above 10 the release counts
     * as a drag, not a press.
     */
    public int dragDistance;
    public final SkeletonResources buttonResources;
    public Bone levelNameBone;

    public ViewLevelSelect() {
        super("ViewLevelSelect");
        SoundManager.loadGuiSounds();
        LevelInfo.loadLevelProgress();
        BitmapCacher.loadLevelSelectSkeletons();
        BitmapCacher.preloadGameFont();
        // levelCount must be set before the init methods, which size levelBones and levelButtons
        // from it.
        levelCount = maxLevels;
        initSkeletons();
        initLevelBones();
        initLevelButtons();
        PlatformService.onViewInitialized();
        font = Game.fontGameplay;

        if (!MusicManager.isPlaying())
            MusicManager.switchMusicState(1);

        LevelInfo.flushPendingLevels();

        Point playButtonPosition = new Point(190f, 660f);
        Point leaderBoardButtonPosition = new Point(1110f, 650f);
        Point removeAdsButtonPosition = new Point(1150f, 70f);
        buttonResources = new SkeletonResources("Images/GUI/buttons", 0.9f);
        // The leaderboard button exists only once the last unlocked level reaches
        // ViewLeaderBoard.maxScoreSentinel; every later use checks it for null.
        if (LevelInfo.getLastUnlockedLevel() >= ViewLeaderBoard.maxScoreSentinel) {
            leaderboardButton = GUIObjectAnimated.createFromSkeleton(11, new SpineSkeleton(this, buttonResources), playButtonPosition.x, playButtonPosition.y, new String[]{"leadboard", "leadboard", "leadboardPreassed", "leadboardPreassed"}, this);
        }
        // The play button is placed at (1110, 650) and the leaderboard button at (190, 660); the
        // variable names give the opposite pairing.
        playButton = GUIObjectAnimated.createFromSkeleton(12, new SpineSkeleton(this, buttonResources), leaderBoardButtonPosition.x, leaderBoardButtonPosition.y, new String[]{"play", "play", "playPreassed", "playPreassed"}, this);
        // renderOverlay draws the "LEVEL n" text at this bone's world position and scale, so the
        // label follows the play button's animation.
        levelNameBone = playButton.skeleton.skeleton.findBone("levelName");
        // Shown when the current zero-based level index plus one reaches the threshold and ads are
        // still active.
        if (LevelInfo.getCurrentLevel().getIndex() + 1 >= Game.removeAdsLevelSelectThreshold && !Game.isAdsRemoved) {
            removeAdsButton = GUIObjectAnimated.createFromSkeleton(12, new SpineSkeleton(this, buttonResources), removeAdsButtonPosition.x, removeAdsButtonPosition.y, new String[]{"removeAds", "removeAds", "removeAdsPressed", "removeAdsPressed"}, this);
        }

        ScreenLoading.reset();
        ViewLeaderBoard.openedLevelIndex = -1;

        if (!Game.isReleaseBuild) {
            // The label is sized for "TESTING NOB 00000" plus 10 px padding, so its width does not
            // change when the flag is toggled.
            testingButton = GUIObject.createLabel(viewType, "TESTING NOB " + Game.isTestingMode, (int) (GameManager.viewWidth * 0.5f), (int) (GameManager.viewHeight * 0.1f), Bitmap.gameFont.getStringWidth("TESTING NOB " + "00000") + 10, Bitmap.gameFont.getFontHeight() + 10);
        }

        //Credits button
        Bitmap creditButton_img = new Bitmap("Images/GUI/Credits/credits.png");
        Bitmap creditButton_pressed = new Bitmap("Images/GUI/Credits/creditsPressed.png");
        // Frame 0 is the normal image and frame 1 the pressed one; onTap advances to the pressed
        // frame before leaving the view.
        creditsButton = GUIObject.createScaled(viewType, 150, (int) (GameManager.viewHeight * 0.91f), new Bitmap[]{creditButton_img, creditButton_pressed}, 0.7f);
    }

    public int getScreenId() {
        return 1;
    }

    @Override
    public void onKeyDown(int keyId, int value) {

        if (!Game.isReleaseBuild) {
            // Outside release builds, key 104 opens the same view (502) that the credits button
            // opens.
            if (keyId == 104) {
                Game.transitionToView(502);
            }
        }
    }

    @Override
    public void onKeyUp(int keyId, int value) {

    }

    public void onKeyRepeat(int keyId, int value) {

    }

    @Override
    public void onTap(int id, int x, int y) {
        // Only the first pointer down is tracked; later pointers do not reset the drag state while
        // one is held.
        if (touchId == -999) {
            touchId = id;
            touchLastX = x;
            dragDistance = 0;
        }

        if (!Game.isReleaseBuild) {
            // testingButton is only created outside release builds, which is why this check sits
            // inside the same condition.
            if (testingButton.contains(x, y)) {
                Game.isTestingMode = !Game.isTestingMode;
                Storage.save("IsTestingNOB", "" + Game.isTestingMode);
            }
        }

        if (creditsButton.contains(x, y)) {
            creditsButton.nextFrame();
            Game.transitionToView(502);
            SoundManager.playSoundSimple(157, false);
        }
    }

    @Override
    public void onPointerMoved(int x, int y) {

    }

    @Override
    public void onPointerDown(int id, int x, int y) {
        if (touchId == id) {
            dragMap(x, y);
        }
    }

    @Override
    public void onPointerUp(int id, int x, int y) {
        // While input is locked, the tracked touch is not released here, so touchId keeps its
        // value.
        if (inputLocked) return;

        if (activeScreen != null) {
            activeScreen.onPointerUp(id, x, y);
            return;
        }

        if (touchId == id) {
            touchId = -999;
            // A release after more than 10 px of accumulated scroll ends the gesture without
            // checking any button.
            if (dragDistance > 10) {
                return;
            }
        }

        if (leaderboardButton != null && leaderboardButton.contains(x, y)) {
            return;
        }

        if (playButton != null && playButton.contains(x, y)) {
            return;
        }

        // These early returns do not act on the buttons; their selection is handled by
        // onGUIObjectSelected.
        if (removeAdsButton != null && removeAdsButton.contains(x, y) && !Game.isAdsRemoved) {
            return;
        }

        // check if level button is pressed
        for (int i = 0; i < levelCount; i++) {
            if (levelButtons[i] != null) {
                levelButtons[i].contains(x, y);
            }
        }

        // Any release that gets this far stops the map at once instead of letting it coast.
        scrollVelocity = 0;
    }

    @Override
    public void update() {
        // Set by onDialogResult; the exit runs here, on the next frame, rather than inside the
        // dialog callback.
        if (exitConfirmed) {
            try {
                GameView currentCanvas = GameManager.currentCanvas;

                // The canvas is cleared from GameManager before disposal and deallocated through
                // the saved reference; the app exits even if cleanup throws, because the exception
                // is only printed.
                GameManager.currentCanvas = null;
                ListsToDisposeLists.disposeAll();
                if (currentCanvas != null) {
                    currentCanvas.deallocate();
                }
                ListsToDisposeLists.disposing = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
            PlatformService.exitApp();
        }
        if (activeScreen != null) {
            activeScreen.update();
            return;
        }

        scrollMap();

        if (leaderboardButton != null) {
            // The root scale is set to 1.5 every frame before the animation update.
            leaderboardButton.skeleton.skeleton.getRootBone().setScale(1.5f);
            leaderboardButton.updateAnimation();
        }

        if (playButton != null) {
            playButton.skeleton.skeleton.getRootBone().setScale(1.5f);
            playButton.updateAnimation();
        }

        if (removeAdsButton != null && !Game.isAdsRemoved) {
            removeAdsButton.skeleton.skeleton.getRootBone().setScale(1.5f);
            removeAdsButton.updateAnimation();
        }

        // The map is repositioned every frame so it follows GameManager.cameraOffsetY.
        mapSkeleton.skeleton.setPosition(GameManager.viewWidth * 0.5f, GameManager.viewHeight * 0.9f - GameManager.cameraOffsetY);
        mapSkeleton.update();
        for (int i = 0; i < levelCount; i++) {
            if (levelButtons[i] != null) {
                // Off-screen buttons are neither moved nor animated and become non-interactable,
                // which also keeps renderOverlay from drawing them.
                if (isOnScreen(levelBones[i])) {
                    levelButtons[i].interactable = true;
                    levelButtons[i].setPosition(levelBones[i].getWorldX(), levelBones[i].getWorldY());
                    levelButtons[i].updateAnimation();
                } else {
                    levelButtons[i].interactable = false;
                }
            }
        }
    }

    /**
     * The visible band has a 15% margin of viewWidth on each side. For example, viewWidth 1280
     * accepts o() between -192 and 1472.
     */
    public final boolean isOnScreen(Bone bone) {
        return bone.getWorldX() > -(GameManager.viewWidth * 0.15f) && bone.getWorldX() < GameManager.viewWidth * 1.15f;
    }

    public void dragMap(int x, int y) {
        // Blends the current velocity toward the x change since the last event with factor 0.5, so
        // one jump in the pointer does not move the map by its full size.
        scrollVelocity = Utility.lerp(scrollVelocity, x - touchLastX, 0.5f);
        touchLastX = x;

        // Only a velocity above 100 skips the accumulation; a negative velocity of any size still
        // adds its magnitude to dragDistance.
        if (scrollVelocity > 100f)
            return;

        dragDistance += (int) Math.abs(scrollVelocity);
    }

    /**
     * Stops at either end of the map. A positive velocity is refused once level1Bone would pass
     * 25% of viewWidth, and a negative one once comingSoonBone would fall below 60%. A refused
     * velocity is kept, not decayed.
     */
    public final void scrollMap() {
        if (scrollVelocity > 0 && level1Bone.getWorldX() + scrollVelocity > GameManager.viewWidth * 0.25f) {
            return;
        }

        if (scrollVelocity < 0 && comingSoonBone.getWorldX() + scrollVelocity < GameManager.viewWidth * 0.6f) {
            return;
        }

        // The map moves by shifting the local x of the "map" bone; level bone world positions
        // follow after the next skeleton update.
        mapBone.setX(mapBone.getX() + (scrollVelocity));
        // Decays the velocity toward zero with factor 0.1 on each frame that the move is allowed.
        scrollVelocity = Utility.lerp(scrollVelocity, 0, 0.1f);
    }

    public final void initSkeletons() {
        mapSkeleton = new SpineSkeleton(this, BitmapCacher.levelSelectSkeleton);
        mapSkeleton.skeleton.setPosition(GameManager.viewWidth * 0.5f, GameManager.viewHeight * 0.9f - GameManager.cameraOffsetY);

        buttonSkeleton = new SpineSkeleton(this, BitmapCacher.paletteSkeleton);
        buttonSkeleton.setAnimation(idleAnimation, true);

        // The CollisionSpine is built from the map skeleton and the reference is not stored.
        new CollisionSpine(mapSkeleton.skeleton);

        // Updating here computes world transforms, which initLevelBones needs to read getWorldX.
        mapSkeleton.update();
        buttonSkeleton.update();
    }

    public final void initLevelBones() {
        level1Bone = mapSkeleton.skeleton.findBone("level1");
        mapBone = mapSkeleton.skeleton.findBone("map");

        levelBones = new Bone[levelCount];
        for (int i = 0; i < levelCount; i++) {
            // Level bones are named "level1" to "level300"; a name with no matching bone leaves a
            // null entry, and each later loop skips nulls.
            levelBones[i] = mapSkeleton.skeleton.findBone("level" + (i + 1));
        }
        comingSoonBone = mapSkeleton.skeleton.findBone("commingSoon");
        // Looked up by level number, so a last unlocked level of 5 uses bone "level5".
        Bone currLevelBone = mapSkeleton.skeleton.findBone("level" + LevelInfo.getLastUnlockedLevel());
        // centre the map on the last unlocked level
        if (LevelInfo.getLastUnlockedLevel() > 2) {
            // Shifts the map so this bone sits at mid-screen: a bone at world x 900 with viewWidth
            // 1280 gives diff 260, and the map moves 260 px left. Levels 1 and 2 keep the default
            // position.
            float diff = currLevelBone.getWorldX() - (GameManager.viewWidth / 2.0f);
            mapBone.setX(mapBone.getX() - diff);
        }

    }

    public final void initLevelButtons() {
        // The map bone may have moved in initLevelBones, so world transforms are refreshed before
        // the buttons read bone positions.
        mapSkeleton.update();
        mapSkeleton.update();
        mapSkeleton.update();

        levelButtons = new GUIObjectAnimated[levelCount];
        for (int i = 0; i < levelCount; i++) {
            if (levelBones[i] != null) {
                int levelId = i + 1;
                // The object id equals the level number, starting at 1; onGUIObjectSelected
                // subtracts 1 to get the index passed to startLevelById.
                levelButtons[i] = GUIObjectAnimated.createFromSkeleton(levelId, new SpineSkeleton(this, BitmapCacher.paletteSkeleton), GameManager.viewWidth / 2.0f, GameManager.viewHeight / 2.0f, new String[]{PlatformService.getStringFromId(idleAnimation), PlatformService.getStringFromId(idleLockAnimation), PlatformService.getStringFromId(clickedAnimation), PlatformService.getStringFromId(idleCurrentLevelAnimation)}, this);
                levelButtons[i].displayNumber = levelId;
                // Last unlocked level gets the current-level animation, earlier levels the plain
                // idle animation, later levels the locked animation.
                if (levelId == LevelInfo.getLastUnlockedLevel()) {
                    levelButtons[i].skeleton.setAnimation(idleCurrentLevelAnimation, true);
                    levelButtons[i].skeleton.skeleton.getRootBone().setScaleX(0.1f);
                    levelButtons[i].skeleton.skeleton.getRootBone().setScaleY(0.1f);
                } else if (levelId < LevelInfo.getLastUnlockedLevel()) {
                    levelButtons[i].skeleton.setAnimation(idleAnimation, true);
                } else {
                    levelButtons[i].skeleton.setAnimation(idleLockAnimation, true);
                }

                int starValue = LevelInfo.getStarsForLevel(levelId);
                // For 1 to 3 stars, each earned star hides its blank slot and shows a filled Star
                // attachment; any other count leaves the skeleton's default attachments.
                switch (starValue) {
                    case 1:
                        levelButtons[i].skeleton.skeleton.setAttachment("blankStar", null);
                        levelButtons[i].skeleton.skeleton.setAttachment("Star1", "Star");
                        break;
                    case 2:
                        levelButtons[i].skeleton.skeleton.setAttachment("blankStar", null);
                        levelButtons[i].skeleton.skeleton.setAttachment("blankStar2", null);
                        levelButtons[i].skeleton.skeleton.setAttachment("Star1", "Star");
                        levelButtons[i].skeleton.skeleton.setAttachment("Star2", "Star");
                        break;
                    case 3:
                        levelButtons[i].skeleton.skeleton.setAttachment("blankStar", null);
                        levelButtons[i].skeleton.skeleton.setAttachment("blankStar2", null);
                        levelButtons[i].skeleton.skeleton.setAttachment("blankStar3", null);
                        levelButtons[i].skeleton.skeleton.setAttachment("Star1", "Star");
                        levelButtons[i].skeleton.skeleton.setAttachment("Star2", "Star");
                        levelButtons[i].skeleton.skeleton.setAttachment("Star3", "Star");
                        break;
                }
                levelButtons[i].setPosition(levelBones[i].getWorldX(), levelBones[i].getWorldY());
                levelButtons[i].updateAnimation();
            }
        }
    }

    /**
     * These string ids go to setAnimation as ints and are turned back into names for
     * createFromSkeleton's animation list.
     */
    public static final int idleAnimation = PlatformService.getStringId("idle");
    public static final int clickedAnimation = PlatformService.getStringId("clicked");
    public static final int idleCurrentLevelAnimation = PlatformService.getStringId("idle_currentLevel");
    public static final int idleLockAnimation = PlatformService.getStringId("idle_lock");

    @Override
    public void renderScene(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch c, float alpha) {
    }

    @Override
    public void renderOverlay(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch c) {
        SpineSkeleton.render(c, mapSkeleton.skeleton);

        for (int i = 0; i < levelCount; i++) {
            if (levelButtons[i] != null) {
                // Only on-screen buttons, which update marked interactable, are drawn.
                if (levelButtons[i].isInteractable())
                    levelButtons[i].renderWithLabel(c, font);
                if (Debug.enabled || Game.isDevMode) {
                    Bitmap.gameFont.drawString("" + levelButtons[i].getObjectId(), c, levelButtons[i].getPosX(), levelButtons[i].getBottom());
                }
            }
        }


        // A translucent black layer extending 500 px past every edge dims the map and level
        // buttons; everything drawn after it stays undimmed.
        Bitmap.drawFilledRectInt(c, -500, -500, GameManager.viewWidth + 1000, GameManager.viewHeight + 1000, 0, 0, 0, 130);
        if (leaderboardButton != null)
            leaderboardButton.render(c);
        if (playButton != null)
            playButton.render(c);
        if (removeAdsButton != null && !Game.isAdsRemoved)
            removeAdsButton.render(c);

        if (activeScreen != null) {
            activeScreen.render(c);
        }

        if (!Game.isReleaseBuild) {
            testingButton.render(c);
        }

        creditsButton.render(c);
        // Reads levelNameBone, which the constructor set from the play button skeleton.
        Game.fontGameplay.drawStringScaled(c, "LEVEL " + LevelInfo.getLastUnlockedLevel(), levelNameBone.getWorldX(), levelNameBone.getWorldY(), levelNameBone.getWorldScaleX());
    }

    @Override
    public void onDialogResult(int dialogCode, int buttonClicked, String[] dialogBoxData) {
        // 123: exit confirmation dialog, button 0: YES
        if (dialogCode == 123 && buttonClicked == 0) {
            // Button 0 is "YES" in the dialog that onBackPressed opens with code 123.
            exitConfirmed = true;
        }
    }

    @Override
    public void onBackPressed() {
        // The code 123 links this dialog to the check in onDialogResult.
        PlatformService.showDialog(123, "Exit", "Are you sure you want to quit?", new String[]{"YES", "NO"}, null, new boolean[]{false, true});
    }

    @Override
    public void deallocate() {
        Bitmap.disposePackages();
        disposeAssets();
        DeallocateStatic.deallocateAll();
        BitmapCacher.deallocate();
        BitmapCacher.resetAll();
    }

    @Override
    public boolean onGUIObjectActivated(GUIObject object) {
        return false;
    }

    @Override
    public boolean onGUIObjectSelected(GUIObject object) {
        // The remove-ads, play and leaderboard checks come first, so their ids never reach the
        // level branches below.
        if (removeAdsButton != null && object == removeAdsButton && !Game.isAdsRemoved) {
            InformationCenter.purchaseItem("removeAds", 100, 2, 1);
        } else if (playButton != null && object == playButton) {
            // Play starts the last unlocked level, converted to a zero-based index.
            LevelInfo.startLevelById(LevelInfo.getLastUnlockedLevel() - 1);
            Game.transitionToView(500);
        } else if (leaderboardButton != null && object == leaderboardButton) {
            Game.transitionToView(531);
        } else if (object.getObjectId() > LevelInfo.getLastUnlockedLevel() && Game.isReleaseBuild && !Game.isDevMode) {
            PlatformService.showMessage(1, "Level Locked", "Complete the Previous Level to Unlock !!");
        } else {
            LevelInfo.startLevelById(object.getObjectId() - 1);
            Game.transitionToView(500);
        }
        // Every branch returns false.
        return false;
    }

    @Override
    public void onAnimationEvent(int eventType, float trackTime, String eventName) {

    }

    @Override
    public void onEntityEvent(int entityId, String entityName) {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void onAnimationComplete(int id) {

    }

    @Override
    public void paint3D(ModelBatch event) {

    }

    @Override
    public void onResume() {

    }
}
