package com.taltavik.riextensions.cloudstore;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The key/value data kept in the cloud save. It is written to the snapshot as JSON text (toString)
 * and read back from it.
 */
public class DataBlob {
    /** Stamped by prepare with the time (ms) the blob was saved. */
    public static final String SAVE_TIME_KEY = "cloudSaveTime";

    public final Map<String, String> data;

    /**
     * Every value is kept as text, whatever its JSON type. Empty text (a new, never written
     * snapshot) is an empty blob.
     */
    public DataBlob(String json) throws JSONException {
        data = new HashMap<>();
        JSONObject object = new JSONObject(json.isEmpty() ? "{}" : json);
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            data.put(key, object.getString(key));
        }
    }

    public DataBlob(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    /**
     * Called just before upload: stamps the save time.
     */
    public void prepare() {
        data.put(SAVE_TIME_KEY, "" + System.currentTimeMillis());
    }

    public Map<String, String> toMap() {
        return new HashMap<>(data);
    }

    @Override
    public String toString() {
        return new JSONObject(data).toString();
    }
}
