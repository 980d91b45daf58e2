package com.taltavik.newgameproject;

import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

/**
 * One object record of a level or GUI map, as read by {@code PolygonMap.load} (the file format is
 * described there). Every map entity receives it in its constructor.
 * <p>
 * Some data is read under several names; the aliases share one object: {@code position},
 * {@code transform} and {@code values} are the same array, {@code properties},
 * {@code attributes}, {@code variables} and {@code entityData} the same dictionary; {@code name}
 * and {@code id} hold the same text.
 */
public class EntityMapInfo {

    /** Entity name, e.g. "objectBarrel.2"; {@link #id} holds the same text. */
    public String name;
    public String id;
    /** Class key of the entity (the map's "type" field), used by the entity creator. */
    public String type;
    /** Numeric type id when the map gives one; -1 otherwise. */
    public int typeId = -1;
    /** Bitmap or skeleton key of the entity (the map's "texture" field). */
    public String texture;

    /** x, y, z (z is the depth or parallax layer). Shared by the three aliases. */
    public float[] position;
    public float[] transform;
    public float[] values;
    public float[] rotation;
    /** A negative value means mirrored on that axis. */
    public float[] scale;
    /** {left, top, right, bottom} offsets from the position. */
    public float[] bounds;
    public float[] boundingBox;
    /** rgba, 0..1. */
    public float[] color;
    /** rgba, 0..1, or null. */
    public float[] tint;
    public float[] margins;
    /** Colour values for a switch, or the outline points of a polygon. */
    public float[] polygonPoints;

    /** Shared string dictionary of the entity. */
    public DictionaryKeyValue<String, String> properties;
    public DictionaryKeyValue<String, String> attributes;
    public DictionaryKeyValue<String, String> variables;
    public DictionaryKeyValue<String, String> entityData;
    /** Extra flags (e.g. "isGUIEntity"), or null. */
    public DictionaryKeyValue<String, String> extraAttributes;

    public Bitmap[] bitmaps;

    /** Polygon faces: points[face][vertex] = {x, y}, uvs alike, indices[face] = triangle indices. */
    public float[][][] points;
    public float[][][] uvs;
    public int[][] indices;
    public Bitmap[] textures;
    /** Vertex colours: F for all faces, G per face, H per vertex (rgba). */
    public float[] edgeValuesF;
    public float[][] edgeValuesG;
    public float[][][] edgeValuesH;

    /** Leaves every field empty; {@link #initialize()} or {@link #init} must follow. */
    public EntityMapInfo() {
    }

    /** Deep copy: arrays and dictionaries are copied, so the copy can change them freely. */
    public EntityMapInfo(EntityMapInfo source) {
        name = source.name;
        id = source.id;
        type = source.type;
        typeId = source.typeId;
        texture = source.texture;
        setPosition(copy(source.position));
        rotation = copy(source.rotation);
        scale = copy(source.scale);
        bounds = copy(source.bounds);
        boundingBox = copy(source.boundingBox);
        color = copy(source.color);
        tint = copy(source.tint);
        margins = copy(source.margins);
        polygonPoints = copy(source.polygonPoints);
        setProperties(copy(source.properties));
        extraAttributes = copy(source.extraAttributes);
        bitmaps = source.bitmaps == null ? null : source.bitmaps.clone();
        points = source.points;
        uvs = source.uvs;
        indices = source.indices;
        textures = source.textures;
        edgeValuesF = source.edgeValuesF;
        edgeValuesG = source.edgeValuesG;
        edgeValuesH = source.edgeValuesH;
    }

    /** Allocates the defaults: origin, no rotation, scale 1, white, zero bounds, empty dictionary. */
    public void initialize() {
        name = "";
        id = "";
        setPosition(new float[]{0, 0, 0});
        rotation = new float[3];
        scale = new float[]{1, 1, 1};
        color = new float[]{1, 1, 1, 1};
        bounds = new float[4];
        boundingBox = new float[4];
        margins = new float[4];
        setProperties(new DictionaryKeyValue<String, String>());
    }

    public void init(String name, float[] position, float[] rotation, float[] scale, float[] bounds, DictionaryKeyValue<String, String> attributes) {
        initialize();
        setName(name);
        setPosition(position);
        this.rotation = rotation;
        this.scale = scale;
        this.bounds = bounds;
        setProperties(attributes);
    }

    public void setName(String name) {
        this.name = name;
        this.id = name;
    }

    public void setPosition(float[] position) {
        this.position = position;
        this.transform = position;
        this.values = position;
    }

    public void setProperties(DictionaryKeyValue<String, String> properties) {
        this.properties = properties;
        this.attributes = properties;
        this.variables = properties;
        this.entityData = properties;
    }

    /** Drops every reference. */
    public void release() {
        setPosition(null);
        setProperties(null);
        rotation = null;
        scale = null;
        bounds = null;
        boundingBox = null;
        color = null;
        tint = null;
        margins = null;
        polygonPoints = null;
        extraAttributes = null;
        bitmaps = null;
        points = null;
        uvs = null;
        indices = null;
        textures = null;
        edgeValuesF = null;
        edgeValuesG = null;
        edgeValuesH = null;
    }

    private static float[] copy(float[] array) {
        return array == null ? null : array.clone();
    }

    private static DictionaryKeyValue<String, String> copy(DictionaryKeyValue<String, String> source) {
        if (source == null) {
            return null;
        }
        DictionaryKeyValue<String, String> result = new DictionaryKeyValue<>();
        Iterator<String> keys = source.keyIterator();
        while (keys.hasNext()) {
            String key = keys.next();
            result.put(key, source.get(key));
        }
        return result;
    }

    @Override
    public String toString() {
        return "EntityMapInfo[" + type + " " + name + "]";
    }
}
