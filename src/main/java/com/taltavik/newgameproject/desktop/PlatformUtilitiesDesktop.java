package com.taltavik.newgameproject.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformUtilities;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.RemoteConfig;

import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.NetworkInterface;
import java.util.Collections;

import javax.swing.JOptionPane;

/**
 * The desktop side of the game: what PlatformUtilitiesAndroid does on a phone, as a desktop has
 * it. There are no extensions to start, the loading indicator is the window title, and text
 * input is a Swing dialog whose answer reaches GameGDX.forwardEvent on the render thread.
 */
public class PlatformUtilitiesDesktop implements PlatformUtilities {
    public static final String APP_NAME = "New Game Project";
    /** The version of this build, as the Android manifest's versionName has it. */
    public static final String VERSION = "1.0";

    /** No ad network runs on a desktop: the ad cache exists and stays empty, so no ad is ever ready. */
    public PlatformUtilitiesDesktop() {
        com.taltavik.riextensions.admanager.AdManager.resetAdState();
    }

    /**
     * No extensions to start on a desktop: the ad manager only gets its empty state, and remote
     * config gets its defaults and stored values (see MemoryPrefs), as the Android start does.
     */
    @Override
    public void initAudio() {
        AdManager.resetAdState();
        RemoteConfig.init();
        GameGDX.initStep++;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void rateApp() {
        Gdx.net.openURI("https://play.google.com/store/apps/details?id=com.taltavik.newgameproject");
    }

    @Override
    public float getTotalMemoryGb() {
        return ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getTotalMemorySize() / 1024.0F / 1024.0F / 1024.0F;
    }

    @Override
    public void showProgressSpinner(int x, int y) {
        Gdx.graphics.setTitle(APP_NAME + " - loading...");
    }

    @Override
    public void hideProgressSpinner() {
        Gdx.graphics.setTitle(APP_NAME);
    }

    @Override
    public String getVersionCode() {
        return VERSION;
    }

    @Override
    public String getAppName() {
        return APP_NAME;
    }

    @Override
    public String getDeviceModel() {
        return System.getProperty("os.name") + " " + System.getProperty("os.arch");
    }

    @Override
    public Object runExternalProcess(String command) {
        try {
            return new ProcessBuilder(command.split(" ")).redirectErrorStream(true).start();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void sendInputToProcess(Object process, String input) {
        try {
            OutputStream out = ((Process) process).getOutputStream();
            out.write((input + "\n").getBytes("UTF-8"));
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setView(Object view) {
    }

    @Override
    public boolean collectBundlePngs(String bundleName, ArrayList<FileHandle> pngFiles, boolean forStartUp) {
        FileHandle extracted = Gdx.files.local("assets_bundles_extracted/" + bundleName);
        collectPngFiles(extracted.exists() ? extracted : Gdx.files.internal(bundleName), pngFiles);
        return false;
    }

    public void collectPngFiles(FileHandle input, ArrayList<FileHandle> output) {
        for (FileHandle fileHandle : input.list()) {
            if (fileHandle.isDirectory()) {
                collectPngFiles(fileHandle, output);
            } else if (fileHandle.extension().contains("png")) {
                output.add(fileHandle);
            }
        }
    }

    @Override
    public void showInputDialog(final int id, final String title) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String text = JOptionPane.showInputDialog(null, title, APP_NAME, JOptionPane.PLAIN_MESSAGE);
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        GameGDX.instance.forwardEvent(id, text);
                    }
                });
            }
        }).start();
    }

    @Override
    public void logException(String message, Throwable throwable) {
        System.err.println(message);
        if (throwable != null) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void requestRedraw() {
    }

    @Override
    public void sendFeedbackEmail() {
        Gdx.net.openURI("mailto:support@studio.example?subject=" + APP_NAME.replace(" ", "%20") + "%20Desktop%20Feedback");
    }

    @Override
    public boolean isNetworkAvailable() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isUp() && !networkInterface.isLoopback()) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public int getSoundLength(String path) {
        return -1;
    }
}
