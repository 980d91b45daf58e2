package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.starts.AndroidGLHost;
import com.taltavik.newgameproject.starts.AndroidGame;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.RemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J23 on the Android start: the remote-config result is applied on the game's render thread. On
 * a first launch it comes from the consent flow, on the Android UI thread; under Robolectric that
 * thread is also the one running the frames, so the test delivers it from a thread of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigResultTest {

    @Test
    public void resultFromAnotherThreadIsAppliedOnTheRenderThread() throws Exception {
        AndroidLauncher launcher = AndroidGame.startToLevelSelect(7);
        Game.isRemoteConfigLoaded = false;
        RemoteConfig.resultDelivered = false;
        Thread consentFlow = new Thread(RemoteConfig::init, "consent flow");
        consentFlow.start();
        consentFlow.join();

        assertFalse(Game.isRemoteConfigLoaded);
        AndroidGLHost.runFrames(launcher, 1);
        assertTrue(Game.isRemoteConfigLoaded);
    }
}
