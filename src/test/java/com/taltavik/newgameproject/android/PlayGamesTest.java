package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.taltavik.newgameproject.GpgsConnectThread;
import com.taltavik.newgameproject.starts.AndroidGame;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.cloudstore.GPGSV2;
import com.taltavik.riextensions.cloudstore.GoogleGameSyncV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Executors;

/**
 * On the Android start: Play Games signs the player in after the extensions start, the
 * progress saved to the snapshot stand-in comes back after the local progress is cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {

    @Test
    public void signsInAndSavedProgressComesBackAfterTheLocalProgressIsCleared() throws Exception {
        AndroidLauncher launcher = AndroidGame.startToLevelSelect(7);
        AndroidGame.runUntil(() -> GPGSV2.connectionState == GPGSV2.GPGSConnectionStates.SIGNED_IN
                && GoogleGameSyncV2.syncState == GoogleGameSyncV2.GameSyncStates.IDLE);
        Storage.save("TotalCoinsCollected", "250");

        assertTrue(Executors.newSingleThreadExecutor().submit(GoogleGameSyncV2::commit).get());
        // a second save right after the first is taken too
        assertTrue(Executors.newSingleThreadExecutor().submit(GoogleGameSyncV2::commit).get());

        launcher.getSharedPreferences(Storage.PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        assertNull(Storage.getValue("lastLevelUnlocked_NEW", null));

        // the next start signs in again and fetches the cloud save
        GPGSV2.init();
        GoogleGameSyncV2.reset();
        Thread connect = new GpgsConnectThread();
        connect.start();
        connect.join(10000);

        assertEquals("7", Storage.getValue("lastLevelUnlocked_NEW", null));
        assertEquals("250", Storage.getValue("TotalCoinsCollected", null));
    }
}
