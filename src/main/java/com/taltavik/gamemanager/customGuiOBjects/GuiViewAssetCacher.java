package com.taltavik.gamemanager.customGuiOBjects;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;

import e.b.a.u.m;
import e.b.a.u.s.b;
import e.b.a.x.a.a.c_2;

public class GuiViewAssetCacher {

    public static Bitmap closeBitmap, pressedBitmap, hoverBitmap;

    //Patches for box and buttons
    public static m boxPatch, buttonPatch, greenButtonPatch;

    public static c_2 buttonSkin, greenButtonSkin, boxSkin;

    //Regions for Button , box and greenButton
    public static b buttonRegion, boxRegion, greenButtonRegion;

    public static GameFont font; //Shared font

    public static void clear () {
        boxRegion = null;
        buttonSkin = null;
    }

    /**
     * Patches must load before the regions built from them, and regions before the skins built
     * from them; reordering these steps passes null to the constructors.
     */
    public static void load () {
        SoundManager.loadSound(157, "audio/gui/buttonForward.ogg");

        boxPatch = new m("Images/boxpatch_9v3.png");
        boxRegion = new b(boxPatch, 182, 203, 90, 105);

        buttonPatch = new m("Images/buttonpatch.9.png");
        buttonRegion = new b(buttonPatch, 23, 24, 20, 19);

        greenButtonPatch = new m("Images/buttonpatchGreen.9.png");
        greenButtonRegion = new b(greenButtonPatch, 23, 24, 20, 19);

        //Bitmaps
        closeBitmap = new Bitmap("Images/close.png");

        //Skins
        boxSkin = new c_2(boxRegion);
        buttonSkin = new c_2(buttonRegion);
        greenButtonSkin = new c_2(greenButtonRegion);

        // Shares Game.fontWhite rather than loading a copy, so Game's font must already be loaded
        // when this runs.
        font = Game.fontWhite;
    }

    public static void dispose () {
        //Do not dispose closeBitmap
        hoverBitmap.dispose();
        pressedBitmap.dispose();
        hoverBitmap = null;
        pressedBitmap = null;

        // Each patch is nulled right after disposal, so a later load() starts from fresh
        // instances.
        boxPatch.dispose();
        boxPatch = null;
        buttonPatch.dispose();
        buttonPatch = null;
        greenButtonPatch.dispose();
        greenButtonPatch = null;

        buttonRegion = null;
        boxRegion = null;

        boxSkin = null;
        buttonSkin = null;
    }
}
