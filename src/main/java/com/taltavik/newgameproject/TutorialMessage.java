/*
 * Builds an in-level tutorial prompt from map properties. Message text with bracketed action names
 * is split into text units and key-image units for keyboard and controller, and these are laid out
 * side by side. An optional list of actions becomes looping key-image animations drawn centred on
 * the object. initFromMapInfo runs from the constructor after blankImage is loaded, because
 * parseMessage and the in-world animations use that image as a second frame. Each update advances
 * the controller animations and follows parentBone when it is set, and drawEntity picks the
 * keyboard or controller set based on GameGDX.touchInput.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.inputmapping.AG2Action;
import com.taltavik.platform.inputmapping.InputKeyImages;
import com.taltavik.platform.inputmapping.XboxConstants;
import com.taltavik.platform.inputmapping.XboxMapping;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import java.io.IOException;

public class TutorialMessage extends GameObject{

    /**
     * Units parsed from controllerMessage, which falls back to message when that property is
     * absent.
     */
    public ArrayList<ITutorialMessageUnit> controllerUnits;
    public ArrayList<ITutorialMessageUnit> messageUnits;

    /**
     * Parallel to keyboardAnimations: one entry per action in showActionsInWorld. Both stay null
     * when that property is missing.
     */
    public FrameAnimation[] controllerAnimations;
    public FrameAnimation[] keyboardAnimations;

    public GameFont font;
    /**
     * Filled from the comma-separated actionToForce property, and left null when the property is
     * absent.
     */
    public AG2Action[] forcedActions;
    public Bitmap blankImage;
    public boolean isVisiting = false;

    public TutorialMessage(EntityMapInfo mapInfo) {
        super(8999, mapInfo);
        blankImage = new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/XboxKeys/blank.png");
        initFromMapInfo(mapInfo);
    }

    /**
     * Uses only the first binding when an action has a comma-separated list. The lookup tries an
     * axis label first, then an Xbox button name; a key that matches neither is printed and looked
     * up as -1, which can yield null.
     */
    public final Bitmap getControllerKeyImage(AG2Action action) {

        String key = GameGDX.keyMapping.getControllerKey(action);

        if (key.length() > 1 && key.contains(",")) {
            String[] split = Utility.splitString(key,",");
            key = split[0];
        }

        int input = XboxMapping.AxisInput.codeForLabel(key);

        if(input == -1) {
            input = XboxConstants.codeForName(key);

            if(input == -1)
                Debug.print("COULD NOT FIND XBOX KEY: "+key);
        }

        return InputKeyImages.controllerKeyImages.getOrDefault(input, null);
    }

    /**
     * The first listed binding is converted with Input.Keys.valueOf, and an unknown key image
     * comes back as null.
     */
    public final Bitmap getKeyboardKeyImage(AG2Action action){
        String key = GameGDX.keyMapping.getKeyboardKey(action);

        if (key.length() > 1 && key.contains(",")) {
            String[] split = Utility.splitString(key,",");
            key = split[0];
        }

        int input =Input.Keys.valueOf(key);

        return InputKeyImages.keyboardKeyImages.getOrDefault(input, null);
    }

    /**
     * Places each unit's centre half of the previous width plus half of its own width further
     * along. For widths 40 and 20, the centres land at 20 and 50. The value is passed as the
     * point's x.
     */
    public final void layoutUnits(ArrayList<ITutorialMessageUnit> units){
        float yPos = 0;
        float lastItemWidth = 0;

        for(int i = 0; i < units.size(); i++) {
            // iterate over all units in the buffer

            ITutorialMessageUnit unit = units.get(i);

            // adjust the local item buffer position to be right next to the last one
            yPos += (lastItemWidth / 2) + (unit.getWidth() / 2.0f);
            unit.setPosition(new Point(yPos, 0));
            lastItemWidth = unit.getWidth();
        }
    }



    /**
     * Centres the whole row on xPos, with 25 pixels of spacing scaled alongside the images. For
     * two frames 40 wide at scale 1, the total width is 105, so the images start at xPos - 52.5
     * and xPos + 12.5, each centred vertically on yPos.
     */
    public final void drawAnimations(PolygonSpriteBatch renderer,float xPos, float yPos, FrameAnimation[] anims){
        float scale = getScaleX();
        float spacing = 25f * scale;

        float totalWidth = 0f;

        for(int i = 0; i < anims.length; i++) {
            totalWidth += anims[i].getCurrentFrameWidth() * scale;
        }

        // Add spacing between images
        totalWidth += spacing * (anims.length-1);

        float offsetX = 0f;
        for(int i = 0; i < anims.length; i++) {
            float x = xPos + offsetX - (totalWidth / 2);
            offsetX += spacing + (anims[i].getCurrentFrameWidth() * scale);
            float y = yPos - (anims[i].getCurrentFrameHeight() * scale / 2);
            Bitmap.drawBitmapScaled(renderer,anims[i].frames[anims[i].currentSequence][anims[i].currentFrame].bitmap, x,y,scale);
        }
    }

    /**
     * Splits text on bracket pairs into alternating string and key units. For example, "Press
     * [Jump] now" yields the string "Press ", a key unit for Jump and the string " now".
     * addStringUnit tracks whether the next search is for '[' or ']'. Controller prompts get a
     * two-frame animation with the blank image, while keyboard prompts get a static bitmap.
     */
    public final ArrayList<ITutorialMessageUnit> parseMessage(String message, GameFont font, boolean controller) {
        ArrayList<ITutorialMessageUnit> newMessageUnits = new ArrayList<ITutorialMessageUnit>();

        int start = 0;
        int keyStart = message.indexOf("[", start);

        // Message has no button prompts, add simple string unit to start buffer
        if (keyStart == -1) {
            newMessageUnits.add(new TutorialMessageString(message, font));
        }

        // Loop through message, picking apart string and button components
        boolean addStringUnit = true;
        while(true) {
            // The loop runs only while a bracket index is pending. A message with no '[' leaves
            // after the single unit added above.
            if(keyStart != -1 || keyStart > newMessageUnits.count()-1) {
                if(addStringUnit) {
                    // add simple string unit to buffer
                    String text = message.substring(start,keyStart);
                    newMessageUnits.add(new TutorialMessageString(text, font));

                    // Search for next key
                    addStringUnit = false;
                    start = keyStart+1;
                    keyStart = message.indexOf("]", start);
                }
                else {
                    // get key type from prompt
                    String key =  message.substring(start,keyStart);

                    AG2Action actionKey = AG2Action.fromString(key);

                    if(controller)
                    {
                        // Create bitmap from ag2Action
                        Bitmap bitmap = getControllerKeyImage(actionKey);

                        // add key bitmap unit to buffer
                        newMessageUnits.add(new TutorialMessageFrameAnim(bitmap, blankImage));
                    }
                    else
                    {
                        // Create bitmap from ag2Action
                        Bitmap bitmap = getKeyboardKeyImage(actionKey);

                        // add key bitmap unit to buffer
                        newMessageUnits.add(new TutorialMessageBitmap(bitmap));
                    }

                    // Search for next string
                    addStringUnit = true;
                    start = keyStart+1;
                    // The trailing text after the last ']' is added only here, when no further '['
                    // is found.
                    keyStart = message.indexOf("[", start);

                    // message has no more key prompts, add simple string unit to buffer and exit loop
                    if(keyStart == -1) {
                        String text = message.substring(start,message.length());
                        newMessageUnits.add(new TutorialMessageString(text, font));
                        break;
                    }
                }
            }
            else break;
        }
        return newMessageUnits;
    }

    /**
     * Reads the map properties, then builds the text units and the optional in-world key
     * animations. blankImage must already be set.
     */
    public final void initFromMapInfo(EntityMapInfo mapInfo)
    {
        String message = mapInfo.properties.get("message");
        String controllerMessage = mapInfo.properties.get("controllerMessage");
        if(controllerMessage == null)
            controllerMessage = message;

        String actionToForce = mapInfo.properties.get("actionToForce");

        if (actionToForce != null) {
            String[] actionStrs = Utility.splitString(actionToForce, ",");

            // init buffer
            forcedActions = new AG2Action[actionStrs.length];
            for (int i = 0; i < forcedActions.length; i++) {
                forcedActions[i] = AG2Action.fromString(actionStrs[i]);
            }
        }


        // If the font fails to load, font stays null and the parseMessage calls below receive
        // null.
        try {
            font = new GameFont("fonts/hudFont/font");
        } catch (IOException e) {
            e.printStackTrace();
        }

        controllerUnits = parseMessage(controllerMessage, font, true);
        messageUnits = parseMessage(message, font, false);

        // Controller units and keyboard units are laid out independently, each starting from zero.
        layoutUnits(controllerUnits);
        layoutUnits(messageUnits);

        String inWorldActions = mapInfo.properties.getOrDefault("showActionsInWorld", null);
        if(inWorldActions != null)
        {
            String[] actionStrs = Utility.splitString(inWorldActions, ",");

            controllerAnimations = new FrameAnimation[actionStrs.length];
            keyboardAnimations = new FrameAnimation[actionStrs.length];

            for(int i = 0; i < actionStrs.length; i++)
            {
                AG2Action action = AG2Action.fromString(actionStrs[i]);

                Bitmap controllerTex = getControllerKeyImage(action);
                controllerAnimations[i] = new FrameAnimation(null);

                // The controller key alternates with the blank image, while the keyboard version
                // has a single frame.
                controllerAnimations[i].addBitmaps(new Bitmap[]{controllerTex, blankImage}, 500);
                controllerAnimations[i].setAnimation(0, true, -1);


                Bitmap keyboardTex = getKeyboardKeyImage(action);
                keyboardAnimations[i] = new FrameAnimation(null);

                keyboardAnimations[i].addBitmaps(new Bitmap[]{keyboardTex}, 500);
                keyboardAnimations[i].setAnimation(0, true, -1);
            }
        }

    }


    @Override
    public void onAnimationEvent(int animationIndex, float frameNo, String eventName) {

    }

    @Override
    public void onAnimationComplete(int animID) {

    }

    @Override
    public void onIdle() {
        // Keeps the base idle behaviour unchanged.
        super.onIdle();
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void dispose() {
        // Guard against recursive disposal
        if(isVisiting) return;
        else isVisiting = true;

        super.dispose();

        isVisiting = false;
	}

    @Override
    public void postUpdate() {

    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onSwitchFloat(Switch_v2 Switch, String propertyToSet, float value) {
        switch (propertyToSet)
        {
            case "activate":
            {
                break;
            }
            default:
            {
                break;
            }
        }
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch renderer, Point offset)
    {
    }

    /**
     * Nothing is drawn unless showActionsInWorld was set. The camera offset is subtracted here
     * rather than passed on to drawAnimations.
     */
    @Override
    public void drawEntity(PolygonSpriteBatch renderer, Point offset) {
        if(keyboardAnimations != null)
        {
            FrameAnimation[] currentAnims;

            if(GameGDX.touchInput)
            {
                currentAnims = keyboardAnimations;
            }
            else
            {
                currentAnims = controllerAnimations;
            }

            drawAnimations(renderer,position.x - offset.x, position.y - offset.y, currentAnims);
        }
    }

    @Override
    public void updateAnimation() {

        // Only the controller animations advance; the keyboard ones have a single frame.
        if(controllerAnimations != null) {
            for (int i = 0; i < controllerAnimations.length; i++) {
                controllerAnimations[i].advanceFrame();
            }
        }


        // if attached to a bone, track this bone
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();

            // Only the bone's x scale is applied, to both axes through setScale.
            setScale(parentBone.getScaleX());
        }
    }

    @Override
    public void onAfterCreated()
    {
        // Sets a 200-by-200 box centred on the spawn position. At position (100, 100), left and
        // top are 0 and right and bottom are 200.
        float trackingSquareSide = 200;

        // center activation square around the position
        left = position.x - (trackingSquareSide / 2);
        top = position.y - (trackingSquareSide / 2);
        bottom = position.y + (trackingSquareSide / 2);
        right = position.x + (trackingSquareSide / 2);
    }

    /**
     * Measures text width once at construction with the given font, truncated to an int.
     */
    public class TutorialMessageString implements ITutorialMessageUnit  {
        public int width;

        public TutorialMessageString(String text, GameFont font) {
            this.width = (int) font.getStringWidth(text);
        }

        @Override
        public void setPosition(Point pos) {

        }

        @Override
        public int getWidth() {
            return width;

        }
    }

    /**
     * Width comes from the bitmap, so a null key image throws when it is laid out.
     */
    public class TutorialMessageBitmap implements ITutorialMessageUnit {

        public final Bitmap image;

        public TutorialMessageBitmap(Bitmap bitmap) {
            image = bitmap;
        }


        @Override
        public void setPosition(Point pos) {

        }

        @Override
        public int getWidth() {
            return image.getWidth();
        }
    }

    /**
     * Passes null to the parent and reports width from the current animation frame instead of the
     * image field.
     */
    public class TutorialMessageFrameAnim extends TutorialMessageBitmap {
        public FrameAnimation animation;
        public TutorialMessageFrameAnim(Bitmap bitmap1, Bitmap bitmap2) {
            super(null);
            animation = new FrameAnimation(null);
            animation.addBitmaps(new Bitmap[]{bitmap1, bitmap2}, 500);
            animation.setAnimation(0, true, -1);
        }

        @Override
        public void setPosition(Point pos) {

        }

        @Override
        public int getWidth() {
            return animation.getCurrentFrameWidth();
        }
    }

    /**
     * A layout element with a width. layoutUnits calls setPosition with the element's centre along
     * the row.
     */
    public interface ITutorialMessageUnit {
        void setPosition(Point pos);

        int getWidth();
    }

}
