/*
 * A debug screen whose GUI objects switch five static rendering and animation flags on and off.
 * render() draws every object in guiObjects. A pointer release over an object advances that
 * object's frame and toggles the flag whose name matches the object's text. Releasing any key asks
 * ViewGameplay for a null screen. The flags are static, so every instance and any other code reads
 * the same values.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ViewOptimization extends Screen {
    public static boolean decoImageStopped = false;
    public static boolean decoPolygonStopped = false;
    public static boolean animationUpdateStopped = false;
    public static  boolean animationPaintStopped = false;
    public static boolean boneTransformStopped = false;

    /**
     * Not set by the constructor. render() and onPointerUp() need it to be non-null.
     */
    public ArrayList<GUIObject> guiObjects;
    protected ViewOptimization()
    {
        super(0, null);
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void update() {

    }

    public void deactivate() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void onEnter() {
    }

    @Override
    public void onKeyDown(int keyCode)
    {

    }

    @Override
    public void render(PolygonSpriteBatch c) {
        for(int i = 0; i < guiObjects.size(); i++)
        {
            guiObjects.get(i).render(c);
        }

    }

    @Override
    public void renderOverlay(PolygonSpriteBatch canvas)
    {
        // No-Op;
    }

    @Override
    public void onKeyUp(int type)
    {
        // Any key release, whatever its code, makes the same request.
        ViewGameplay.requestScreen(null);
    }

    @Override
    public void onTap(int type, int x, int y)
    {

    }

    @Override
    public void onPointerUp(int type, int x, int y)
    {
        // Every object containing the point reacts, so overlapping objects each toggle their own
        // option in list order.
        for(int i = 0; i < guiObjects.size(); i++)
        {
            if(guiObjects.get(i).contains(x, y)) {
                // The text is read before nextFrame() runs, so the toggle uses the label the
                // object had when it was tapped.
                String guiObjectText = guiObjects.get(i).text;
                guiObjects.get(i).nextFrame();
                toggleOptionByName(guiObjectText);
            }
        }
    }

    @Override
    public void onPointerDown(int type, int x, int y)
    {
    }

    public final void toggleOptionByName(String guiObjectText)
    {
        // Matching ignores case, and text that matches none of the five names changes nothing. Two
        // taps on the same object restore the flag. The text must not be null, because
        // equalsIgnoreCase is called on it.
        if(guiObjectText.equalsIgnoreCase("stopDecoImage"))
        {
            decoImageStopped = !decoImageStopped;
        }
        else if(guiObjectText.equalsIgnoreCase("stopDecoPolygon"))
        {
            decoPolygonStopped = !decoPolygonStopped;
        }
        else if(guiObjectText.equalsIgnoreCase("stopAnimationUpdate"))
        {
            animationUpdateStopped = !animationUpdateStopped;

        }
        else if(guiObjectText.equalsIgnoreCase("stopBoneTransform"))
        {
            boneTransformStopped = !boneTransformStopped;

        }
        else if(guiObjectText.equalsIgnoreCase("stopAnimationPaint"))
        {
            animationPaintStopped = !animationPaintStopped;
        }
    }


    @Override
    public void onEntityEvent(String str) {
    }

    @Override
    public void onDialogResult(int deviceId, int buttonId, String[] labels) {
    }

    @Override
    public void onExit() {
    }
}
