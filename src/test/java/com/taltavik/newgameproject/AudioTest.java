package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.function.BooleanSupplier;

import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.cafe.CornerCustomer;
import com.taltavik.newgameproject.cafe.TutorialHand2;
import com.taltavik.newgameproject.desktop.PlatformUtilitiesDesktop;
import com.taltavik.newgameproject.starts.HeadlessHost;
import com.taltavik.newgameproject.starts.StandInAudio;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.GameGDX;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Music and sounds of a new player's first level on the desktop start (headless), heard through
 * {@link StandInAudio}: the splash plays the menu music, the level's track takes over after the
 * loading screen, a sound plays again each time it is due, and at level clear
 * the serve run plays its orb sound at its pitch and the track fades out. The tests run in name
 * order on one game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AudioTest {

    private static HeadlessHost host;
    private static final StandInAudio audio = new StandInAudio();

    private static void runUntil(BooleanSupplier done, int frames) {
        for (int i = 0; i < frames && !done.getAsBoolean(); i++) {
            host.runFrames(1);
        }
    }

    @BeforeClass
    public static void newPlayerReachesLevelOne() {
        host = new HeadlessHost(new GameGDX(new PlatformUtilitiesDesktop()));
        Gdx.audio = audio;
        host.runFrames(5);
        host.runUntil(HeadlessHost::levelPlaying, 60000);
    }

    @Test
    public void a_theLevelTrackTakesOverFromTheMenuMusicAtFullVolume() {
        assertNotNull(audio.track("menuMusic.ogg"));
        runUntil(() -> audio.track("levelMusic.ogg") != null && audio.track("levelMusic.ogg").getVolume() == 1, 600);
        StandInAudio.Track level = audio.track("levelMusic.ogg");
        assertNotNull(level);
        assertTrue(level.isPlaying());
        assertEquals(1, level.getVolume(), 0);
        assertFalse(audio.track("menuMusic.ogg").isPlaying());
    }

    @Test
    public void b_everyTapThatSendsTheWaitressClicks() {
        // two customers served, each by a tap on the machine and one on the order
        for (int served = 0; served < 2; served++) {
            runUntil(() -> HeadlessHost.orderingCustomer() != null && TutorialHand2.getInstance().target != null, 3000);
            CornerCustomer customer = HeadlessHost.orderingCustomer();
            Entity machine = PolygonMap.entityMap.get("coffeeMachine");
            host.tap(machine.position.x, machine.position.y - 90);
            runUntil(() -> HeadlessHost.heldDishes() > 0 && ViewGameplay.getPlayer().destinationPoints.size() == 0, 1200);
            host.tap(customer.orderPanel.position.x, customer.orderPanel.position.y);
            runUntil(() -> customer.leaving, 1200);
        }
        assertEquals(2, ScoreManager.getCustomersServed());
        assertEquals(4, audio.playsOf("click.ogg").size());
    }

    @Test
    public void c_levelClearPlaysTheOrbSoundAtItsPitchAndFadesTheTrackOut() {
        runUntil(() -> ViewGameplay.currentScreen != null && ViewGameplay.currentScreen.screenId == 404, 1200);
        // level 1 has one food container, so the serve run plays one orb, at the top pitch 2
        List<StandInAudio.Play> orbs = audio.playsOf("incrementing.ogg");
        assertEquals(1, orbs.size());
        assertEquals(2, orbs.get(0).pitch, 0.001f);
        assertEquals(0, orbs.get(0).pan, 0.001f);
        StandInAudio.Track level = audio.track("levelMusic.ogg");
        runUntil(() -> level.getVolume() == 0, 300);
        assertEquals(0, level.getVolume(), 0);
        assertEquals(0, MusicManager.currentMusic.getVolume(), 0);
    }
}
