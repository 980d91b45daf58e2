/*
 * Draws up to three lines of item text and up to two icons for a GUI button. The map attribute
 * "data" selects one of four layouts (infoType). Each updateAnimation re-reads the type, fills the
 * text from InformationCenter and the GUIData selection, then computes positions, mostly from the
 * linked button's collision polygon. drawEntity draws at those stored positions, offset by the
 * camera. The icons are shared statics in BitmapCacher, loaded on first use.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.menu.multiStateButtons.GUIButtonPurchaseAndUnlock;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class DecorationTextUnlockInfo extends DecorationText {
    public String firstText;
    public String secondText;
    public String thirdText;
    /**
     * Multiplier on the second line's text scale; layoutText sets it to 2 for type 4 and 1 for
     * type 1, and other types keep the current value.
     */
    public int secondTextScale = 1;

    /**
     * World-space anchors written by layoutText; drawing subtracts cameraPos. thirdPosition is
     * only created for type 3, so the third text and the type-3 primary icon are skipped elsewhere
     * while it is null.
     */
    public Point firstPosition;
    public Point secondPosition;
    public Point thirdPosition;

    /**
     * primaryBitmap is the PC or RC icon chosen by buttonState; secondaryBitmap mirrors
     * BitmapCacher.secondaryIcon.
     */
    public Bitmap primaryBitmap;
    public Bitmap secondaryBitmap;

    public float iconScale = 0.5f;
    /**
     * 0 selects the PC icon and any other value the RC icon; 2 also switches type 2 to a currency
     * label and an unrounded value.
     */
    public int buttonState;

    public String dataType;
    public boolean disposed = false;

    /**
     * 1: itemPriceAndUnlockRank
     * 2: itemPriceAndPurchaseInfo
     * 3: itemSpeedBuild
     * 4: unlockRankInfo
     */
    public int infoType;


    /**
     * Types 1 to 3 are laid out against this button's collisionPoly, and setTextForType writes
     * nothing unless it has a non-empty itemName.
     */
    public GUIButtonAbstract linkedButton;
    /** The entity the text belongs to (its parent in the GUI map unless set); a button becomes linkedButton. */
    public Entity linkedEntity;
    /** Set when the text was taken off the screen; it then stops updating. */
    public boolean removed;

    /**
     * dataType must be read before parseDataType. Both points are created here so drawEntity has
     * targets before the first layout.
     */
    public DecorationTextUnlockInfo(EntityMapInfo mapInfo) {
        super(mapInfo);
        dataType = mapInfo.attributes.get("data", null);
        firstPosition = new Point();
        secondPosition = new Point();
        parseDataType();
        loadBitmaps(true);
        setScaleXY(mapInfo.scale[0],mapInfo.scale[1]);
    }

    /**
     * Loads the icon into a BitmapCacher static on first need, so every instance shares one bitmap
     * per state.
     */
    public Bitmap selectIconBitmap(){
        if(buttonState == 0){
            if(BitmapCacher.pcIcon == null){
                BitmapCacher.pcIcon = GUIData.loadBitmap("PC");
            }
            return BitmapCacher.pcIcon;
        }else{
            if(BitmapCacher.rcIcon == null){
                BitmapCacher.rcIcon = GUIData.loadBitmap("RC");
            }
            return BitmapCacher.rcIcon;
        }
    }

    /**
     * Types 1 and 4 draw no icons. Each icon is drawn at position.x, unrotated, and raised by half
     * its scaled height so it centres on its text row; e.g. height 40 at scale 0.6 is raised 12.
     */
    public void drawIcons(PolygonSpriteBatch p, Point cameraPos) {
        if(infoType != 1) {
            if(infoType == 2) {
                if(buttonState == 2){
                    // State 2 draws the currency amount in place of the icon, centred on the
                    // middle of the secondary icon: x = position.x + iconScale*width/2 -
                    // textWidth/2.
                    font.drawString(""+InformationCenter.getCurrency(GUIData.getSelectedItem()),p,position.x-cameraPos.x +(iconScale * secondaryBitmap.getWidth()/2) - (font.getStringWidth(""+InformationCenter.getCurrency(GUIData.getSelectedItem()))*0.5f),firstPosition.y - cameraPos.y - (font.getLineHeight()/2));
                }else {
                    Bitmap.drawBitmapRotatedAlpha(p, primaryBitmap, position.x-cameraPos.x, firstPosition.y - cameraPos.y - (primaryBitmap.getHeight() * iconScale/2), 0, 0, 0, iconScale, iconScale, 255);
                }
                if (secondaryBitmap != null) {
                    Bitmap.drawBitmapRotatedAlpha(p, secondaryBitmap, position.x-cameraPos.x, secondPosition.y - cameraPos.y - (secondaryBitmap.getHeight() * iconScale/2), 0, 0, 0, iconScale, iconScale, 255);
                }
            }else if(infoType == 3){
                if (secondaryBitmap != null) {
                    Bitmap.drawBitmapRotatedAlpha(p, secondaryBitmap, position.x-cameraPos.x, secondPosition.y - cameraPos.y - (secondaryBitmap.getHeight() * iconScale/2), 0, 0, 0, iconScale, iconScale, 255);
                }
                // Type 3 places the primary icon on the third row, beside the build-time text.
                if (primaryBitmap != null && thirdPosition  != null) {
                    Bitmap.drawBitmapRotatedAlpha(p, primaryBitmap, position.x-cameraPos.x, thirdPosition.y - cameraPos.y - (primaryBitmap.getHeight() * iconScale/2), 0, 0, 0, iconScale, iconScale, 255);
                }
            }
        }
    }

    /**
     * alignX and alignY shift the anchor by fractions of the scaled text width and line height;
     * e.g. alignX 0.5, width 80, scale 2 moves the text 80 left. The position parameter hides the
     * field of the same name.
     */
    public void drawText(PolygonSpriteBatch p,Point cameraPos, String toDraw, Point position, float textScale){
        font.drawScaledString(toDraw, p, position.x - (font.getStringWidth(toDraw) * textScale * alignX) -cameraPos.x,
                position.y -(alignY * font.getLineHeight() * textScale) - cameraPos.y, 255, 255, 255, 255, textScale, textScale);
    }

    /**
     * In promo mode state 2 becomes 1. The primary icon is cleared and reloaded so it matches the
     * new state.
     */
    public void setPurchaseState(int state) {
        buttonState = state;
        if(Game.isPromoMode && buttonState == 2){
            buttonState = 1;
        }
        primaryBitmap = null;
        loadBitmaps(true);
    }

    /**
     * Runs every update after setTextForType. Early returns leave the previous positions in place.
     */
    public final void layoutText() {
        loadBitmaps(false);
        if(infoType == 4){
            if(firstText == null){
                return;
            }
            secondTextScale = 2;
            firstPosition = new Point(position.x-6 ,position.y);
            secondPosition = new Point(position.x + (font.getStringWidth(firstText)/2 * getScaleX()) - (font.getStringWidth(secondText)*getScaleX()*secondTextScale/2f) ,position.y + font.getLineHeight()*(secondTextScale));
        }else if(infoType == 1){
            if(linkedButton == null || firstText == null || secondText == null|| linkedButton.position == null){ return; }
            secondTextScale = 1;
            // Type 1 centres both lines on the button's x at 25% and 50% of the polygon height
            // below its top, using unscaled text widths.
            firstPosition = new Point(linkedButton.position.x - font.getStringWidth(firstText)/2,linkedButton.collisionPoly.top + linkedButton.collisionPoly.getHeight() * 0.25f);
            secondPosition = new Point(linkedButton.position.x - font.getStringWidth(secondText)/2,linkedButton.collisionPoly.top + linkedButton.collisionPoly.getHeight() * 0.5f);
        }else if(infoType == 2 ) {
            // The larger icon scale is set even when the early return below is taken.
            iconScale = 0.6f;
            if(linkedButton == null || linkedButton.collisionPoly == null){ return; }
            // Text starts 1.3 scaled icon widths right of position; e.g. width 50 at 0.6 gives an
            // offset of 39.
            firstPosition = new Point(position.x + secondaryBitmap.getWidth() * 1.3f * iconScale,linkedButton.collisionPoly.top + linkedButton.collisionPoly.getHeight() * 0.25f);
            secondPosition = new Point(position.x + secondaryBitmap.getWidth() * 1.3f * iconScale,linkedButton.collisionPoly.top + linkedButton.collisionPoly.getHeight() * 0.5f);
            if(this.linkedButton.buttonState == 1 && this.linkedButton instanceof GUIButtonPurchaseAndUnlock ){ // lower the text for purchase-and-unlock buttons in state 1
                firstPosition.y -= linkedButton.collisionPoly.getHeight() * 0.21f;
                secondPosition.y -= linkedButton.collisionPoly.getHeight() * 0.21f;
            }
        }else if(infoType == 3){
            if(linkedButton == null){ return; }
            if(linkedButton.collisionPoly == null){ return; }
            // Type 3 uses three rows at 18%, 38% and 58% of the polygon height. The "Building" row
            // has no icon, so it starts at position.x.
            firstPosition = new Point(position.x,linkedButton.collisionPoly.top + linkedButton.collisionPoly.getHeight() * 0.18f);
            secondPosition = new Point(position.x + secondaryBitmap.getWidth() * 1.3f * iconScale,linkedButton.collisionPoly.top + linkedButton.collisionPoly.getHeight() * 0.38f);
            thirdPosition = new Point(position.x + secondaryBitmap.getWidth() * 1.3f * iconScale,linkedButton.collisionPoly.top + linkedButton.collisionPoly.getHeight() * 0.58f);
        }
    }

    /**
     * Type 4 reads the status of the button's own item, and the other types read the GUIData
     * selection. Every early return keeps the text from before.
     */
    public final void setTextForType() {
        if (linkedButton != null && linkedButton.itemName != null && !linkedButton.itemName.equals("")) {
            if (infoType == 4) {
                if(linkedButton == null){ return; }
                firstText = ("Unlocks at Level");
                secondText = ("" + InformationCenter.getStatus(linkedButton.itemName));
            } else if (infoType == 1) {
                // A selected state of -999 keeps the previous text.
                if (GUIData.getSelectedState() == -999) {
                    return;
                }
                firstText = ("Unlocks at");
                secondText = ("Level " + InformationCenter.getStatus(GUIData.getSelectedItem()));
            }else if(infoType == 2) {
                if (GUIData.getSelectedState() == -999) { return; }
                // States 100 and 101 skip this test. For any other state, nothing changes when the
                // item already holds that state and it cannot be upgraded.
                if(GUIData.getSelectedState() != 101 && GUIData.getSelectedState() != 100){
                    if(InformationCenter.getInformation(GUIData.getSelectedItem()).checkState(GUIData.getSelectedState()) && !InformationCenter.isUpgradable(GUIData.getSelectedItem(), GUIData.getSelectedState())){
                        return;
                    }
                }
                // In state 2 the value is shown in full; otherwise it is truncated to an int, e.g.
                // 12.7 shows "12".
                firstText = (""+(buttonState == 2 ? ""+InformationCenter.getScaledValue(GUIData.getSelectedItem(), GUIData.getSelectedState(), buttonState) : "" + ((int)InformationCenter.getScaledValue(GUIData.getSelectedItem(), GUIData.getSelectedState(), buttonState))));
                secondText = ((InformationCenter.getFormattedTime(GUIData.getSelectedItem(), GUIData.getSelectedState(), buttonState)));

            }else if(infoType == 3) {
                firstText = ("Building");
                secondText = ((Time.format(ItemBuilder.getRemainingTime(GUIData.getSelectedItem(),GUIData.getSelectedState()))));
                thirdText = ("" + (InformationCenter.getBuildTime(GUIData.getSelectedItem(), GUIData.getSelectedState(), buttonState)));
            }
        }
    }

    /**
     * dirty forces both icons to be re-fetched; false only fills null ones. If the static
     * secondaryIcon is null, the field stays null and is fetched again on the next call.
     */
    public final void loadBitmaps(boolean dirty) {
        if(primaryBitmap == null || dirty){
            primaryBitmap = selectIconBitmap();
        }
        if(secondaryBitmap == null|| dirty){
            secondaryBitmap = BitmapCacher.secondaryIcon;
        }
    }

    /**
     * An unknown string leaves infoType unchanged (0 at first), which matches no branch, so no
     * text, layout or icons are produced.
     */
    public void parseDataType(){
        if(dataType.equals("itemPriceAndUnlockRank")){
            infoType = 1;
        }else if(dataType.equals("itemPriceAndPurchaseInfo")){
            infoType = 2;
        }else if(dataType.equals("itemSpeedBuild")){
            infoType = 3;
        }else if(dataType.equals("unlockRankInfo")){
            infoType = 4;
        }
    }

    /**
     * Falls back to the parent entity when no linked entity was set. Only a GUIButtonAbstract
     * becomes linkedButton, and the text is filled once right away.
     */
    @Override
    public void loadTutorialEntities() {
        super.loadTutorialEntities();
        if (linkedEntity == null) {
            linkedEntity = parent;
        }
        if (linkedEntity instanceof GUIButtonAbstract) {
            linkedButton = (GUIButtonAbstract)linkedEntity;
        }
        setTextForType();

    }

    @Override
    public void onStateChanged(int newState) {
        super.onStateChanged(newState);
       // Re-applies the map's x scale after the base state change.
       this.setScale(mapInfo.scale[0]);
}

    /**
     * The text is drawn before the icons, so icons paint over overlapping text. The third line
     * needs both its text and its position.
     */
    @Override
    public void drawEntity(PolygonSpriteBatch p, Point cameraPos) {
        if(firstText != null) {
            drawText(p,cameraPos, firstText,firstPosition,getScaleX());
        }
        if(secondText != null) {
            drawText(p,cameraPos, secondText,secondPosition,getScaleX() * secondTextScale);
        }
        if(thirdText != null && thirdPosition != null) {
            drawText(p,cameraPos, thirdText,thirdPosition,getScaleX());
        }
        drawIcons(p,cameraPos);
    }

    /**
     * Once removed, neither the base animation nor the refresh runs. The button link is retried
     * each frame until one exists.
     */
    @Override
    public void updateAnimation() {
        if (removed) {
            return;
        }

        super.updateAnimation();
        if (linkedButton == null && linkedEntity instanceof GUIButtonAbstract) {
            linkedButton = (GUIButtonAbstract) (linkedEntity);
        }
        try {
                parseDataType();
                setTextForType();
                layoutText();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The flag is true only while this call runs, so it blocks re-entrant calls but not a later
     * one. The points are deallocated here, while the button and bitmaps are only unreferenced.
     */
    @Override
    public void dispose() {
        if (disposed == true) {
            return;
        }
         disposed = true;

         if(firstPosition != null)firstPosition.deallocate();
         firstPosition = null;
         if(secondPosition != null)secondPosition.deallocate();
         secondPosition = null;
         if(thirdPosition != null)thirdPosition.deallocate();
         thirdPosition = null;


        // The linked button is owned elsewhere; only the reference is dropped.
        linkedButton = null;

        // The icons are shared through BitmapCacher, so only the references are dropped.
        primaryBitmap = null;

        secondaryBitmap = null;

        super.dispose();
        disposed = false;
    }

}
