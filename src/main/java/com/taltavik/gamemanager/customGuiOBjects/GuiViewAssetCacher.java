/*
 * Holds shared GUI assets in static fields. load() registers a button sound, creates three
 * textures and wraps each in a NinePatch with fixed border margins. It then wraps each NinePatch
 * in a NinePatchDrawable, loads a close bitmap and takes the game's white font. dispose() releases
 * the textures and nulls most references. Because everything is static, load must run before any
 * reader uses these fields, and after dispose the textures are gone until load runs again.
 */
package com.taltavik.gamemanager.customGuiOBjects;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

public class GuiViewAssetCacher {

    public static Bitmap closeBitmap, pressedBitmap, hoverBitmap;

    //Patches for box and buttons
    public static Texture boxPatch, buttonPatch, greenButtonPatch;

    public static NinePatchDrawable buttonSkin, greenButtonSkin, boxSkin;

    //Regions for Button , box and greenButton
    public static NinePatch buttonRegion, boxRegion, greenButtonRegion;

    public static GameFont font; //Shared font

    /**
     * Drops only the box region and button skin references; unlike dispose, it releases no
     * textures.
     */
    public static void clear () {
        boxRegion = null;
        buttonSkin = null;
    }

    public static void load () {
        SoundManager.loadSound(157, "audio/gui/buttonForward.ogg");

        boxPatch = new Texture("Images/boxpatch_9v3.png");
        // The four numbers are the left, right, top and bottom border widths in pixels that stay
        // unstretched while the center stretches to fill the target size.
        boxRegion = new NinePatch(boxPatch, 182, 203, 90, 105);

        buttonPatch = new Texture("Images/buttonpatch.9.png");
        buttonRegion = new NinePatch(buttonPatch, 23, 24, 20, 19);

        greenButtonPatch = new Texture("Images/buttonpatchGreen.9.png");
        // Uses the same border margins as the plain button patch above.
        greenButtonRegion = new NinePatch(greenButtonPatch, 23, 24, 20, 19);

        //Bitmaps
        closeBitmap = new Bitmap("Images/close.png");

        //Skins
        boxSkin = new NinePatchDrawable(boxRegion);
        // Each drawable wraps a region created earlier in this method, so the skins must be built
        // after the regions.
        buttonSkin = new NinePatchDrawable(buttonRegion);
        greenButtonSkin = new NinePatchDrawable(greenButtonRegion);

        // This is a reference to the game's font, and dispose below does not touch it.
        font = Game.fontWhite;
    }

    public static void dispose () {
        //Do not dispose closeBitmap
        hoverBitmap.dispose();
        pressedBitmap.dispose();
        hoverBitmap = null;
        pressedBitmap = null;

        // Textures hold GPU memory and must be disposed explicitly; the regions and skins that
        // wrap them are then unusable, which is why they are nulled below.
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
