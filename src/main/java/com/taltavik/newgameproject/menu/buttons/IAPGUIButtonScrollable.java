/*
 * A scrollable store button for one purchasable item. The constructor loads the fonts, the popular
 * badge and the stars skeleton data into static fields once, shared by all instances, then finds
 * three bones in the button skeleton. initButton fills the title and price text for an item and
 * builds its confirmation action. drawButton places text and icons at those bones' world
 * positions. runActions checks ownership and, in promo mode, affordability before executing the
 * stored action. dispose frees only per-instance resources; clearActiveInstance disposes the
 * shared fonts and badge.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.menu.customDecorations.GUIButtonScrollable;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

import java.io.IOException;

public class IAPGUIButtonScrollable extends GUIButtonScrollable {


    /**
     * Icon of the current item, set by initButton and drawn in drawButton unless the watch-ad
     * fallback icon is shown instead.
     */
    public Bitmap itemImage;

    /**
     * Created by the first constructor that finds it null and shared by every instance;
     * clearActiveInstance disposes it.
     */
    public static Bitmap popularBitmap;
    public static GameFont font;
    public static GameFont priceFont;
    /** The stars skeleton data, loaded once and shared by every button's starsSkeleton. */
    public static SkeletonResources sharedResource;



    public Bone mainBone; //its scale drives the item icon scale
    public Bone buttonBone; //price text anchor
    public Bone labelBone; //title text anchor

    public SpineSkeleton starsSkeleton;

    /**
     * Drawn as a badge only for items of weight 2 or 3, as drawButton checks.
     */
    public boolean isPopular;
    public String displayName;

    /**
     * Used for the badge only; textScale applies to the title and total lines but not to the price
     * text.
     */
    public float popularScale = .8f;
    public float textScale = 0.9f;

    /**
     * Drops the font references without disposing them, so the next constructor loads fresh
     * copies.
     */
    public static void clearFonts() {
        font = null;
        priceFont = null;
    }

    /**
     * Set while dispose runs so a nested call returns at once, then cleared so a later dispose
     * runs again.
     */
    public boolean isDisposing = false;

    /**
     * Defaults to the shared BitmapCacher.noAdsBitmap, which dispose never disposes because other
     * code holds it.
     */
    public Bitmap cashIcon;

    /**
     * checkValue 100 and price 0 are the arguments later passed to
     * InformationCenter.getScaledValue for this button's price.
     */
    public IAPGUIButtonScrollable(SkeletonResources inSR, EntityMapInfo mapInfo, int type, int subType) {
        super(inSR, mapInfo, type, subType);
        checkValue = 100;
        price = 0;
        // A single slot that initButton fills; runActions treats a call as a normal purchase only
        // when it receives this exact array, since array equals compares identity.
        actions = new ButtonAction[1];
        PolygonMap.entityMap.put(entityName, this);
        if (popularBitmap == null) {
            popularBitmap = new Bitmap("Images/GUI/popular");
        }
        // Only font is tested, so both fonts load together; an IOException is printed and
        // construction continues with whichever fonts were set.
        if (font == null) {
            try {
                font = new GameFont("fonts/IAPPrice/font");
                priceFont = new GameFont("fonts/IAPPrice/priceFont");

                // In promo mode the price is drawn with the title font.
                if (Game.isPromoMode) {
                    priceFont = font;
                }

            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        if (sharedResource == null) {
            sharedResource = new SkeletonResources("Images/GUI/storeItemAssets/stars", 0.5f);
        }
        if (starsSkeleton == null) {
            starsSkeleton = new SpineSkeleton(this, sharedResource);
        }
        // The stars animation loops.
        starsSkeleton.setAnimation("stars", true);
        animation.setScaleXY(0.85f, 0.85f);

        // drawButton dereferences all three bones, so the button skeleton needs bones named
        // button, bone and main.
        buttonBone = animation.animation.spineSkeleton.skeleton.findBone("button");
        labelBone = animation.animation.spineSkeleton.skeleton.findBone("bone");
        mainBone = animation.animation.spineSkeleton.skeleton.findBone("main");
        cashIcon = BitmapCacher.noAdsBitmap;
    }

    /**
     * Disposes and nulls the shared fonts and badge so the next constructor recreates them;
     * sharedResource is left as is.
     */
    public static void clearActiveInstance() {
        if (font != null) font.dispose();
        font = null;
        if (priceFont != null) priceFont.dispose();
        priceFont = null;

        if (popularBitmap != null) popularBitmap.dispose();
        popularBitmap = null;
    }

    @Override
    public boolean isPointInside(float pX, float pY) {
        // Only the collision box named boundingBox counts as a hit; other boxes on the skeleton
        // are ignored.
        if (animation.collision.getCollidedBoxName(pX, pY).equalsIgnoreCase("boundingBox")) {
            return true;
        }
        return false;
    }

    @Override
    public void runActions(ButtonAction[] actions) {
        if (actions == null)
            return;

        // Watch-ad entries only play a sound here; no purchase action runs for them.
        if (selectedName.equals("WatchAdCash")) {
            SoundManager.playSoundSimple(157, false);
            return;
        }
        if (selectedName.equals("WatchAdGold")) {
            SoundManager.playSoundSimple(157, false);
            return;
        }

        if (actions.equals(this.actions)) { //normal IAP
            if (!InformationCenter.isActive(selectedName)) {
                // Outside promo mode the purchase always proceeds; in promo mode it proceeds only
                // when the wallet can afford the scaled price.
                if (!(Game.isPromoMode && !PlayerWallet.canAfford(InformationCenter.getScaledValue(selectedName, checkValue, price), price))) {
                    this.actions[0].execute(PolygonMap.getInstance(), this);
                } else {
                    PlatformService.showMessage("Insufficient Currency", "You don't have sufficient currency to purchase this product");
                }
            } else {
                PlatformService.showMessage("Already Purchased", "You have already purchased this product");
            }
        }

    }

    public String currencySymbol;

    @Override
    public void onAnimationComplete(int trackIndex) {

        super.onAnimationComplete(trackIndex);
    }

    @Override
    public void syncPosition() {
        super.syncPosition();
        // The collision shapes are updated after super moves the button so hit tests in
        // isPointInside use the new position; the stars then follow the animation origin.
        animation.collision.update();

        starsSkeleton.skeleton.setPosition(animation.position.x, animation.position.y);
        starsSkeleton.updateFrame();
    }


    public String priceText;
    public String title;

    @Override
    public void initButton(String itemName, int setValue, JsonValue skeletonInfo) {
        super.initButton(itemName, setValue, skeletonInfo);
        animation.enabled = false;
        selectedName = itemName;
        itemImage = GUIData.getItemImage(selectedName);
        displayName = InformationCenter.getIconName(selectedName);
        // Currency words are stripped and Gold becomes the gold symbol, so "500 Cash" becomes "500
        // ".
        displayName = displayName.replace("Cash", "").replace("cash", "").replace("Gold", GameFont.goldSymbol);

        InformationCenter.getCurrency(itemName);
        // Every price is prefixed with the gold symbol.
        String currency = GameFont.goldSymbol;

        // Promo mode truncates the scaled value to an int, e.g. 4.99 shows as 4; otherwise the
        // value's default text form is used.
        if(Game.isPromoMode){
            priceText = currency + " " + (int) InformationCenter.getScaledValue(selectedName, checkValue, price);
        }else{
            priceText = currency + " " + InformationCenter.getScaledValue(selectedName, checkValue, price);
        }

        // A scaled value of -1 produces text containing "-1", which is shown as Free.
        if (priceText.contains("-1")) {
            priceText = "Free";
        }
        // Ownership overrides any price text.
        if (InformationCenter.isActive(selectedName)) {
            priceText = "Purchased";
        }

        title = InformationCenter.getTitle(itemName);

        // The caret-separated action text embeds displayName and priceText as they are now, so a
        // later switch to Purchased does not change the dialog.
        actions[0] = ButtonAction.create("askUser", "2005^" + "Purchase itemName?" + "^" + displayName + "\n" + "\n" + "Do you wish to purchase itemName?" + "\n" + "Cost: " + priceText + ".^" + "purchase>normalPurchase", this);

        if (selectedName.equals("CashPack5") || selectedName.equals("CashPack5")) {
            isPopular = true;
        }

    }

    @Override
    public void onStateChanged(int state) {
        super.onStateChanged(state);

        if (InformationCenter.isActive(selectedName))
            priceText = "Purchased";
    }

    @Override
    public void onAfterCreated() {
        // Bounds are centred on position using the scaled animation size; width 200 at scale 0.85
        // gives left = x - 85 and right = x + 85.
        left = position.x - animation.animation.getWidth() * getScaleX() / 2f;
        right = position.x + animation.animation.getWidth() * getScaleX() / 2f;
        top = position.y - animation.animation.getHeight() * getScaleY() / 2f;
        bottom = position.y + animation.animation.getHeight() * getScaleY() / 2f;
    }

    @Override
    public void dispose() {
        if (isDisposing)
            return;
        isDisposing = true;
        if (starsSkeleton != null) {
            starsSkeleton.dispose();
        }
        starsSkeleton = null;

        if (cashIcon != null && cashIcon != BitmapCacher.noAdsBitmap) {
            cashIcon.dispose();
        }
        cashIcon = null;

        if(itemImage != null){
            itemImage.dispose();
        }
        itemImage = null;
        buttonBone = null;
        mainBone = null;
        labelBone = null;

        super.dispose();
        isDisposing = false;
    }

    @Override
    public void drawButton(PolygonSpriteBatch rc, Point cameraOffset) {

        // Draw order sets layering: button skeleton, stars, title, price, icon, then badge and
        // total on top.
        animation.drawEntity(rc, cameraOffset);

        // The icon scale follows the animated main bone; a bone scale of 1.2 gives 1.02.
        targetScale = mainBone.getScaleX() * .85f;

        SpineSkeleton.drawSkeleton(rc, starsSkeleton.skeleton, cameraOffset);

        // The title is centred on labelBone, nudged right by one space width and raised by half
        // the scaled font height.
        font.drawString(rc, title, labelBone.getWorldX() - cameraOffset.x - font.getStringWidth(title) / 2 + font.getStringWidth(" "), labelBone.getWorldY() - cameraOffset.y - (font.getFontHeight() / 2) * textScale, textScale);
        // The price is measured with priceFont. In promo mode it is the same object as font.
        priceFont.drawText(priceText, rc, buttonBone.getWorldX() - cameraOffset.x - priceFont.getStringWidth(priceText) / 2, buttonBone.getWorldY() - cameraOffset.y - priceFont.getFontHeight() / 2);

        // Watch-ad entries show cashIcon when no video is available; otherwise the item image is
        // drawn.
        if(selectedName != null && (selectedName.equals("WatchAdCash") || selectedName.equals("WatchAdGold")) && !Game.isAnyVideoAvailable())
        {
            // Offsetting by 0.4 of the scaled width puts the icon centre 10% right of position; a
            // 100-wide icon at scale 1 spans x - 40 to x + 60.
            Bitmap.drawBitmapRotatedAlpha(rc, cashIcon, position.x - cameraOffset.x - cashIcon.getWidth() * targetScale * .4f, position.y - cameraOffset.y - cashIcon.getHeight() * targetScale / 2f, 0, 0, 0, targetScale, targetScale, 255);
        }
        else
        {
            Bitmap.drawBitmapRotatedAlpha(rc, itemImage, position.x - cameraOffset.x - itemImage.getWidth() * targetScale * .4f, position.y - cameraOffset.y - itemImage.getHeight() * targetScale / 2f, 0, 0, 0, targetScale, targetScale, 255);
        }

        // Weight 3 shows the total with no symbol and weight 2 with the gold symbol; other weights
        // draw no badge or total.
        if (selectedName != null && (InformationCenter.getWeight(selectedName) == 3 || InformationCenter.getWeight(selectedName) == 2)) {
            if (InformationCenter.getWeight(selectedName) == 3) {
                currencySymbol = "";

            } else {
                currencySymbol = GameFont.goldSymbol;
            }
            if (isPopular) {
                Bitmap.drawBitmapRotated(rc, popularBitmap, position.x - cameraOffset.x - popularBitmap.getWidth() * popularScale * 1.5f, position.y - cameraOffset.y - popularBitmap.getHeight() * popularScale, 0, 0, 0, popularScale, popularScale);
            }
            // The level-0 label must be an integer string, or Integer.parseInt throws.
            String text = "Total = "+currencySymbol+" " + Utility.formatNumber(Integer.parseInt(InformationCenter.getLabelAtLevel(0, selectedName)));
            // The total is centred on buttonBone's x and placed 0.65 of the skeleton height from
            // labelBone's y.
            font.drawString(rc, text, buttonBone.getWorldX() - font.getStringWidth(text)/2 * textScale - cameraOffset.x, labelBone.getWorldY() + (animation.animation.getHeight()*.65f) - cameraOffset.y - (font.getFontHeight()/2) * textScale, textScale);
        }
    }

}
