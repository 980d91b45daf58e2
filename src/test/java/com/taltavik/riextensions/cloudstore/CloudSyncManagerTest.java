/*
 * Round-trips two SharedPreferences files through a DataBlob. The blob built from both files is
 * prepared, turned into text and parsed back into GoogleGameSyncV2.dataBlob, as a fetch would
 * deliver it. After both files are changed locally, onCloudDataFetched must put each key back with
 * its original type into the file it came from.
 */
package com.taltavik.riextensions.cloudstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.SharedPreferences;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudSyncManagerTest {

    @Test
    public void savedBlobRestoresBothPrefsFilesWithTheirTypes() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ExtensionManager.context = ExtensionManager.activity = a;
        SharedPreferences app = Utility.getPrefs("com.taltavik.New_Game_Project");
        SharedPreferences game = Utility.getPrefs("com.taltavik.game");
        app.edit().putInt("coins", 120).commit();
        game.edit().putString("level", "7").commit();

        // The commit side builds and stamps the blob; the fetch side reads its JSON text back.
        DataBlob saved = new Utility().createDataBlob();
        saved.prepare();
        GoogleGameSyncV2.dataBlob = new DataBlob(saved.toString());
        // The parsed blob must give the same map as the original, so the text form keeps every key
        // and value.
        assertEquals(saved.toMap(), GoogleGameSyncV2.getData());

        // Local changes the restore must overwrite: coins drops to 3 and the game file is emptied.
        app.edit().putInt("coins", 3).commit();
        game.edit().clear().commit();
        CloudSyncManager.onCloudDataFetched();

        assertEquals(120, app.getInt("coins", 0));
        assertEquals("7", game.getString("level", null));
        assertFalse("a key goes back to the file that holds it", game.contains("coins"));
    }
}
