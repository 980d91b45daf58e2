package com.taltavik.newgameproject.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.desktop.PlatformUtilitiesDesktop;
import com.taltavik.newgameproject.starts.HeadlessHost;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Storage;

import org.junit.Test;

/**
 * Credits on the desktop start (headless): the version line comes from the desktop platform, and
 * PRIVACY opens the privacy page the desktop's way (no Android host), then credits go on.
 */
public class ViewCreditsTest {

    private static void tap(HeadlessHost host, GUIObject button) {
        host.tap(button.getCenterX(), button.getCenterY()).runFrames(8);
    }

    /** Starts the game past the splash to level select, then opens the credits (view 502). */
    private static ViewCredits openCredits(HeadlessHost host) {
        host.getPreferences(Storage.PREFERENCES_NAME).putString("lastLevelUnlocked_NEW", "7").putString("launchCount", "3").flush();
        host.runUntil(() -> GameManager.currentCanvas instanceof ViewLevelSelect, 45000);
        Game.transitionToView(502);
        host.runFrames(10);
        return (ViewCredits) GameManager.currentCanvas;
    }

    @Test
    public void creditsShowTheVersionAndPrivacyReturnsToCredits() {
        HeadlessHost host = new HeadlessHost(new GameGDX(new PlatformUtilitiesDesktop()));
        ViewCredits credits = openCredits(host);
        CreditCategory gameTitle = (CreditCategory) ((CreditCategory) credits.creditsRoot).children.get(0);
        assertEquals("VERSION " + PlatformUtilitiesDesktop.VERSION, ((CreditContent) gameTitle.children.get(1)).title);

        tap(host, credits.privacyButton);
        assertSame(credits, GameManager.currentCanvas);
        tap(host, credits.closeButton);
        host.runFrames(30);
        assertTrue(GameManager.currentCanvas instanceof ViewLevelSelect);
    }

    @Test
    public void aHeldDragMovesTheListOnceAndDoesNotDrift() {
        HeadlessHost host = new HeadlessHost(new GameGDX(new PlatformUtilitiesDesktop()));
        ViewCredits credits = openCredits(host);
        Gdx.input.getInputProcessor().touchDown(640, 400, 0, 0);
        host.runFrames(1);
        float before = credits.scrollY;
        Gdx.input.getInputProcessor().touchDragged(640, 340, 0);
        // the finger holds still for 10 frames: the list moves by the drag once, then only scrolls
        host.runFrames(10);
        assertEquals(before - 60 - 10 * credits.scrollSpeed, credits.scrollY, 0.01f);
    }
}
