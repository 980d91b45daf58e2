/*
 * Marks the fire bones of an owner entity's skeleton and follows that owner. The constructor keeps
 * the bones whose names contain "fire" in any case, then copies the owner's position and sits one
 * depth step above it. drawOverlay later draws a marker at each kept bone's world position. An
 * animation-complete id of 0 stops every particle and clears active, while any other id flags the
 * object for removal. Disposal also disposes the owner.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;

public class FireBurn  extends GameObject {

    public Entity owner;
    public Array<Bone> fireEffects;
    public boolean active;

    public FireBurn(Entity owner, Array<Bone> bones) {
        super(431);
        this.owner = owner;
        // Must run before syncToOwner and drawOverlay, because it creates fireEffects and
        // particles; owner must be non-null here since syncToOwner reads its position and depth.
        filterFireEffects(bones);
        syncToOwner();
    }

    @Override
    public void onAnimationComplete(int id) {

        if(id == 0) restartParticles();
        else setToRemove(true);
    }


    /*
     Stop all particles
    * */
    public void restartParticles(){
        active = false;
        for (int i = 0; i < particles.size(); i++) {
            particles.get(i).stopAnimation();
        }

    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onAnimationEvent(int id, float time, String eventName) {

    }

    @Override
    public void updateAnimation() {

    }

    @Override
    public void drawEntity(PolygonSpriteBatch g, Point cameraPos) {

    }

    /**
     Match the owner's position and depth
     **/
    public void syncToOwner() {
        position.set(owner.position.x, owner.position.y, owner.position.z);
        // One step above the owner, so an owner at depth 10 puts this object at 11.
        this.depth = owner.depth + 1;
        setToRemove(false);
        active = false;
    }

    public ArrayList<ParticleFX> particles;

    public boolean disposing = false;

    @Override
    public void dispose() {
        // A nested dispose call made while this one is under way, for example one reached through
        // owner.dispose(), returns at once instead of repeating the work.
        if (disposing) {
            return;
        }
        disposing = true;

        fireEffects = null;
        if(owner != null){
            owner.dispose();
        }

        owner = null;


        if (particles != null) {
            for (int i = 0; i < particles.size(); i++) {
                if (particles.get(i) != null) {
                    particles.get(i).dispose();
                }
            }
            particles.clear();
        }

        particles = null;

        super.dispose();
        disposing = false;
    }

    public final void filterFireEffects(Array<Bone> bones){
        fireEffects = new Array<>();
        particles = new ArrayList<>();
        VFXData.parseDefault("timelineFX/fire/fireBlast_human");

        for(int i =0; i <bones.size;i++){
            Bone temp = bones.get(i);
            // Bone.toString() gives the Spine bone name, so "FireLeft" and "torchfire2" match
            // while "torso" does not.
            if(temp.toString().toLowerCase().contains("fire")){
                //add effect
                fireEffects.add(temp);
            }
        }
    }

    public void updateGameObject() {

    }

    @Override
    public void deallocate() {

    }

    public static void resetStatics() {

    }

    public static void disposeStatics() {

    }

    @Override
    public void onAfterCreated() {
        // Copies the owner's bounds, so owner must still be set; dispose sets it to null.
        left = owner.left;
        right = owner.right;
        top = owner.top;
        bottom = owner.bottom;

    }

    @Override
    public void drawOverlay(PolygonSpriteBatch g, Point cameraPos) {

        // fireEffects is set to null by dispose, so this overlay needs an object that has not been
        // disposed.
        for(int i =0; i <fireEffects.size; i++){
            Bone b = fireEffects.get(i);
            Bitmap.drawColoredMarker(g, b.getWorldX(),b.getWorldY(),cameraPos, ColorRGBA.markerColor);
        }

    }
}
