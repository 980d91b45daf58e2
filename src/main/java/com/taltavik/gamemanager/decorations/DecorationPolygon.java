/*
 * A map decoration entity drawn from textured polygon faces. The constructor turns EntityMapInfo
 * points, uvs, indices and tint values into interleaved vertex arrays, works out edges and a
 * parallax factor from the transform depth, and may set UV scroll speeds. Polygons that have a
 * scroll speed and "originalBounds" register in two static tables. createSharedObjects reads those
 * tables, groups the polygons under EmptyObject parents and clears the tables, so it has to run
 * after every such polygon is constructed. Shared polygons scroll their UVs in onStep and the rest
 * in drawEntity. Visibility tests, drawing and the edge getters all shift the bounds by camera
 * distance times parallax.
 */
package com.taltavik.gamemanager.decorations;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonFace;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.EmptyObject;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ViewOptimization;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.HashSet;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class DecorationPolygon extends Entity {

    /**
     * One face per point list; each vertices array holds 5 floats per vertex (x, y, packed color,
     * u, v), and the scroll code edits offsets 3 and 4 in place.
     */
    public PolygonFace[] faces;
    public int alpha;
    /**
     * UV change per step: the negated speed property divided by the bounds width or height, so it
     * is a fraction of the texture per step.
     */
    public float uvScrollSpeedX;
    public float uvScrollSpeedY;
    public Point[] collisionPoints;
    /**
     * Accumulated scroll amount; once it passes 1, both it and every vertex's UV are pulled back
     * by 1.
     */
    public float uvOffsetX;
    public float uvOffsetY;

    public float pivotX;
    public float pivotY;
    /**
     * Edges taken from transform plus bounds at construction; moveBy shifts them, but the parallax
     * widening and onAfterCreated leave them alone.
     */
    public float baseLeft;
    public float baseRight;
    public float baseTop;
    public float baseBottom;

    public boolean isMoving;
    /**
     * -depth/1000 for moving polygons, otherwise 0; a depth of 500 gives -0.5, so the polygon
     * drifts half the camera's offset the other way.
     */
    public float parallax;
    public boolean visible;

    /**
     * A locked axis uses zero parallax in visibility, drawing and the edge getters, and skips
     * widening in applyParallaxOffset.
     */
    public boolean lockX;
    public boolean lockY;

    /**
     * Makes a nested dispose call on the same object return at once.
     */
    public boolean disposing = false;
    /**
     * Set by registerSharedBounds; it picks onStep rather than drawEntity as the place where UVs
     * scroll.
     */
    public boolean isShared=false;
    /**
     * Distinct bounds arrays; registerSharedBounds compares values itself, so matching polygons go
     * under the first array stored with those values.
     */
    public static final HashSet<float []> sharedBoundsSet = new HashSet<>();
    /**
     * For each key array in sharedBoundsSet, the polygons registered under it.
     */
    public static final DictionaryKeyValue<float [],ArrayList<DecorationPolygon>> sharedBoundsOwners = new DictionaryKeyValue<>();

    /**
     * Local offsets read as left [0], top [1], right [2], bottom [3] relative to position.
     */
    public float[] bounds2;

    /**
     * The order matters: lockX, lockY and parallax are set before applyParallaxOffset reads them,
     * and the face arrays are sized before a builder fills them.
     */
    public DecorationPolygon(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        pathNodes = new ArrayList();
        bounds2 = entityMapInfo.bounds;

        // For example, transform x 100 and bounds2[0] -20 give left and baseLeft 80.
        left = baseLeft = entityMapInfo.transform[0] + bounds2[0];
        right = baseRight = entityMapInfo.transform[0] + bounds2[2];
        top = baseTop = entityMapInfo.transform[1] + bounds2[1];
        bottom = baseBottom = entityMapInfo.transform[1] + bounds2[3];

        faces = new PolygonFace[entityMapInfo.points.length];

        // The color source is chosen in order: per-vertex H values, then per-face G values, then
        // one F color for every vertex.
        if (entityMapInfo.edgeValuesH != null)
            buildFacesFromH(entityMapInfo);
        else if (entityMapInfo.edgeValuesG != null)
            buildFacesFromG(entityMapInfo);
        else
            buildFacesFromF(entityMapInfo);

        // Depths over 20 count as moving unless the "move" property says otherwise; the computed
        // value is the default when the property is absent.
        isMoving = Math.abs(entityMapInfo.transform[2]) > 20;
        isMoving = Boolean.parseBoolean(entityMapInfo.properties.getOrDefault("move", isMoving + ""));

        // moveWithPlayer forces movement, sets isFlipped, and writes its depth into the transform
        // so the parallax and offset steps below use it.
        if (entityMapInfo.properties.containsKey("moveWithPlayer")) {
            isMoving = true;
              isFlipped=true;
            entityMapInfo.transform[2] = Float.parseFloat(entityMapInfo.properties.get("moveWithPlayer"));
            position.z = entityMapInfo.transform[2];
        }

        // For example, depth 200 gives parallax -0.2; depth 20 or less without an override gives
        // 0.
        parallax = isMoving ? -entityMapInfo.transform[2] / 1000.0f : 0.0f;

        lockX = Boolean.parseBoolean(entityMapInfo.properties.getOrDefault("lockX", "false"));
        lockY = Boolean.parseBoolean(entityMapInfo.properties.getOrDefault("lockY", "false"));

        // Only depths under 1000 are widened; the widening factor divides by 1000 minus the depth.
        if (Math.abs(entityMapInfo.transform[2]) < 1000.0f)
            applyParallaxOffset(entityMapInfo);

        Utility.checkBounds(bounds2[0], bounds2[1], bounds2[2], bounds2[3]);
        visible = true;



      // Speed is normalized by the width of originalBounds when given, otherwise bounds2; a speed
      // of 10 over a width of 200 gives uvScrollSpeedX -0.05.
      if  (entityMapInfo.properties.containsKey("uvScrollSpeedX")) {
          float [] localBounds = bounds2;
          if(entityMapInfo.properties.get("originalBounds")!=null){
              localBounds = Utility.parseFloatArray(entityMapInfo.properties.get("originalBounds"));
          }
          float x = Math.abs(localBounds[2] - localBounds[0]);
          uvScrollSpeedX = -Float.parseFloat(entityMapInfo.properties.get("uvScrollSpeedX")) / x;
          if(entityMapInfo.properties.get("originalBounds")!=null){
             registerSharedBounds(localBounds);
          }
      }

      if  (entityMapInfo.properties.containsKey("uvScrollSpeedY")) {
          float [] localBounds = bounds2;
          if(entityMapInfo.properties.get("originalBounds")!=null){
              localBounds = Utility.parseFloatArray(entityMapInfo.properties.get("originalBounds"));
          }
          float y = Math.abs(localBounds[3] - localBounds[1]);
          uvScrollSpeedY = -Float.parseFloat(entityMapInfo.properties.get("uvScrollSpeedY")) / y;
          // isShared is already true if the X branch registered, so a polygon with both speeds
          // goes into the tables only once.
          if(entityMapInfo.properties.get("originalBounds")!=null && !isShared){
              registerSharedBounds(localBounds);
          }
      }


    }

    /**
     * Casts each index to short, keeping the low 16 bits of each value.
     */
    public static short[] toShortArray(int[] indices) {
        short[] shortArray = new short[indices.length];
        for (int i = 0; i < indices.length; i++) {
            shortArray[i] = (short) indices[i];
        }
        return shortArray;
    }


    // Groups the polygons sharing the same original bounds under one EmptyObject per distinct position.
    public static void createSharedObjects(){
        // One pass per distinct bounds entry; uniquePoints is cleared and reused for each one.
        Iterator<float[]> keys = sharedBoundsSet.iterator();
        ArrayList<com.taltavik.gamemanager.Point> uniquePoints=  new ArrayList<>();
        while (keys.hasNext()) {
            uniquePoints.clear();
            float [] bounds = keys.next();
            ArrayList<DecorationPolygon> list = sharedBoundsOwners.get(bounds);

            // Collects the distinct owner positions by exact x and y float equality; later
            // duplicates are dropped.
            for (int i = 0; i < list.size(); i++) {
                com.taltavik.gamemanager.Point newPoint=list.get(i).position;
                boolean isUnique=true;
                if(uniquePoints.size()==0) {
                    uniquePoints.add(list.get(i).position);
                }else {
                    for (int j=0;j<uniquePoints.size();j++){
                        com.taltavik.gamemanager.Point current=uniquePoints.get(j);
                        if(current.x==newPoint.x && current.y==newPoint.y){
                            isUnique=false;
                        }
                    }

                    if(isUnique) uniquePoints.add(newPoint);
                }
            }

            // One EmptyObject per distinct position, at depth 0 and carrying the shared bounds;
            // the hash plus a unique id makes each name distinct.
            for (int i=0;i<uniquePoints.size();i++) {
                EntityMapInfo emptyObjectEntityMapInfo= new EntityMapInfo();
                emptyObjectEntityMapInfo.initialize();
                emptyObjectEntityMapInfo.transform[0]=uniquePoints.get(i).x;
                emptyObjectEntityMapInfo.transform[1]=uniquePoints.get(i).y;
                emptyObjectEntityMapInfo.transform[2]=0;
                emptyObjectEntityMapInfo.bounds=bounds;
                emptyObjectEntityMapInfo.name = "EmptyObject"+bounds.hashCode()+ PlatformService.getUniqueId();
                EmptyObject emptyObject=new EmptyObject(emptyObjectEntityMapInfo);
                emptyObject.children= new ArrayList<>();
                // Owners whose position exactly equals the new object's position become its
                // children.
                for (int j=0;j<list.size();j++){
                  com.taltavik.gamemanager.Point current=list.get(j).position;
                  if(current.x==emptyObject.position.x   && current.y==emptyObject.position.y) {
                      emptyObject.children.add((Entity) list.get(j));
                      // Polygons flagged by moveWithPlayer lose isShared here, so they go back to
                      // scrolling in drawEntity.
                      if(list.get(j).isFlipped) list.get(j).isShared=false;
                  }
                }

                emptyObject.updateChildrenOnly= true;
                PolygonMap.getInstance().addEntity((Entity) emptyObject);
                EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(),(Entity) emptyObject,emptyObjectEntityMapInfo.name,emptyObjectEntityMapInfo.properties);
            }
        }
        // Emptying the tables means polygons constructed afterwards start a new grouping.
        uniquePoints.clear();
        sharedBoundsSet.clear();
        sharedBoundsOwners.clear();

    }

    /**
     * Packs per-vertex RGBA from edgeValuesH[i][j] with Color.toFloatBits into slot 2 of each
     * 5-float vertex.
     */
    public final void buildFacesFromH(EntityMapInfo entityMapInfo) {
        for (int i = 0; i < entityMapInfo.points.length; i++) {
            // Five floats per vertex: x, y, packed color, u, v.
            float[] vertexData = new float[entityMapInfo.points[i].length * 5];

            if (entityMapInfo.edgeValuesH != null) {
                int index = 0;
                for (int j = 0; j < entityMapInfo.points[i].length; j++) {
                    vertexData[index++] = entityMapInfo.points[i][j][0];
                    vertexData[index++] = entityMapInfo.points[i][j][1];
                    vertexData[index++] = Color.toFloatBits(entityMapInfo.edgeValuesH[i][j][0], entityMapInfo.edgeValuesH[i][j][1], entityMapInfo.edgeValuesH[i][j][2], entityMapInfo.edgeValuesH[i][j][3]);
                    vertexData[index++] = entityMapInfo.uvs[i][j][0];
                    vertexData[index++] = entityMapInfo.uvs[i][j][1];
                }
            }

            // Indices come from the same face i and are narrowed to short for the face.
            faces[i] = new PolygonFace(vertexData, toShortArray(entityMapInfo.indices[i]), entityMapInfo.textures[i]);
        }
    }

    /**
     * Used when neither H nor G values exist; every vertex of every face gets the one edgeValuesF
     * color.
     */
    public final void buildFacesFromF(EntityMapInfo entityMapInfo) {
        for (int i = 0; i < entityMapInfo.points.length; i++) {
            float[] vertexData = new float[entityMapInfo.points[i].length * 5];

            int index = 0;
            for (int j = 0; j < entityMapInfo.points[i].length; j++) {
                vertexData[index++] = entityMapInfo.points[i][j][0];
                vertexData[index++] = entityMapInfo.points[i][j][1];
                vertexData[index++] = Color.toFloatBits(entityMapInfo.edgeValuesF[0], entityMapInfo.edgeValuesF[1], entityMapInfo.edgeValuesF[2], entityMapInfo.edgeValuesF[3]);
                vertexData[index++] = entityMapInfo.uvs[i][j][0];
                vertexData[index++] = entityMapInfo.uvs[i][j][1];
            }

            faces[i] = new PolygonFace(vertexData, toShortArray(entityMapInfo.indices[i]), entityMapInfo.textures[i]);
        }
    }

    /**
     * Uses one color per face, edgeValuesG[i], for all of that face's vertices.
     */
    public final void buildFacesFromG(EntityMapInfo entityMapInfo) {
        for (int i = 0; i < entityMapInfo.points.length; i++) {
            float[] vertexData = new float[entityMapInfo.points[i].length * 5];

            if (entityMapInfo.edgeValuesG != null) {
                int index = 0;
                for (int j = 0; j < entityMapInfo.points[i].length; j++) {
                    vertexData[index++] = entityMapInfo.points[i][j][0];
                    vertexData[index++] = entityMapInfo.points[i][j][1];
                    vertexData[index++] = Color.toFloatBits(entityMapInfo.edgeValuesG[i][0], entityMapInfo.edgeValuesG[i][1], entityMapInfo.edgeValuesG[i][2], entityMapInfo.edgeValuesG[i][3]);
                    vertexData[index++] = entityMapInfo.uvs[i][j][0];
                    vertexData[index++] = entityMapInfo.uvs[i][j][1];
                }
            }

            faces[i] = new PolygonFace(vertexData, toShortArray(entityMapInfo.indices[i]), entityMapInfo.textures[i]);
        }
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void updateAnimation() {

    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Widens the culling edges so a parallax-shifted polygon is not culled too early, using the
     * factor |depth|/(1000-|depth|). With viewWidth 1000, bounds2[0] -50 and depth 500 (factor 1,
     * parallax -0.5), left_ = 1100 - 50 = 1050.
     */
    public void applyParallaxOffset(EntityMapInfo entityMapInfo) {
        if (!lockX) {
            float left_ = (GameManager.viewWidth * 2.2f / 2.0f - (bounds2[0] * Math.signum(parallax))) * (Math.abs(entityMapInfo.transform[2]) / (1000.0f - Math.abs(entityMapInfo.transform[2])));
            left -= left_;
            float right_ = (GameManager.viewWidth * 2.2f / 2.0f + (bounds2[2] * Math.signum(parallax))) * (Math.abs(entityMapInfo.transform[2]) / (1000.0f - Math.abs(entityMapInfo.transform[2])));
            right += right_;
        }
        if (!lockY) {
            float top_ = ((GameManager.viewHeight * 2.2f) / 2.0f - (bounds2[1] * Math.signum(parallax))) * (Math.abs(entityMapInfo.transform[2]) / (1000.0f - Math.abs(entityMapInfo.transform[2])));
            top -= top_;
            float bottom_ = ((GameManager.viewHeight * 2.2f) / 2.0f + (bounds2[3] * Math.signum(parallax))) * (Math.abs(entityMapInfo.transform[2]) / (1000.0f - Math.abs(entityMapInfo.transform[2])));
            bottom += bottom_;
        }
    }

    @Override
    public void readBounds(EntityMapInfo entityMapInfo) {

    }

    @Override
    public boolean isVisibleIn(Rect rect) {
        if (isGUIEntity) {
            if (PolygonMap.referencePoint == null)
                return isInsideRect(rect);
            if (left - PolygonMap.referencePoint.x < GameManager.viewWidth && right - PolygonMap.referencePoint.x > 0 && top - PolygonMap.referencePoint.y < GameManager.viewHeight && bottom - PolygonMap.referencePoint.y > 0) {
                return true;
            }
            return false;
        } else {

            if(rect.type==1001) {
                // Camera x 300, position x 100 and parallax -0.5 give deltaX -100.
                float deltaX=   (CameraController.getX() - position.x) * (lockX ? 0f : (parallax));
                float deltaY=   (CameraController.getY() - position.y) * (lockY ? 0f : (parallax));
                if ((position.x + deltaX + bounds2[0]) < rect.right && (position.x + deltaX + bounds2[2]) > rect.left && (position.y + deltaY + bounds2[1]) < rect.bottom && (position.y + deltaY + bounds2[3]) > rect.top) {
                    return true;
                }
                return false;
            }
            return isInsideRect(rect);
        }
    }

    @Override
    public void onChildAdded(int _animID, Entity entity) {

    }

    @Override
    public void onAnimationEvent(int _animID, float frameIndex, String eventName) {

    }

    @Override
    public void onAnimationComplete(int _animID) {

    }

    @Override
    public void handleCinematicEvent(String target, String[] data, Cinematic cinematic) {
        // data[1] carries the value; anything other than "true" hides the polygon.
        if (target.equalsIgnoreCase("visible")) {
            visible = data[1].equalsIgnoreCase("true");
        }
    }

    @Override
    public void loadTutorialEntities() {
        super.loadTutorialEntities();
    }

    @Override
    public boolean isInsideRect(Rect rect) {
        if (isGUIEntity) {
            if (PolygonMap.referencePoint != null) {
                if (left - PolygonMap.referencePoint.x < GameManager.viewWidth && right - PolygonMap.referencePoint.x > 0 && top - PolygonMap.referencePoint.y < GameManager.viewHeight && bottom - PolygonMap.referencePoint.y > 0) {
                    return true;
                }
                return false;
            }
        }
        // Here the rect's own origin stands in for the camera when computing the parallax shift.
        float deltaX= (rect.getX() - position.x) * (lockX ? 0f : (parallax));
        float deltaY= (rect.getY() - position.y) * (lockY ? 0f : (parallax));
            if ((left + deltaX) < rect.right && (right + deltaX) > rect.left && (top + deltaY) < rect.bottom && (bottom + deltaY) > rect.top) {
                return true;
            }
        return false;
    }


    @Override
    public void onReset() {

    }

    @Override
    public void onStep() {
        super.onStep();
        if(!isShared){
            return;
         }
        if (uvScrollSpeedX != 0f && !Game.isAdLoadPending) {
            uvOffsetX += uvScrollSpeedX;
            for (PolygonFace face : faces) {
                for (int i = 0; i < face.vertices.length; i += 5) {
                    float value = face.vertices[(i + 3)];
                    // With the offset at 0.98 and speed 0.05, the offset reaches 1.03, each u
                    // becomes u - 1 + 0.05, and the offset wraps to 0.03.
                    value = uvOffsetX > 1 ? value - 1 : value;
                    face.vertices[(i + 3)] = value + uvScrollSpeedX;
                }
            }

            uvOffsetX = uvOffsetX > 1 ? uvOffsetX - 1 : uvOffsetX;
        }

        if (uvScrollSpeedY != 0f && !Game.isAdLoadPending) {
            uvOffsetY += uvScrollSpeedY;
            for (PolygonFace face : faces) {
                for (int i = 0; i < face.vertices.length; i += 5) {
                    float value = face.vertices[(i + 4)];
                    value = uvOffsetY > 1 ? value - 1 : value;
                    face.vertices[(i + 4)] = value + uvScrollSpeedY;
                }
            }

            uvOffsetY = uvOffsetY > 1 ? uvOffsetY - 1 : uvOffsetY;
        }
    }

    @Override
    public void onSwitchString(Switch_v2 switch_v2, String eventType, String eventOption) {
        // Any option other than "true" hides the polygon.
        if (eventType.equalsIgnoreCase("visible")) {
            visible = eventOption.equalsIgnoreCase("true");
        }
    }

    @Override
    public void drawEntity(PolygonSpriteBatch renderCanvas, Point cameraPosForPF) {
        // When this flag is set, both scrolling and drawing are skipped.
        if(ViewOptimization.decoPolygonStopped) return;

        // Polygons that are not shared scroll their UVs here; shared ones scroll in onStep.
        if(!isShared && !Game.isAdLoadPending) {
            if (uvScrollSpeedX != 0f) {
                uvOffsetX += uvScrollSpeedX;
                for (PolygonFace face : faces) {
                    for (int i = 0; i < face.vertices.length; i += 5) {
                        float value = face.vertices[(i + 3)];
                        value = uvOffsetX > 1 ? value - 1 : value;
                        face.vertices[(i + 3)] = value + uvScrollSpeedX;
                    }
                }

                uvOffsetX = uvOffsetX > 1 ? uvOffsetX - 1 : uvOffsetX;
            }

            if (uvScrollSpeedY != 0f) {
                uvOffsetY += uvScrollSpeedY;
                for (PolygonFace face : faces) {
                    for (int i = 0; i < face.vertices.length; i += 5) {
                        float value = face.vertices[(i + 4)];
                        value = uvOffsetY > 1 ? value - 1 : value;
                        face.vertices[(i + 4)] = value + uvScrollSpeedY;
                    }
                }

                uvOffsetY = uvOffsetY > 1 ? uvOffsetY - 1 : uvOffsetY;
            }
        }

        if (visible) {
            // The same parallax shift as in isVisibleIn, applied to the draw position.
            float deltaX= (CameraController.getX() - position.x) * (lockX ? 0f : (parallax));
            float deltaY= (CameraController.getY() - position.y) * (lockY ? 0f : (parallax));
            // Debug mode forces alpha to 100; otherwise it is the inherited bounds color's alpha
            // scaled to 0-255.
            if(Debug.debugEnabled){
            alpha=100;
            }else{
                alpha = (int) (bounds.a * 255);
            }
            // If any player's camera-relative position is inside the collision polygon placed at
            // the shifted position, alpha drops to 100; the break leaves only the player loop.
            if((collisionPoints != null)){
                for (int j=0;j<collisionPoints.length;j++)
                {
                    Iterator<Player> it = ViewGameplay.playerQuery.getPlayers().iterator();
                    while (it.hasNext()){
                        com.taltavik.gamemanager.Point playerPoint = it.next().position;
                        if (Utility.isPointInsidePolygon((playerPoint.x - cameraPosForPF.x), (playerPoint.y - cameraPosForPF.y), collisionPoints,(position.x - cameraPosForPF.x + deltaX), (position.y - cameraPosForPF.y + deltaY))) {
                            alpha = 100;
                            break;
                        }
                    }
                }
            }

            for (PolygonFace polygonFace : faces) {
                // Each face is drawn at its camera-relative, parallax-shifted position, tinted
                // with the bounds color's rgb scaled to 0-255.
                Bitmap.drawPolygon(renderCanvas, polygonFace.vertices, position.x - cameraPosForPF.x + deltaX, position.y - cameraPosForPF.y + deltaY, position.z, z, getScaleX(), getScaleY(), polygonFace.indices, polygonFace.texture, (int) (bounds.r * 255), (int) (bounds.g * 255), (int) (bounds.b * 255), alpha, pivotX, pivotY);
            }
        }
    }

    @Override
    public PolygonFace[] getPolygonFaces() {
        return faces;
    }

    @Override
    public void dispose() {
        if (disposing)
            return;

        disposing = true;
        faces = null;
        bounds2 = null;
        super.dispose();
        disposing = false;
    }

    @Override
    public void onAfterCreated() {
        float px = position.x,py = position.y;
        left = px + bounds2[0];
        right = px + bounds2[2];
        top = py + bounds2[1];
        bottom = py + bounds2[3];
    }

    @Override
    public void onAfterLogic() {
        if(timeLineManager == null || timeLineManager.playDirection == 0)
            return;

        onAfterCreated();

        if(!isFlipped || timeLineManager == null ||!timeLineManager.isPlaying || timeLineManager.speed == 0)
            return;

        // For flipped polygons on a playing timeline, compares the map width with the distance
        // covered so far.
        PolygonMap polygonMap = PolygonMap.getInstance();
        float deltaP = polygonMap.maxPoint.x - polygonMap.minPoint.x;

        float deltaB = bounds2[2] - bounds2[0];
        // Bounds width 400 at time 5 of 10 gives deltaD 200; a map width of 300 then gives speed
        // -0.5, so the timeline plays backward at scale 0.5.
        float deltaD = deltaB * timeLineManager.currentTime/timeLineManager.duration;

        float speed = (deltaD - deltaP) / deltaD ;

        // A map with zero width, or no progress along the bounds, resets the timeline to forward
        // play at normal scale.
        if(Math.abs(deltaP) > 0 && deltaD != 0){
            if(speed < 0)
                timeLineManager.playDirection = -1;
            else
                timeLineManager.playDirection = 1;
            timeLineManager.timeScale = Math.abs(speed);
        }else {
            timeLineManager.timeScale = 1;
            timeLineManager.playDirection = 1;
        }

    }

    @Override
    public void moveBy(float x, float y, float rotation, float scaleX, float scaleY) {
        super.moveBy(x, y, rotation, scaleX, scaleY);
        left += x;
        right +=x;
        top +=y;
        bottom +=y;
        baseLeft += x;
        baseRight += x;
        baseTop += y;
        baseBottom += y;
    }
    @Override
    public float getBottom() {
        // The top and bottom getters add the map camera's vertical distance times the Y parallax,
        // zeroed when lockY is set.
        float effectiveParallax = lockY? 0f : parallax;
        float deltaX = (PolygonMap.mapCamera.getY() - position.y) * effectiveParallax;
        return bottom + deltaX;
    }
    @Override
    public float getTop() {
        float effectiveParallax = lockY? 0f : parallax;
        float deltaX = (PolygonMap.mapCamera.getY() - position.y) * effectiveParallax;
        return top + deltaX;
    }

    @Override
    public float getLeft() {
        // The left and right getters do the same on X, using lockX.
        float effectiveParallax = lockX? 0f : parallax;
        float deltaX = (PolygonMap.mapCamera.getX() - position.x) * effectiveParallax;
        return left + deltaX;
    }

    @Override
    public float getRight() {
        float effectiveParallax = lockX? 0f : parallax;
        float deltaX = (PolygonMap.mapCamera.getX() - position.x) * effectiveParallax;
        return right + deltaX;
    }

    // Files this polygon under an existing entry with equal bounds values, or under a new entry.
    public final void registerSharedBounds(float [] localBounds) {
        // isShared is set before the lookup, which is what lets the constructor's Y branch skip a
        // second registration.
        isShared=true;
        boolean newUniqueBounds=true;
        // With an empty set, the polygon starts a new entry keyed by its own array.
        if(sharedBoundsSet.size()==0){
            sharedBoundsSet.add(localBounds);
            ArrayList<DecorationPolygon> localList=sharedBoundsOwners.get(localBounds);
            if(localList==null) localList=new ArrayList<>();
            localList.add(this);
            sharedBoundsOwners.put(localBounds,localList);
        }else {
            Iterator<float[]> keys = sharedBoundsSet.iterator();
            while (keys.hasNext()){
                float [] key= keys.next();
                // Comparing values means separately parsed arrays with equal values share the
                // first stored key.
                if(key[0]== localBounds[0] && key[1]== localBounds[1] && key[2]== localBounds[2] && key[3]==localBounds[3]){
                    newUniqueBounds=false;
                    ArrayList<DecorationPolygon> list= sharedBoundsOwners.get(key);
                    if(list==null) list = new ArrayList<>();
                    list.add(this);
                    sharedBoundsOwners.put(key, list);
                    break;
                }
            }
            // No entry has these values, so the array becomes a new key whose list holds only this
            // polygon.
            if(newUniqueBounds) {
                sharedBoundsSet.add(localBounds);
                ArrayList<DecorationPolygon> localList = sharedBoundsOwners.get(localBounds);
                if (localList == null) localList = new ArrayList<>();
                localList.add(this);
                sharedBoundsOwners.put(localBounds, localList);
            }
        }
    }
}
