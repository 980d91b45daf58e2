/*
 * Draws a bar in three layers, background, fill and frame, with the fill stretched to
 * displayedFraction of the background width; value handling comes from GUIDataBarAbstract. In
 * promo mode stamina bars start hidden, and drawBar draws nothing while hidden is true.
 */
package com.taltavik.newgameproject.menu.guiDatabar;

import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class GUIDataBarNonUpgradable extends GUIDataBarAbstract {

    public GUIDataBarNonUpgradable(EntityMapInfo mapInfo) {
        super(mapInfo);
        if(Game.isPromoMode){
            if (data.contains("stamina") || data.contains("Stamina")) {
                this.hidden = true;
            }
        }
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch renderableList, Point CAMERA) {
        super.drawOverlay(renderableList, CAMERA);
    }

    @Override
    public void drawBar(PolygonSpriteBatch renderableList, Point CAMERA) {
        if (hidden) return;
        Bitmap.drawBitmapRotated(renderableList, barBackground, this.position.x - CAMERA.x - barBackground.getWidth() / 2
                , this.position.y - CAMERA.y - barBackground.getHeight() / 2
                , barBackground.getWidth() / 2, barBackground.getHeight() / 2
                , z, this.getScaleX(), this.getScaleY());
        // w is the x scale that makes the fill span displayedFraction of the background. fillRatio
        // reduces to 1 minus the fill's depth over its width, because the 2/3 factors cancel. For
        // example, fraction 0.5, background 200, fill 100 and scale 1 give w 1.0; depth 10 then
        // gives a ratio of 0.9, so the fill is drawn 90 wide. A zero fraction gives a ratio of 0.
        final float w = displayedFraction * barBackground.getWidth() / barFill.getWidth() * this.getScaleX();
        final float clippedLength = w * barFill.depth * 2f / 3f;
        final float fillLength = w * barFill.getWidth() * 2f / 3f;
        final float fillRatio = fillLength == 0f ? 0f : (fillLength - clippedLength) / fillLength;
        // Anchored at the background's scaled left edge with pivot 0,0, so the fill grows
        // rightward; the frame is drawn last, after it.
        Bitmap.drawBitmapTinted(renderableList, barFill, this.position.x - CAMERA.x - barBackground.getWidth() / 2 * this.getScaleX()
                , this.position.y - CAMERA.y - barFill.getHeight() / 2 * this.getScaleY()
                , 0, 0
                , z, w * fillRatio, this.getScaleY());
        Bitmap.drawBitmapRotated(renderableList, barFrame, this.position.x - CAMERA.x - barFrame.getWidth() / 2
                , this.position.y - CAMERA.y - barFrame.getHeight() / 2
                , barFrame.getWidth() / 2, barFrame.getHeight() / 2
                , z, this.getScaleX(), this.getScaleY());
    }
}
