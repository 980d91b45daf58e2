package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.gamemanager.cinematic.EntityTimeLineManager;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.menu.customDecorations.GUIButtonScrollable;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * The loaded level (or GUI map): its entities, name registries, collision polygons and
 * cinematics, the camera rects, and the per-frame update and render of everything in it.
 *
 * <h2>Map file format (plain text, UTF-8)</h2>
 * A map is a list of sections. A line starting with '#' and a blank line are ignored. A section
 * starts with a header line in square brackets; its lines are {@code key=value} (the value runs to
 * the end of the line and is trimmed). Tuples are written {@code (a,b,c)}.
 * <pre>
 * [map]                        optional settings of the whole map
 * bounds=(l,t,r,b)             limits of the camera (y grows downwards)
 *
 * [entity]                     one map entity (EntityMapInfo)
 * type=CafeFoodContainer       class key for the entity creator (simple class name, any case)
 * name=container.001           unique name (also EntityMapInfo.id)
 * typeId=372                   optional numeric type
 * position=(x,y,z)             z is the depth / parallax layer
 * rotation=(0,0,deg)           scale=(sx,sy,sz)  (negative = mirrored)
 * color=(r,g,b,a)              0..1; tint=(r,g,b,a) sets tint and color
 * bounds=(l,t,r,b)             offsets from the position; boundingBox=, margins= likewise
 * polygonPoints=(v,v,...)      free list of numbers
 * texture=Images/x             bitmap file, or skeleton folder (entity creator)
 * bitmaps=a.png,b.png          bitmaps (EntityMapInfo.bitmaps)
 * &#64;belongsTo=a,b               one attribute (EntityMapInfo.properties), value verbatim
 * !isGUIEntity=true            one extra attribute (EntityMapInfo.extraAttributes)
 * edgeColor=(r,g,b,a)          vertex colour of every polygon face (default white)
 * face.texture=ground.png      starts a polygon face; its lines follow:
 * face.points=x y, x y, ...    face.uvs=u v, u v, ...   face.indices=0 1 2 ...
 * face.color=(r,g,b,a)         colour of this face; face.colors=r g b a, ... per vertex
 *
 * [collision]                  one collision polygon (ground, wall, platform ...)
 * name=ground.001  position=(x,y)  points=x y, x y, ...   &#64;layer=wall  &#64;passable=true ...
 *
 * [cinematic]                  one cinematic
 * name=intro  target=entityName  forwardTo=entityName  loop=false
 * track=entityName property t:v t:v ...   (property: x y z rotation scale scaleX scaleY alpha;
 *                                           x/y are offsets from where the entity stands)
 * event=entityName time handlerName [param ...]
 * </pre>
 * A switch rule whose actor is "global" reaches the GlobalObject, e.g.
 * {@code @actorAttributes=global,startCinematic,intro,---} starts the cinematic "intro".
 * File names (bitmaps, face.texture, an image texture) without a '/' are read from
 * {@code <map folder>/<data folder>/}; a name ending in the texture extension (".tex") is read as
 * ".png". After loading, every entity gets onLoad(), then onCreatedAllObjects() and create().
 */
public class PolygonMap {

    /** Map type of a gameplay level. */
    public static final int TYPE_GAMEPLAY = 101;
    /** Extra margin of the update rect around the camera. */
    public static final float UPDATE_MARGIN = 1280.0F;
    public static final float VISIBLE_MARGIN = 256.0F;
    public static final float REMOVAL_MARGIN = 2000.0F;

    /** Name under which switch rules reach the {@link GlobalObject}. */
    public static final String GLOBAL_OBJECT_NAME = "global";

    public static PolygonMap instance;

    /** All named entities; the four names are one registry. */
    public static DictionaryKeyValue<String, Entity> entityMap = new DictionaryKeyValue<>();
    public static DictionaryKeyValue<String, Entity> entitiesByName = entityMap;
    public static DictionaryKeyValue<String, Entity> entityByName = entityMap;
    public static DictionaryKeyValue<String, Entity> namedEntities = entityMap;
    public static DictionaryKeyValue<String, Entity> entityDictionary = entityMap;
    public static DictionaryKeyValue<String, Wave> wavesByName = new DictionaryKeyValue<>();
    public static DictionaryKeyValue<String, BulletSpawner> spawnerMap = new DictionaryKeyValue<>();

    /** The camera's view (world coordinates). */
    public static Rect cameraRect = new Rect();
    public static Rect viewRect = cameraRect;
    public static Rect cameraBounds = cameraRect;
    /** Entities outside it are not updated. */
    public static Rect updateRect = new Rect();
    /** Entities outside it are not drawn. */
    public static Rect visibleRect = new Rect();
    public static Rect activeLayer = visibleRect;
    public static Rect extendedCameraRect = new Rect();
    public static Rect removalRect = new Rect();
    /** The camera's view shrunk a little: an enemy inside it has entered the screen. */
    public static Rect entryRect = new Rect();

    /** Top-left of the camera's view: drawing offset of world entities. */
    public static Point cameraPosition = new Point();
    /** Top-left of the GUI view (GUI entities are drawn relative to it). */
    public static Point viewPosition = new Point();
    public static Point referencePoint = viewPosition;

    public static CameraController camera = CameraController.getActive();
    public static CameraController mapCamera = camera;

    /** Live entities, in load order. entityList, drawList and allEntities are the same list. */
    public ArrayList<Entity> entities = new ArrayList<>();
    public ArrayList<Entity> entityList = entities;
    public ArrayList<Entity> drawList = entities;
    public ArrayList<Entity> allEntities = entities;
    public ArrayList<GameObject> gameObjects = new ArrayList<>();
    /** Entities with a game object updated this frame (rebuilt every frame). */
    public ArrayList<Entity> entitiesWithGameObjects = new ArrayList<>();
    /** Entities that join the map at the start of the next update. */
    public ArrayList<Entity> pendingEntities = new ArrayList<>();
    /** Drawn once after all entities, then forgotten. */
    public ArrayList<Entity> deferredDraws = new ArrayList<>();
    /** Drawn once in the overlay pass (after the GUI), then forgotten. */
    public ArrayList<Entity> overlay = new ArrayList<>();
    public ArrayList<GUIButtonScrollable> guiButtons = new ArrayList<>();
    public ArrayList<CustomBullet> playerCustomBullets = new ArrayList<>();
    public ArrayList<CollisionPoly> collisionPolys = new ArrayList<>();
    public ArrayList<DecorationPolygonMoving> movingPolygons = new ArrayList<>();
    public ArrayList<DecorationPolygonMoving> pathFindingTerrains = new ArrayList<>();
    public ArrayList<FloatingText> floatingTexts = new ArrayList<>();

    public DictionaryKeyValue<String, Bitmap> bitmaps = new DictionaryKeyValue<>();
    public DictionaryKeyValue<String, SkeletonResources> skeletonResources = new DictionaryKeyValue<>();

    public CollisionManager collisionManager;
    /** Spatial grid of the entities; spatialGrid, objectTree and grid are the same grid. */
    public EntityGrid entityGrid = new EntityGrid();
    public EntityGrid spatialGrid = entityGrid;
    public EntityGrid objectTree = entityGrid;
    public EntityGrid grid = entityGrid;

    /** Same point as {@link #cameraPosition}. */
    public Point drawOffset = cameraPosition;
    public Point minBounds = new Point();
    public Point maxBounds = new Point();
    public Point minPoint = minBounds;
    public Point maxPoint = maxBounds;

    public int mapType;
    public String mapFolder = "";
    public String textureExtension = ".tex";
    public String dataFolder = "gameData";
    public EntityCreatorAlphaGuns2 entityCreator;
    public boolean loaded;
    public boolean initialized;
    public int frame;
    /** Counts render passes: the stamp that draws each entity once per pass, also while updates stop. */
    private int renderPass;
    public int savedSkeletonUpdates;

    public PolygonMap() {
        collisionManager = CollisionManager.getInstance();
    }

    /** Drops the previous map and makes a new, empty current map. */
    public static PolygonMap createInstance() {
        if (instance != null) {
            instance.dispose();
        }
        entityMap.clear();
        wavesByName.clear();
        spawnerMap.clear();
        CinematicManager.clear();
        CollisionManager.deallocate();
        instance = new PolygonMap();
        return instance;
    }

    public static PolygonMap getInstance() {
        return instance;
    }

    public static PolygonMap getCurrent() {
        return instance;
    }

    ////////////////////////////////////////////////////////////////// loading

    /**
     * Loads the map files (gameplay entities) and the GUI map files (their entities are GUI
     * entities), creating each entity with the creator. Either array may be null.
     */
    public void load(int mapType, String[] mapPaths, String[] guiMapPaths, String textureExtension, String dataFolder, EntityCreatorAlphaGuns2 creator) {
        this.mapType = mapType;
        this.textureExtension = textureExtension == null ? "" : textureExtension;
        this.dataFolder = dataFolder == null ? "" : dataFolder;
        this.entityCreator = creator;
        ArrayList<Entity> created = new ArrayList<>();
        // Switch rules and cinematics can address the map-wide object by this name.
        if (!entityMap.containsKey(GLOBAL_OBJECT_NAME)) {
            entityMap.put(GLOBAL_OBJECT_NAME, GlobalObject.getInstance());
        }
        if (mapPaths != null) {
            for (String path : mapPaths) {
                loadFile(path, false, created);
            }
        }
        if (guiMapPaths != null) {
            for (String path : guiMapPaths) {
                loadFile(path, true, created);
            }
        }
        for (int i = 0; i < created.size(); i++) {
            Entity entity = created.get(i);
            if (entity instanceof GameObject) {
                ((GameObject) entity).onLoad();
            }
        }
        linkParents(created);
        for (int i = 0; i < created.size(); i++) {
            created.get(i).onCreatedAllObjects();
        }
        for (int i = 0; i < created.size(); i++) {
            created.get(i).create();
        }
        updateMapBounds();
        loaded = true;
        Debug.log("Map loaded: " + created.size() + " entities, " + collisionPolys.size() + " polygons");
    }

    private void loadFile(String path, boolean gui, ArrayList<Entity> created) {
        FileHandle file = Gdx.files.internal(path);
        if (!file.exists()) {
            Debug.log("Map file missing: " + path);
            return;
        }
        FileHandle parent = file.parent();
        mapFolder = parent == null ? "" : parent.path();
        // A level's images are packed at run time from its folder (Bitmap.isRuntimePacked).
        if (Bitmap.isRuntimePacked(path)) {
            Bitmap.packAtlasFromDirectory(mapFolder);
        }
        String[] lines = file.readString("UTF-8").split("\r?\n");
        String section = null;
        ArrayList<String> body = new ArrayList<>();
        for (int i = 0; i <= lines.length; i++) {
            String line = i < lines.length ? lines[i].trim() : "[end]";
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                if (section != null) {
                    readSection(section, body, gui, created);
                }
                section = line.substring(1, line.length() - 1).trim().toLowerCase();
                body = new ArrayList<>();
            } else {
                body.add(line);
            }
        }
    }

    private void readSection(String section, ArrayList<String> lines, boolean gui, ArrayList<Entity> created) {
        try {
            switch (section) {
                case "entity":
                    Entity entity = createEntity(readEntityInfo(lines, gui));
                    if (entity != null) {
                        created.add(entity);
                    }
                    break;
                case "collision":
                    readCollision(lines);
                    break;
                case "cinematic":
                    readCinematic(lines);
                    break;
                case "map":
                    readMapSettings(lines);
                    break;
                default:
                    Debug.log("Unknown map section: " + section);
                    break;
            }
        } catch (RuntimeException e) {
            Debug.log("Map section [" + section + "] not read: " + e);
            e.printStackTrace();
        }
    }

    /** Builds the EntityMapInfo of one [entity] section. */
    public EntityMapInfo readEntityInfo(ArrayList<String> lines, boolean gui) {
        EntityMapInfo info = new EntityMapInfo();
        info.initialize();
        if (gui) {
            putExtra(info, "isGUIEntity", "true");
        }
        ArrayList<float[][]> points = new ArrayList<>();
        ArrayList<float[][]> uvs = new ArrayList<>();
        ArrayList<int[]> indices = new ArrayList<>();
        ArrayList<Bitmap> textures = new ArrayList<>();
        ArrayList<float[]> faceColors = new ArrayList<>();
        ArrayList<float[][]> vertexColors = new ArrayList<>();
        boolean anyFaceColor = false;
        boolean anyVertexColor = false;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            int eq = line.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim();
            if (key.startsWith("@")) {
                info.properties.put(key.substring(1), value);
                continue;
            }
            if (key.startsWith("!")) {
                putExtra(info, key.substring(1), value);
                continue;
            }
            switch (key) {
                case "type":
                    info.type = value;
                    break;
                case "name":
                case "id":
                    info.setName(value);
                    break;
                case "typeId":
                    info.typeId = Integer.parseInt(value);
                    break;
                case "position":
                    info.setPosition(fill(parseTuple(value), 3, 0));
                    break;
                case "rotation":
                    info.rotation = fill(parseTuple(value), 3, 0);
                    break;
                case "scale":
                    info.scale = fill(parseTuple(value), 3, 1);
                    break;
                case "color":
                    info.color = fill(parseTuple(value), 4, 1);
                    break;
                case "tint":
                    info.tint = fill(parseTuple(value), 4, 1);
                    info.color = info.tint.clone();
                    break;
                case "bounds":
                    info.bounds = fill(parseTuple(value), 4, 0);
                    break;
                case "boundingBox":
                    info.boundingBox = fill(parseTuple(value), 4, 0);
                    break;
                case "margins":
                    info.margins = fill(parseTuple(value), 4, 0);
                    break;
                case "polygonPoints":
                    info.polygonPoints = parseTuple(value);
                    break;
                case "texture":
                    info.texture = value;
                    break;
                case "bitmaps": {
                    String[] names = value.split(",");
                    info.bitmaps = new Bitmap[names.length];
                    for (int b = 0; b < names.length; b++) {
                        info.bitmaps[b] = getBitmap(names[b].trim());
                    }
                    break;
                }
                case "edgeColor":
                    info.edgeValuesF = fill(parseTuple(value), 4, 1);
                    break;
                case "face.texture":
                    textures.add(getBitmap(value));
                    points.add(new float[0][]);
                    uvs.add(new float[0][]);
                    indices.add(new int[0]);
                    faceColors.add(null);
                    vertexColors.add(null);
                    break;
                case "face.points":
                    points.set(points.size() - 1, parseVectors(value));
                    break;
                case "face.uvs":
                    uvs.set(uvs.size() - 1, parseVectors(value));
                    break;
                case "face.indices": {
                    String[] parts = value.trim().split("[\\s,]+");
                    int[] list = new int[parts.length];
                    for (int p = 0; p < parts.length; p++) {
                        list[p] = Integer.parseInt(parts[p]);
                    }
                    indices.set(indices.size() - 1, list);
                    break;
                }
                case "face.color":
                    faceColors.set(faceColors.size() - 1, fill(parseTuple(value), 4, 1));
                    anyFaceColor = true;
                    break;
                case "face.colors":
                    vertexColors.set(vertexColors.size() - 1, parseVectors(value));
                    anyVertexColor = true;
                    break;
                default:
                    Debug.log("Unknown entity key in map: " + key);
                    break;
            }
        }
        // A polygon without faces (a walk area) gets empty face arrays.
        if (textures.size() > 0 || info.type != null && info.type.toLowerCase().startsWith("decorationpolygon")) {
            int faces = textures.size();
            info.points = new float[faces][][];
            info.uvs = new float[faces][][];
            info.indices = new int[faces][];
            info.textures = new Bitmap[faces];
            for (int f = 0; f < faces; f++) {
                info.points[f] = points.get(f);
                info.uvs[f] = uvs.get(f);
                info.indices[f] = indices.get(f);
                info.textures[f] = textures.get(f);
            }
            if (info.edgeValuesF == null) {
                info.edgeValuesF = new float[]{1, 1, 1, 1};
            }
            if (anyFaceColor) {
                info.edgeValuesG = new float[faces][];
                for (int f = 0; f < faces; f++) {
                    info.edgeValuesG[f] = faceColors.get(f) != null ? faceColors.get(f) : info.edgeValuesF;
                }
            }
            if (anyVertexColor) {
                info.edgeValuesH = new float[faces][][];
                for (int f = 0; f < faces; f++) {
                    float[][] colors = vertexColors.get(f);
                    if (colors == null || colors.length < info.points[f].length) {
                        colors = new float[info.points[f].length][];
                        for (int v = 0; v < colors.length; v++) {
                            colors[v] = info.edgeValuesG != null ? info.edgeValuesG[f] : info.edgeValuesF;
                        }
                    }
                    info.edgeValuesH[f] = colors;
                }
            }
        }
        if (info.bitmaps == null && info.texture != null && isImageName(info.texture)) {
            info.bitmaps = new Bitmap[]{getBitmap(info.texture)};
        }
        return info;
    }

    private static void putExtra(EntityMapInfo info, String key, String value) {
        if (info.extraAttributes == null) {
            info.extraAttributes = new DictionaryKeyValue<>();
        }
        info.extraAttributes.put(key, value);
    }

    /** Creates and registers the entity of a map record; null (logged) for an unknown type. */
    public Entity createEntity(EntityMapInfo info) {
        if (entityCreator == null) {
            entityCreator = new EntityCreatorAlphaGuns2();
        }
        Entity entity = entityCreator.getGameObject(this, info);
        if (entity == null) {
            Debug.log("Map entity not created: " + info);
            return null;
        }
        if (info.typeId != -1 && entity.typeId == 0) {
            entity.typeId = info.typeId;
        }
        entity.entityType = entity.typeId;
        if (entity.entityName == null) {
            entity.entityName = entity.name;
        }
        EntityCreatorAlphaGuns2.addToList(this, entity, info.name, info.properties);
        if (entity instanceof Wave) {
            wavesByName.put(info.name, (Wave) entity);
        }
        if (entity instanceof BulletSpawner) {
            spawnerMap.put(info.name, (BulletSpawner) entity);
        }
        if (entity instanceof DecorationPolygonMoving && !movingPolygons.contains(entity)) {
            movingPolygons.add((DecorationPolygonMoving) entity);
        }
        if (entity instanceof GUIButtonScrollable && !guiButtons.contains(entity)) {
            guiButtons.add((GUIButtonScrollable) entity);
        }
        return entity;
    }

    private void readCollision(ArrayList<String> lines) {
        String name = "collision" + collisionPolys.size();
        float[] position = {0, 0, 0};
        float[][] vertices = new float[0][];
        DictionaryKeyValue<String, String> properties = new DictionaryKeyValue<>();
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            int eq = line.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim();
            if (key.startsWith("@")) {
                properties.put(key.substring(1), value);
            } else if (key.equals("name")) {
                name = value;
            } else if (key.equals("position")) {
                position = fill(parseTuple(value), 3, 0);
            } else if (key.equals("points")) {
                vertices = parseVectors(value);
            }
        }
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        for (float[] v : vertices) {
            left = Math.min(left, position[0] + v[0]);
            right = Math.max(right, position[0] + v[0]);
            top = Math.min(top, position[1] + v[1]);
            bottom = Math.max(bottom, position[1] + v[1]);
        }
        if (vertices.length == 0) {
            left = right = position[0];
            top = bottom = position[1];
        }
        CollisionPoly poly = new CollisionPoly(name, position, vertices, left, right, top, bottom, properties);
        collisionPolys.add(poly);
        collisionManager.add(poly);
        if ("cameraBounds".equals(name)) {
            CameraController.polygon = poly;
        }
    }

    private void readCinematic(ArrayList<String> lines) {
        Cinematic cinematic = new Cinematic("cinematic" + frame);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            int eq = line.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim();
            String[] parts = value.split("\\s+");
            switch (key) {
                case "name":
                    cinematic.name = value;
                    break;
                case "target":
                    cinematic.targetName = value;
                    break;
                case "forwardTo":
                    cinematic.targetEntityName = value;
                    break;
                case "loop":
                    cinematic.loop = Boolean.parseBoolean(value);
                    break;
                case "track": {
                    float[] times = new float[parts.length - 2];
                    float[] values = new float[parts.length - 2];
                    for (int k = 2; k < parts.length; k++) {
                        String[] tv = parts[k].split(":");
                        times[k - 2] = Float.parseFloat(tv[0]);
                        values[k - 2] = Float.parseFloat(tv[1]);
                    }
                    cinematic.getTrack(parts[0]).addTimeLine(new CinematicTimeLine(parts[1], times, values));
                    break;
                }
                case "event": {
                    String[] parameters = new String[parts.length - 2];
                    System.arraycopy(parts, 2, parameters, 0, parameters.length);
                    // parameters[0] is the handler name, the rest its arguments (parameters[1] ...).
                    cinematic.getTrack(parts[0]).addEvent(new EntityTimeLineManager.TimedEvent(Float.parseFloat(parts[1]), parts[2], parameters));
                    break;
                }
                default:
                    break;
            }
        }
        CinematicManager.add(cinematic);
    }

    private void readMapSettings(ArrayList<String> lines) {
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            int eq = line.indexOf('=');
            if (eq > 0 && line.substring(0, eq).trim().equals("bounds")) {
                float[] b = fill(parseTuple(line.substring(eq + 1)), 4, 0);
                float[][] corners = {{b[0], b[1]}, {b[2], b[1]}, {b[2], b[3]}, {b[0], b[3]}};
                DictionaryKeyValue<String, String> properties = new DictionaryKeyValue<>();
                properties.put("passable", "true");
                CameraController.polygon = new CollisionPoly("cameraBounds", new float[]{0, 0, 0}, corners, b[0], b[2], b[1], b[3], properties);
            }
        }
    }

    /** Links each created entity to the entity its "parent" attribute names. */
    private void linkParents(ArrayList<Entity> created) {
        for (int i = 0; i < created.size(); i++) {
            Entity entity = created.get(i);
            if (entity.parentName != null) {
                Entity parent = entityMap.get(entity.parentName);
                if (parent != null && parent != entity) {
                    parent.addChild(entity);
                }
            }
        }
    }

    /** (a,b,c) or a,b,c -> numbers. */
    public static float[] parseTuple(String value) {
        String text = value.trim();
        if (text.startsWith("(")) {
            text = text.substring(1);
        }
        if (text.endsWith(")")) {
            text = text.substring(0, text.length() - 1);
        }
        if (text.trim().length() == 0) {
            return new float[0];
        }
        String[] parts = text.split(",");
        float[] result = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = Float.parseFloat(parts[i].trim());
        }
        return result;
    }

    /** "x y, x y, ..." -> {{x,y},{x,y},...}. */
    public static float[][] parseVectors(String value) {
        String[] groups = value.split(",");
        float[][] result = new float[groups.length][];
        for (int i = 0; i < groups.length; i++) {
            String[] parts = groups[i].trim().split("\\s+");
            result[i] = new float[parts.length];
            for (int k = 0; k < parts.length; k++) {
                result[i][k] = Float.parseFloat(parts[k]);
            }
        }
        return result;
    }

    private static float[] fill(float[] values, int size, float defaultValue) {
        if (values.length >= size) {
            return values;
        }
        float[] result = new float[size];
        for (int i = 0; i < size; i++) {
            result[i] = i < values.length ? values[i] : defaultValue;
        }
        return result;
    }

    private static boolean isImageName(String name) {
        String lower = name.toLowerCase();
        return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".tex");
    }

    /** Path of a map file name: the data folder for bare names, ".tex" read as ".png". */
    public String resolvePath(String fileName) {
        String path = fileName;
        if (textureExtension.length() > 0 && path.endsWith(textureExtension)) {
            path = path.substring(0, path.length() - textureExtension.length()) + ".png";
        }
        if (!path.contains("/")) {
            String folder = mapFolder;
            if (dataFolder.length() > 0) {
                folder = folder.length() > 0 ? folder + "/" + dataFolder : dataFolder;
            }
            path = folder.length() > 0 ? folder + "/" + path : path;
        }
        return path;
    }

    /** The map's bitmap of that file name, loaded once. */
    public Bitmap getBitmap(String fileName) {
        String path = resolvePath(fileName);
        Bitmap bitmap = bitmaps.get(path);
        if (bitmap == null) {
            bitmap = new Bitmap(path);
            bitmaps.put(path, bitmap);
        }
        return bitmap;
    }

    /** Finishes the load: camera limits and the camera rects. */
    public void initialize() {
        updateMapBounds();
        updateRects();
        initialized = true;
    }

    private void updateMapBounds() {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < entities.size(); i++) {
            Entity e = entities.get(i);
            if (e.position == null) {
                continue;
            }
            minX = Math.min(minX, Math.min(e.left, e.position.x));
            minY = Math.min(minY, Math.min(e.top, e.position.y));
            maxX = Math.max(maxX, Math.max(e.right, e.position.x));
            maxY = Math.max(maxY, Math.max(e.bottom, e.position.y));
        }
        for (int i = 0; i < collisionPolys.size(); i++) {
            CollisionPoly p = collisionPolys.get(i);
            minX = Math.min(minX, p.left);
            minY = Math.min(minY, p.top);
            maxX = Math.max(maxX, p.right);
            maxY = Math.max(maxY, p.bottom);
        }
        if (minX > maxX) {
            minX = minY = maxX = maxY = 0;
        }
        minBounds.set(minX, minY);
        maxBounds.set(maxX, maxY);
    }

    ////////////////////////////////////////////////////////////////// registry

    /** Adds an entity at run time (idempotent): lists, name, grid; onLoad/onActivate for game objects. */
    public void addEntity(Entity entity) {
        if (entity == null) {
            return;
        }
        if (!entities.contains(entity)) {
            entities.add(entity);
            if (entity instanceof GameObject) {
                GameObject gameObject = (GameObject) entity;
                if (!gameObjects.contains(gameObject)) {
                    gameObjects.add(gameObject);
                }
                if (loaded) {
                    gameObject.onLoad();
                    gameObject.onActivate();
                }
            }
            entityGrid.addEntity(entity);
        }
        if (entity.name != null && !entityMap.containsKey(entity.name)) {
            entityMap.put(entity.name, entity);
        }
    }

    public void add(Entity entity) {
        addEntity(entity);
    }

    public void addGameObject(Entity entity) {
        addEntity(entity);
    }

    /** The entity joins the map at the start of the next update. */
    public void addDeferredEntity(Entity entity) {
        if (!pendingEntities.contains(entity)) {
            pendingEntities.add(entity);
        }
    }

    public void addToUpdateQueue(Entity entity) {
        addDeferredEntity(entity);
    }

    /** Puts the game object's collision into the contact tests. */
    public void registerCollision(GameObject gameObject) {
        if (gameObject.collision != null) {
            collisionManager.add(gameObject);
        }
    }

    /** Takes an entity out of the lists at once (no callbacks). */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
        if (entity instanceof GameObject) {
            gameObjects.remove(entity);
        }
        collisionManager.remove(entity);
        entityGrid.removeEntity(entity);
        if (entity.name != null && entityMap.get(entity.name) == entity) {
            entityMap.remove(entity.name);
        }
    }

    public Entity getEntity(String name) {
        return name == null ? null : entityMap.get(name);
    }

    public Entity findEntity(String name) {
        return getEntity(name);
    }

    public ArrayList<GameObject> getGameObjects() {
        return gameObjects;
    }

    public ArrayList<CustomBullet> getCustomBullets() {
        return playerCustomBullets;
    }

    /** Nearest live game object to point within maxDistance whose type id is not excluded; null when none. */
    public Entity getClosestEntity(Point point, float maxDistance, java.util.List<Integer> excludedTypes) {
        Entity best = null;
        float bestDistance = maxDistance;
        for (int i = 0; i < gameObjects.size(); i++) {
            GameObject candidate = gameObjects.get(i);
            if (candidate.toRemove || candidate.isDead || candidate.position == null) {
                continue;
            }
            if (excludedTypes != null && excludedTypes.contains(candidate.typeId)) {
                continue;
            }
            float distance = Utility.distance(point, candidate.position);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = candidate;
            }
        }
        return best;
    }

    public Entity getClosestEntity(Point point, float maxDistance, ArrayList<Integer> excludedTypes) {
        java.util.ArrayList<Integer> list = new java.util.ArrayList<>();
        if (excludedTypes != null) {
            for (int i = 0; i < excludedTypes.size(); i++) {
                list.add(excludedTypes.get(i));
            }
        }
        return getClosestEntity(point, maxDistance, list);
    }

    /** Nearest live enemy to from that is not in visited (chain lightning); null when none. */
    public GameObject findNextTarget(GameObject from, ArrayList<GameObject> visited) {
        GameObject best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < gameObjects.size(); i++) {
            GameObject candidate = gameObjects.get(i);
            if (candidate == from || !(candidate instanceof Enemy) || candidate.toRemove || candidate.isDead) {
                continue;
            }
            if (visited != null && visited.contains(candidate)) {
                continue;
            }
            float distance = Utility.distance(from.position, candidate.position);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = candidate;
            }
        }
        return best;
    }

    public GameObject findClosestObject(GameObject from, ArrayList<GameObject> visited) {
        return findNextTarget(from, visited);
    }

    ////////////////////////////////////////////////////////////////// collision queries

    /** The first polygon of a kind in mask that contains the point. */
    public CollisionPoly findPolygon(float x, float y, int mask) {
        return collisionManager.getPolyAt(x, y, mask);
    }

    public CollisionPoly getPolyAt(float x, float y, int mask) {
        return findPolygon(x, y, mask);
    }

    /** The first polygon of kind type containing the point, other than ignore. */
    public CollisionPoly getCollisionPoly(float x, float y, int type, CollisionPoly ignore) {
        for (int i = 0; i < collisionManager.polygons.size(); i++) {
            CollisionPoly poly = collisionManager.polygons.get(i);
            if (poly != ignore && poly.matches(type) && poly.isInside(x, y)) {
                return poly;
            }
        }
        return null;
    }

    /** The first solid polygon containing the point, other than ignore. */
    public CollisionPoly getCollisionPolyAt(float x, float y, CollisionPoly ignore) {
        return getCollisionPoly(x, y, CollisionPoly.DEFAULT_MASK, ignore);
    }

    /** The nearest solid polygon below the point, other than ignore. */
    public CollisionPoly findPolygonBelow(float x, float y, CollisionPoly ignore) {
        CollisionPoly best = null;
        float bestY = Float.MAX_VALUE;
        for (int i = 0; i < collisionManager.polygons.size(); i++) {
            CollisionPoly poly = collisionManager.polygons.get(i);
            if (poly == ignore || !poly.matches(CollisionPoly.DEFAULT_MASK) || x < poly.left || x > poly.right) {
                continue;
            }
            float[] ys = poly.getYAtX(x);
            for (float value : ys) {
                if (value >= y && value < bestY) {
                    bestY = value;
                    best = poly;
                }
            }
        }
        return best;
    }

    ////////////////////////////////////////////////////////////////// events and GUI

    /** Tells every entity the event (GUI refreshes use 8000/8001) through onStateChanged. */
    public void sendEvent(int eventId) {
        for (int i = 0; i < entities.size(); i++) {
            entities.get(i).onStateChanged(eventId);
        }
    }

    public void triggerEvent(int eventId) {
        sendEvent(eventId);
    }

    public void triggerGUIEvent(int eventId) {
        sendEvent(eventId);
    }

    public void refreshGUI(int eventId) {
        sendEvent(eventId);
    }

    /** Map origin used for parallax: the centre of the camera's view. */
    public float getOriginX() {
        return viewRect.getCenterX();
    }

    public float getOriginY() {
        return viewRect.getCenterY();
    }

    ////////////////////////////////////////////////////////////////// decorations made in the editor

    /**
     * Creates a decoration from an editor record: type, name, position "(x,y,z)", rotation,
     * scale, tint "(r,g,b,a)", texture and attributes "k=v;k=v".
     */
    public Entity createDecoration(DictionaryKeyValue<String, String> record) {
        ArrayList<String> lines = new ArrayList<>();
        String[] keys = {"type", "name", "position", "rotation", "scale", "tint", "texture", "bounds"};
        for (String key : keys) {
            String value = record.get(key);
            if (value != null) {
                lines.add(key + "=" + value.replace("\"", ""));
            }
        }
        String attributes = record.get("attributes");
        if (attributes != null) {
            for (String pair : attributes.replace("\"", "").split(";")) {
                if (pair.contains("=")) {
                    lines.add("@" + pair.trim());
                }
            }
        }
        Entity entity = createEntity(readEntityInfo(lines, false));
        if (entity != null) {
            if (entity instanceof GameObject) {
                ((GameObject) entity).onLoad();
            }
            entity.onCreatedAllObjects();
            entity.create();
        }
        return entity;
    }

    public Entity createAnimationDecoration(DictionaryKeyValue<String, String> record) {
        if (record.get("type") == null) {
            record.put("type", "decorationAnimation");
        }
        return createDecoration(record);
    }

    public Entity createImageDecoration(DictionaryKeyValue<String, String> record) {
        if (record.get("type") == null) {
            record.put("type", "decorationImage");
        }
        return createDecoration(record);
    }

    ////////////////////////////////////////////////////////////////// per frame

    /** Camera rects from the camera controller (GUI maps keep the view at the origin). */
    public void updateRects() {
        CameraController.getRect(cameraRect);
        cameraPosition.set(cameraRect.left, cameraRect.top);
        setExpanded(updateRect, cameraRect, UPDATE_MARGIN);
        setExpanded(visibleRect, cameraRect, VISIBLE_MARGIN);
        setExpanded(extendedCameraRect, cameraRect, VISIBLE_MARGIN * 2);
        setExpanded(removalRect, cameraRect, REMOVAL_MARGIN);
        setExpanded(entryRect, cameraRect, -20);
        visibleRect.type = 1001;
    }

    private static void setExpanded(Rect out, Rect source, float margin) {
        out.set(source.left - margin, source.top - margin, source.getWidth() + margin * 2, source.getHeight() + margin * 2);
    }

    /** Prepares an entity the bullet manager updates itself. */
    public void prepareEntityUpdate(Entity entity) {
        if (entity.gameObject != null) {
            entity.gameObject.deltaTime = Gdx.graphics == null ? EntityTimeLineManager.FRAME_TIME : Gdx.graphics.getDeltaTime() * GameManager.timeScale;
        }
        entity.mapFrame = frame;
    }

    /**
     * One frame: pending entities join, cinematics advance, then each live entity inside the
     * update rect runs onBeforeLogic, updateEntity, updateAnimation and onAfterLogic (entities
     * outside get isCulled); contacts are tested at the end.
     */
    public void update() {
        frame++;
        updateRects();
        for (int i = 0; i < pendingEntities.size(); i++) {
            addEntity(pendingEntities.get(i));
        }
        pendingEntities.clear();
        entitiesWithGameObjects.clear();
        CinematicManager.update();
        int count = entities.size();
        for (int i = 0; i < count && i < entities.size(); i++) {
            Entity entity = entities.get(i);
            if (entity.mapFrame == frame || entity.toRemove) {
                continue;
            }
            if (!entity.isGUIEntity && !entity.alwaysUpdate && !entity.isInsideRect(updateRect)) {
                entity.isCulled = true;
                continue;
            }
            entity.isCulled = false;
            updateOne(entity);
        }
        for (int i = 0; i < playerCustomBullets.size(); i++) {
            CustomBullet bullet = playerCustomBullets.get(i);
            if (bullet.mapFrame != frame && !bullet.toRemove) {
                updateOne(bullet);
            }
        }
        updateFloatingTexts();
        CollisionManager.update();
    }

    private void updateOne(Entity entity) {
        prepareEntityUpdate(entity);
        try {
            entity.onBeforeLogic();
            entity.updateEntity();
            entity.updateAnimation();
            entity.onAfterLogic();
            if (entity.gameObject != null) {
                entity.gameObject.hasUpdated = true;
                entitiesWithGameObjects.add(entity);
            }
        } catch (RuntimeException e) {
            Debug.log("Update failed for " + entity + ": " + e);
            e.printStackTrace();
        }
    }

    /** After the update: postUpdate for each live entity, then removal of the entities marked so. */
    public void postUpdate() {
        for (int i = 0; i < entities.size(); i++) {
            Entity entity = entities.get(i);
            if (!entity.toRemove && !entity.isCulled) {
                entity.postUpdate();
            }
        }
        removeMarkedEntities();
    }

    private void removeMarkedEntities() {
        for (int i = entities.size() - 1; i >= 0; i--) {
            Entity entity = entities.get(i);
            if (entity.toRemove) {
                removeEntity(entity);
                entity.onIdle();
                entity.destroyAll();
            }
        }
        for (int i = playerCustomBullets.size() - 1; i >= 0; i--) {
            CustomBullet bullet = playerCustomBullets.get(i);
            if (bullet.toRemove) {
                playerCustomBullets.removeAt(i);
                bullet.destroyAll();
            }
        }
    }

    public void paint(PolygonSpriteBatch batch) {
        render(batch);
    }

    /** Draws the live entities by depth, then the deferred draws and the additive queue. */
    public void render(PolygonSpriteBatch batch) {
        java.util.ArrayList<Entity> sorted = new java.util.ArrayList<>(entities.size());
        int stamp = -(++renderPass);
        for (int i = 0; i < entities.size(); i++) {
            Entity entity = entities.get(i);
            if (entity.drawStamp != stamp && !entity.toRemove && !entity.hidden) {
                entity.drawStamp = stamp;
                sorted.add(entity);
            }
        }
        for (int i = 0; i < playerCustomBullets.size(); i++) {
            CustomBullet bullet = playerCustomBullets.get(i);
            if (!bullet.toRemove && !bullet.hidden) {
                sorted.add(bullet);
            }
        }
        java.util.Collections.sort(sorted, DEPTH_ORDER);
        for (int i = 0; i < sorted.size(); i++) {
            Entity entity = sorted.get(i);
            Point offset = entity.isGUIEntity ? viewPosition : cameraPosition;
            if (entity.isGUIEntity || entity.isVisibleIn(visibleRect)) {
                try {
                    entity.drawDebugInfo(batch, offset);
                    entity.drawHealthBar(batch, offset);
                } catch (RuntimeException e) {
                    Debug.log("Draw failed for " + entity + ": " + e);
                    e.printStackTrace();
                }
            }
        }
        for (int i = 0; i < deferredDraws.size(); i++) {
            deferredDraws.get(i).drawEntity(batch, cameraPosition);
        }
        deferredDraws.clear();
        drawFloatingTexts(batch);
        AdditiveObjectManager.drawAll(batch, cameraPosition);
    }

    /**
     * Overlay of the gameplay view, drawn over all entities: each visible entity's foreground and,
     * with debug on, its debug overlay (drawDebugEntity -> drawOverlay).
     */
    public void renderOverlay(PolygonSpriteBatch batch) {
        for (int i = 0; i < entities.size(); i++) {
            Entity entity = entities.get(i);
            if (!entity.toRemove && !entity.hidden && !entity.isCulled) {
                Point offset = entity.isGUIEntity ? viewPosition : cameraPosition;
                entity.drawForeground(batch, offset);
                if (Debug.enabled) {
                    entity.drawDebugEntity(batch, offset);
                }
            }
        }
    }

    /** Last pass (after the GUI): draws and forgets the queued entities. */
    public void paintOverlay(PolygonSpriteBatch batch, ArrayList<Entity> queue) {
        for (int i = 0; i < queue.size(); i++) {
            Entity entity = queue.get(i);
            if (!entity.toRemove) {
                entity.drawEntity(batch, cameraPosition);
            }
        }
        queue.clear();
    }

    /** The entity is drawn once more in the overlay pass (effects above the GUI). */
    public void queueForDrawing(Entity entity) {
        overlay.add(entity);
    }

    /** The entity is drawn once more after all entities of this frame. */
    public void deferDraw(Entity entity) {
        deferredDraws.add(entity);
    }

    private static final java.util.Comparator<Entity> DEPTH_ORDER = new java.util.Comparator<Entity>() {
        @Override
        public int compare(Entity a, Entity b) {
            return Float.compare(a.depth, b.depth);
        }
    };

    ////////////////////////////////////////////////////////////////// floating texts

    /** A short text that rises and fades (score popups). */
    public static class FloatingText {
        public String text;
        public Point position;
        public Point velocity;
        public int red, green, blue;
        public float scale;
        public boolean fade;
        public int tag;
        public GameFont font;
        public long startTime;
        public int duration;

        public float getProgress() {
            return duration <= 0 ? 1 : Math.min(1f, (System.currentTimeMillis() - startTime) / (float) duration);
        }
    }

    /** Shows text at position (world), moving by velocity every frame, for durationMillis. */
    public void addFloatingText(String text, int durationMillis, Point position, Point velocity, int red, int green, int blue, float scale, boolean fade, int tag, GameFont font) {
        FloatingText floating = new FloatingText();
        floating.text = text;
        floating.duration = durationMillis;
        floating.position = new Point(position.x, position.y);
        floating.velocity = velocity == null ? new Point() : new Point(velocity.x, velocity.y);
        floating.red = red;
        floating.green = green;
        floating.blue = blue;
        floating.scale = scale;
        floating.fade = fade;
        floating.tag = tag;
        floating.font = font;
        floating.startTime = System.currentTimeMillis();
        floatingTexts.add(floating);
    }

    private void updateFloatingTexts() {
        for (int i = floatingTexts.size() - 1; i >= 0; i--) {
            FloatingText floating = floatingTexts.get(i);
            floating.position.x += floating.velocity.x;
            floating.position.y += floating.velocity.y;
            if (floating.getProgress() >= 1) {
                floatingTexts.removeAt(i);
            }
        }
    }

    private void drawFloatingTexts(PolygonSpriteBatch batch) {
        for (int i = 0; i < floatingTexts.size(); i++) {
            FloatingText floating = floatingTexts.get(i);
            if (floating.font == null) {
                continue;
            }
            int alpha = floating.fade ? (int) (255 * (1 - floating.getProgress())) : 255;
            float width = floating.font.getStringWidth(floating.text) * floating.scale;
            floating.font.drawScaledString(floating.text, batch, floating.position.x - cameraPosition.x - width / 2,
                    floating.position.y - cameraPosition.y, floating.red, floating.green, floating.blue, alpha, floating.scale, floating.scale);
        }
    }

    ////////////////////////////////////////////////////////////////// unloading

    /** Unloads the map: every entity is disposed and destroyed, bitmaps and skeletons are freed. */
    public void dispose() {
        CinematicManager.clear();
        for (int i = entities.size() - 1; i >= 0; i--) {
            Entity entity = entities.get(i);
            try {
                entity.dispose();
                entity.destroy();
            } catch (RuntimeException e) {
                Debug.log("Dispose failed for " + entity + ": " + e);
            }
        }
        entities.clear();
        gameObjects.clear();
        pendingEntities.clear();
        overlay.clear();
        deferredDraws.clear();
        guiButtons.clear();
        playerCustomBullets.clear();
        collisionPolys.clear();
        movingPolygons.clear();
        pathFindingTerrains.clear();
        floatingTexts.clear();
        entityGrid.clear();
        collisionManager.clear();
        Object[] keys = bitmaps.getAllKeys();
        for (Object key : keys) {
            Bitmap bitmap = bitmaps.get(key);
            if (bitmap != null) {
                bitmap.dispose();
            }
        }
        bitmaps.clear();
        Object[] skeletonKeys = skeletonResources.getAllKeys();
        for (Object key : skeletonKeys) {
            SkeletonResources resources = skeletonResources.get(key);
            if (resources != null) {
                resources.dispose();
            }
        }
        skeletonResources.clear();
        if (instance == this) {
            entityMap.clear();
            wavesByName.clear();
            spawnerMap.clear();
        }
        loaded = false;
    }

    ////////////////////////////////////////////////////////////////// spatial grid

    /**
     * Uniform grid of the map's entities (cells of CELL_SIZE map units in a GRID_SIZE square
     * around the origin, clamped at the border). Each entity knows the cells it is in
     * (Entity.indices).
     */
    public static class EntityGrid {

        public static final float CELL_SIZE = 512.0F;
        public static final int GRID_SIZE = 64;

        /** One cell: the entities overlapping it. */
        public static class Cell {
            public Entity[] entities = new Entity[0];
        }

        public final Cell[] cells = new Cell[GRID_SIZE * GRID_SIZE];

        public EntityGrid() {
            for (int i = 0; i < cells.length; i++) {
                cells[i] = new Cell();
            }
        }

        private static int column(float x) {
            int c = (int) Math.floor(x / CELL_SIZE) + GRID_SIZE / 2;
            return Math.max(0, Math.min(GRID_SIZE - 1, c));
        }

        /** Puts the entity into the cells its edges (or position) cover. */
        public void addEntity(Entity entity) {
            if (entity.position == null) {
                return;
            }
            float l = Math.min(entity.left, entity.right);
            float r = Math.max(entity.left, entity.right);
            float t = Math.min(entity.top, entity.bottom);
            float b = Math.max(entity.top, entity.bottom);
            if (r - l <= 0 || b - t <= 0) {
                l = r = entity.position.x;
                t = b = entity.position.y;
            }
            int c0 = column(l), c1 = column(r), r0 = column(t), r1 = column(b);
            int[] list = new int[(c1 - c0 + 1) * (r1 - r0 + 1)];
            int n = 0;
            for (int row = r0; row <= r1; row++) {
                for (int col = c0; col <= c1; col++) {
                    int index = row * GRID_SIZE + col;
                    list[n++] = index;
                    Cell cell = cells[index];
                    Entity[] grown = new Entity[cell.entities.length + 1];
                    System.arraycopy(cell.entities, 0, grown, 0, cell.entities.length);
                    grown[grown.length - 1] = entity;
                    cell.entities = grown;
                }
            }
            entity.indices = list;
            entity.gridNode = cells[list[0]];
        }

        public void removeEntity(Entity entity) {
            if (entity.indices == null) {
                return;
            }
            for (int index : entity.indices) {
                Cell cell = cells[index];
                int found = -1;
                for (int i = 0; i < cell.entities.length; i++) {
                    if (cell.entities[i] == entity) {
                        found = i;
                        break;
                    }
                }
                if (found >= 0) {
                    Entity[] shrunk = new Entity[cell.entities.length - 1];
                    System.arraycopy(cell.entities, 0, shrunk, 0, found);
                    System.arraycopy(cell.entities, found + 1, shrunk, found, shrunk.length - found);
                    cell.entities = shrunk;
                }
            }
            entity.indices = new int[0];
            entity.gridNode = null;
        }

        /** Moves the entity to the cells of its current edges. */
        public void update(Entity entity) {
            removeEntity(entity);
            addEntity(entity);
        }

        public void updateEntity(Entity entity) {
            update(entity);
        }

        public void updateObject(Entity entity) {
            update(entity);
        }

        public void refresh(Entity entity) {
            update(entity);
        }

        /** Entities of the cell holding the point. */
        public Entity[] getEntitiesAt(float x, float y) {
            return cells[column(y) * GRID_SIZE + column(x)].entities;
        }

        public void clear() {
            for (Cell cell : cells) {
                cell.entities = new Entity[0];
            }
        }
    }
}
