/*
 * Builds a fixed set of scrollable store buttons and reuses it for every category. loadItems maps
 * category keys to item lists, loads the shared palette skeleton and sets maxRows to the longest
 * list. The constructor then creates that many buttons in a row under the scrollObjectParent
 * entity. reloadCategory detaches them all, removes scrolling buttons from the GUI button list and
 * re-initializes one button per item of the chosen category with category-dependent spacing.
 * selectCategory and switchCategory defer the change while children are attached, storing a
 * pending category or view on the parent.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.customDecorations.GUIButtonScrollable;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ScrollingButtonParent;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.shop.ViewShop;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.Objects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.SkeletonBinary;

public class ScrollingButtonManager {

    /**
     * Looked up by name in the constructor, so the scrollObjectParent entity must be registered
     * first.
     */
    public ScrollingButtonParent parent;
    public ArrayList<GUIButtonScrollable> buttons; //this button is created only once and re-positioned, re initialized everytime we change category
    /**
     * Length of the longest category list seen by loadItems; it grows only, and the constructor
     * creates this many buttons.
     */
    public int maxRows;
    /**
     * Per-kind skeleton settings, read by getSkeletonFor.
     */
    public JsonValue skeletonData;
    /**
     * Gap between adjacent buttons, set per category by reloadCategory; it is 0 during the
     * constructor.
     */
    public float spacing;
    /**
     * Static and set to parent x + 200; it also seeds GUIButtonScrollable's static scroll limits.
     */
    public static float startX;
    public boolean isDisposed = false;
    public SkeletonResources skeletonResources;
    public static void noOp() {
    }

    /**
     * Category key to item names; a key whose category name is not in StoreConstants maps to null.
     */
    public DictionaryKeyValue<Integer, String[]> itemsByKey;
    /**
     * loadItems must run first because it creates the buttons list, maxRows and the
     * skeletonResources that createButton uses.
     */
    public ScrollingButtonManager(int[] keys, String[] itemNames) {
        loadItems(keys, itemNames);

        skeletonData = new JsonReader().parse(Gdx.files.internal("jsonFiles/scrollingButton.json"));

        parent = (ScrollingButtonParent) PolygonMap.entityMap.get("scrollObjectParent");
        startX = parent.position.x + 200;

        // With parent x = 300, startX is 500, so lastScrollX = 400 and lastScrollY = 600.
        GUIButtonScrollable.lastScrollX = (int) (startX - 100);
        GUIButtonScrollable.lastScrollY = (int) (startX + 100);

        for (int i = 0; i < maxRows; i++) {

            EntityMapInfo mapInfo = new EntityMapInfo();
            float x;

            // Each button starts at the previous button's x plus its width; the first starts at
            // parent x.
            if (i != 0) {
                x = buttons.get(i - 1).position.x + buttons.get(i - 1).animation.animation.getWidth();
            } else {
                x = parent.position.x;
            }

            // Position y and z, tint and attributes all come from the parent, and the name carries
            // the index, e.g. scrollingButton__0.
            mapInfo.init("scrollingButton" + "__" + i, new float[]{x + spacing, parent.position.y, parent.position.z}, new float[]{0, 0, 0}, new float[]{1, 1, 1}, new float[]{parent.bounds.r, parent.bounds.g, parent.bounds.b, parent.bounds.a}, parent.mapInfo.attributes);

            GUIButtonScrollable button = createButton(mapInfo, itemNames, keys);
            button.position.z = parent.position.z;
            PolygonMap.entityMap.put(mapInfo.name, button);
            PolygonMap.getInstance().entities.add(button);
            buttons.add(button);
        }
    }
    /**
     * Disposes the parent, every button and the skeleton resources; the flag blocks re-entry
     * during the call and is cleared at the end.
     */
    public void dispose() {
        if (isDisposed) {
            return;
        }
        isDisposed = true;

        if (parent != null) {
            parent.dispose();
        }
        parent = null;

        if (itemsByKey != null) {
            itemsByKey = null;
        }

        if (buttons != null) {
            for (int i = 0; i < buttons.size(); i++) {
                if (buttons.get(i) != null) {
                    buttons.get(i).dispose();
                }
            }
            buttons.clear();
        }
        buttons = null;

        if (skeletonResources != null) {
            skeletonResources.dispose();
        }
        skeletonResources = null;

        skeletonData = null;
        isDisposed = false;
    }

    public static void resetStartX() {
        startX = 0.0f;
    }

    /**
     * Records the category on the canvas and starts the parent transition; attached children first
     * play their exit animation via refresh, otherwise the category reloads at once with no preset
     * item. The canvas must be a GUIGameView for the cast.
     */
    public void selectCategory(int type) {
        GameManager.currentCanvas.selectedCategory = type;
        parent.beginTransition();

        if (parent.children != null && parent.children.size() != 0) {
            refresh();
            parent.pendingCategory = type;
        } else {
            reloadCategory(type, null, (GUIGameView) GameManager.currentCanvas);
        }
    }

    /**
     * Releases each button's gun skeleton through its own deallocate, if it has one.
     */
    public void deallocate() {
        for (int i = 0; i < buttons.size(); i++) {
            if (buttons.get(i).gunSkeleton != null) {
                buttons.get(i).gunSkeleton.deallocate();
            }
        }
    }

    /**
     * Works like selectCategory, but the deferred target is a view that the parent stores in
     * pendingView.
     */
    public void switchCategory(int goToCategory) {
        parent.beginTransition();

        if (parent.children != null && parent.children.size() != 0) {
            refresh();
            parent.pendingView = goToCategory;

        } else {
            Game.transitionToView(goToCategory);
        }
    }

    public void refresh() {
        updateAllButtons();
    }

    /**
     * Weight 7 or 1 maps to guns, 8 to melee and 0 to character; weight 9 uses the first piece of
     * the name split at "X", so "HatX3" reads key "Hat". Other weights return null.
     */
    public JsonValue getSkeletonFor(String item) {
        if (InformationCenter.getWeight(item) == 7 || InformationCenter.getWeight(item) == 1) {
            return skeletonData.get("guns");
        } else if (InformationCenter.getWeight(item) == 8) {
            return skeletonData.get("melee");
        } else if (InformationCenter.getWeight(item) == 0) {
            return skeletonData.get("character");
        } else if (InformationCenter.getWeight(item) == 9) {
            String[] name = Utility.splitString(item, "X");
            return skeletonData.get(name[0]);
        }
        return null;
    }


    /**
     * Every item gets -1, passed to initButton as its value.
     */
    public static int getDefaultValue(String item) {
        return -1;
    }


    /**
     * Undoes lockButtons: unlocks the parent, shows and unlocks every child at scale 1, and
     * re-runs the actions of the selected item's button.
     */
    public void resetButtons() {
        //check if currently which button's data is added to the GUIData, take that item and add hit it's action
        ArrayList<Entity> buttons = parent.children;
        GUIButtonScrollable button;
        parent.isLocked = false;
        for (int i = 0; i < buttons.size(); i++) {
            button =  (GUIButtonScrollable) buttons.get(i);
            button.hidden = false;
            button.inputLocked = false;
            button.targetScale = 1;
            if (Objects.equals(button.itemName, GUIData.getSelectedItem())) {
                button.runActions(button.actions);
            }
        }
    }

    public final GUIButtonScrollable createButton(EntityMapInfo mapinfo, String[] itemNames, int[] keys) {
        // keys[0] fixes the button class for the whole set: 515 gives IAP buttons with 1009,
        // anything else plain buttons with 1007, the same numbers reloadCategory matches on
        // typeId.
        if (keys[0] == 515) {
            return new IAPGUIButtonScrollable(skeletonResources, mapinfo, 2, 1009);
        }
        return new GUIButtonScrollable(skeletonResources, mapinfo, 2, 1007);
    }

    /**
     * Locks input on every child, hides all but the selected item's button and enlarges that one
     * to 1.5.
     */
    public void lockButtons() {
        ArrayList<Entity> buttons = parent.children;

        for (int i = 0; i < buttons.size(); i++) {
            GUIButtonScrollable button = (GUIButtonScrollable) buttons.get(i);
            button.inputLocked = true;
            if (!button.itemName.equals(GUIData.getSelectedItem())) {
                button.hidden = true;
            } else {
                button.targetScale = 1.5f;
            }
        }
        parent.isLocked = true;

    }

    /**
     * Blank names are skipped; with two category lists of 6 and 9 items, maxRows becomes 9.
     */
    public void loadItems(int[] keys, String[] itemNames) {
        itemsByKey = new DictionaryKeyValue<>();
        loadSkeleton();
        buttons = new ArrayList<GUIButtonScrollable>();
        for (int i = 0; i < keys.length; i++) {
            if (itemNames[i].equals("")) continue;

            String[] holder = StoreConstants.itemsByCategory.get("" + itemNames[i]);
            itemsByKey.put(keys[i], holder);

            int count = itemsByKey.get(keys[i]) == null ? 0 : itemsByKey.get(keys[i]).length;
            if (maxRows < count) {
                maxRows = count;
            }
        }
    }

    /**
     * Reads the palette atlas and binary skeleton at scale 0.972 into skeletonResources, which
     * every created button shares.
     */
    public void loadSkeleton() {
        skeletonResources = new SkeletonResources();
        String path = "Images/GUI/Menu/GUIPallate/skeleton";
        skeletonResources.atlas = Bitmap.loadTextureAtlas(path + ".atlas");
        SkeletonBinary textureAtlasLoader = new SkeletonBinary(skeletonResources.atlas);
        textureAtlasLoader.setScale(0.972F);
        skeletonResources.skeletonData = textureAtlasLoader.readSkeletonData(Gdx.files.internal(path + ".skel"));
    }

    /**
     * Re-runs the button action of the selected item, then refreshes GUI group 8000.
     */
    public void refreshSelected() {
        //this will refresh the scroll buttons
        if (parent == null || parent.children == null) {
            return;
        }
        GUIButtonScrollable button;
        for (int i = 0; i < parent.children.size(); i++) {
            button = (GUIButtonScrollable) parent.children.get(i);
            if (button.itemName != null) {
                if (button.itemName.equals(GUIData.getSelectedItem())) {
                    GUIData.setSelectedItem(button.itemName); //just resets the value to the same.
                    button.handleButtonAction();
                }
            }
        }
        PolygonMap.getInstance().refreshGUI(8000);
    }

    /**
     * Matches item names case-insensitively, detaches and hides each match, then re-lays out the
     * remaining children.
     */
    public void removeItem(String key) {
        GUIButtonScrollable button = null;
        for (int i = 0; i < parent.children.size(); i++) {
            button = (GUIButtonScrollable) parent.children.get(i);
            if (button.itemName.equalsIgnoreCase(key)) {
                parent.removeChild(button);
                button.hidden = true;
            }
        }
        layoutButtons();
    }

    /**
     * Resets the parent to its map position and chains children left to right; with parent x 0,
     * width 200 and spacing 100 they land at 0, 300 and 600. With no children nothing is reset.
     */
    public void layoutButtons() {
        for (int i = 0; i < parent.children.size(); i++) {
            parent.position.x = parent.mapInfo.position[0];
            parent.position.y = parent.mapInfo.position[1];
            if (i == 0) {
                parent.children.get(i).position.x = parent.position.x;
            } else {
                parent.children.get(i).position.x = (parent.children.get(i - 1).position.x + spacing + ((GUIButtonScrollable) parent.children.get(i - 1)).animation.animation.getWidth());
            }
        }
    }

    /**
     * Plays each child's animPaletteD animation once; refresh uses this before a pending category
     * or view is applied.
     */
    public final void updateAllButtons() {
        for (int i = 0; i < parent.children.size(); i++) {
            ((GUIButtonScrollable) parent.children.get(i)).playAnimation(((GUIButtonScrollable) parent.children.get(i)).animPaletteD, 1);
        }
    }

    /**
     * initPos names the item to select; null selects the category's first item.
     */
    public void reloadCategory(int type, String initPos, GUIGameView menu) {
        String[] items;
        // The IAP category only removes the buttons from input and hands over to the IAP store
        // view; the type check below keeps it from re-initializing any button.
        if (type == 515) {
            for (int i = 0; i < buttons.size(); i++) {
                if (PolygonMap.getInstance().guiButtons.contains(buttons.get(i))) {
                    PolygonMap.getInstance().guiButtons.remove(buttons.get(i));
                    if (menu.buttonSelector != null) {
                        menu.buttonSelector.removeButton(buttons.get(i));
                    }
                }
            }
            ViewShop.onIAPStoreSelected();
            spacing = 100;
        } else if (type == 517 || type == 519 || type == 518) {
            for (int i = 0; i < ViewShop.shopButtons.size(); i++) {
                ViewShop.shopButtons.get(i).refreshState();
            }
            ViewShop.onCurrencyStoreSelected();
            if(!Game.isPromoMode){
                spacing = 100;
            }
            else
                spacing = 25;

        } else {
            // Other categories use 250.
            if(type == 519){
                spacing = 100;

            }else
                spacing = 250;
        }

        // Stops any scroll and snaps the parent, including its rest x, back to its map position.
        parent.isScrolling = false;

        parent.position.y = parent.mapInfo.position[1];
        parent.restX = parent.position.x = parent.mapInfo.position[0];
        GUIButtonAbstract button;
        for (int i = 0; i < buttons.size(); i++) {
            button = buttons.get(i);
            PolygonMap.getInstance().entities.remove(button);
        }
        parent.detachAllChildren();
        items = itemsByKey.get(type);

        //clear out all scrolling buttons
        for (int i = 0; i < PolygonMap.getInstance().guiButtons.size(); i++) {
            button = PolygonMap.getInstance().guiButtons.get(i);
            // Only types 1007 and 1009 are removed; i is decremented so the element that shifts
            // into slot i is still checked.
            switch (button.typeId) {
                case 1007:
                case 1009:
                    PolygonMap.getInstance().guiButtons.removeAt(i);
                    i--;
                    if (menu.buttonSelector != null) {
                        menu.buttonSelector.removeButton(button);
                    }
            }
        }

        if (type != 515) {
            GUIButtonScrollable buttonToActivate = null;
            if (initPos == null) {
                // The category must have a non-empty item list, or items[0] throws.
                initPos = items[0];
            }
            GUIData.setSelectedItem(initPos);
            // Item selection is reset to the new category's first or preset item, with selected
            // value -999, before any button is initialized.
            GUIData.setSelectedValue(-999);
            PolygonMap.getInstance().refreshGUI(8000);
            // The button list holds maxRows buttons, at least the length of any loaded category,
            // so buttons.get(i) stays in range.
            for (int i = 0; i < items.length; i++) {
                GUIButtonScrollable scrollButton = buttons.get(i);

                // IAP buttons whose scaled value is 0 are not initialized or attached.
                if (scrollButton instanceof IAPGUIButtonScrollable) {
                    if (InformationCenter.getScaledValue(items[i], 100, 0) == 0) {
                        continue;
                    }
                }

                if(i == 0)
                    scrollButton.position.x = parent.position.x;
                else
                    scrollButton.position.x = buttons.get(i - 1).position.x + spacing + buttons.get(i - 1).animation.animation.getWidth();
                scrollButton.initButton(items[i], getDefaultValue(items[i]), getSkeletonFor(items[i]));
                PolygonMap.getInstance().guiButtons.add(scrollButton);
                if (menu.buttonSelector != null)
                    menu.buttonSelector.addButton(scrollButton);
                scrollButton.position.z = parent.position.z;
                parent.addChild(scrollButton);
                // The button matching initPos becomes the active instance and runs its action.
                if (initPos.equals(scrollButton.itemName)) {
                    buttonToActivate = scrollButton;
                    GUIButtonScrollable.activeInstance = buttonToActivate;
                    buttonToActivate.handleButtonAction();
                }
            }
            if (buttonToActivate != null) {
                // A non-IAP active button also gets a release event at its own position.
                if (buttonToActivate.typeId != 1009) {
                    buttonToActivate.onRelease(0, (int) buttonToActivate.position.x, (int) buttonToActivate.position.y);
                }
            }
        }
        // Categories 518 and 517 drop hidden daily packs and re-lay out the rest; a layout
        // exception is printed, not rethrown.
        if (type == 518 || type == 517) {
            InformationCenter.removeHiddenDailyPacks(this);
            try {
                layoutButtons();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
