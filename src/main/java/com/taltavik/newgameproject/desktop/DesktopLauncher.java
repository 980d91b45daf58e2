package com.taltavik.newgameproject.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.taltavik.platform.GameGDX;

/**
 * Desktop start: a 1280x720 LWJGL3 window running the game. Run it with src/main/assets as the
 * working directory, because the game lists asset folders.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle(PlatformUtilitiesDesktop.APP_NAME);
        config.setWindowedMode(1280, 720);
        config.setForegroundFPS(60);
        new Lwjgl3Application(new GameGDX(new PlatformUtilitiesDesktop()), config);
        // The window has closed (the game's exit): the game's worker pools must not keep the program running.
        System.exit(0);
    }
}
