package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.IOException;

/**
 * Bitmap font over libGDX BitmapFont. {@code new GameFont("fonts/2/fonts")} reads the AngelCode text
 * font {@code <fontPathPrefix><path>.fnt} (a leading '/' dropped) with its page images beside it. The
 * font is flipped for the game's y-down screen: (x, y) of every draw call is the top-left corner of
 * the text. Colours are 0-255 channels; scale 1 draws at the size the font was made for.
 */
public class GameFont {

    /** Prepended to every font path (empty: paths are relative to the assets root). */
    public static String fontPathPrefix = "";
    /** The glyph that stands for a gold coin in font texts. */
    public static String goldSymbol = "`";

    private final BitmapFont font;
    private final GlyphLayout layout = new GlyphLayout();
    private final Matrix4 savedTransform = new Matrix4();
    private final Matrix4 transform = new Matrix4();
    private final Matrix4 shear = new Matrix4();
    public final String path;
    /** Distance between two lines of text, in pixels at scale 1. */
    public int lineSpacing;

    public GameFont(String path) throws IOException {
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        this.path = fontPathPrefix + path;
        String file = this.path.endsWith(".fnt") ? this.path : this.path + ".fnt";
        FileHandle handle = Gdx.files.internal(file);
        if (!handle.exists()) {
            throw new IOException("font not found: " + file);
        }
        try {
            font = new BitmapFont(handle, true);
        } catch (GdxRuntimeException e) {
            throw new IOException("cannot load font " + file, e);
        }
        font.setUseIntegerPositions(false);
        lineSpacing = Math.round(font.getLineHeight());
    }

    public BitmapFont getBitmapFont() {
        return font;
    }

    // ---- metrics (scale 1) ----

    /** Width of the text in whole pixels (rounded up); callers use it as an int. */
    public int getStringWidth(String text) {
        return (int) Math.ceil(stringWidth(text));
    }

    /** Exact width of the text. */
    public float stringWidth(String text) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        layout.setText(font, text);
        return layout.width;
    }

    /** Height of one line of text. */
    public float getLineHeight() {
        return font.getLineHeight();
    }

    public float lineHeight() {
        return getLineHeight();
    }

    /** Line height in whole pixels (rounded up); callers use it as an int. */
    public int getFontHeight() {
        return (int) Math.ceil(getLineHeight());
    }

    public float getHeight() {
        return getLineHeight();
    }

    /** The size the font was made for, in pixels (its line height). */
    public int getFontSize() {
        return Math.round(font.getLineHeight());
    }

    // ---- drawing ----

    /**
     * Draws text with its top-left corner at (x, y), tinted (0-255 channels), scaled and sheared
     * (skew factors: x moves by skewX * y and y by skewY * x inside the text).
     */
    public void draw(PolygonSpriteBatch batch, String text, float x, float y, int r, int g, int b, int a,
                     float scaleX, float scaleY, float skewX, float skewY) {
        if (batch == null || text == null || scaleX == 0 || scaleY == 0) {
            return;
        }
        BitmapFont.BitmapFontData data = font.getData();
        float oldScaleX = data.scaleX;
        float oldScaleY = data.scaleY;
        data.setScale(scaleX, scaleY);
        font.setColor(r / 255f, g / 255f, b / 255f, a / 255f);
        if (skewX == 0 && skewY == 0) {
            font.draw(batch, text, x, y);
        } else {
            savedTransform.set(batch.getTransformMatrix());
            transform.set(savedTransform).translate(x, y, 0);
            shear.idt();
            shear.val[Matrix4.M01] = skewX;
            shear.val[Matrix4.M10] = skewY;
            transform.mul(shear);
            batch.setTransformMatrix(transform);
            font.draw(batch, text, 0, 0);
            batch.setTransformMatrix(savedTransform);
        }
        data.setScale(oldScaleX, oldScaleY);
        font.setColor(1, 1, 1, 1);
    }

    public void drawString(String text, PolygonSpriteBatch batch, float x, float y) {
        draw(batch, text, x, y, 255, 255, 255, 255, 1, 1, 0, 0);
    }

    public void drawString(String text, PolygonSpriteBatch batch, float x, float y, int r, int g, int b, int a) {
        draw(batch, text, x, y, r, g, b, a, 1, 1, 0, 0);
    }

    public void drawString(String text, PolygonSpriteBatch batch, float x, float y, int r, int g, int b, int a, float scale) {
        draw(batch, text, x, y, r, g, b, a, scale, scale, 0, 0);
    }

    public void drawString(String text, PolygonSpriteBatch batch, float x, float y, int r, int g, int b, int a, float scaleX, float scaleY) {
        draw(batch, text, x, y, r, g, b, a, scaleX, scaleY, 0, 0);
    }

    public void drawString(PolygonSpriteBatch batch, String text, float x, float y) {
        draw(batch, text, x, y, 255, 255, 255, 255, 1, 1, 0, 0);
    }

    public void drawString(PolygonSpriteBatch batch, String text, float x, float y, float scale) {
        draw(batch, text, x, y, 255, 255, 255, 255, scale, scale, 0, 0);
    }

    public void drawText(PolygonSpriteBatch batch, String text, float x, float y, float scale) {
        drawString(batch, text, x, y, scale);
    }

    public void drawText(String text, PolygonSpriteBatch batch, float x, float y) {
        drawString(text, batch, x, y);
    }

    public void drawStringAt(PolygonSpriteBatch batch, String text, float x, float y, float scale) {
        drawString(batch, text, x, y, scale);
    }

    public void paintString(PolygonSpriteBatch batch, String text, float x, float y, float scale) {
        drawString(batch, text, x, y, scale);
    }

    public void drawStringScaled(PolygonSpriteBatch batch, String text, float x, float y, float scale) {
        drawString(batch, text, x, y, scale);
    }

    public void drawStringScaled(String text, PolygonSpriteBatch batch, float x, float y, int r, int g, int b, int a, float scale) {
        drawString(text, batch, x, y, r, g, b, a, scale);
    }

    public void drawScaledString(PolygonSpriteBatch batch, String text, float x, float y, float scale) {
        drawString(batch, text, x, y, scale);
    }

    public void drawScaledString(String text, PolygonSpriteBatch batch, float x, float y, int r, int g, int b, int a, float scaleX, float scaleY) {
        drawString(text, batch, x, y, r, g, b, a, scaleX, scaleY);
    }

    public void drawStringTinted(String text, PolygonSpriteBatch batch, float x, float y, int r, int g, int b, int a, float scale) {
        drawString(text, batch, x, y, r, g, b, a, scale);
    }

    public void drawStringTransformed(String text, PolygonSpriteBatch batch, float x, float y, int r, int g, int b, int a,
                                      float scaleX, float scaleY, float skewX, float skewY) {
        draw(batch, text, x, y, r, g, b, a, scaleX, scaleY, skewX, skewY);
    }

    /** Draws text centred on (x, y). */
    public void drawStringCentered(PolygonSpriteBatch batch, String text, float x, float y, float scale) {
        drawString(batch, text, x - stringWidth(text) * scale / 2f, y - getLineHeight() * scale / 2f, scale);
    }

    public void dispose() {
        font.dispose();
    }
}
