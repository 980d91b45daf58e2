/*
 * Draws a level-select tile for the level whose numeric id is stored in the levelName map
 * property, shifted by a camera-relative parallax offset and topped with a completion badge once
 * that level is finished. The constructor resolves the Level once. loadTutorialEntities then reads
 * the finished flag, and for a locked level it hides the tile and every child and strips their
 * hide conditions. drawEntity relies on the showBadge and hidden values set there, and dispose
 * drops the Level reference before the base class disposes the rest.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.guiDatabar.GUIDataBarAbstract;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class LevelSelectAreaImage extends DecorationImage {
    public Level level;
    public boolean isDisposing = false;
    /**
     * Shared by all instances; clearStatic disposes it before dropping the reference, while
     * clearSharedBitmap only drops the reference without disposing.
     */
    public static Bitmap levelSelectBitmap;
    public boolean showBadge;

    public LevelSelectAreaImage(EntityMapInfo mapInfo) {
        super(mapInfo);
        // Integer.parseInt throws NumberFormatException when levelName is missing or not a whole
        // number, so every tile needs a numeric levelName.
        this.level = LevelInfo.findLevelById(Integer.parseInt(mapInfo.properties.getProperty("levelName")));
        // In promo mode the vertical scale is cut to 60% (1.0 becomes 0.6) and y is lowered by 40
        // to match.
        if(Game.isPromoMode){
            this.setScaleXY(this.getScaleX(),this.getScaleY() *0.6f);
            this.position.y -= 40;
        }
    }

    public static void clearSharedBitmap() {
        levelSelectBitmap = null;
    }

    public static void clearStatic(){
        if(levelSelectBitmap != null){
            levelSelectBitmap.dispose();
        }
        levelSelectBitmap = null;
    }
    @Override
    public void loadTutorialEntities() {
        super.loadTutorialEntities();
        // Looks the level up again by id instead of using the stored level, so the badge reflects
        // the finished flag at the time of this call.
        this.showBadge = LevelInfo.findLevelById(Integer.parseInt(mapInfo.properties.getProperty("levelName"))).getFinished();
        if (!level.getUnlocked()) {
            hidden = true;
            if (children != null) {
                for (int i = 0; i < children.size(); i++) {
                    // Skipped while Game.isSessionFlagSet is true. Dropping both the hideCondition
                    // property and the hideConditions array stops GUIDataBarAbstract.refreshValues
                    // from rewriting hidden, so the child stays hidden. The inner catch lets the
                    // array still be cleared if removing the property throws.
                    if (children.get(i) instanceof GUIDataBarAbstract && !Game.isSessionFlagSet) {
                        try {
                            try {
                                children.get(i).mapInfo.properties.remove("hideCondition");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ((GUIDataBarAbstract) children.get(i)).hideConditions = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (children.get(i) instanceof DecorationImage && !Game.isSessionFlagSet) {
                        try {
                            try {
                                children.get(i).mapInfo.properties.remove("hideCondition");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ((DecorationImage) children.get(i)).hideConditions = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs for every child, whatever its type or the session flag.
                    children.get(i).hidden = true;
                }
            }
        }
    }

    @Override
    public void drawEntity(final PolygonSpriteBatch renderCanvas, final Point CAMERA) {
        if (!isVisible() || this.hidden) {
            return;
        }
        float Xoffset;
        float Yoffset;
        // Parallax offset: the camera-to-tile gap times the scroll speed, or zero on a locked
        // axis. For example, camera x 500, tile x 300 and speed 0.5 give an Xoffset of 100.
        Xoffset = (CameraController.getCameraX() - this.position.x) * (this.isLockX() ? 0.0f : this.getScrollSpeed());
        Yoffset = (CameraController.getCameraY() - this.position.y) * (this.isLockY() ? 0.0f : this.getScrollSpeed());
        // Debug.drawSemiTransparent replaces the scaled bounds.a with a fixed 100.
        int a = Debug.drawSemiTransparent ? (int)(100) : (int) (this.bounds.a * 255);

        // Centred on position. Colour channels are scaled from 0..1 to 0..255 and truncated, so
        // 0.5 becomes 127.
        Bitmap.drawTextureRegion(renderCanvas, this.bitmap, this.position.x - this.width / 2.0f - CAMERA.x + Xoffset,
                this.position.y - this.height / 2.0f - CAMERA.y + Yoffset, -1, -1, -1, -1,
                (int) (this.bounds.r * 255), (int) (this.bounds.g * 255), (int) (this.bounds.b * 255), a, this.pivot.x, this.pivot.y, this.z, this.getScaleX(), this.getScaleY());

		if (showBadge) {
            // The badge sits 10% of the width right of centre, on the tile's lower-y edge, at 1.5x
            // scale. It uses the same parallax offset, so it moves with the tile.
            Bitmap.drawBitmapRotated(renderCanvas, BitmapCacher.levelCompleteBadge, this.position.x + this.width * 0.1f - CAMERA.x + Xoffset,
                    this.position.y - this.height / 2.0f - CAMERA.y + Yoffset, 0, 0
                    , 0
                    , 1.5f, 1.5f);
        }

        drawDebugRectangle(renderCanvas, CAMERA);
    }


    @Override
    public void updateAnimation() {
        super.updateAnimation();

    }

    @Override
    public void dispose() {
        // Blocks a re-entrant dispose during one teardown; the flag is cleared afterwards.
        if (isDisposing) return;
        isDisposing = true;
        level = null;

        super.dispose();
        isDisposing = false;
    }

}
