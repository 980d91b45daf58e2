/*
 * Runs a scrolling credits screen. The constructor configures fonts, builds a tree of
 * CreditCategory and CreditContent nodes, and loads the background, close button and privacy
 * button. Each update moves scrollY by scrollSpeed plus any drag offset gathered from pointer
 * events, lays the tree out at that position, and wraps it back to viewHeight once its bottom
 * passes 0. Pressing and releasing the close button, pressing back, or key code 101 all lead to
 * view 505. Keyboard navigation goes through ButtonSelector, which replays taps and releases on
 * the selected button. disposeResources and deallocate free the tree, bitmaps, buttons and timers.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.permissionManager.PermissionManager;
import com.taltavik.riextensions.utilities.Utility;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

public class ViewCredits extends GameView {

    public CreditComponent creditsRoot;
    public Bitmap background;
    public GUIObject closeButton;
    public GUIObject privacyButton;
    /**
     * Limits the privacy page to one opening per two-second window; update stops the timer once it
     * fires.
     */
    public Timer consentTimer = new Timer(2.0f);
    /**
     * Guards disposeResources against a nested call while it is running.
     */
    public boolean disposed = false;

    /**
     * Pointer that pressed the close button. A value of -99, or the initial -999, means no pointer
     * holds it.
     */
    public int pressedTouchId = -999;
    /**
     * Pointer being followed for dragging. It is set in onTap and reset to -99 on release.
     */
    public int dragTouchId;
    public float lastTouchY;
    /**
     * Y movement gathered since the last update; update adds it to scrollY and then zeroes it.
     */
    public float dragDeltaY;
    public Point privacyPosition;
    /**
     * Checked in deallocate; resetLastGameView puts it back to 0.
     */
    public static int lastGameView = 0;
    public float scrollSpeed;
    /**
     * Computed once, when the class loads, as 70% of GameManager.viewHeight at that moment: a
     * 720-pixel view gives 504.
     */
    public static final float START_Y = (GameManager.viewHeight) * 0.7f;
    /**
     * Position passed to creditsRoot.layout. It falls by scrollSpeed on each update.
     */
    public float scrollY;
    /**
     * Started when the close button is released; when its 0.05 s run ends, update moves to the
     * main menu.
     */
    public Timer idleTimer;
    /**
     * Set by onBackPressed; the next update then leaves the screen.
     */
    public boolean scrollStopped;

    public ButtonSelector buttonSelector;

    public static void resetLastGameView() {
        lastGameView = 0;
    }

    public ViewCredits() {
        super("ViewCredits");
        this.viewId = 502;

        this.scrollSpeed = 1.0f;
        // scrollY must hold START_Y before buildCreditsList runs, because that method lays the
        // tree out at this position.
        this.scrollY = START_Y;


        // Fonts are configured first so that the categories and contents built next pick them up.
        initFonts();

        buildCreditsList();

        SoundManager.loadGuiSounds();

        buildLayout();
        idleTimer = new Timer(0.05f);
        scrollStopped = false;
        buttonSelector = new ButtonSelector();

    }

    @Override
    public void onPointerDown(int touchId, int x, int y) {
        // Only the pointer that started a drag in onTap is followed. Each call adds the Y change
        // since the last call, and update applies it to scrollY once.
        if (dragTouchId != touchId) return;
        // Despite its name, deltaY holds the absolute Y; the change is computed against
        // lastTouchY. Example: with lastTouchY at 300 and y at 280, -20 is added to dragDeltaY.
        float deltaY = y;
        dragDeltaY += deltaY - lastTouchY;
        lastTouchY = deltaY;
        // A drag that reaches the outer 5% band of the screen ends as if the pointer had lifted,
        // which also zeroes the gathered drag.
        if(isNearScreenEdge(x, y)) {
            onPointerUp(touchId, x, y);
        }
    }

    @Override
    public void onTap(int touchId, int x, int y) {
        // Both ids are cleared first, so a new tap replaces any earlier press or drag.
        dragTouchId = -99;
        pressedTouchId = -99;

        if (closeButton.contains(x, y)) {
            pressedTouchId = touchId;
            closeButton.nextFrame();

            SoundManager.playSoundSimple(156, false);
        } else {
            // Any tap outside the close button, including one on the privacy button, starts a drag
            // from this Y.
            dragTouchId = touchId;
            lastTouchY = y;
            dragDeltaY = 0.0f;
        }

        // This check is independent of the close-button check. While consentTimer is running,
        // further taps here are ignored.
        if (privacyButton.contains(x, y)) {
            if (!consentTimer.isEnabled()) {
                consentTimer.start();
                Game.playMenuSound();

                PermissionManager.openPermissionPage("https://privacy.studio.example/PrivacyPolicyGDPR/permission.php", true);
            }
        }
    }

    @Override
    public void onPointerUp(int touchId, int x, int y) {
        // Only the pointer that pressed the close button flips its frame back and starts
        // idleTimer, which leads to the main menu shortly afterwards.
        if (touchId == pressedTouchId) {
            closeButton.nextFrame();
            idleTimer.start();
        }
        dragDeltaY = 0.0f;
        pressedTouchId = -99;
        dragTouchId = -99;
    }

    @Override
    public void onKeyDown(int keyCode, int ascii) {
        if (buttonSelector != null) {
            buttonSelector.onKeyPressed(keyCode);
            // Key code 118 turns the selected button into a tap at its centre with touch id 0.
            // onKeyUp sends the matching release, so the close button still goes through a full
            // press and release.
            if (keyCode == 118) {
                if (buttonSelector.getSelectedButton() != null) {
                    this.onTap(0, (int) buttonSelector.getSelectedButton().getCenterX(), (int) buttonSelector.getSelectedButton().getCenterY());
                }
            }
        }
        if (keyCode == 114) {
            // Each press of key code 114 doubles the speed: 1, 2, 4 and so on.
            scrollSpeed *= 2.0f;
        } else if (keyCode == 115) {
            // Key code 115 doubles the magnitude and flips the sign. A first press from 1 gives
            // -2, so the credits scroll the other way; a second press gives 4.
            scrollSpeed = -(scrollSpeed * 2.0f);
        } else if (keyCode == 101) {
            goToMainMenu();
        }
    }

    @Override
    public void onKeyUp(int keyCode, int ascii) {
        if (buttonSelector != null) {
            buttonSelector.onKeyReleased(keyCode);
            if (keyCode == 118) {
                if (buttonSelector.getSelectedButton() != null) {
                    this.onPointerUp(0, (int) buttonSelector.getSelectedButton().getCenterX(), (int) buttonSelector.getSelectedButton().getCenterY());
                }
            }
        }
        // Releasing either speed key restores the normal speed of 1.
        if (keyCode == 114 || keyCode == 115) {
            scrollSpeed = 1.0f;
        }
    }

    @Override
    public void onBackPressed() {
        scrollStopped = true;
    }

    @Override
    public void update() {
        if (buttonSelector != null) {
            buttonSelector.update();
        }
        // Once the two-second consent window ends, the timer is stopped so the privacy button
        // responds again.
        if (consentTimer.update()) {
            consentTimer.stop();
        }

        // When scrollStopped is true, idleTimer.update is skipped by short-circuit evaluation.
        // Returning here also skips the layout for this frame.
        if (scrollStopped || idleTimer.update()) {
            idleTimer.stop();
            goToMainMenu();
            return;
        }

        // Speed and drag combine each frame: with speed 1 and a drag of +20, a scrollY of 500
        // becomes 519.
        scrollY -= scrollSpeed;
        scrollY += (1.0f) * dragDeltaY;
        dragDeltaY = 0.0f;
        // The two checks below read top and bottom after this layout.
        creditsRoot.layout(scrollY);

        // Infinite scrolling
        if (creditsRoot.bottom < 0) {
            // Once the tree's bottom passes 0, scrolling restarts from viewHeight.
            scrollY = GameManager.viewHeight;
        }

        // Prevent out of screen scrolling
        if (creditsRoot.top > GameManager.viewHeight) {
            // If the top goes past viewHeight, for example after a drag, scrollY is set back to
            // the same start value.
            scrollY = GameManager.viewHeight;
        }
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch g) {
        // GameManager.viewWidth serves as the horizontal size here and in buildLayout.
        int x = GameManager.viewWidth / 2 - background.getWidth() / 2;
        // Centres the background: a 720-high view and a 600-high image give y = 60.
        int y = GameManager.viewHeight / 2 - background.getHeight() / 2;
        Bitmap.drawBitmap(g, background, x, y);

        // Draw order is background, credits, then the buttons and the selector on top.
        creditsRoot.draw(g);
        closeButton.render(g);
        privacyButton.render(g);
        if (buttonSelector != null) {
            buttonSelector.render(g);
        }
    }

    public void onTouchCancel(int touchId, int x) {

    }

    @Override
    public void onEntityEvent(int eventId, String animationName) {

    }

    @Override
    public void onDialogResult(int eventID, int dialogButtonPressed, String[] strInputsFromDialogBox) {

    }

    @Override
    public void paint3D(ModelBatch skeletonEvent) {

    }

    public final CreditComponent buildCopyrightSection() {
        // Each section is a CreditCategory holding CreditContent lines; entries with empty text
        // sit between the lines.
        CreditComponent gameTitleScope = new CreditCategory("Copyright 2020");
        gameTitleScope.add(new CreditContent("Sample Games Studio Pvt Ltd."));
        gameTitleScope.add(new CreditContent(""));
        gameTitleScope.add(new CreditContent("Game characters, Sample Games"));
        gameTitleScope.add(new CreditContent("and logo are copyrights"));
        gameTitleScope.add(new CreditContent("of Sample Games"));
        gameTitleScope.add(new CreditContent(" Studio Pvt Ltd. and are protected by"));
        gameTitleScope.add(new CreditContent("copyrights and trademark laws."));
        gameTitleScope.add(new CreditContent(""));
        gameTitleScope.add(new CreditContent("All rights reserved"));

        CreditComponent renderIdeasScope = new CreditCategory("Sample Games");

        CreditComponent infoAndSupport = new CreditCategory("Info and Support");
        infoAndSupport.add(new CreditContent("www.studio.example"));
        infoAndSupport.add(new CreditContent("support@studio.example"));

        CreditComponent privacyPolicy = buildPrivacySection();
        CreditComponent disclaimer = buildDisclaimerSection();

        // Categories with empty titles sit between the sections, a pattern buildCreditsList
        // repeats.
        CreditComponent root = new CreditCategory("");
        root.add(gameTitleScope);
        root.add(new CreditCategory(""));
        root.add(renderIdeasScope);
        root.add(new CreditCategory(""));
        root.add(infoAndSupport);
        root.add(new CreditCategory(""));
        root.add(privacyPolicy);
        root.add(new CreditCategory(""));
        root.add(disclaimer);

        return root;
    }

    public final CreditComponent buildPrivacySection() {
        CreditComponent root = new CreditCategory("Privacy Policy");
        root.add(new CreditContent("www.studio.example/privacy"));

        return root;
    }

    public final CreditComponent buildDisclaimerSection() {
        CreditComponent root = new CreditCategory("Disclaimer");
        root.add(new CreditContent("This software is provided without"));
        root.add(new CreditContent("warranty of any kind. Developer"));
        root.add(new CreditContent("will not be liable to any damages"));
        root.add(new CreditContent("or loss relating to your use"));
        root.add(new CreditContent("of this software"));
        root.add(new CreditContent("Visit www.studio.example"));
        root.add(new CreditContent("for more details"));

        return root;
    }

    public final CreditComponent buildCreditsSection() {
        // DESIGN
        CreditComponent design = new CreditCategory("Design");
        design.add(new CreditContent("Jordan Lee"));
        design.add(new CreditContent(""));

        // PROGRAMMING
        CreditComponent programming = new CreditCategory("Programming");
        programming.add(new CreditContent("Casey Morgan"));
        programming.add(new CreditContent(""));

        // ART
        CreditComponent art = new CreditCategory("Art");
        art.add(new CreditContent("Riley Brooks"));
        art.add(new CreditContent("Taylor Reed"));
        art.add(new CreditContent("Morgan Hale"));
        art.add(new CreditContent(""));

        // ANIMATION
        CreditComponent animation = new CreditCategory("Animation");
        animation.add(new CreditContent("Avery Quinn"));
        animation.add(new CreditContent(""));

        // TESTING
        CreditCategory testing = new CreditCategory("Testing");
        testing.add(new CreditContent("Drew Parker"));
        testing.add(new CreditContent("Jamie Ellis"));
        testing.add(new CreditContent(""));

        // MUSIC and Sounds
        CreditCategory music = new CreditCategory("Music & Sounds");
        music.add(new CreditContent("www.zapsplat.com"));
        music.add(new CreditContent("www.soundscrate.com"));
        music.add(new CreditContent("www.opengameart.org"));
        music.add(new CreditContent(""));

        // QA
        CreditCategory qa = new CreditCategory("Quality Assurance");
        qa.add(new CreditContent("Robin Shaw"));
        qa.add(new CreditContent("Jordan Lee"));
        qa.add(new CreditContent(""));

        // Special Thanks
        CreditCategory thanks = new CreditCategory("Special Thanks to");
        thanks.add(new CreditContent("Artwork By Kit Rowan"));
        thanks.add(new CreditContent("https://artist.example/users/kitrowan"));
        thanks.add(new CreditContent(""));
        thanks.add(new CreditContent("libGDX"));
        thanks.add(new CreditContent("Blender"));
        thanks.add(new CreditContent("Audacity"));
        thanks.add(new CreditContent(""));

        // Root of this section. Its first child is an empty category, followed by the roles in
        // display order.
        CreditComponent root = new CreditCategory("CREDITS");
        root.add(new CreditCategory(""));
        root.add(design);
        root.add(programming);
        root.add(art);
        root.add(animation);
        root.add(testing);
        root.add(music);
        root.add(qa);
        root.add(thanks);

        return root;
    }

    public final void goToMainMenu() {
        // Every exit path shown in this class ends here at view 505.
        Game.transitionToView(505);
    }

    public final void buildLayout() {
        background = new Bitmap("Images/GUI/Credits/bg.png");
        Point position = new Point();
        position.x = (int) (GameManager.viewWidth * 0.1f);
        position.y = (int) (GameManager.viewHeight * 0.9f);

        Bitmap closeImage = new Bitmap("Images/close.png");
        // The close button is placed at (100, 100) with a 120 by 120 size; onTap and onPointerUp
        // hit-test against it.
        closeButton = GUIObject.createImageWithSize(12, 100.0f, 100.0f, closeImage, 120.0f, 120.0f);
        
        // Privacy Button position
        privacyPosition = new Point();
        privacyPosition.x = (int) (GameManager.viewWidth * 0.09f);
        privacyPosition.y = (int) (GameManager.viewHeight * 0.1f);

        // Privacy button
        Bitmap privacyImage = new Bitmap("Images/privacyPolicy.png");
        // The privacy button sits at 92% of the width and 89% of the height, also sized 120 by
        // 120.
        privacyButton = GUIObject.createImageWithSize(13, GameManager.viewWidth * 0.92f, GameManager.viewHeight * 0.89f, privacyImage, 120.0f, 120.0f);
    }

    public final void buildCreditsList() {
        CreditComponent gameTitle = new CreditCategory("Cooking Corner");
        // Version text is added only on mobile or desktop. Desktop reads the platform's version
        // code; other platforms read the version name.
        if (PlatformService.isMobilePlatform() || PlatformService.isDesktopPlatform()) {
            gameTitle.add(new CreditContent(" "));
            gameTitle.add(new CreditContent("Version " + (PlatformService.isDesktop() ? PlatformService.getPlatform().getVersionCode() : Utility.getVersionName())));
        }
        CreditComponent copyright = buildCopyrightSection();
        CreditComponent creditList = buildCreditsSection();

        creditsRoot = new CreditCategory("");
        creditsRoot.add(gameTitle);
        creditsRoot.add(new CreditCategory(""));
        creditsRoot.add(copyright);
        creditsRoot.add(new CreditCategory(""));
        creditsRoot.add(creditList);
        creditsRoot.add(new CreditCategory(""));
        creditsRoot.add(new CreditCategory(""));
        creditsRoot.add(new CreditCategory("THANKS FOR PLAYING!!"));

        // The cast means a scrollY of 504.6 is laid out at 504 here, while update passes the float
        // value unchanged.
        creditsRoot.layout((int) scrollY);
    }

    public final boolean isNearScreenEdge(int x, int y) {
        // Covers the outer 5% band on every side: in a 1280-wide view, any x below 64 or above
        // 1216 counts.
        if(y < GameManager.viewHeight * 0.05f || y > GameManager.viewHeight * 0.95f || x < GameManager.viewWidth * 0.05f || x > GameManager.viewWidth * 0.95f) {
            return true;
        }
        return false;
    }

    public final void initFonts() {
        // A failure is printed and otherwise ignored, so construction carries on.
        try {
            CreditCategory.configure(Game.fontLevelClear, 30);
            CreditContent.configure(Game.fontPrimary, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearStatics() {
    }

    @Override
    public void disposeResources() {
        // The disposed flag blocks a nested call. Because it is cleared at the end, a later call
        // runs again but finds each field already null and skips it.
        if(disposed)
            return;
        disposed = true;

        if (creditsRoot != null) {
            creditsRoot.dispose();
            creditsRoot = null;
        }

        if (background != null) {
            background.dispose();
            background = null;
        }

        if (closeButton != null) {
            closeButton.dispose2();
            closeButton = null;
        }

        if (privacyButton != null) {
            privacyButton.dispose2();
            privacyButton = null;
        }

        if (privacyPosition != null) {
            privacyPosition.dispose();
            privacyPosition = null;
        }
        if (consentTimer != null) {
            consentTimer.dispose();
            consentTimer = null;
        }
        disposed = false;
    }

    @Override
    public void deallocate() {
        // Resources are freed first, then every registered static through DeallocateStatic.
        this.disposeResources();

        DeallocateStatic.deallocateAll();

        // Music is released only when lastGameView is 506.
        if (lastGameView == 506) {
            MusicManager.releaseCurrentMusic();
        }
    }

    @Override
    public void onExit() {
    }

    @Override
    public void onResume() {
    }


    @Override
    public void onAdDownloaded(String text) {

    }

    @Override
    public void onAdDownloadFailed(String skeletonText) {

    }


    @Override
    public void renderScene(PolygonSpriteBatch g, float gameTimeScale) {

    }
}
