/*
 * Walks every level from LevelInfo and packs the PNGs under each level's gameData folder into the
 * default Bitmap atlas, named from the level's area and mission. All the work runs in the
 * constructor, which then exits the application, so the render, input and lifecycle overrides do
 * nothing. For each level, buildAtlasForFolder resets the texture list, loads Pixmaps recursively,
 * adds them to the atlas, updates each atlas entry by its path, then names, disposes and clears
 * the atlases.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Array;

public class ViewAtlasTest_ALLMAPS extends GameView {
    public boolean isDisposed = false;


    public Array<Pixmap> textures;
    /**
     * Maps each loaded Pixmap back to its file path so that loadPackedBitmaps can update atlas
     * entries by path.
     */
    public DictionaryKeyValue<Pixmap, String> texturePaths;

    public ViewAtlasTest_ALLMAPS() {
        super();
        this.texturePaths = new DictionaryKeyValue<>();
        Bitmap.initStatics();

        LevelInfo.initGameData(1);
        Level level = LevelInfo.getFirstLevel();
        // The do-while expects getFirstLevel to return a level; iteration ends when getNextLevel
        // returns null.
        do {
            String levelFolderPath = LevelInfo.getLevelFolderPath(level);
            String dataFilePath = levelFolderPath + "/gameData";
            String atlasName = level.getArea() + level.getMission();

            this.buildAtlasForFolder(dataFilePath, atlasName);

            level = LevelInfo.getNextLevel();

        } while (level != null);

        PlatformService.exitApplication();
    }

    /**
     * Packing is switched to DEFAULT only while this level's textures load and pack, and back to
     * NONE before the atlas is named. Atlases are disposed and cleared so that the next level
     * starts empty. The elapsed load-and-pack time is logged.
     */
    public final void buildAtlasForFolder(String dataFilePath, String atlasName) {

        this.textures = new Array<>();
        Bitmap.reinitAtlases();
        Bitmap.setPacking(Bitmap.Packing.DEFAULT);
        long start = PlatformService.getCurrentTime();
        this.loadTexturesRecursive(dataFilePath);
        this.addToDefaultAtlasAll();
        this.loadPackedBitmaps();
        long end = PlatformService.getCurrentTime();
        Debug.print("time: " + (end - start));
        Bitmap.setPacking(Bitmap.Packing.NONE);
        Bitmap.nameDefaultAtlas(atlasName);
        Bitmap.disposeAllAtlases();
        Bitmap.clearAtlases();
    }

    /**
     * Depth-first walk: PNG entries are loaded from internal files as Pixmaps, and other entries
     * are followed only when they are local directories. A missing folder is logged and skipped.
     */
    public final void loadTexturesRecursive(String path) {
        String[] contents = LoadResources.listFiles(path);
        Debug.print("load: " + path);
        if (contents == null) {
            Debug.print("DOES NOT EXIST: " + path);
            return;
        }
        for (int index = 0; index < contents.length; index++) {
            String fileName = path + "/" + contents[index];
            if (fileName.endsWith(".png")) {
                Pixmap tex = new Pixmap(Gdx.files.internal(fileName));
                textures.add(tex);
                texturePaths.put(tex, fileName);
            } else {
                if (Gdx.files.local(fileName).isDirectory()) {
                    this.loadTexturesRecursive(fileName);
                }
            }
        }
    }

    /**
     * Runs after addToDefaultAtlasAll, so every texture is already in the atlas when its entry is
     * updated by path.
     */
    public final void loadPackedBitmaps() {
        for (Pixmap tex : textures) {
            String filePath = this.texturePaths.get(tex);
            Bitmap.updateDefaultAtlasEntry(filePath, tex);
        }

    }

    public final void addToDefaultAtlasAll() {
        Bitmap.addToDefaultAtlas(this.textures);
    }

    /**
     * isDisposed guards re-entry only for the duration of the call; it is reset to false at the
     * end, so a later call runs again.
     */
    @Override
    public void disposeResources() {

        if (isDisposed) {
            return;
        }
        isDisposed = true;

        this.textures = null;

        isDisposed = false;
    }


    @Override
    public void onLoad(int nextViewID) {
        super.onLoad(nextViewID);
    }


    @Override
    public void onExit() {

    }


    @Override
    public void onEntityEvent(int keyCode, String message) {

    }

    @Override
    public void onUserSelection(int k, int v, String[] uk) {

    }

    @Override
    public void onKeyDown(int x, int y) {

    }

    @Override
    public void onKeyUp(int x, int y) {

    }

    @Override
    public void onHover(int x, int y) {

    }

    @Override
    public void onPause() {

    }

    public void onPostLoad() {

    }

    @Override
    public void paint3D(ModelBatch event) {

    }

    @Override
    public void update() {

    }

    @Override
    public void paint(PolygonSpriteBatch c, float cameraAlpha) {

    }

    @Override
    public void renderOverlay(PolygonSpriteBatch c) {

    }

    @Override
    public void onCommand(String command) {
        super.onCommand(command);
    }

    @Override
    public void onMessage(String message) {
        super.onMessage(message);
    }


    @Override
    public void pointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {

    }

    @Override
    public void deallocate() {
        this.releaseResources();
        DeallocateStatic.deallocateAll();

    }


    @Override
    public int getViewId() {

        return super.getViewId();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
