/*
 * Menu button whose look and hit area come from a DecorationAnimation built in the constructor,
 * started on the idle animation with the button as its state listener. A release that passes the
 * hidden, inactive, lock, underpowered and idle-only checks runs onClickActions and plays the
 * press animation; when an animation completes the button returns to idle and runs its actions
 * list. The data string is parsed at construction into selectedName, checkValue and price.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.gamemanager.decorations.DecorationAnimation;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class GUIButtonAnimated extends GUIButtonAbstract {

    public DecorationAnimation animation;

    public ButtonAction[] actions;

    public ButtonAction[] onClickActions;
    public int animPaletteA = Constants.GUI_PALLETTE_ANIM.enterAnim;
    public int idleAnimIndex = Constants.GUI_PALLETTE_ANIM.idleAnim;

    public int pressedAnimIndex = Constants.GUI_PALLETTE_ANIM.pressAnim;

    public int animPaletteD = Constants.GUI_PALLETTE_ANIM.exitAnim;

    public String askUserTitle;
    public String askUserMessage;

    public float savedScale;


    public GUIButtonAnimated(SkeletonResources resource, EntityMapInfo em, int drawMode, int groupId) {
        super(em, drawMode, groupId);
        initAnimation(resource, em);
        parseAnimationData();
    }

    @Override
    public void onMove(int id, int x, int y) {
    }

    @Override
    public void onPress(int id, int x, int y) {
    }

    @Override
    public boolean isPointInside(float x, float y) {
        // Hits only where the attachment under the point is named boundingBox, ignoring case;
        // unlike the base class, hidden is not checked.
        if(animation.collision.getAttachmentAt(x, y).equalsIgnoreCase("boundingBox")) {
            return true;
        }
        return false;
    }

    @Override
    public void onAnimationComplete(int trackIndex) {
        // Runs after any completed animation: idle restarts with loop -1, then the actions list
        // runs behind the same checkLock gate as click actions.
        playAnimation(idleAnimIndex, -1);
        runActions(actions);
    }

    @Override
    public void onRelease(int id, int x, int y) {
        // Hidden or inactive buttons ignore the release silently; locked ones show the lock reason
        // when set and play sound 152.
        if (hidden || inactive) return;
        if(locked) {
            if(reasonForLock != null) {
                PlatformService.showMessage(titleForLock, reasonForLock);
            }
            SoundManager.playSoundSimple(152, false);
            return;
        }
        // The underpowered prompt applies outside mode 1002 and only to askUser messages
        // containing "Your weapon power"; mode 1008 offers only UPGRADE, other modes UPGRADE and
        // START, and the dialog at index 0 is made persistent.
        if(LevelInfo.currentGameMode.modeId != 1002 && askUserMessage != null && askUserMessage.contains("Your weapon power")) {
            if(Level.isUnderpowered()) {
                if(LevelInfo.currentGameMode.modeId == 1008) {
                    PlatformService.showDialog(2010, askUserTitle, "If your weapon power is too low this mission might get too difficult to clear.", new String[]{"UPGRADE"}, new String[]{entityName}, new boolean[]{true});
                } else {
                    PlatformService.showDialog(2010, askUserTitle, askUserMessage, new String[]{"UPGRADE", "START"}, new String[]{entityName}, new boolean[]{true, false});
                }
                ((DialogBoxView) GameManager.currentCanvas.getDialogBoxes().get(0)).panel.isPersistent = true;
                return;
            }
        }
        // Releases count only while the idle animation is current, so taps during the press
        // animation do nothing.
        if (animation.animation.currentState != idleAnimIndex) return;
        SoundManager.playSoundSimple(157, false);
        runActions(onClickActions);
        playAnimation(pressedAnimIndex, 1);

    }
    @Override
    public void syncPosition() {
        // Assigns the same Point object, so later changes to position move the animation too.
        animation.position = position;
    }

    @Override
    public void onReset() {

    }

    public final void initAnimation(SkeletonResources resource, EntityMapInfo em) {
        em.name.contains("saviour.png");
        // Field initializers have run by now, so idleAnimIndex holds its palette value; the idle
        // animation name is written into em.properties before DecorationAnimation reads it.
        em.properties.put("animToSet", PlatformService.getAnimationName(idleAnimIndex));
        em.name = em.name;
        animation = new DecorationAnimation(resource, em);
        animation.animation.state.addListener(this);
        if (em.properties.containsKey("askUser")) {
            // askUser is "title|message" and needs at least two parts.
            askUserTitle = Utility.split(em.properties.get("askUser"), "\\|")[0];
            askUserMessage = Utility.split(em.properties.get("askUser"), "\\|")[1];
        }
    }

    /**
     * Click without the release checks or sound.
     */
    public void onClick() {
        runActions(onClickActions);
        playAnimation(pressedAnimIndex, 1);
    }

    @Override
    public void loadTutorialEntities() {
        super.loadTutorialEntities();
        if(properties.containsKey("steamActions")) {
            actions = parseActions(properties.get("steamActions"));
        } else {
            actions = parseActions(properties.get("actions"));
        }
        onClickActions = parseActions(properties.get("onClickActions"));
    }

    public void parseAnimationData() {
        if (data == null) {
            return;
        }
        // data is "selection|checkValue|priceKey"; a part containing "current" takes the current
        // GUIData value or, for price, leaves it unchanged. Example: "itemA|3|itemA" sets
        // selectedName "itemA", checkValue 3 and price from PlayerWallet.getPrice("itemA").
        String[] split = Utility.split(data, "\\|");
        if (split[0].contains("current")) {
            selectedName = GUIData.getCurrentSelection();
        } else {
            selectedName = split[0];
        }

        if (split.length > 1) {
            if (split[1].contains("current")) {
                checkValue = GUIData.getCurrentCheckValue();
            } else {
                checkValue = Integer.parseInt(split[1]);
            }
        }
        if (split.length > 2) {
            if (!split[2].contains("current")) {
                price = PlayerWallet.getPrice(split[2]);
            }
        }

    }

    public void playAnimation(int index, int loop) {
        animation.animation.setAnimation(index, false, loop);
    }

    @Override
    public float getButtonHeight() {
        float cs = animation.animation.getHeight();

        // Falls back to the collision height when the animation reports 0.
        if (cs == 0) cs = animation.collision.getHeight();

        return cs;
    }

    @Override
    public float getButtonWidth() {
        // These two entities use 60% of the width, e.g. 300 becomes 180, and getCenterX shifts
        // them 40 units right.
        if(entityName.equals("levelSelectGUI_mercenary.png") || entityName.equals("levelSelectGUI_saviour.png")) {
            float sf = animation.animation.getWidth();

            if (sf == 0) sf = animation.collision.getWidth() * 0.6f;
            else sf *= 0.6f;

            return sf;
        }
        float sf = animation.animation.getWidth();

        if (sf == 0) sf = animation.collision.getWidth();

        return sf;
    }

    @Override
    public void setHighlightScale(float scale) {
        // Scales relative to savedScale captured by setHighlighted(true); the base scale field is
        // untouched.
        animation.setScale(scale * savedScale);
    }

    @Override
    public void setHighlighted(boolean eventOn) {
        if (eventOn){
            savedScale = animation.getScaleX();
        }else{
            animation.setScale(savedScale);
        }
    }

    @Override
    public float getCenterX() {
        return (entityName.equals("levelSelectGUI_mercenary.png") || entityName.equals("levelSelectGUI_saviour.png")) ? super.getCenterX() + 40 : super.getCenterX();
    }

    @Override
    public float getDefaultHeight() {
        return animation.collision.getHeight() * 0.3f;
    }
    public boolean disposing = false;

    @Override
    public void dispose() {
        // Own reentry guard, separate from the base's disposed flag; the animation is released
        // before the base disposes its bitmaps and collider.
        if(disposing) return;
        disposing = true;

        if (animation != null) {
            animation.dispose();
        }
        animation = null;



        actions = null;

        onClickActions = null;

        super.dispose();
        disposing = false;
    }

    @Override
    public float getDefaultWidth() {
        return animation.collision.getWidth() * 0.3f;
    }

    @Override
    public void drawButton(PolygonSpriteBatch canvas, Point offset) {
        // Draws the base bitmap (drawMode 1) first, then the animation, then its collision shape
        // on top.
        super.drawButton(canvas, offset);
        animation.drawEntity(canvas, offset);
        if (animation.collision != null) {
            animation.collision.paint(canvas, offset);
        }
    }

    /**
     * Never culled: both view tests always report true.
     */
    @Override
    public boolean isInsideRect(Rect rect) {
        return true;
    }

    @Override
    public boolean isVisibleIn(Rect rect) {
        return true;
    }
}
