package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;

/**
 * Text asset loaders. A path is looked up as a local file first (downloaded/extracted copies win), then
 * as an internal asset. Config "CSV" files hold one {@code key;value} per line; lines starting with
 * {@code //} are comments and a {@code // comment} after a value is cut off (value trimmed).
 */
public class LoadResources {

    /** The file for path, or null before libGDX has started (no Gdx.files). */
    private static FileHandle resolve(String path) {
        if (Gdx.files == null || path == null) {
            return null;
        }
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        FileHandle local = Gdx.files.local(path);
        if (local.exists()) {
            return local;
        }
        return Gdx.files.internal(path);
    }

    /** Whether the file at path exists, so loading it can go ahead. */
    public static boolean shouldLoad(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        FileHandle file = resolve(path);
        return file != null && file.exists();
    }

    /** The whole text of the file (UTF-8). */
    public static String readFile(String path) throws IOException {
        FileHandle file = resolve(path);
        if (file == null || !file.exists() || file.isDirectory()) {
            throw new IOException("file not found: " + path);
        }
        try {
            return file.readString("UTF-8");
        } catch (RuntimeException e) {
            throw new IOException("cannot read " + path, e);
        }
    }

    /** The names (not paths) of the entries of a folder, or null when it is no folder. */
    public static String[] listFiles(String path) {
        FileHandle dir = resolve(path);
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return null;
        }
        FileHandle[] entries = dir.list();
        String[] names = new String[entries.length];
        for (int i = 0; i < entries.length; i++) {
            names[i] = entries[i].name();
        }
        java.util.Arrays.sort(names);
        return names;
    }

    /** Parses a {@code key;value} file; a missing file answers an empty dictionary. */
    public static DictionaryKeyValue<String, String> loadDictionary(String path) {
        DictionaryKeyValue<String, String> result = new DictionaryKeyValue<>();
        String text;
        try {
            text = readFile(path);
        } catch (IOException e) {
            return result;
        }
        parseKeyValues(text, result);
        return result;
    }

    /** Adds the {@code key;value} lines of text to out. */
    public static void parseKeyValues(String text, DictionaryKeyValue<String, String> out) {
        String[] lines = text.replace("\r", "").split("\n");
        for (String line : lines) {
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("//")) {
                continue;
            }
            int sep = trimmed.indexOf(';');
            if (sep <= 0) {
                continue;
            }
            String key = trimmed.substring(0, sep).trim();
            String value = trimmed.substring(sep + 1);
            int comment = value.indexOf("//");
            if (comment >= 0) {
                value = value.substring(0, comment);
            }
            out.put(key, value.trim());
        }
    }

    public static DictionaryKeyValue<String, String> loadProperties(String path) {
        return loadDictionary(path);
    }

    public static DictionaryKeyValue<String, String> loadConfig(String path) {
        return loadDictionary(path);
    }

    public static DictionaryKeyValue<String, String> loadKeyValuePairs(String path) {
        return loadDictionary(path);
    }
}
