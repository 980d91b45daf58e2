/*
 * Loads bullet trail images and frame animations and keeps a pool of BitmapTrail objects, all in
 * static state shared by every caller. load() must run before obtainTrail, which reads trailPool
 * without a null check, while releaseTrail does nothing once unload() has dropped the pool.
 * Animation paths come from PNG files found on disk and from atlas region names, and each path
 * becomes a FrameAnimation keyed by its last path segment.
 */
package com.taltavik.newgameproject.bullets;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpriteFrame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import java.io.IOException;

public class BulletTrailPool {

    public static ObjectPool trailPool;
    public static Bitmap[] trailFrames;

    /**
     * Animations are keyed by the last segment of their source path; each load builds a new map,
     * and unload leaves it untouched.
     */
    public static DictionaryKeyValue<String, FrameAnimation> trailAnimations;

    public static void unload() {
        if (trailFrames != null) trailFrames = null;
        if (trailPool != null) {
            trailPool.clear();
        }
        trailPool = null;
    }

    /**
     * Returns null, after logging, when the pool hands out no object, so callers must check the
     * result before using it.
     */
    public static BitmapTrail obtainTrail(BulletTrailMetaData metaData, Entity gameObject) {
        BitmapTrail trail;
        trail = (BitmapTrail) trailPool.getObject(BitmapTrail.class);
        if (trail == null) {
            Bullet.logPoolEmpty("BitmapTrail");
            return null;
        }

        trail.configure(metaData, gameObject);
        return trail;
    }

    public static void releaseTrail(BitmapTrail trail) {
        if (trailPool != null) {
            trailPool.releaseObject(trail);
        }
    }

    public static void load() {
        Bitmap.loadAtlasPackage("Images/trails/package");
        trailAnimations = new DictionaryKeyValue<>();
        if (trailFrames == null) {
            // Built only while the array is null: 21 bitmaps from t1.png to t21.png, so later
            // loads reuse the existing array unless unload cleared it.
            BulletTrailPool.trailFrames = new Bitmap[21];
            for (int i = 0; i < BulletTrailPool.trailFrames.length; i++) {
                BulletTrailPool.trailFrames[i] = new Bitmap("Images/trails/t" + (i + 1) + ".png");
            }
        }

        ArrayList<String> filesToAdd = new ArrayList<>();

        collectTrailFiles("Images/trails/animated", filesToAdd);

        for (int i = 0; i < Bitmap.atlasPackages.keys().length; i++) {
            TextureAtlas atlasPackage = Bitmap.atlasPackages.get((String) Bitmap.atlasPackages.keys()[i]);
            for (int j = 0; j < atlasPackage.getRegions().size; j++) {
                TextureAtlas.AtlasRegion entry = (TextureAtlas.AtlasRegion) atlasPackage.getRegions().get(j);
                // Regions are matched by name across every loaded atlas package, not only the
                // trails package, and each match gets the Images/trails/ prefix.
                if (entry.name.contains("animated")) {
                    filesToAdd.add("Images/trails/" + entry.name);
                }
            }
        }

        for (int i = 0; i < filesToAdd.size(); i++) {
            FrameAnimation animation = new FrameAnimation(null);
            try {
                animation.setFrames(SpriteFrame.loadFrames(filesToAdd.get(i)), 150);
                String[] osPathArray = filesToAdd.get(i).split("/");
                // For example, a path ending in /animated/fire is stored under the key fire; a
                // path that fails to load is printed and skipped.
                trailAnimations.put(osPathArray[osPathArray.length - 1], animation);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        try {
            trailPool = new ObjectPool();
            trailPool.createPool(BitmapTrail.class, 60);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static boolean collectTrailFiles(String dirPath, ArrayList<String> out) {
        // When the extracted bundle folder exists on local storage, it is scanned instead of the
        // built-in assets.
        if (Gdx.files.local("assets_bundles_extracted/" + dirPath).exists()) {
            collectPngPaths(Gdx.files.local("assets_bundles_extracted/" + dirPath), out);
        } else {
            collectPngPaths(Gdx.files.internal(dirPath), out);
        }

        return false;
    }

    public static void collectPngPaths(FileHandle fileHandle, ArrayList<String> out) {
        for (FileHandle entry : fileHandle.list()) {
            if (entry.isDirectory()) {
                collectPngPaths(entry, out);
            } else if (entry.extension().contains("png")) {
                out.add(entry.pathWithoutExtension());
            }
        }
    }
}
