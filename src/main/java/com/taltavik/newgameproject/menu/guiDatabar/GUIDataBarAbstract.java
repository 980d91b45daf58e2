/*
 * Base for GUI progress bars. It holds the bar's three bitmaps, an optional text label and the
 * values shown, which GUIData supplies using the key in the data map property. refreshValues first
 * applies hide conditions, then reads the current and max values and eases displayedFraction
 * toward their ratio; subclasses draw from that fraction. Hide conditions are parsed from the
 * hideCondition property in loadTutorialEntities, so they only take effect after that call.
 * onStateChanged refreshes the label on two state codes, and dispose frees the label and bitmaps
 * before the base class.
 */
package com.taltavik.newgameproject.menu.guiDatabar;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIEntity;
import com.taltavik.platform.Bitmap;

// parent class for all GUIdatabar types like GUiDatabarnonupgradabe etc...
public abstract class GUIDataBarAbstract extends GUIEntity {
    public float barProgress;
    public DecorationText label;
    public Bitmap barFill;
    public Bitmap barFrame;
    public Bitmap barBackground;
    public float maxValue;
    public float currentValue;
    public float spareValue1;
    public float spareValue2;
    /**
     * When true, refreshValues returns at once, so values, fraction and hidden state all stay as
     * they were.
     */
    public boolean isFrozen;
    /**
     * targetFraction is currentValue divided by maxValue; displayedFraction trails it and is what
     * the drawing code reads.
     */
    public float targetFraction;
    public float displayedFraction;
    /**
     * Null means refreshValues never rewrites hidden.
     */
    public String[] hideConditions;
    public boolean isStamina;

    public GUIDataBarAbstract(EntityMapInfo mapInfo) {
        super(mapInfo);
        // data must be set before the contains check below, which throws on null.
        setData(mapInfo.properties.getProperty("data"));
        loadBitmaps(mapInfo); // set all bitmap
        if (data.contains("stamina")) {
            isStamina = true;
        }
    }

    public boolean isDisposing = false;


    // UTILITY ===========================
    public void updateDisplayFraction() {
        // A zero max would make the division produce NaN or Infinity, so the fraction is left
        // unchanged.
        if (maxValue == 0) return;

        // For example, current 30 and max 120 give a target of 0.25. displayedFraction eases
        // toward it through Utility.lerp at 0.05 per call, but stamina bars and Game.isAdDelayed
        // snap straight to the target.
        targetFraction = currentValue / maxValue;
        displayedFraction = Utility.lerp(displayedFraction, targetFraction, 0.05f);
        if (isStamina)
            displayedFraction = targetFraction;
        if (Game.isAdDelayed) displayedFraction = targetFraction;

    }

    public float getCurrentValue() {
        if (data == null) {
            return 0;
        }
        return GUIData.getValue(data, -999, this);
    }

    public float getMaxValue() {
        return GUIData.getMaxValue(data, -999);
    }

    public void loadBitmaps(EntityMapInfo mapInfo) {
        // Needs at least three map bitmaps, in the order frame, background, fill; fewer throws
        // ArrayIndexOutOfBoundsException.
        barFrame = mapInfo.bitmaps[0];
        barBackground = mapInfo.bitmaps[1];
        barFill = mapInfo.bitmaps[2];
        Entity.unloadBitmap(barFrame);
        Entity.unloadBitmap(barBackground);
        Entity.unloadBitmap(barFill);
    }

    public void setData(String data) {
        this.data = data;
    }

    // OVERRIDES ==================
    @Override
    public void loadTutorialEntities() {
        super.loadTutorialEntities();
        String hide = mapInfo.properties.getProperty("hideCondition");
        if (hide != null) {
            // The pattern is an escaped pipe, so hideCondition a|b yields two conditions.
            hideConditions = Utility.splitString(hide, "\\|");
        }
        // Stamina bars are matched with either capital or lowercase S. Clearing their conditions
        // keeps them hidden, because refreshValues can no longer set hidden back to false.
        if (Game.isPromoMode) {
            if (data.contains("stamina") || data.contains("Stamina")) {
                hideConditions = null;
                this.hidden = true;
            }
        }

    }

    @Override
    public void onStateChanged(int newState) {
        super.onStateChanged(newState);
        // states 8001 and 8000 refresh the label text
        if (newState == 8001 || newState == 8000) {
            if (label != null) {
                // A value of -1 formats as -1.0 and is shown as a backtick instead of a number.
                String val = getCurrentValue() + "";
                if (val.equals("-1") || val.equals("-1.0")) {
                    val = "`";
                }
                label.setText(val);
            }
        }
    }

    @Override
    public void refreshValues() {
        if (isFrozen) return;

        if (hideConditions != null) {
            // hidden ends up true at the first condition that holds; if none holds, the last
            // evaluation leaves it false. For example, [a,b] with only b true hides the bar, and
            // with both false it shows it. An empty array leaves hidden unchanged.
            for (int i = 0; i < hideConditions.length; i++) {
                boolean eval;
                eval = GUIData.evaluateCondition(null, hideConditions[i]);
                this.hidden = eval;
                if (eval) {
                    break;
                }
            }
        }

        currentValue = getCurrentValue();
        maxValue = getMaxValue();
        // -1 is treated as full: current is set equal to max, so the target fraction is 1.
        if (currentValue == -1) {
            currentValue = getMaxValue();
        }
        updateDisplayFraction();
    }


    @Override
    public void onAfterCreated() {
        // Margins are offsets from position in the order left, top, right, bottom; isInsideRect
        // uses top and bottom for non-GUI bars.
        this.left = this.position.x + mapInfo.margins[0];
        this.top = this.position.y + mapInfo.margins[1];
        this.right = this.position.x + mapInfo.margins[2];
        this.bottom = this.position.y + mapInfo.margins[3];

    }

    @Override
    public void dispose() {
        // Guards against nested dispose calls while the label and bitmaps are being freed.
        if (isDisposing) return;
        isDisposing = true;
        if (label != null) {
            label.dispose();
            label = null;
        }
        if (barFill != null) {
            barFill.dispose();
            barFill = null;
        }
        if (barFrame != null) {
            barFrame.dispose();
            barFrame = null;
        }
        if (barBackground != null) {
            barBackground.dispose();
            barBackground = null;
        }
        super.dispose();
        isDisposing = false;
    }

    @Override
    public void onAnimationEvent(int trackID, float eventValue, String eventName) {
    }

    @Override
    public void onAnimationComplete(int trackID) {
    }

    @Override
    public boolean isInsideRect(Rect rect) {
        // GUI bars ignore rect and check their position, relative to PolygonMap.referencePoint,
        // against the view size with exclusive bounds: an offset of exactly 0 or viewWidth counts
        // as outside. Other bars need x strictly between rect.left and rect.right, and their
        // top-to-bottom span must overlap the rect.
        if (this.isGUIEntity) {
            if (position.x - PolygonMap.referencePoint.x < GameManager.viewWidth && position.x - PolygonMap.referencePoint.x > 0
                    && position.y - PolygonMap.referencePoint.y < GameManager.viewHeight && position.y - PolygonMap.referencePoint.y > 0) {
                return true;
            }
        } else if (this.position.x > rect.left && this.position.x < rect.right && this.top < rect.bottom && this.bottom > rect.top) {
            return true;
        }
        return false;
    }

}
