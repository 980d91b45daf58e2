package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

/**
 * Downloaded asset bundles. A bundle is an asset folder (for example a level's map folder) whose
 * downloaded copy lives under {@code assets_bundles_extracted/<bundle>/}; Storage key
 * {@code preloaded_assets_bundles} lists the known bundles as {@code name,version|name,version}.
 * File lookups prefer the extracted copy and fall back to the internal assets. A stale bundle
 * (invalidated after a version check) is deleted at once, or when the level that uses it is
 * unloaded.
 */
public class AssetsBundleManager {
    public static final String STORAGE_KEY = "preloaded_assets_bundles";
    public static final String EXTRACTED_FOLDER = "assets_bundles_extracted";

    public static AssetsBundleManager instance;

    /** How often (in launches) bundle versions are checked; set from remote config. */
    public static int updateFrequency = 1;

    /** bundle name -> version, as stored. */
    public DictionaryKeyValue<String, String> bundleVersions = new DictionaryKeyValue<String, String>();
    /** Bundles whose files are in use by the loaded level. */
    public ArrayList<String> activeBundles = new ArrayList<String>();
    /** Bundles invalidated while in use; deleted when unloaded. */
    public ArrayList<String> staleBundles = new ArrayList<String>();

    /** Reads the stored bundle list. Safe to call again; the last call wins. */
    public static void initialize() {
        AssetsBundleManager manager = new AssetsBundleManager();
        manager.readBundleList(Storage.getValue(STORAGE_KEY, null));
        if (instance != null) {
            manager.activeBundles = instance.activeBundles;
            manager.staleBundles = instance.staleBundles;
        }
        instance = manager;
    }

    private static AssetsBundleManager getInstance() {
        if (instance == null) {
            initialize();
        }
        return instance;
    }

    public void readBundleList(String list) {
        bundleVersions.clear();
        if (list == null || list.trim().isEmpty()) {
            return;
        }
        String[] entries = list.split("\\|");
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].trim().isEmpty()) {
                continue;
            }
            String[] parts = entries[i].split(",");
            bundleVersions.put(parts[0].trim(), parts.length > 1 ? parts[1].trim() : "");
        }
    }

    public void saveBundleList() {
        Object[] names = bundleVersions.getAllKeys();
        if (names.length == 0) {
            Storage.remove(STORAGE_KEY);
            return;
        }
        String list = "";
        for (int i = 0; i < names.length; i++) {
            if (i > 0) {
                list += "|";
            }
            list += names[i] + "," + bundleVersions.get(names[i]);
        }
        Storage.setValue(STORAGE_KEY, list);
        Storage.save();
    }

    /** True when the bundle is listed and its extracted copy is on disk. */
    public boolean isBundleLoaded(String bundleName) {
        return bundleVersions.containsKey(bundleName) && Gdx.files.local(EXTRACTED_FOLDER + "/" + bundleName).exists();
    }

    /** The stored version of the bundle, "" when it is not listed. */
    public String getBundleVersion(String bundleName) {
        String version = bundleVersions.get(bundleName);
        return version == null ? "" : version;
    }

    /**
     * Marks the bundle out of date: its extracted copy is deleted (now, or when the level using it
     * is unloaded) and it is dropped from the stored list, so it is downloaded again.
     */
    public void invalidateBundle(String bundleName) {
        if (activeBundles.contains(bundleName)) {
            if (!staleBundles.contains(bundleName)) {
                staleBundles.add(bundleName);
            }
            return;
        }
        removeBundle(bundleName);
    }

    private void removeBundle(String bundleName) {
        FileHandle folder = Gdx.files.local(EXTRACTED_FOLDER + "/" + bundleName);
        if (folder.exists()) {
            folder.deleteDirectory();
        }
        if (bundleVersions.containsKey(bundleName)) {
            bundleVersions.remove(bundleName);
            saveBundleList();
        }
        staleBundles.remove(bundleName);
        activeBundles.remove(bundleName);
    }

    /** The listed bundle that contains the path, or null. */
    public String findBundle(String path) {
        String normalized = normalize(path);
        Object[] names = bundleVersions.getAllKeys();
        String best = null;
        for (int i = 0; i < names.length; i++) {
            String name = normalize((String) names[i]);
            if (normalized.equals(name) || normalized.startsWith(name + "/")) {
                if (best == null || name.length() > best.length()) {
                    best = (String) names[i];
                }
            }
        }
        return best;
    }

    private static String normalize(String path) {
        String p = path.replace('\\', '/');
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    /**
     * True when the path belongs to a listed bundle that is neither extracted nor shipped, so there
     * is nothing to load yet.
     */
    public static boolean shouldSkip(String path) {
        if (path == null) {
            return true;
        }
        AssetsBundleManager manager = getInstance();
        String bundle = manager.findBundle(path);
        if (bundle == null) {
            return false;
        }
        return !Gdx.files.local(EXTRACTED_FOLDER + "/" + normalize(bundle)).exists()
                && !Gdx.files.internal(normalize(bundle)).exists();
    }

    /** The extracted copy of the file if there is one, else the internal asset. */
    public static FileHandle getFileHandle(String path) {
        String normalized = normalize(path);
        FileHandle extracted = Gdx.files.local(EXTRACTED_FOLDER + "/" + normalized);
        if (extracted.exists()) {
            AssetsBundleManager manager = getInstance();
            String bundle = manager.findBundle(normalized);
            if (bundle != null && !manager.activeBundles.contains(bundle)) {
                manager.activeBundles.add(bundle);
            }
            return extracted;
        }
        return Gdx.files.internal(path);
    }

    /** Like getFileHandle, but null when the file exists nowhere. */
    public static FileHandle getFile(String path) {
        FileHandle file = getFileHandle(path);
        return file.exists() ? file : null;
    }

    public static FileHandle getAssetFile(String path) {
        return getFileHandle(path);
    }

    public static boolean isAssetMissing(String path) {
        return getFile(path) == null;
    }

    /** Deletes the bundle's extracted copy and drops it from the stored list. */
    public static void deleteBundle(String bundleName) {
        getInstance().removeBundle(bundleName);
    }

    /**
     * The level using the map is done with its bundle; a bundle invalidated meanwhile is deleted
     * now.
     */
    public static void unloadBundle(String mapPath) {
        AssetsBundleManager manager = getInstance();
        String bundle = mapPath == null ? null : manager.findBundle(mapPath);
        if (bundle == null) {
            return;
        }
        manager.activeBundles.remove(bundle);
        if (manager.staleBundles.contains(bundle)) {
            manager.removeBundle(bundle);
        }
    }
}
