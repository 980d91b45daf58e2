/*
 * Checks that Storage keeps its values in libGDX Preferences. A value set while Gdx.app is null is
 * held and later reaches disk, and save() flushes the writes. A new application proxy rereads the
 * file, so reads, defaults and removals are seen as a relaunch would see them.
 */
package com.taltavik.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessFileHandle;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;

import org.junit.After;
import org.junit.Test;

/** Storage keeps values in libGDX Preferences: written, flushed, and read back by a relaunch. */
public class StorageTest {

    /**
     * Captured when the test instance is built, so the After hook can put back whatever
     * application other tests installed.
     */
    private final Application previous = Gdx.app;

    @After
    public void restoreApp() {
        Gdx.app = previous;
    }

    /** An application whose Preferences are loaded afresh from folder on each request. */
    private static Application launch(File folder) {
        // Only getPreferences is answered, and every other Application method returns null. Each
        // call builds a new HeadlessPreferences on a file in folder named after the requested
        // store, so two calls never share anything in memory.
        return (Application) Proxy.newProxyInstance(StorageTest.class.getClassLoader(), new Class<?>[] {Application.class},
                (proxy, method, args) -> method.getName().equals("getPreferences")
                        ? new HeadlessPreferences(new HeadlessFileHandle(new File(folder, (String) args[0]), FileType.Absolute))
                        : null);
    }

    private static Preferences reload(File folder) {
        return launch(folder).getPreferences(Storage.PREFERENCES_NAME);
    }

    @Test
    public void valuesSurviveARelaunchAndMissingKeysAnswerTheDefault() throws Exception {
        File folder = Files.createTempDirectory("storage").toFile();
        Gdx.app = null;
        Storage.setValue("early", "kept");               // before libGDX runs: in memory
        assertEquals("kept", Storage.getValue("early", "none"));

        Gdx.app = launch(folder);
        Storage.save("lastLevelUnlocked_NEW", "7");
        Storage.setValue("launchCount", "4");
        Storage.save();
        Preferences onDisk = reload(folder);
        assertEquals("7", onDisk.getString("lastLevelUnlocked_NEW"));
        assertEquals("4", onDisk.getString("launchCount"));
        assertEquals("kept", onDisk.getString("early"));

        // This write goes straight to disk without passing through Storage. Reading "x" afterwards
        // therefore proves that the relaunched Storage loads its values from the file.
        onDisk.putString("gone", "x").flush();
        Gdx.app = launch(folder);                          // a relaunch reads its own store
        assertEquals("7", Storage.get("lastLevelUnlocked_NEW", "1"));
        assertEquals("x", Storage.get("gone", "d"));
        assertEquals("1", Storage.get("neverStored", "1"));
        Storage.remove("gone");
        Storage.save();
        assertFalse(reload(folder).contains("gone"));
        assertEquals("d", Storage.get("gone", "d"));
    }
}
