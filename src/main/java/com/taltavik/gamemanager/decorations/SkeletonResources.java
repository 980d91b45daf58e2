package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

/**
 * The loaded data of one Spine skeleton folder, shared by every SpineSkeleton built from it: the
 * atlas (folder/skeleton.atlas and its pages) and the SkeletonData read from folder/skeleton.json
 * or, failing that, the binary folder/skeleton.skel, scaled on load. Mixes set through sharedData
 * hold for every skeleton that uses these resources.
 */
public class SkeletonResources {

    public static final String ATLAS_FILE = "skeleton.atlas";
    public static final String JSON_FILE = "skeleton.json";
    public static final String BINARY_FILE = "skeleton.skel";

    public TextureAtlas atlas;
    public SkeletonData skeletonData;
    /** Same object as skeletonData. */
    public SkeletonData data;
    /** Mix durations shared by all skeletons of these resources. */
    public AnimationStateData sharedData;
    /** Skeleton name: the folder name, without a trailing "_skeleton". */
    public String name;
    /** The folder, with '/' separators and no trailing '/'. */
    public String path;
    public float scale = 1;
    public boolean disposed;

    /**
     * Empty resources; the caller fills atlas and skeletonData itself.
     */
    public SkeletonResources() {
    }

    /**
     * Wraps data loaded elsewhere (binary skeletons loaded by the caller).
     */
    public SkeletonResources(TextureAtlas atlas, SkeletonData skeletonData) {
        this.atlas = atlas;
        setSkeletonData(skeletonData);
        if (skeletonData != null) {
            name = skeletonData.getName();
        }
    }

    /**
     * Loads folder/skeleton.atlas and folder/skeleton.json, or folder/skeleton.skel when there
     * is no JSON file.
     */
    public SkeletonResources(String folder, float scale) {
        this(folder, scale, resolve(normalize(folder) + "/" + JSON_FILE).exists());
    }

    /**
     * Loads folder/skeleton.atlas and folder/skeleton.json (isJson) or folder/skeleton.skel.
     */
    public SkeletonResources(String folder, float scale, boolean isJson) {
        this.path = normalize(folder);
        this.scale = scale;
        this.name = nameFromPath(path);
        FileHandle atlasFile = resolve(path + "/" + ATLAS_FILE);
        if (!atlasFile.exists()) {
            throw new IllegalArgumentException("Skeleton atlas missing: " + atlasFile.path());
        }
        atlas = com.taltavik.gamemanager.Utility.createOnRenderThread(new java.util.concurrent.Callable<TextureAtlas>() {
            @Override
            public TextureAtlas call() {
                return new TextureAtlas(atlasFile);
            }
        });
        try {
            SkeletonData loaded;
            if (isJson) {
                SkeletonJson json = new SkeletonJson(atlas);
                json.setScale(scale);
                loaded = json.readSkeletonData(resolve(path + "/" + JSON_FILE));
            } else {
                SkeletonBinary binary = new SkeletonBinary(atlas);
                binary.setScale(scale);
                loaded = binary.readSkeletonData(resolve(path + "/" + BINARY_FILE));
            }
            setSkeletonData(loaded);
        } catch (RuntimeException e) {
            atlas.dispose();
            atlas = null;
            throw e;
        }
    }

    public final void setSkeletonData(SkeletonData skeletonData) {
        this.skeletonData = skeletonData;
        this.data = skeletonData;
        this.sharedData = skeletonData == null ? null : new AnimationStateData(skeletonData);
    }

    /**
     * The shared mix table, created on first use when the data was assigned directly.
     */
    public AnimationStateData getSharedData() {
        if (sharedData == null && skeletonData != null) {
            sharedData = new AnimationStateData(skeletonData);
        }
        if (data != skeletonData) {
            data = skeletonData;
        }
        return sharedData;
    }

    /**
     * Frees the atlas textures and drops the data. Safe to call more than once.
     */
    public void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        if (atlas != null) {
            atlas.dispose();
        }
        atlas = null;
        skeletonData = null;
        data = null;
        sharedData = null;
    }

    @Override
    public String toString() {
        return "SkeletonResources[" + (path != null ? path : name) + "]";
    }

    /**
     * '\' becomes '/', and a trailing '/' is dropped.
     */
    public static String normalize(String folder) {
        String p = folder.replace('\\', '/');
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    /**
     * "Images/GameObjects/Customers/chef_skeleton" gives "chef".
     */
    public static String nameFromPath(String folder) {
        String p = normalize(folder);
        String last = p.substring(p.lastIndexOf('/') + 1);
        if (last.endsWith("_skeleton")) {
            last = last.substring(0, last.length() - "_skeleton".length());
        }
        return last;
    }

    /**
     * An absolute path is read from the file system, anything else from the assets, then from
     * local storage (downloaded packs).
     */
    public static FileHandle resolve(String file) {
        if (new java.io.File(file).isAbsolute()) {
            return Gdx.files.absolute(file);
        }
        FileHandle internal = Gdx.files.internal(file);
        if (!internal.exists()) {
            FileHandle local = Gdx.files.local(file);
            if (local.exists()) {
                return local;
            }
        }
        return internal;
    }
}
