/*
 * Draws a laser as one bitmap strip stretched and rotated between two points, and gives it a
 * four-corner collider whose bounding box is rebuilt from corner offsets. The owning node must
 * call setColliderShape and setEndpoints before updateCollider or paint run, because both read
 * that data. The collider tag and registration in CustomBulletManager's laserBeams list depend on
 * the team, and setToRemove takes the beam back out of that list. While a beam is active and on
 * camera, updateLogic raises the static lowestY to its volume.
 */
package com.taltavik.newgameproject.laserNode;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class LaserBeam extends Enemy {
    /**
     * Shared by every beam: updateLogic only ever raises it, and the two reset methods set it back
     * to 0.
     */
    public static float lowestY = 0;

    public Point startPoint;
    public Point endPoint;

    public LaserBeam(int entityId, EntityMapInfo info, float v, boolean isPlayerTeam, String bitmapName, String anticipationBitmapName, VFXData data) {
        super(entityId, info);
        isCulled = false;

        Bitmap.setPacking(Bitmap.Packing.NONE);

        BitmapCacher.loadLaserAnimations();
        beamBitmap = BitmapCacher.laserAnticipationBitmaps.get(anticipationBitmapName);
        beamBitmap.setWrap(1,0);
        // A zero v falls back to 1 damage, so v = 0 gives 1 and v = 2.5 gives 2.5.
        if(v != 0){
            damage = v;
        }else {
            damage = 1;
        }
        maxVolume = volume;

        // The collider starts with four zeroed corners from new float[4][2]; its real shape
        // arrives later through setColliderShape.
        collider = new CollisionPoly("laserCollider", new float[] {position.x, position.y, position.z}, new float[4][2], left, right, top, bottom, info.properties);
        if(isPlayerTeam) collider.setTag("playerBullet");
        else collider.setTag("enemyBulletNonDestroyable");

        animation = BitmapCacher.laserAnimations.get(bitmapName);
        // Only player-team beams are listed here, and setToRemove(true) takes them out again.
        if(isPlayerTeam) CustomBulletManager.getInstance().laserBeams.add(this);
        disposed = false;
    }


    @Override
    public boolean isVisibleIn(Rect cameraRect) {
        return super.isVisibleIn(cameraRect) ;
    }

    

    @Override
    public void onAdditiveVFXStart(AdditiveVFX vfx, int animation) {
        super.onAdditiveVFXStart(vfx, animation);
        // Drops the reference once the VFX that equals the attached entity starts.
        if(vfx.equals(attachedEntity)) attachedEntity = null;
    }

    public static void resetLowestY() {
        lowestY = 0;
    }

    public static void initLowestY(){
        lowestY = 0;
    }
    

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setHittable(boolean hittable) {

    }

    public boolean isActive() {
        return active;
    }

    public void setLength(float length) {
        // The length is kept in the inherited depth field.
        depth = length;
    }

    public void setEndpoints(Point start, Point end) {
        startPoint = start;
        endPoint = end;
    }

    /**
     * Corners are offsets from the collider position, so the box is position plus the min or max
     * offset. With position (100, 50) and corner x offsets -8, 8, 92 and 108, left = 92 and right
     * = 208.
     */
    public final void updateColliderFromPoints(Point[] corners) {
        if (disposed) return;

        collider.collisionPoly.right = right = collider.collisionPoly.position[0] + Utility.max(corners[0].x, corners[1].x, corners[2].x, corners[3].x);
        collider.collisionPoly.left = left = collider.collisionPoly.position[0] + Utility.min(corners[0].x, corners[1].x, corners[2].x, corners[3].x);

        collider.collisionPoly.top = top = collider.collisionPoly.position[1] + Utility.min(corners[0].y, corners[1].y, corners[2].y, corners[3].y);
        collider.collisionPoly.bottom = bottom = collider.collisionPoly.position[1] + Utility.max(corners[0].y, corners[1].y, corners[2].y, corners[3].y);
    }

    public void setColliderShape(float[] position, float[][] cornerOffsets) {
        if (disposed) return;

        // Only x and y are copied, and the corner values go into the existing corner points, so
        // the caller's arrays are not held on to.
        collider.collisionPoly.position[0] = position[0];
        collider.collisionPoly.position[1] = position[1];

        collider.collisionPoly.corners[0].x = cornerOffsets[0][0];
        collider.collisionPoly.corners[0].y = cornerOffsets[0][1];
        collider.collisionPoly.corners[1].x = cornerOffsets[1][0];
        collider.collisionPoly.corners[1].y = cornerOffsets[1][1];
        collider.collisionPoly.corners[2].x = cornerOffsets[2][0];
        collider.collisionPoly.corners[2].y = cornerOffsets[2][1];
        collider.collisionPoly.corners[3].x = cornerOffsets[3][0];
        collider.collisionPoly.corners[3].y = cornerOffsets[3][1];
    }

    @Override
    public void setToRemove(boolean val){
        super.setToRemove(val);
        // Removal happens only when val is true, and only if the list exists.
        if (CustomBulletManager.getInstance().laserBeams != null && val)CustomBulletManager.getInstance().laserBeams.remove(this);
    }

    @Override
    public void onVFXStart(VFX vfx, int animation) {
        super.onVFXStart(vfx, animation);
        if (vfx.equals(attachedEntity)) attachedEntity = null;
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch rc, Point cameraOffSet){
        if (disposed) return;
        drawDebugRectangle(rc, cameraOffSet);
    }

    @Override
    public void updateCollider(){
        // Works from the corner offsets last written by setColliderShape.
        updateColliderFromPoints(collider.collisionPoly.corners);
    }

    @Override
    public void updateLogic() {
        if (disposed) return;

        animation.update();

        if (active && isVisibleIn(PolygonMap.cameraRect)) {
            lowestY = (volume > lowestY)? volume : lowestY;
        }
    }

    @Override
    public void dispose() {
        // Stops re-entry while super.dispose() runs.
        if (disposing) return;
        disposing  = true;

        startPoint = null;

        endPoint = null;

        beamBitmap = null;

        super.dispose();

        disposing = false;
    }

    public int layer = 0;

    @Override
    public void paint(PolygonSpriteBatch rc, Point offSet){
        if (disposed) return;

        Bitmap bitmap = animation.frames[animation.currentAnimation][animation.currentFrame].bitmap;

        layer= -1;

        // The strip starts at startPoint, is raised by half the bitmap height and pivots at (0,
        // height/2), so it is centred on the line. Its width is the distance divided by scaleX, so
        // after scaling it spans the whole line: a distance of 200 at scaleX 2 gives a region 100
        // wide, drawn 200 wide.
        Bitmap.drawRegion(rc, bitmap, startPoint.x, startPoint.y - bitmap.getHeight() / 2, layer, -1,(int)(Utility.distance( startPoint, endPoint )* (1 / getScaleX())), bitmap.getHeight(), 0, bitmap.getHeight() / 2, (float) Utility.angleBetween(startPoint, endPoint), this.getScaleX(), this.getScaleY(), offSet);

        collider.draw(rc,  offSet);
    }

    public boolean disposing = false;
    public Entity attachedEntity = null;
    public boolean disposed = false;
    /**
     * Starts false, so a new beam counts as inactive until setActive(true).
     */
    public boolean active;

    public Bitmap beamBitmap;



    @Override
    public void initialize() {

    }


    public static void resetStatics(){

    }

    public static void releaseStatics(){

    }
}
