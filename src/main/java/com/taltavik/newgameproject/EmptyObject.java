package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class EmptyObject extends GameObject {
    /**
     * Created per instance and released, then set to null, in dispose.
     */
    public Timer lifeTimer = new Timer(3.0f);
    public boolean deallocating = false;
    public boolean updateChildrenOnly = false;
    public float angularVelocity;
    public boolean lockX, lockY;
    public float followFactor;

    public EmptyObject(float x, float y) {
        super(8999);
        this.position = new Point(x, y);
    }




    @Override
    public void clearCinematics(){
        // A running cinematic keeps its state: clearing is skipped until isCinematicPlaying is
        // false.
        if(!isCinematicPlaying)
            super.clearCinematics();
    }

    public final void setBoundsFromMapInfo(EntityMapInfo mapInfo){
        // bounds holds offsets from position in the order [left, top, right, bottom], e.g.
        // position (100,200) with bounds [-16,-32,16,0] gives left 84, top 168, right 116, bottom
        // 200.
        left = position.x + mapInfo.bounds[0] ;
        right = position.x + mapInfo.bounds[2];
        top = position.y + mapInfo.bounds[1] ;
        bottom = position.y + mapInfo.bounds[3];
    }

    @Override
    public void drawEntity(PolygonSpriteBatch g, Point viewPort) {

    }

    @Override
    public void updateLogic() {

    }

    public void updatePathPosition() {
        // The path computes the next step from the current position and offset. rotation serves as
        // the speed here, and healthMultiplier scales each step.
        offset = path.calculateOffset(this.position, this.offset, rotation, pathType);
        this.position.x += offset.x * rotation * healthMultiplier;
        this.position.y += offset.y * rotation * healthMultiplier;
    }

    @Override
    public void onAnimationEvent(int id, float frameId, String eventName) {

    }

    @Override
    public void onAnimationComplete(int id) {

    }

    @Override
    public void onIdle() {
        super.onIdle();
    }

    @Override
    public boolean isInsideRect(Rect rect) {
        return super.isInsideRect(rect);
    }

    @Override
    public void onBeforeLogic() {

    }

    @Override
    public void onSwitchFloat(Switch_v2 switchInstance, String paramName, float paramValue) {
        // Names are matched without regard to case, and any other parameter name is ignored.
        if (paramName.equalsIgnoreCase("speed")) {
            rotation = paramValue;

        }if (paramName.equalsIgnoreCase("angularVelocity")) {
            angularVelocity = paramValue;

        }
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch g, Point cameraPosition) {
        // The outline is drawn in screen space by subtracting the camera position from each
        // world-space bound.
        if(path != null) path.draw(g, cameraPosition);
        Bitmap.drawLineSimple(g, left - cameraPosition.x, top - cameraPosition.y, left - cameraPosition.x, bottom - cameraPosition.y, 3, 255, 0, 255, 255);
        Bitmap.drawLineSimple(g, left - cameraPosition.x, top - cameraPosition.y, right - cameraPosition.x, top - cameraPosition.y, 3, 255,0,255,255);

        Bitmap.drawLineSimple(g, left - cameraPosition.x, bottom - cameraPosition.y, right - cameraPosition.x, bottom - cameraPosition.y, 3, 255,0,255,255);
        Bitmap.drawLineSimple(g, right - cameraPosition.x, bottom - cameraPosition.y, right - cameraPosition.x, top - cameraPosition.y,3, 255,0,255,255);

    }

    @Override
    public void updateAnimation() {
        // The path moves the object before the camera drift below, so both offsets apply in the
        // same step.
        if (path != null) updatePathPosition();

        z += angularVelocity * healthMultiplier;
        // An object that has no children, or has lost its last one, marks itself for removal on
        // this step.
        if (children == null || (children != null && children.size() == 0))
            this.setToRemove(true);

        // Drift toward the camera on each unlocked axis
        if (this.isFlipped) {
            // Each unlocked axis closes followFactor of the gap, e.g. camera x 100, position x 50,
            // factor 0.1 gives dx 5. A locked axis multiplies by 0 and does not move.
            float dx = (CameraController.getPositionX() - this.position.x) * (lockX ? 0 : followFactor);
            float dy = (CameraController.getPositionY() - this.position.y) * (lockY ? 0 : followFactor);
            this.position.x += dx;
            this.position.y += dy;
        }
    }

    @Override
    public void updateChildrenPositions() {
        if (!updateChildrenOnly)
            super.updateChildrenPositions();
        else {
            // With updateChildrenOnly set, the base positioning of children is skipped, and each
            // child only gets onStep.
            for (int i = 0; i < children.size(); i++)
                children.get(i).onStep();
        }
    }

    @Override
    public void onAfterCreated() {
        // Recomputes the bounds from the position the object has at this point.
        setBoundsFromMapInfo(mapInfo);
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void dispose() {
        // Guard against re-entrant disposal
        if (deallocating) return;
        // The flag is reset once super.dispose returns, so a later separate call runs again.
        // lifeTimer is then null, so that call skips the timer.
        deallocating = true;
        if (lifeTimer != null)
            lifeTimer.dispose();
        lifeTimer = null;
        super.dispose();
        deallocating = false;
    }


    public EmptyObject(EntityMapInfo mapInfo) {
        super(8999, mapInfo);

        // A missing "speed" attribute falls back to 2, a missing "angularVelocity" to 0, and a
        // non-numeric value makes parseFloat throw.
        rotation = Float.parseFloat(mapInfo.attributes.getOrDefault("speed", "2"));
        angularVelocity = mapInfo.attributes.containsKey("angularVelocity") ? Float.parseFloat(mapInfo.attributes.get("angularVelocity")) : 0;

        setBoundsFromMapInfo(mapInfo);
        // Size is derived from the bounds and truncated to int, e.g. left 10.5 and right 74.9 give
        // a width of 64.
        animation = new Animation(){
            @Override
            public int getWidth() {
                return (int)(right -left);
            }

            @Override
            public int getHeight() {
                return (int)(bottom - top);
            }

            @Override
            public void deallocate() {

            }

            @Override
            public void setAnimation(int frameSequenceId, boolean loopAnimation, int bulletType) {

            }

            @Override
            public void update() {

            }

            @Override
            public void setFrame(int frameIndex) {

            }
        };
    }
}
