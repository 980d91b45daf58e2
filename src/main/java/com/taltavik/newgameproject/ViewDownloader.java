/*
 * A loading view that shows a centred background image and a "Downloading: <level name>" caption
 * built from LevelInfo's current level. The constructor loads the bitmaps and the font, then
 * derives the title and bar positions from the view size and the bitmap widths. update() grows
 * fillScale by 10% on each call. disposeResources() releases the points, the fill image and the
 * tip message, guarded against re-entry. The static hasInternetConnection() shows a message only
 * while the current canvas has this view's id.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.screens.TipMessage;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

public class ViewDownloader extends GameView {

    public boolean isDisposing =false;

    public TipMessage tipMessage;
    public Bitmap backgroundImage;
    public Bitmap frameFillImage;
    public Bitmap barFrameImage;
    public Point titlePosition, barPosition;
    public int barWidth;
    public float fillScale;

    public GameFont font;

    public ViewDownloader()
    {
        super("ViewDownloader");
        // 999 is the id that hasInternetConnection compares with GameManager.currentCanvas.viewId
        // before it shows its message.
        viewId = 999;

        // A failed load is only printed and construction goes on. The position maths below reads
        // barFrameImage and frameFillImage, so it needs both loads to have succeeded.
        try {
            // Load Resources
            backgroundImage = new Bitmap(("Images/GUI/LoadingScreen/bg.png"));
            frameFillImage = new Bitmap(("Images/GUI/LoadingScreen/loadingframefill.png"));
            // Loaded but not kept
            new Bitmap(("Images/GUI/LoadingScreen/LBplane.png"));
            new Bitmap(("Images/GUI/LoadingScreen/leftCorner_fill.png"));
            barFrameImage = new Bitmap(("Images/GUI/LoadingScreen/loadingbarframe.png"));
            font = new GameFont("fonts/1/fonts");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The title sits at half of GameManager.viewWidth across and at 90% of viewHeight down.
        titlePosition = new Point(GameManager.viewWidth * 0.5f, GameManager.viewHeight * 0.90f);
        // The bar's x is the title's x, minus half the frame width, plus six fill widths. With
        // viewWidth 800, a 400 px frame and a 10 px fill this gives 400 - 200 + 60 = 260. Its y is
        // 80% of viewHeight.
        barPosition = new Point(titlePosition.x - (barFrameImage.getWidth() / 2.0f) + frameFillImage.getWidth() * 6, GameManager.viewHeight * 0.80f);

        barWidth = barFrameImage.getWidth();
        // The fill scale starts in proportion to the frame width. A 400 px frame gives 0.2.
        fillScale = 0.0005f * barWidth;

    }

    /**
     * Returns the platform's network state. The message is shown only when this downloader view
     * (id 999) is the current canvas, so other views get a plain false.
     */
    public static boolean hasInternetConnection(){
        if(!GameGDX.instance.platformUtils.isNetworkConnected()){
            if(GameManager.currentCanvas != null && GameManager.currentCanvas.viewId == 999){
                PlatformService.showMessage("No Internet Connection","Please check your internet connection and try again later. ");
            }
            return false;
        }else{
            return true;
       }
    }


    @Override
    public void resume() {

    }

    @Override
    public void renderOverlay(PolygonSpriteBatch c) {
        Bitmap.drawBitmapScaled(c, backgroundImage, GameManager.viewWidth / 2.0f - backgroundImage.getWidth() / 2.0f, GameManager.viewHeight / 2.0f - backgroundImage.getHeight() / 2.0f, 1.0f);

        // The caption is centred on half of viewWidth at 5% of viewHeight. It needs
        // LevelInfo.getCurrentLevel() to be non-null.
        drawCenteredText(c, "Downloading: " + LevelInfo.getCurrentLevel().getName(), GameManager.viewWidth / 2, GameManager.viewHeight * 0.05f, font, 1f);
    }

    public final void drawCenteredText(PolygonSpriteBatch c, String s, float x, float y, GameFont font, float scale) {
        // Centres the text by moving x back by half its scaled width and y by half the scaled line
        // height. A 200 px string at x 400 with scale 1 starts at 300. All four colour arguments
        // are 255.
        font.drawString(s, c, x - font.getStringWidth(s) / 2 * scale, y - font.getLineHeight() / 2 * scale, 255, 255, 255, 255, scale);
    }

    public static void setProgress(float progress) {
    }

    @Override
    public void disposeResources() {
        // The flag stops a nested call, for example one reached from super.disposeResources(),
        // from releasing the same objects twice. It is cleared at the end so that a later call can
        // dispose again.
        if(isDisposing){
            return;
        }
        isDisposing = true;
        
        if (barPosition != null) {
            barPosition.release();
        }
        // Each field is nulled after release so that a repeat call skips it through the null
        // checks.
        barPosition = null;
        if (titlePosition != null) {
            titlePosition.release();
        }
        titlePosition = null;
        if (frameFillImage != null) {
            frameFillImage.dispose();
        }
        frameFillImage = null;
        if (this.tipMessage != null) {
            this.tipMessage.release();
        }
        this.tipMessage = null;
		
        super.disposeResources();
        isDisposing = false;
    }

    @Override
    public void deallocate() {
        // Releases instance resources first, then clears the class's statics through Deallocator,
        // then disposes the bitmap packages.
        releaseResources();
        deallocateStatic();
        Bitmap.disposePackages();
    }

    @Override
    public void onEntityEvent(int type, String data) {
    }

    @Override
    public void onDialogResult(int deviceId, int buttonId, String[] labels) {
    }

    @Override
    public void pointerPressed(int type, int x, int y) {
    }

    @Override
    public void pointerDragged(int type, int x, int y) {
    }

    @Override
    public void pointerReleased(int type, int x, int y) {
    }

    @Override
    public void keyPressed(int keyCode, int type) {
    }

    @Override
    public void keyReleased(int keyCode, int type) {
    }

    @Override
    public void onExit() {
    }

    public void keyRepeated(int keyCode, int type) {
    }

    @Override
    public void renderScene(PolygonSpriteBatch c, float deltaTime) {
    }

    @Override
    public void paint3D(ModelBatch renderer) {
    }


    @Override
    public void pause() {
    }

    @Override
    public void update() {
        // Grows by 10% per update, compounding: 0.2, then 0.22, then 0.242.
        fillScale = fillScale * 1.1f;
    }

    @Override
    public void onAdDownloaded(String str) {

    }

    @Override
    public void onAdDownloadFailed(String str) {

    }

    /** Drops the view's static references (Deallocator over this class's static fields). */
    public static void deallocateStatic() {
        Deallocator.deallocateStatics(ViewDownloader.class, null, false);
    }
}
