/*
 * Joins map nodes into master–slave pairs through the "belongsTo" property, with the master
 * holding the LaserBeam drawn toward its slave. On each logic update the master rebuilds the
 * beam's collider quad between the two positions. It also switches the beam on and off by handing
 * control back and forth between activateTimer and deactivateTimer, unless a switch has taken
 * over. Cinematic and switch events toggle the beam too. Lethal damage or a "destroy" switch
 * removes both nodes of the pair, and dispose cascades across the pair and its beam and timers.
 */
package com.taltavik.newgameproject.laserNode;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;

import com.esotericsoftware.spine.Bone;

public class LaserNode extends Enemy {
    /**
     * Set on the master to the node at the far end of its beam; masterNode is set on the slave.
     */
    public LaserNode slaveNode;
    public LaserNode masterNode;
    public LaserBeam beam;
    public boolean switchControlled;
    public boolean disposed = false;
    /**
     * Used in turn: when one fires, it is deactivated and the other one is activated.
     */
    public Timer activateTimer, deactivateTimer;
    public boolean destroyed;
    public VFXData hitVfxData;
    public Bone vfxAnchor;


    /**
     * Static and shared by every node; releaseConfig disposes it, while resetConfig only drops the
     * reference.
     */
    public static ConfigrationAttributes sharedConfig;
    public boolean showOverlay, useAltLaser;
    public AdditiveVFX laserVfx;

    public static void resetConfig(){
        sharedConfig = null;
    }

    public static void releaseConfig(){
        if(sharedConfig != null)sharedConfig.dispose();
        sharedConfig = null;
    }


    protected LaserNode(){
        super(0, null);
    }

    @Override
    public void onStateChanged(int nextState) {
    }

    @Override
    public void onCinematicEvent(String cineID, String[] params, Cinematic cinematic) {
        // Each event only affects a node that holds a beam.
        if (cineID.equals("activate")){
            if (beam != null) beam.setActive(true);
        }
        if (cineID.equals("deactivate")){
            if (beam != null) beam.setActive(false);
        }

    }

    @Override
    public void onAnimationEvent(int animID, float startFrame, String eventId) {

    }

    @Override
    public boolean isVisibleIn(Rect cameraRect) {
        return super.isVisibleIn(cameraRect) ;
    }

    @Override
    public void initialize() {
        super.initialize();
        // Only nodes with a "belongsTo" property link to a master, and each master must already be
        // in PolygonMap.entityMap with its beam and timers set.
        if (mapInfo.properties.get("belongsTo") != null)linkSlaveNode();
    }

    /**
     * Because destroyNode returns early on removed nodes, calling this from either end, or twice,
     * does nothing more.
     */
    public final void destroyLinkedNodes(){
        destroyNode();
        if (slaveNode != null) slaveNode.destroyNode();
        if (masterNode != null) masterNode.destroyNode();
    }

    public final void linkSlaveNode(){
        // The value is a comma-separated list of entity IDs, and each ID is made a master of this
        // node. With "a,b", this node becomes the slave of both, and masterNode ends up as b.
        String[] connectedIDs = Utility.split(mapInfo.properties.get("belongsTo"), ",");

        for (String id : connectedIDs){
            LaserNode node = (LaserNode) PolygonMap.entityMap.get(id);
                if (node.slaveNode == null){
                    node.slaveNode= this;
                    this.masterNode = node;

                    animation.setAnimation(Constants.LASER.IDLE, false, -1);

                    // The beam is one unit shorter than the smaller depth: depths of 20 and 30
                    // give 19.
                    node.beam.setLength(Math.min(node.depth, node.slaveNode.depth) - 1);
                    node.beam.setHittable(node.showOverlay && node.slaveNode.showOverlay);
                    // The beam enters the map only once linked, is positioned straight away, and
                    // starts its on/off cycle with the activate timer.
                    PolygonMap.getInstance().addEntity(node.beam);
                    node.updateBeamPosition();
                    node.activateTimer.activate();
                }else {
                    GameError.showError("Only One slave Allowed for node = " + entityName );
                }
        }

    }

    @Override
    public void onSwitchFloat(Switch_v2 aSwitch, String eventId, float switchState1) {
        if (eventId.equals("activate")){
            // Once set, the timers in updateLogic stop toggling the beam; nothing shown clears
            // this flag.
            switchControlled = true;
            // A state of exactly 1 turns the beam on, and any other value turns it off.
            if (switchState1 == 1){
                if (beam != null) beam.setActive(true);
            }else {
                if (beam != null) beam.setActive(false);
            }
        }
        else if (eventId.equals("movespeed")){
            rotation = switchState1;
        }
       else if(eventId.equals("destroy")){
           destroyLinkedNodes();
        }
    }

    @Override
    public void lateUpdate() {
        if (parentBone != null) {
            this.position.x = parentBone.getWorldX();
            this.position.y = parentBone.getWorldY();
            this.setScaleXY(parentBone.getScaleX(), parentBone.getScaleY());
        }

        if (slaveNode != null){
            updateBeamPosition();
            // Sets z to the angle toward the slave minus 90 degrees.
            z = (float)Utility.angleBetween(this.position, slaveNode.position) - 90;
        }
        updateLinkState();

        animation.update();
        collider.update();
        super.lateUpdate();
    }

    @Override
    public void moveBy(float dx, float dy, float dz, float x, float y) {
        saveLastPosition();

        this.position.x += dx;

        this.position.y += dy;

        // Rotates the moved position about the parent's position; the two following additions then
        // make the position equal to the rotated coordinates.
        float rotatedX = Utility.rotatePointX(parent.position.x,  parent.position.y, this.position.x, this.position.y, x, y);
        float rotatedY = Utility.rotatePointY(parent.position.x,  parent.position.y, this.position.x, this.position.y, x, y);

        float finalAngleInCord = rotatedX ;
        this.position.x += (finalAngleInCord  - position.x);

        float finalAngleOutCord = rotatedY ;
        this.position.y += (finalAngleOutCord  - position.y);

        if (PolygonMap.getInstance() != null) {
            // The grid is refreshed only for nodes attached to a game object.
            if (this.gameObject != null) PolygonMap.getInstance().entityGrid.update(this);
        }

        updateChildrenPositions();

    }

    @Override
    public void applyDamage(Entity entity, float damage){
        // Damage is ignored while this node's beam is off; nodes without a beam always take it.
        if (beam != null && !beam.isActive()) return;

        handleEntityHit(entity);

        this.health -= damage;
        if (this.health <= 0) {
            // Lethal damage takes down the whole pair.
            destroyLinkedNodes();
        }
    }

    public final void destroyNode(){
        // Makes the method safe to call again: a node already removed gets no second VFX or
        // removal.
        if (isRemoved()) return;

        setToRemove(true);

        VFXData.spawn(hitVfxData, position.x, position.y, false, 1, 0, 1, false, this, false, null);

        if (laserVfx != null) laserVfx.stopLooping();
        if (beam != null) beam.setToRemove(true);

        destroyed = true;

        detachFromParent();
    }

    // Beam collider is a quad reaching 8 units to either side of the line to the slave node.
    public final void updateBeamPosition(){
        // Angle of the line to the slave, used to offset the quad at right angles to it.
        float angle =  Utility.arcTan((position.y - slaveNode.position.y) / (position.x - slaveNode.position.x));

        float height = 8 ;
        // For a horizontal line the angle is 0, so dX = 0 and dY = 8, and the corners relative to
        // the node are (0,8), (0,-8), (dx,-8) and (dx,8).
        float dX =  height * Utility.sin(angle);
        float dY =  height * Utility.cos(angle);
        float cX = 0;
        float cY = 0;
        float dx = slaveNode.position.x - position.x;
        float dy = slaveNode.position.y - position.y;

        //outside corners
        float c2X = cX + dx ;
        float c2Y = cY + dy;

        //inside corner
        float c1X = cX ;
        float c1Y = cY ;

        beam.setColliderShape(new float[]{position.x,position.y}, new float[][] {
                {c1X - dX  , c1Y + dY  },
                {c1X + dX  , c1Y - dY  },
                {c2X + dX  , c2Y - dY  },
                {c2X - dX  , c2Y + dY  }
        });
        // Passes the live position objects themselves, so paint follows the nodes until the next
        // update.
        beam.setEndpoints(position, slaveNode.position);
    }

    @Override
    public void updateCollider() {
        super.updateCollider();

    }

    @Override
    public void updateLogic() {
        // A cinematic stops the node from following the bone here.
        if (parentBone != null && !cinematicActive) {
            this.position.x = parentBone.getWorldX();
            this.position.y = parentBone.getWorldY();
            this.setScaleXY(parentBone.getScaleX(), parentBone.getScaleY());
        }

        if (!destroyed && path != null) {
            updatePath();
        }

        if (masterNode != null) {
            // The slave faces the opposite way to its master.
            z = masterNode.z + 180;
        }else if (slaveNode != null) {
            z = (float)Utility.angleBetween(this.position, slaveNode.position) - 90;
        }
        if (slaveNode != null){
            // Timers advance by healthMultiplier. When the activate timer fires, the beam turns
            // on, useAltLaser nodes also play ACTIVATE and spawn a muzzle VFX at vfxAnchor rotated
            // by z+90, and control moves to the deactivate timer.
            if (activateTimer.update(healthMultiplier) && !switchControlled){
                if (useAltLaser) {
                    animation.setAnimation(Constants.LASER.ACTIVATE, true, -1);
                    laserVfx = AdditiveVFX.spawn(AdditiveVFX.playerLaserMuzzleAnim, vfxAnchor.getWorldX(), vfxAnchor.getWorldY(), false, -1, z + 90, 0.31f, this);
                }else animation.setAnimation(Constants.LASER.IDLE, true, -1);
                beam.setActive(true);
                deactivateTimer.activate();
                activateTimer.deactivate();
            }
            if (deactivateTimer.update(healthMultiplier) && !switchControlled){
                // Lets the looping muzzle VFX end after its current loop.
                if (laserVfx != null) laserVfx.animation.setLoopCount(1);
                if (useAltLaser) {
                    animation.setAnimation(Constants.LASER.DEACTIVATE, true, -1);
                }else animation.setAnimation(Constants.LASER.IDLE, true, -1);
                beam.setActive(false);
                deactivateTimer.deactivate();
                activateTimer.activate();
            }
            // Rebuilds the collider every frame so that it follows both nodes.
            updateBeamPosition();
        }
        animation.update();
        collider.update();
    }

    @Override
    public void dispose() {
        if (disposed) return;
        // The guard stops the slave or master from disposing back into this node without end.
        disposed = true;

        if (slaveNode != null) slaveNode.dispose();
        slaveNode = null;

        if (masterNode != null) masterNode.dispose();
        masterNode = null;

        // Only the node holding the beam disposes it.
        if (beam != null) beam.dispose();
        beam = null;

        if (activateTimer != null) activateTimer.dispose();
        activateTimer = null;

        if (deactivateTimer != null) deactivateTimer.dispose();
        deactivateTimer = null;


        vfxAnchor = null;

        if (laserVfx != null) laserVfx.dispose();
        laserVfx = null;

        super.dispose();
        disposed  = false;

    }

    @Override
    public void paint(PolygonSpriteBatch rc, Point offSet){
        // The node sprite is drawn only with showOverlay, but the collider is always drawn.
        if (showOverlay) {
            EnemyUtils.drawEnemy(this, rc, offSet);
        }
        collider.draw(rc, offSet);

    }


}
