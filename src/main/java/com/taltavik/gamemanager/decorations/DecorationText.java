/*
 * An entity that draws one line of text set up from map attributes. The constructor parses the
 * attributes, gets the font from a static cache keyed by path, turns the map colour into 0 to 255
 * tint values and computes the bounds. updateBounds and drawEntity use one placement rule: the
 * text is shifted from position by alignX of its width and alignY of its height. Text should
 * change through setText so the bounds follow, and changing position or scale needs another
 * updateBounds.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * A line of text placed on a (GUI) map. Map attributes: "text", "font" (font path, default
 * fonts/hudFont/font), "alignX"/"alignY" (fraction of the text size the text is shifted left/up,
 * default 0.5 = centred), "textScale" (default: the map scale). The tint comes from the map colour.
 */
public class DecorationText extends Entity {

    public static final String DEFAULT_FONT = "fonts/hudFont/font";

    /**
     * Shared by every instance and never emptied here. A failed load is not stored, so the next
     * request tries again.
     */
    private static final DictionaryKeyValue<String, GameFont> fonts = new DictionaryKeyValue<>();

    public String text = "";
    public GameFont font;
    public float alignX = 0.5F;
    public float alignY = 0.5F;
    public float textScale = 1.0F;
    public int tintRed = 255;
    public int tintGreen = 255;
    public int tintBlue = 255;
    public int tintAlpha = 255;

    public DecorationText(EntityMapInfo mapInfo) {
        super(mapInfo);
        DictionaryKeyValue<String, String> attributes = mapInfo.attributes;
        text = attributes.getOrDefault("text", "");
        font = loadFont(attributes.getOrDefault("font", DEFAULT_FONT));
        // A non-numeric value makes Float.parseFloat throw, failing construction.
        alignX = Float.parseFloat(attributes.getOrDefault("alignX", "0.5"));
        alignY = Float.parseFloat(attributes.getOrDefault("alignY", "0.5"));
        // The default is the absolute X scale, so a mirrored entity does not get negative text.
        // For example, scale -2 gives "2.0", which parses to 2.
        textScale = Float.parseFloat(attributes.getOrDefault("textScale", String.valueOf(Math.abs(getScaleX()))));
        if (mapInfo.color != null) {
            // Components are taken as 0 to 1 and truncated, so 0.5 becomes 127.
            tintRed = (int) (mapInfo.color[0] * 255);
            tintGreen = (int) (mapInfo.color[1] * 255);
            tintBlue = (int) (mapInfo.color[2] * 255);
            tintAlpha = (int) (mapInfo.color[3] * 255);
        }
        // Anything other than "true" in any case reads as false.
        hidden = Boolean.parseBoolean(attributes.getOrDefault("hidden", "false"));
        // With no font, the bounds collapse to a zero-size box at position.
        updateBounds();
    }

    /** Fonts are shared between texts of the same path. */
    public static GameFont loadFont(String path) {
        GameFont cached = fonts.get(path);
        if (cached == null) {
            try {
                cached = new GameFont(path);
                fonts.put(path, cached);
            } catch (Exception e) {
                // On failure null is returned, and a text without a font is never drawn.
                Debug.log("DecorationText: font not loaded: " + path + " (" + e + ")");
            }
        }
        return cached;
    }

    public void setText(String text) {
        // Null becomes "" so the length check in drawEntity holds.
        this.text = text == null ? "" : text;
        updateBounds();
    }

    public String getText() {
        return text;
    }

    public void setHidden(boolean hidden) {
        // The bounds are not touched, since hidden only affects drawing and isVisibleIn.
        this.hidden = hidden;
    }

    public void setTint(int red, int green, int blue) {
        // Alpha is left as it was.
        tintRed = red;
        tintGreen = green;
        tintBlue = blue;
    }

    /** Edges of the text as drawn, for culling and layout. */
    public void updateBounds() {
        float width = font == null ? 0 : font.getStringWidth(text) * textScale;
        float height = font == null ? 0 : font.getLineHeight() * textScale;
        // With position.x 100, width 40 and alignX 0.5, left is 80 and right is 120. With y 50,
        // height 20 and alignY 0.5, top is 40 and bottom is 60.
        left = position.x - width * alignX;
        right = left + width;
        top = position.y - height * alignY;
        bottom = top + height;
    }

    @Override
    public void drawEntity(PolygonSpriteBatch batch, Point cameraOffset) {
        if (hidden || font == null || text.length() == 0) {
            return;
        }
        // Recomputes the updateBounds offset from the current font and scale, minus the camera.
        float x = position.x - font.getStringWidth(text) * textScale * alignX - cameraOffset.x;
        float y = position.y - font.getLineHeight() * textScale * alignY - cameraOffset.y;
        // Opacity scales the alpha, so 255 at opacity 0.5 draws at 127.
        font.drawScaledString(text, batch, x, y, tintRed, tintGreen, tintBlue, (int) (tintAlpha * opacity), textScale, textScale);
    }

    @Override
    public void updateLogic() {
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String eventName) {
    }

    @Override
    public void onAnimationComplete(int trackIndex) {
    }

    @Override
    public boolean isVisibleIn(com.taltavik.gamemanager.Rect rect) {
        // Visibility depends only on hidden, not on the rectangle.
        return !hidden;
    }

    @Override
    public boolean isInsideRect(com.taltavik.gamemanager.Rect rect) {
        return true;
    }

    @Override
    public void dispose() {
        // The font stays in the shared cache, where other texts of that path may use it.
        text = "";
    }
}
