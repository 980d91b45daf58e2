/*
 * Debug view that builds decoration entities from asset files on disk and forwards key presses to
 * its decorator modules. createDecoration guesses from the path, or from the files beside it,
 * whether to build an image or a skeleton animation entity. Each builder picks a free entity name
 * and fills a string property dictionary for PolygonMap to construct the entity from. It then adds
 * the entity to the entity grid cells it overlaps and records it in
 * DebugEntityEditor.updatedEntities. initModules rebuilds the modules, exportAutomated loads them
 * and shutdown unloads them, leaving modules null.
 */
package com.taltavik.debug.Decoratror;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugView;
import com.taltavik.debug.EntityUpdatedData;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

import java.io.File;

import javax.swing.JOptionPane;

public class DebugDecorator extends DebugView {

    /**
     * Created on first use by getInstance.
     */
    public static DebugDecorator instance;
    public float left, top, right, bottom;
    public DictionaryKeyValue<String, DecoratorModules> modules;

    public DebugDecorator() {
        initModules();
    }

    /**
     * Works from the folder that contains path. The folder name becomes the texture and resource
     * key, and the last .json or .skel file listed becomes the skeleton file. The last listed file
     * whose path below the folder lacks "skeleton" becomes the base entity name. Returns null if
     * the skeleton fails to load.
     */
    static public Entity createAnimationEntity(String path, DecoratorSettings s) {

        String animation = null;
        String ref = null;
        String skeletonFile = null;

        // For a/b/tree/x.png, modifiedPath is a/b/tree and name is tree.
        String modifiedPath = path.substring(0,path.lastIndexOf("/"));

        String name = modifiedPath.substring(modifiedPath.lastIndexOf("/") +1);
        File[] files = (new File(modifiedPath)).listFiles();


        if(files != null) {
            for (File file : files) {
                if (file.getAbsolutePath().endsWith(".json")) {
                    skeletonFile = file.getAbsolutePath();
                } else {
                    if (file.getAbsolutePath().endsWith(".skel")) {
                        skeletonFile = file.getAbsolutePath();
                    }
                }
                // Backslashes are normalised so that replace can strip the folder prefix before
                // the "skeleton" test, which then looks only at the part below the folder.
                String pathNew = file.getAbsolutePath().replace("\\", "/");
                if (!pathNew.replace(modifiedPath, "").contains("skeleton")) {
                    ref = file.getName();
                }
            }
        }

        SkeletonResources animationResources =  null;

        try {
             if (skeletonFile != null) {
                 // The flag is true for a .json skeleton file and false for .skel.
                 animationResources = new SkeletonResources(modifiedPath, s.scale, skeletonFile.endsWith(".json") ? true : false);
             }
        } catch ( Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null,"decorationAnimation could not be loaded. Look in console...");
            return null;
        }

        float offsetY = 0;

        if(animationResources != null) {
            // The entity plays the skeleton's first animation, and half the skeleton height is
            // kept as offsetY for bottom alignment.
            animation = animationResources.skeletonData.getAnimations().get(0).getName();
            offsetY = animationResources.skeletonData.getHeight()/2.0f;
        }

        // Offsets scale with skeleton size. With xOffsetFactor 0.5 and a skeleton 200 wide, x
        // shifts by 100 before toMapX. With alignBottom, scale 2 and height 100, y is reduced by
        // 2*50 = 100.
        float x = Utility.toMapX(s.position.x + ((s.xOffsetFactor * animationResources.skeletonData.getWidth())));
        float y = s.alignBottom ? Utility.toMapY(s.position.y - (s.scale*offsetY) + (s.yOffsetFactor * animationResources.skeletonData.getHeight())) : Utility.toMapY(s.position.y + (s.yOffsetFactor * animationResources.skeletonData.getHeight()));
        float z = s.position.z - (0);

        // find a free entity name by appending 1, 2, ...
        int copyIndex = 0;
        String originalName = ref;

        // Each suffix is appended to the base name, so tree, tree1, tree2, and so on are tried
        // until PolygonMap has no entity with that name.
        while (PolygonMap.instance.getEntity(ref) != null) {
            copyIndex++;
            ref = originalName + copyIndex;
        }

        // String-encoded properties, with tuples written as (x,y,z), from which
        // createAnimationDecoration builds the entity.
        DictionaryKeyValue<String, String> de = new DictionaryKeyValue<>();
        de.put("type", "decorationAnimation");
        de.put("name", ref);
        de.put("position", "(" + x + "," + y + "," + z +")" );
        de.put("rotation", "(0,0,0)");
        de.put("scale", "(1,1,1)");
        de.put("tint", "(0.733226,0.733226,0.733226,1.0)");
        de.put("texture", name);
        de.put("attributes", "animToSet=" + animation);
        de.complete();


        // Registered under the same key as the texture property, before the entity is created from
        // the dictionary.
        PolygonMap.getInstance().skeletonResources.put(name, animationResources);
        Entity e = PolygonMap.getInstance().createAnimationDecoration(de);
        e.postUpdate();
        PolygonMap.getInstance().entityGrid.addEntity(e);
        // Bounds and layer from the settings overwrite whatever creation assigned.
        e.bounds = s.bounds;
        e.z = s.layer;
        // Appends the entity to each grid cell listed in e.indices, growing that cell's array by
        // one. A cell that throws is logged and skipped, and the loop moves on to the next cell.
        for (int i = 0; i < e.indices.length; i++) {
            try {
                PolygonMap.getInstance().entityGrid.cells[e.indices[i]].entities = Utility.expandArray(PolygonMap.getInstance().entityGrid.cells[e.indices[i]].entities, 1);
                PolygonMap.getInstance().entityGrid.cells[e.indices[i]].entities[PolygonMap.getInstance().entityGrid.cells[e.indices[i]].entities.length - 1] = e;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        EntityUpdatedData dataObj = new EntityUpdatedData(e);
        // Editor record keeps the base name as ref, separate from the numbered entity name, along
        // with the entity's hashCode.
        dataObj.attributes = ",type=decorationAnimation,texture=" +name + ","+   "animToSet=" + animation + ",ref=" + originalName + ",hashCode=" +e.hashCode();
        dataObj.path = modifiedPath;
        DebugEntityEditor.updatedEntities.put(e, dataObj);
        return e;

    }

    /**
     * Mirrors the animation case, but offsets use the bitmap size and the settings scale goes into
     * the scale tuple. The full file path is the base entity name, while the bare file name is the
     * texture key.
     */
    static public Entity createImageEntity(String fileName, DecoratorSettings s) {
        Bitmap image = new Bitmap(fileName);
        float x =        Utility.toMapX(s.position.x + ((s.xOffsetFactor * image.getWidth())));
        // With alignBottom, a 64-high image at scale 1 moves y by 32 before the yOffsetFactor term
        // is added.
        float y = s.alignBottom ?  Utility.toMapY(s.position.y - (s.scale*image.getHeight()/2) + (image.getHeight() * s.yOffsetFactor)) :Utility.toMapY(s.position.y + ((image.getHeight()) * s.yOffsetFactor));
        float z = s.position.z;
        String ref = fileName;

        // find a free entity name by appending 1, 2, ...
        int tempNameExtension = 0;
        String originalFileName = ref;
        while (PolygonMap.instance.getEntity(ref) != null) {
            tempNameExtension++;
            ref = originalFileName + tempNameExtension;
        }

        String name = fileName.substring(fileName.lastIndexOf("/") + 1);
        DictionaryKeyValue<String, String> de = new DictionaryKeyValue<>();
        de.put("type", "decorationImage");
        de.put("name", ref);
        de.put("position", "("+ x + "," + y + "," + z + ")");
        de.put("rotation", "(0,0,0)");
        de.put("scale", "(" + s.scale + "," + s.scale + "," + s.scale + ")");
        de.put("texture", name);
        de.put("attributes", "");
        de.complete();
        // Bitmap registered under the texture key before createImageDecoration reads the
        // dictionary.
        PolygonMap.getInstance().bitmaps.put(name, image);
        Entity e = PolygonMap.getInstance().createImageDecoration(de);
        e.postUpdate();
        PolygonMap.getInstance().entityGrid.addEntity(e);
        e.z = s.layer;
        for (int i = 0; i < e.indices.length; i++) {
            try {
                PolygonMap.getInstance().entityGrid.cells[e.indices[i]].entities = Utility.expandArray(PolygonMap.getInstance().entityGrid.cells[e.indices[i]].entities, 1);
                PolygonMap.getInstance().entityGrid.cells[e.indices[i]].entities[PolygonMap.getInstance().entityGrid.cells[e.indices[i]].entities.length - 1] = e;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        e.bounds = s.bounds;
        EntityUpdatedData dataObj = new EntityUpdatedData(e);
        dataObj.attributes = ",type=decorationImage,texture=" +name + ",hashCode=" +e.hashCode();
        dataObj.path = fileName;

        DebugEntityEditor.updatedEntities.put(e, dataObj);

        return e;
    }

    /**
     * Returns null outside desktop debug mode, when no map exists, or while the entity editor is
     * inactive.
     */
    static public Entity createDecoration(String fileName, DecoratorSettings s) {
        if (!Debug.debugMode || PolygonMap.getInstance() == null || !PlatformService.isDesktop()) {
            return null;
        }

        if(DebugEntityEditor.isActive == false) {
            return null;
        }

        fileName = fileName.replace("\\","/");

        //guess the type of the given path

        String type = "default";

        // A .png path means an image. Otherwise, the first sibling in the listing ending in .json
        // or .skel means an animation, and one ending in .xml means VFX, whichever comes first.
        String path = fileName.substring(0, fileName.lastIndexOf("/"));

        File[] files = (new File(path)).listFiles();

        if(fileName.endsWith(".png")) {
            type = "decorationImage";
        } else {
            if(files != null) {
                for (File f : files) {
                    if (f.getAbsolutePath().endsWith(".json") || f.getAbsolutePath().endsWith(".skel")) {
                        type = "decorationAnimation";
                        break;
                    }
                    if (f.getAbsolutePath().endsWith(".xml")) {
                        type = "decorationVFX";
                        break;
                    }
                }
            }
        }

            switch (type) {
                case "decorationImage" :
                    return createImageEntity(fileName, s);
                case "decorationAnimation" :
                    return createAnimationEntity(fileName, s);
                // VFX and the default type create nothing and fall through to null.
                case "decorationVFX" :
                    return null;
            }



        return null;
    }

    public static DebugDecorator getInstance() {
        if(instance == null) {
            instance = new DebugDecorator();
        }
        return instance;
    }

    @Override
    public void exportAutomated(String path) {
        // The module map is rebuilt first, then each module loads its settings from path.
        initModules();
        for (Object moduleKey : modules.keys()) {
            DecoratorModules module = modules.get((String) moduleKey);
            module.loadFromPath(path);
        }

    }

    @Override
    public void shutdown(String reason) {
        for (Object moduleKey : modules.keys()) {
            DecoratorModules module = modules.get((String) moduleKey);
            module.unload();
        }
        // After this, initModules or exportAutomated has to run before handleKey can iterate
        // modules again.
        modules = null;
    }

    public void setBounds(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResize(int width, int height) {

    }

    @Override
    public void onLayoutChanged(int viewWidth, int viewHeight) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onEnd() {

    }

    @Override
    public void handleKey(int k, int state) {
        // Only the key code is forwarded, so each module receives it whatever the press state.
        for (Object moduleKey : modules.keys()) {
            DecoratorModules module = modules.get((String) moduleKey);
            module.onKey(k);
        }
    }


    @Override
    public void onPointerDown(int x, int y, int pointerId) {

    }

    @Override
    public void onPointerMove(int x, int y, int pointerId) {

    }

    @Override
    public void onPointerUp(int x, int y, int pointerId) {

    }

    @Override
    public void onDraw(PolygonSpriteBatch canvas, float gameTime) {

    }

    @Override
    public void onDrawOverlay(ModelBatch layout) {

    }

    @Override
    public void onMessage(int message, String data) {

    }

    @Override
    public void onCommand(int command, int argc, String[] argv) {

    }

    @Override
    public void onDrawDebug(PolygonSpriteBatch canvas) {

    }

    /**
     * Replaces the map with one holding the VerticalDecorator singleton under the name Vertical
     * Decorator.
     */
    public final void initModules() {
        modules = new DictionaryKeyValue<>();
        modules.put("Vertical Decorator", VerticalDecorator.getInstance());
    }

    @Override
    public void deallocate() {

    }
}
