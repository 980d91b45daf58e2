package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Base of the entities a GUI map places (buttons, data bars, GUI decorations). They draw in screen
 * coordinates (isGUIEntity) and carry the GUI properties of their map entry: the "data" key their
 * values are read from, the shop item they show, and the name of the parent they hang from. By
 * default a GUI entity draws itself through drawButton and then its children; the GUI driver
 * calls refreshConditions/refreshValues when the GUI data changes.
 */
public abstract class GUIEntity extends Entity {
    /** The map's "data" property: the GUIData key the entity shows or acts on. */
    public String data;
    /** Shop item shown by the entity (scroll buttons, shop buttons). */
    public String itemName;
    public String itemId;
    /** Payment state of a multi-state button: 0 in-game coins, 1 premium currency, 2 real money. */
    public int buttonState;
    /** Set when the entity was taken out of its list (e.g. a bought item). */
    public boolean removed;
    /** True while a cinematic drives the entity; input is ignored meanwhile. */
    public boolean cinematicActive;
    /** Update even while off screen. */
    public boolean alwaysActive;
    public boolean highlightOn;
    public float highlightScale = 1f;

    public GUIEntity(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        isGUIEntity = true;
    }

    public void setData(String data) {
        this.data = data;
    }

    /** Takes the parent's name from the "parent" property, when there is one. */
    public void readParentName(DictionaryKeyValue<String, String> properties) {
        if (properties == null) {
            return;
        }
        String parent = properties.get("parent");
        if (parent != null && parent.length() > 0) {
            parentName = parent;
        }
    }

    /** The GUI data changed: re-evaluate show/hide and enable conditions. */
    public void refreshConditions() {
    }

    /** The GUI data changed: re-read the values shown. */
    public void refreshValues() {
    }

    @Override
    public void drawEntity(PolygonSpriteBatch batch, Point offset) {
        if (hidden) {
            return;
        }
        renderChildren(batch, offset);
    }

    /** Draws the entity's own image; nothing here. */
    public void drawButton(PolygonSpriteBatch batch, Point offset) {
    }

    /** Draws the bar of a data bar; nothing here. */
    public void drawBar(PolygonSpriteBatch batch, Point offset) {
    }

    /** Draws the visible children over the entity. */
    public void renderChildren(PolygonSpriteBatch batch, Point offset) {
        if (children == null) {
            return;
        }
        for (int i = 0; i < children.size(); i++) {
            Entity child = children.get(i);
            if (child != null && !child.hidden) {
                child.drawEntity(batch, offset);
            }
        }
    }

    /** Focus highlight (see ButtonSelector). */
    public void setHighlighted(boolean highlighted) {
        highlightOn = highlighted;
        if (!highlighted) {
            highlightScale = 1f;
        }
    }

    public void setHighlightScale(float scale) {
        highlightScale = scale;
    }

    @Override
    public void updateLogic() {
    }

    @Override
    public void onIntervalUpdate() {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String eventName) {
    }

    @Override
    public void onAnimationComplete(int trackIndex) {
    }
}
