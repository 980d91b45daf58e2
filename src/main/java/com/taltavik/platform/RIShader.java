package com.taltavik.platform;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * A shader that, while enabled and installed as RIShader.current, takes over every bitmap draw
 * of Bitmap.drawTextureRegion: the bitmap's sprite is drawn with this program at the requested
 * position, rotation, scale and tint, and the batch's shader is put back afterwards.
 */
public class RIShader {

    /** The shader hook Bitmap.drawTextureRegion consults; null = normal drawing. */
    public static RIShader current;

    public ShaderProgram program;
    public boolean enabled;

    public RIShader(ShaderProgram program) {
        this.program = program;
        this.enabled = program != null;
    }

    public RIShader(String vertexShader, String fragmentShader) {
        this(new ShaderProgram(vertexShader, fragmentShader));
        if (!program.isCompiled()) {
            com.taltavik.debug.Debug.logWarning("RIShader: " + program.getLog());
            enabled = false;
        }
    }

    public boolean isEnabled() {
        return enabled && program != null;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void draw(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y, float angle, float scaleX, float scaleY, int red, int green, int blue, int alpha) {
        if (batch == null || bitmap == null || bitmap.sprite == null) {
            return;
        }
        Sprite sprite = bitmap.sprite;
        ShaderProgram previous = batch.getShader();
        batch.setShader(program);
        sprite.setColor(red / 255f, green / 255f, blue / 255f, alpha / 255f);
        sprite.setPosition(x, y);
        sprite.setRotation(-angle);
        sprite.setScale(scaleX * bitmap.scaleFactor, scaleY * bitmap.scaleFactor);
        sprite.draw(batch);
        batch.setShader(previous);
    }

    public void dispose() {
        if (program != null) {
            program.dispose();
            program = null;
        }
        enabled = false;
        if (current == this) {
            current = null;
        }
    }
}
