/*
 * Shared base for clickable menu buttons. The constructor reads the map properties: hide and lock
 * conditions, lock text, the data string, the sound id and, in bitmap mode, two bitmaps. A
 * collision polygon bound by attachCollider or createCollider gives size and hit area.
 * loadTutorialEntities must run later, once the named entities exist in PolygonMap.entityMap, to
 * resolve texts, lock images, the attached entity and the parsed action lists. runActions executes
 * action lists behind a purchase gate, refreshConditions recomputes hidden and locked, and
 * subclasses supply the input handlers and syncPosition.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIEntity;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public abstract class GUIButtonAbstract extends GUIEntity implements SelectableButton {
    public DictionaryKeyValue<String, String> properties;

    public ButtonAction[] cinematicEventActions;

    public ButtonAction[] cinematicEndActions;
    public String priorityCinematicEnd;
    /**
     * Only 1 has an effect here: loadProperties then reads two bitmaps and drawButton draws
     * currentBitmap; any other value skips both.
     */
    public int drawMode = 0; // 1 = draw bitmap
    public Bitmap normalBitmap;
    public Bitmap selectedBitmap;
    public Bitmap currentBitmap;

    public DecorationText onText, offText;
    public CollisionPoly collider;

    public String[] hideConditions;
    public String[] showLockConditions;

    public String reasonForLock;
    public String titleForLock;
    public int checkValue = -999;
    public int price;
    public Entity attachedEntity;
    public float attachedEntityScale;

    public boolean isVisible;

    /**
     * Parsed once from "blackLayer" with Boolean.parseBoolean, so a missing key or any text other
     * than "true" in any letter case gives false.
     */
    public final boolean hasBlackLayer; //True if this button has black layer else False


    public boolean locked;

    public String noClickMessageKey;
    public String unavailableMessage = "Not Available";

    public DecorationImage noClickLockImage;
    public DecorationImage lockImage;
    public String selectedName;
    public int alpha = 255;


    public boolean inactive;
    /**
     * Highlight multiplier applied on top of the entity scale in drawButton; setHighlightScale
     * writes it and setHighlighted puts it back to 1.
     */
    public float scale = 1; // currentScale

    public int soundToPlay;
    public String checkLock;
    public boolean disposed = false;


    /**
     * drawMode is assigned before loadProperties because that method decides from it whether to
     * read the bitmaps.
     */
    public GUIButtonAbstract(EntityMapInfo em, int drawMode, int groupId) {
        super(em);
        this.typeId = groupId;
        this.drawMode = drawMode;
        loadProperties(em);
        hasBlackLayer = Boolean.parseBoolean(em.properties.getOrDefault("blackLayer", "false"));
        if(em.properties.containsKey("checkLock")) {
            checkLock = em.properties.getOrDefault("checkLock", null);
        }
        // Defaults to sound 157, and the presence of an "isBackKey" key, whatever its value,
        // switches to 156; a non-numeric value throws NumberFormatException here, uncaught.
        soundToPlay = Integer.parseInt(em.properties.getOrDefault("soundToPlay", "157"));
        if(em.properties.containsKey("isBackKey")) {
            soundToPlay = 156;
        }
        setUpdateInterval(90);
    }

    /**
     * Built from the base's map info, so loadProperties keeps the same properties map object as
     * the base; the copy gets a collider and map registration only when the base has a collider.
     */
    public GUIButtonAbstract(GUIButtonAbstract baseButton, String copyName) {
        this(baseButton.mapInfo, baseButton.drawMode, baseButton.typeId);
        this.entityName = copyName;
        if (baseButton.collider != null) {
            createCollider(copyName, baseButton);
        }
    }

    @Override
    public void press() {
        onPress(1, (int) position.x, (int) position.y);
    }

    @Override
    public float getButtonHeight() { return collider.getHeight(); }

    @Override
    public float getHeight() {
        return getButtonHeight();
    }

    @Override
    public float getCenterY() {
        return isGUIEntity ? (position.y - PolygonMap.viewPosition.y) : (position.y - PolygonMap.getInstance().cameraPosition.y);
    }

    public boolean isGUI() {
        return isGUIEntity;
    }

    public float getDepth() {
        return position.z;
    }

    @Override
    public float getButtonWidth() { return collider.getWidth(); }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public float getCenterX() {
        return isGUIEntity ? (position.x - PolygonMap.viewPosition.x) : (position.x - PolygonMap.getInstance().cameraPosition.x);
    }

    @Override
    public void release() {
        onRelease(1, (int) position.x, (int) position.y);
    }

    public boolean isBlackLayerEnabled() {
        return hasBlackLayer;
    }

    public boolean isPointInside(float x, float y) {
        return (collider.containsPoint(x, y) && !hidden);
    }

    /**
     * Creates the collider of a copied button from the collider of the base button.
     *
     * @param copyName  name of the copy
     * @param baseEntity pass the base entity
     */
    public void createCollider(String copyName, GUIButtonAbstract baseEntity) {
        // Clones the base collider as copyName + "_Collider", tags it with belongsTo and points
        // this button's "parent" property at it before readParentName reads it. The copy is
        // registered as collider, entity and drawable and placed on the base's position before
        // attaching, so moveTo, updateBounds and updateCollider work from the copied coordinates.
        CollisionPoly tempCollPoly = new CollisionPoly(baseEntity.collider, copyName + "_Collider");
        tempCollPoly.properties.put("belongsTo", copyName);
        properties.put("parent", tempCollPoly.name);
        readParentName(properties);
        PolygonMap.getInstance().collisionManager.addCollider(tempCollPoly);//added collider in polygonMap
        PolygonMap.getInstance().entityList.add(this);
        PolygonMap.getInstance().drawList.add(this);
        position.x = baseEntity.position.x;
        position.y = baseEntity.position.y;
        this.saveLastPosition();
        attachCollider(tempCollPoly);
        this.collider.moveTo(position.x, position.y);
        collider.updateBounds();
        updateCollider();
    }


    /**
     * Purchase gate: while checkLock names something InformationCenter reports inactive, no action
     * runs; checkValue becomes 100, selectedName takes the data string and a purchase prompt is
     * opened for checkLock and this button. A null list is a no-op; otherwise actions run in array
     * order with the shared PolygonMap and this button.
     */
    public void runActions(ButtonAction[] buttonActions) {
        if(checkLock != null && !InformationCenter.isActive(checkLock)) {
            checkValue = 100;
            selectedName = data;
            ShopManagerV2.promptPurchase(checkLock, entityName);
            return;
        }
        if(buttonActions == null) { return; }
        for (int i = 0; i < buttonActions.length; i++) {
            buttonActions[i].execute(PolygonMap.getInstance(), this);
        }
    }

    public ButtonAction[] parseActions(String actionString) {
        return Utility.parseButtonActions(actionString, this);
    }

    @Override
    public boolean isInsideRect(Rect rect) {
        // The rect argument is unused. A missing collider or a running cinematic counts as inside;
        // otherwise the collider must overlap the viewWidth by viewHeight box at viewPosition.
        // Example: viewPosition.x 100, viewWidth 800, collider left 850, right 950 gives 750 < 800
        // and 850 > 0, so it overlaps horizontally.
        if (collider == null || cinematicActive) return true;
        return collider.left - PolygonMap.viewPosition.x < GameManager.viewWidth && collider.right - PolygonMap.viewPosition.x > 0 && collider.top - PolygonMap.viewPosition.y < GameManager.viewHeight && collider.bottom - PolygonMap.viewPosition.y > 0;
    }

    @Override
    public boolean isVisibleIn(Rect rect) {
        // Same overlap test as isInsideRect, but a missing collider or viewPosition means not
        // visible, and cinematics are not considered.
        if (collider == null)
            return false;
        if (PolygonMap.viewPosition == null)
            return false;
        if (collider.left - PolygonMap.viewPosition.x < GameManager.viewWidth && collider.right - PolygonMap.viewPosition.x > 0 && collider.top - PolygonMap.viewPosition.y < GameManager.viewHeight && collider.bottom - PolygonMap.viewPosition.y > 0)
            return true;
        return false;
    }

    public void refreshLockState() {
        // Starts unlocked with the no-click image hidden, so a button that no longer fails its
        // checkCount, or runs in another mode, drops an earlier lock.
        locked = false;
        if(noClickLockImage != null) noClickLockImage.setVisible(false);
        try {
            soundToPlay = Integer.parseInt(mapInfo.properties.getOrDefault("soundToPlay", "157"));
            if(mapInfo.properties.containsKey("isBackKey")) {
                soundToPlay = 156;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        if (mapInfo.properties.containsKey("checkCount")) {
            // checkCount applies only with no game mode or mode id 1001; elsewhere the button
            // stays unlocked. GUIData receives "checkCount|" plus the property value.
            if (LevelInfo.currentGameMode != null && LevelInfo.currentGameMode.modeId != 1001) {
                return;
            }
            locked = GUIData.checkCondition(this, "checkCount|" + mapInfo.properties.get("checkCount"));
            if(noClickLockImage != null) {
                noClickLockImage.setVisible(locked);
            }
        }
    }

    @Override
    public void handleCinematicEvent(String dataHandler, String[] data, Cinematic cinematic) {
        // Checked in order: a handler name containing "triggerGUIEvent" fires GUI event 8000, a
        // cinematic aimed at this button runs cinematicEventActions through runActions, so the
        // checkLock gate applies, and anything else goes to the superclass.
        if (dataHandler.contains("triggerGUIEvent")) {
            PolygonMap.getInstance().triggerGUIEvent(8000);
        } else if(cinematic.targetName.equals(entityName)){
            runActions(cinematicEventActions);
        } else {
            super.handleCinematicEvent(dataHandler, data, cinematic);
        }
    }

    @Override
    public void propagateCinematic(Cinematic cinematic) {
        // Returns unless the cinematic targets this button by name, so a null target stops here.
        // With priorityCinematicEnd set, end actions run only for the cinematic of that name;
        // without it they run for every cinematic targeting this button.
        if(!entityName.equals(cinematic.targetName)) return;

        if(cinematic.targetName != null) {
            if(priorityCinematicEnd != null || cinematic.targetName == null || !cinematic.targetName.equals(entityName)) {
                if(priorityCinematicEnd != null && priorityCinematicEnd.equals(cinematic.name)) {
                    runActions(cinematicEndActions);
                }
            } else {
                runActions(cinematicEndActions);
            }
        } else {
            super.propagateCinematic(cinematic);
        }
        // Clearing the target makes any later propagateCinematic call with this cinematic return
        // at the first check, for this or any other button.
        cinematic.targetName = null;
    }

    public void loadProperties(EntityMapInfo em) {
        // Keeps the map info's own properties map, so later puts such as createCollider's "parent"
        // entry land in it.
        properties = em.properties;

        String hideConditionString = em.properties.get("hideCondition");
        if (hideConditionString != null) {
            hideConditions = Utility.split(hideConditionString, "\\|");
        }
        hideConditionString = em.properties.get("showLockCondition");
        if (hideConditionString != null) {
            showLockConditions = Utility.split(hideConditionString, "\\|");
        }

        if (properties.containsKey("reasonForLock")) {
            reasonForLock = properties.get("reasonForLock");
            titleForLock = properties.get("titleForLock");

        }
        data = em.properties.getOrDefault("data", "");
        if (drawMode == 1) {
            // Bitmap mode needs at least two entries in em.bitmaps, otherwise this throws
            // ArrayIndexOutOfBoundsException.
            normalBitmap = em.bitmaps[0];
            selectedBitmap = em.bitmaps[1];
            Entity.unloadBitmap(normalBitmap);
            Entity.unloadBitmap(selectedBitmap);
        }
    }

    public void attachCollider(CollisionPoly collisionPoly) {
        collider = collisionPoly;
        String parent = collisionPoly.properties.get("parent");
        // A "parent" property on the collider makes this button a child of that entity, which must
        // already be in PolygonMap.entityMap.
        if (parent != null) {
            parentName = parent;
            PolygonMap.entityMap.get(parentName).addChild(this);
        }

        collider.isGUIPoly = true;
        collider.isTouchable = true;
        collider.isStaticPoly = true;
        collider.isNonSolid = true;

        collider.collisionFlags |= CollisionPoly.FLAG_GUI;
        collider.collisionFlags |= CollisionPoly.FLAG_TOUCHABLE;
        collider.collisionFlags |= CollisionPoly.FLAG_CLICKABLE;
        collider.collisionFlags |= CollisionPoly.FLAG_BUTTON;
    }


    public void setTextVisible(boolean GUICheckState) {
        if (onText != null)
            onText.setHidden(!GUICheckState);

        if (offText != null)
            offText.setHidden(GUICheckState);
    }

    public abstract void onMove(int e, int x, int y);

    public abstract void onPress(int e, int x, int y);

    public abstract void onRelease(int e, int x, int y);

    public abstract void onReset();

    public void initButton() {
    }

    @Override
    public void onValuesChanged(int oldValue, int newValue, int id) {
        // Forwards value changes to onPress as (oldValue, newValue, id) in the (e, x, y) slots;
        // onRangeChanged below does the same for onRelease with (min, max, id).
        onPress(oldValue, newValue, id);
    }

    @Override
    public void onRangeChanged(int min, int max, int id) {
        onRelease(min, max, id);
    }

    @Override
    public void onAnimationComplete(int trackIndex) {

    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void onAfterLogic() {
        updateCollider();
    }

    public void updateCollider() {
        if (collider != null) {
            // Moves the collider by the offset since lastX and lastY, e.g. position.x 120 with
            // lastX 100 shifts it 20 units right, then rotates it around the position by rotation.
            collider.translate(position.x - lastX, position.y - lastY, PolygonMap.getInstance());
            collider.rotateAround(position, rotation);
        }
    }

    @Override
    public void loadTutorialEntities() {
        // Resolves helper entities by name in PolygonMap.entityMap, so every entity referred to
        // must already be in that map.
        super.loadTutorialEntities();
        if (properties.containsKey("onText")) {
            onText = (DecorationText) PolygonMap.entityMap.get(properties.get("onText"));
            if (onText != null) {
                onText.setHidden(true);
            }
        }

        if (properties.containsKey("offText")) {
            offText = (DecorationText) PolygonMap.entityMap.get(properties.get("offText"));
            if (offText != null) {
                offText.setHidden(true);
            }
        }

        if (properties.containsKey("attachedEntity"))
            attachedEntity = PolygonMap.entityMap.get(properties.get("attachedEntity"));

        // If currentBitmap and normalBitmap are both null the comparison is true and onText is
        // shown.
        setTextVisible(currentBitmap == normalBitmap);

        cinematicEventActions = parseActions(properties.get("cinematicEvent"));
        cinematicEndActions = parseActions(properties.get("cinematicEnd"));
        if(properties.containsKey("steamCinematicEnd")) {
            cinematicEndActions = parseActions(properties.get("steamCinematicEnd"));
        }
        priorityCinematicEnd = properties.get("priorityCinematicEnd");

        if (mapInfo.properties.containsKey("lockImage")) {
            lockImage = (DecorationImage) PolygonMap.entityMap.get(mapInfo.properties.get("lockImage"));
            // Only an image without a parent is adopted, with its relative position stored before
            // addChild.
            if (lockImage != null && lockImage.parent == null) {
                lockImage.storeRelativePosition();
                addChild(lockImage);
            }
        }
        if(mapInfo.properties.containsKey("noClickLock")) {
            noClickLockImage = (DecorationImage) PolygonMap.entityMap.get(mapInfo.properties.get("noClickLock"));
            if(noClickLockImage != null) {
                noClickLockImage.setVisible(false);
            }
        }

        if(mapInfo.properties.containsKey("noClickMsg")) {
            unavailableMessage = "Not Available";
            noClickMessageKey = mapInfo.properties.get("noClickMsg");
        }

        if (collider != null){
            if(collider.properties.containsKey("isBackKey")) {
                soundToPlay = 156;
            }
        }


        if(showLockConditions != null) {
            for (int i = 0; i < showLockConditions.length; i++) {
                // Each pass overwrites locked, so the last condition decides: with [A, B] where A
                // holds and B does not, the button ends unlocked and the lock image hidden.
                locked = GUIData.checkCondition(this, showLockConditions[i]);
                if (lockImage != null) {
                    lockImage.setVisible(locked);
                }
            }
        } else if(lockImage != null) {
            // the lock image stays shown only while checkLock is still locked
            lockImage.hidden = checkLock == null || InformationCenter.isActive(checkLock);
        }
    }

    /**
     * Refresh Conditions for Base Button
     */
    @Override
    public void refreshConditions() {
        if (hideConditions != null) {
            for (int i = 0; i < hideConditions.length; i++) {
                // Any true condition hides the button and stops the loop; all false leaves hidden
                // false, and without hideConditions hidden keeps its value.
                hidden = GUIData.checkCondition(this, hideConditions[i]);
                if (hidden) {
                    break;
                }
            }
        }

        if(showLockConditions != null) {
            for (int i = 0; i < showLockConditions.length; i++) {
                locked = GUIData.checkCondition(this, showLockConditions[i]);
                if (lockImage != null) {
                    lockImage.setVisible(locked);
                }
            }
        } else if(lockImage != null) {

            lockImage.hidden = checkLock == null || InformationCenter.isActive(checkLock);
        }

        syncPosition();
        updateCollider();
    }


    public abstract void syncPosition();

    @Override
    public float getDefaultWidth() {
        // Default size is 30% of the bitmap, e.g. a 200-pixel-wide bitmap gives 60; no bitmap
        // gives 0.
        return (currentBitmap != null) ? currentBitmap.getWidth() * 0.3f : 0;
    }

    @Override
    public float getDefaultHeight() {
        return (currentBitmap != null) ? currentBitmap.getHeight() * 0.3f : 0;
    }

    @Override
    public void moveBy(float dx, float dy, float lowLimit, float leftLimit, float rightLimit) {
        super.moveBy(dx, dy, lowLimit, leftLimit, rightLimit);
        updateCollider();
    }

    @Override
    public void drawButton(PolygonSpriteBatch renderCanvas, Point offset) {


        // Draws the bitmap centred on position minus offset, pivoting on its centre, scaled by
        // entity scale times highlight scale, untinted with the alpha field.
        if (drawMode == 1 && currentBitmap != null) {
            Bitmap.drawBitmapRegion(renderCanvas,currentBitmap,position.x - offset.x - currentBitmap.getWidth() / 2, position.y - offset.y - currentBitmap.getHeight() / 2, currentBitmap.getWidth() / 2, currentBitmap.getHeight() / 2, rotation, getScaleX() * scale, getScaleY() * scale, 255, 255, 255,alpha);
        }
    }

    @Override
    public void renderChildren(PolygonSpriteBatch canvas, Point offset) {
        drawButton(canvas, offset);
        super.renderChildren(canvas, offset);
    }

    @Override
    public void setHighlightScale(float scale) {
        this.scale = scale;

        // Scales relative to the value captured by setHighlighted(true): captured 0.8 with
        // highlight 1.2 gives 0.96; setHighlighted(true) must run first, since attachedEntityScale
        // starts at 0.
        if (attachedEntity != null)
            attachedEntity.setScale(scale * attachedEntityScale);
    }

    @Override
    public void setHighlighted(boolean eventOn) {
        // Both branches reset the highlight scale to 1; turning on captures the attached entity's
        // x scale and turning off restores it.
        if (eventOn){
            scale = 1f;

            if (attachedEntity != null)
                attachedEntityScale = attachedEntity.getScaleX();
        }else{
            scale = 1f;

            if (attachedEntity != null)
                attachedEntity.setScale( attachedEntityScale);
        }
    }

    @Override
    public void dispose() {
        // disposed blocks nested calls while this runs and is cleared at the end, so a later call
        // runs again over fields already null.
        if (disposed) return;
        disposed = true;

        if (selectedBitmap != null) {
            selectedBitmap.dispose();
        }
        selectedBitmap = null;


        if (normalBitmap != null) {
            normalBitmap.dispose();
        }
        normalBitmap = null;

        if (currentBitmap != null) {
            currentBitmap.dispose();
        }
        currentBitmap = null;

        if (onText != null) {
            onText.dispose();
        }
        onText = null;
        if (offText != null) {
            offText.dispose();
        }
        offText = null;

        if (collider != null) {
            collider.dispose();
        }
        collider = null;

        properties = null;

        cinematicEventActions = null;

        cinematicEndActions = null;

        if(noClickLockImage != null) {
            noClickLockImage.dispose();
        }
        noClickLockImage = null;

        if(lockImage != null) {
            lockImage.dispose();
        }
        lockImage = null;

        if(attachedEntity != null) {
            attachedEntity.dispose();
        }
        attachedEntity = null;

        super.dispose();
        disposed = false;
    }
}
