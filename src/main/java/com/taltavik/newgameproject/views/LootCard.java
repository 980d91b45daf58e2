/*
 * Card on the loot crate opening screen for one crate item. The constructor loads the shared
 * skeleton resources, builds the card and product skeletons and their hit boxes, and works out the
 * card's texts, their widths and scales, and its image from the item's information. A tap inside a
 * hit box starts the card's open animation and the rarity effect. An event from that animation
 * marks the card opened and swaps in the rarity's attachment, after which drawEntity draws the
 * texts, the product skeleton and the image at the card's bones. When the rarity effect finishes,
 * the card returns to its idle loop.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.newgameproject.shop.Information;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.LootCrate;
import com.taltavik.newgameproject.shop.OpenCardScreen;
import com.taltavik.newgameproject.shop.SkillsTracker;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;

public class LootCard extends GameObject implements SelectableButton {

    /**
     * Shared by every card; loaded on first use by loadResources and released for all cards by
     * unloadResources.
     */
    public static SkeletonResources cardResources;
    public static SkeletonResources starResources;

    /**
     * Its view's font is used to measure text here and to draw it in drawEntity.
     */
    public final OpenCardScreen screen;

    public boolean disposing = false;

    public SkeletonAnimation productAnimation;

    public LootCrate.Item item;

    public Bone nameBone;

    public Bone productsBone;

    public Bone titleBone;
    public String nameText;
    public float categoryScale;
    public float nameScale;
    public Bitmap productImage;
    public float imageScaleX = 1.0f;
    public float imageScaleY = 1.0f;
    public float imageRotation;
    public String quantityLabel;
    public String categoryText;
    public float categoryWidth;
    public float nameWidth;
    public boolean opened = false;
    public float subtitleWidth;
    public float subtitleScale;
    public String subtitleText;
    public Bone bottomTitleBone;
    public SpineSkeleton rarityEffect;
    public Slot openCardsSlot;

    public LootCard(int id, float x, float y, LootCrate.Item item, OpenCardScreen screen) {

        super(id);

        this.screen = screen;
        this.item = item;

        position.x = x;
        position.y = y;

        loadResources();

        animation = new SkeletonAnimation(this, cardResources);
        animation.setAnimation(Constants.LOOT_CARD.idle, true, -1);

        productAnimation = new SkeletonAnimation(this, starResources);

        collision = new CollisionSpine(animation.spineSkeleton.skeleton);
        openCardsSlot = animation.spineSkeleton.skeleton.findSlot("openCards");

        nameBone = animation.spineSkeleton.skeleton.findBone("name");
        productsBone = animation.spineSkeleton.skeleton.findBone("products");
        titleBone = animation.spineSkeleton.skeleton.findBone("title");
        bottomTitleBone = animation.spineSkeleton.skeleton.findBone("bottomTitle");

        nameText = item.id;
        // categoryFor, nameFor and subtitleFor set their scale fields as a side effect, and the
        // widths are measured unscaled, so drawEntity multiplies width by scale to centre each
        // text.
        categoryText = categoryFor(item).toUpperCase();
        categoryWidth = screen.view.font.getStringWidth(categoryText);
        nameText = nameFor(item).toUpperCase();
        nameWidth = screen.view.font.getStringWidth(nameText);
        // createImage also sets quantityLabel, the rotation and the image scale, which drawEntity
        // relies on.
        productImage = createImage(item);
        subtitleText = subtitleFor(item).toUpperCase();
        subtitleWidth = screen.view.font.getStringWidth(subtitleText);

        initEffect(x, y);
    }

    /**
     * Lazy loading lets the first card pay the cost while later cards reuse the same resources.
     */
    public static void loadResources() {
        if (cardResources == null) {
            cardResources = new SkeletonResources("Images/GUI/Menu/GUIPallate/", 0.7f);
        }
        if (starResources == null) {
            starResources = new SkeletonResources("Images/GUI/storeItemAssets/stars", 0.5f);
        }
    }

    /**
     * After this call the next card constructed reloads both resource sets.
     */
    public static void unloadResources() {

        if (cardResources != null) cardResources.dispose();
        cardResources = null;

        if (starResources != null) starResources.dispose();
        starResources = null;

    }

    /**
     * True from reveal until a rarity effect animation completes; while set, the effect is updated
     * and drawn.
     */
    public boolean revealing = false;

    @Override
    public void onAnimationEvent(int trackId, float delay, String name) {

        // Any event from the card skeleton counts as the open moment; the openCards slot then
        // shows the attachment named by the item's rarity.
        opened = true;

        openCardsSlot.setAttachment(animation.spineSkeleton.skeleton.getAttachment("openCards", rarityName(item.rarity)));

    }

    @Override
    public void onAnimationComplete(int trackId) {

        // The rarity effect skeleton was created with this card as its listener, so its completion
        // arrives here and ends the reveal.
        if (trackId == AdditiveVFX.cardLegendaryAnim
                || trackId == AdditiveVFX.cardEpicAnim
                || trackId == AdditiveVFX.cardRareAnim
                || trackId == AdditiveVFX.cardCommonAnim) {

            revealing = false;

            animation.setAnimation(Constants.LOOT_CARD.idle, true, -1);
        }
    }

    /**
     * The guard stops a nested dispose from releasing the effect, image and product skeleton
     * twice. Shared static resources are left alone; unloadResources releases them.
     */
    @Override
    public void dispose() {

        if (disposing) {
            return;
        }

        disposing = true;

        item = null;

        if (rarityEffect != null) {
            rarityEffect.dispose();
        }
        rarityEffect = null;

        titleBone = null;
        nameBone = null;
        productsBone = null;

        if (productImage != null) {
            productImage.dispose();
        }
        productImage = null;

        bottomTitleBone = null;
        openCardsSlot = null;

        if (productAnimation != null) {
            productAnimation.deallocate();
        }
        productAnimation = null;

        super.dispose();

        disposing = false;

    }

    @Override
    public void drawEntity(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch canvas, Point cameraOffset) {

        SpineSkeleton.render(canvas, animation.spineSkeleton.skeleton);
        collision.paint(canvas, Point.ZERO);

        if (opened) {

            // Centres each text on its bone: with bone x 200, width 100 and scale 0.8, drawing
            // starts at 200 - 40 = 160, and the y is shifted down by half a line.
            screen.view.font.drawStringScaled(
                    nameText,
                    canvas,
                    this.nameBone.getWorldX() - this.nameWidth * this.nameScale / 2,
                    this.nameBone.getWorldY() - screen.view.font.getLineHeight() / 2.0f,
                    255,
                    255,
                    255,
                    255,
                    this.nameScale
            );


            screen.view.font.drawStringScaled(
                    categoryText,
                    canvas,
                    this.titleBone.getWorldX() - this.categoryWidth * this.categoryScale / 2,
                    this.titleBone.getWorldY() - screen.view.font.getLineHeight() / 2.0f,
                    255,
                    255,
                    255,
                    255,
                    this.categoryScale
            );


            screen.view.font.drawStringScaled(
                    subtitleText,
                    canvas,
                    this.bottomTitleBone.getWorldX() - this.subtitleWidth * this.subtitleScale / 2,
                    this.bottomTitleBone.getWorldY() - screen.view.font.getLineHeight() / 2.0f,
                    255,
                    255,
                    255,
                    255,
                    this.subtitleScale
            );

            SpineSkeleton.render(canvas, productAnimation.spineSkeleton.skeleton);

            // Offsets by half the image size so the image's centre sits on the products bone.
            Bitmap.drawBitmapTransformed(canvas, productImage, productsBone.getWorldX() - productImage.getWidth() / 2, productsBone.getWorldY() - productImage.getHeight() / 2, productImage.getWidth() / 2, productImage.getHeight() / 2, this.imageRotation, this.imageScaleY, this.imageScaleX);

            // The quantity label sits 25 units right of and above the products bone, at unscaled
            // size; it is empty unless createImage set it.
            screen.view.font.drawStringScaled(
                    quantityLabel,
                    canvas,
                    this.productsBone.getWorldX() + 25,
                    this.productsBone.getWorldY() + 25,
                    255,
                    255,
                    255,
                    255,
                    1.0f
            );

        }

    }

    /**
     * Maps a rarity to its effect animation id, with -1 for any other value.
     */
    public final int rarityAnimation(LootCrate.ItemRarity rarity) {
        switch (rarity) {
            case Common:
                return AdditiveVFX.cardCommonAnim;
            case Rare:
                return AdditiveVFX.cardRareAnim;
            case Epic:
                return AdditiveVFX.cardEpicAnim;
            case Legendary:
                return AdditiveVFX.cardLegendaryAnim;
            default:
                return -1;
        }
    }

    /**
     * Gives the attachment name used for the openCards slot, and null for any other value.
     */
    public String rarityName(LootCrate.ItemRarity rarity) {
        switch (rarity) {
            case Common:
                return "common";
            case Rare:
                return "rare";
            case Epic:
                return "epic";
            case Legendary:
                return "legendary";
            default:
                return null;
        }
    }

    /**
     * Weapon parts show progress, for example "Parts: 3 / 10"; skills show hours, "+1 Hour" or "+2
     * Hours"; anything else repeats the name.
     */
    public final String subtitleFor(LootCrate.Item item) {

        this.subtitleScale = 0.8f;

        Information info = InformationCenter.getInformation(item.id);
        if (info != null && info.isWeaponPart()) {
            return "Parts: " + item.count + " / " + info.partsRequired;
        }
        if (SkillsTracker.isSkill(item.id)) {
            return "+" + item.count + " Hour" + (item.count == 1 ? "" : "s");
        }

        return nameFor(item);
    }

    /**
     * Weapon parts are drawn rotated 45 degrees, and drones, adrenaline and airstrike are drawn at
     * double size from the HUD folder. Both sides are uppercased, so the matches ignore case.
     * Items without information map to the currency images, or to the fallback image.
     */
    public final Bitmap createImage(LootCrate.Item item) {
        quantityLabel = "";
        Information info = InformationCenter.getInformation(item.id);
        if (info != null) {
            if (info.isWeaponPart()) {
                imageRotation = 45;
                quantityLabel = "x1";
                return new Bitmap("Images/GUI/storeItemAssets/images/" + item.id);
            } else if (info.id.toUpperCase().contains("Drone".toUpperCase())
                    || info.id.toUpperCase().equals("adrenaline".toUpperCase())
                    || info.id.toUpperCase().equals("airstrike".toUpperCase())) {
                imageScaleY = 2.0f;
                imageScaleX = 2.0f;
                quantityLabel = "x1";
                return new Bitmap("Images/GUI/GamePlayView/HUD/" + item.id + ".png");
            } else {
                return new Bitmap("Images/GUI/storeItemAssets/images/" + item.id);
            }
        } else {
            if (item.id.equals("RegularCurrency")) {
                return new Bitmap("Images/GUI/cash.png");
            } else if (item.id.equals("PremiumCurrency")) {
                return new Bitmap("Images/GUI/PC.png");
            } else {
                return new Bitmap("Images/GUI/storeItemAssets/images/USD.png");
            }
        }
    }

    /**
     * Items with information use their display name whether or not they are weapon parts;
     * currencies show their amount, for example "250 cash"; anything else shows the raw id.
     */
    public final String nameFor(LootCrate.Item item) {

        this.nameScale = 0.8f;

        Information info = InformationCenter.getInformation(item.id);
        if (info != null && info.isWeaponPart()) {
            return info.displayName;
        }
        if (info != null) {
            return info.displayName;
        }
        if (item.id.equals("RegularCurrency")) {
            return item.count + " cash";
        }
        if (item.id.equals("PremiumCurrency")) {
            return item.count + " gold";
        }

        return item.id;
    }

    /**
     * The lowercased enum name is used as the animation name on the star skeleton.
     */
    public final String rarityKey(LootCrate.ItemRarity rarity) {
        return rarity.toString().toLowerCase();
    }

    /**
     * Checks run in order and the first match wins: weapon part, gadget, skill, drone by id, then
     * the display name, the currency names and finally the raw id.
     */
    public final String categoryFor(LootCrate.Item item) {

        this.categoryScale = 0.8f;

        Information info = InformationCenter.getInformation(item.id);
        if (info != null) {
            if (info.isWeaponPart()) {
                return "weapon part";
            } else if (info.type == 9) {
                return "gadget";
            }
        }

        if (SkillsTracker.isSkill(item.id)) {
            return "skill";
        }

        if (item.id.toUpperCase().contains("Drone".toUpperCase())) {
            return "Drone";
        }

        if (info != null) {
            return info.displayName;
        } else if (item.id.equals("RegularCurrency")) {
            return "cash";
        } else if (item.id.equals("PremiumCurrency")) {
            return "gold";
        } else {
            return item.id;
        }
    }

    public boolean isOpened() {
        return opened;
    }

    public void onEnter() {

    }

    public void onExit() {

    }

    @Override
    public void release() {

    }

    @Override
    public void setHighlighted(boolean selected) {

    }

    public void onHide() {

    }

    @Override
    public float getWidth() {
        return animation.getWidth();
    }

    @Override
    public float getCenterY() {
        return position.y;
    }

    @Override
    public float getCenterX() {
        return position.x;
    }

    @Override
    public float getHeight() {
        return animation.getHeight();
    }

    /**
     * Position is the card's centre, so the right edge is half the width from it.
     */
    public float getRight() {
        return getCenterX() + getWidth() / 2;
    }

    @Override
    public boolean isDisabled() {
        return false;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    public boolean isPressed() {
        return false;
    }

    public void initEffect(float x, float y) {

        // The shared additive effect skeleton is loaded before a card's effect is built from it.
        BitmapCacher.loadAdditiveVfxSkeleton(false);

        this.rarityEffect = new SpineSkeleton(this, BitmapCacher.additiveVfxSkeleton);

        rarityEffect.skeleton.setX(x);
        rarityEffect.skeleton.setY(y);
    }

    public void drawEffect(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch canvas, Point cameraPos) {

        // The effect is drawn additively, and only while the reveal is running.
        if (revealing) {
            SpineSkeleton.renderAdditive(canvas, rarityEffect.skeleton, true);
        }

    }

    @Override
    public void updateLogic() {
        animation.update();

        // The product skeleton follows the products bone every frame, so it moves with the card
        // animation.
        productAnimation.updateAt(this.productsBone.getWorldX(), this.productsBone.getWorldY(), 0);

        collision.update();

        if (revealing) {
            // The root is scaled to 2 before each update, so the effect is drawn at double size.
            rarityEffect.skeleton.getRootBone().setScale(2);
            rarityEffect.updateFrame();
        }
    }

    public void onTap(int criticalChance, float argX, float argY) {

        // Taps are ignored on a hidden or already opened card, and while the open animation is
        // running, so a card opens once.
        if (hidden || opened) {
            return;
        }

        if (animation.currentAnimation == Constants.LOOT_CARD.open) {
            return;
        }

        String str = collision.boundingBoxes.getContainingBoxName(argX, argY);
        // An empty box name means the tap hit none of the card's boxes.
        if ("".equals(str)) {
            return;
        }

        productAnimation.spineSkeleton.setAnimationByName(rarityKey(item.rarity),true);

        animation.setAnimation(Constants.LOOT_CARD.open, false, 1);

        this.reveal();
    }

    /**
     * Plays the rarity's effect once; its completion in onAnimationComplete clears revealing
     * again.
     */
    public void reveal() {
        revealing = true;
        rarityEffect.setAnimation(rarityAnimation(item.rarity),false);
    }

    public void onTimeStep(float deltaTime) {

    }

}
