package com.taltavik.newgameproject;

import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

import e.b.a.y.a_2;
import e.c.a.e_2;

/**
 * Follows an owner entity and keeps only the owner's bones whose names contain "fire"; they are
 * drawn as markers in drawOverlay.
 */
public class FireBurn  extends GameObject {

    public Entity owner;
    public a_2<e_2> fireEffects;
    public boolean active;

    public FireBurn(Entity owner, a_2<e_2> bones) {
        super(431);
        this.owner = owner;
        // Must run before anything reads fireEffects or particles, because both lists are created
        // here.
        filterFireEffects(bones);
        syncToOwner();
    }

    @Override
    public void onAnimationComplete(int id) {

        // Completing animation 0 only stops the particles; completing any other id flags this
        // object for removal.
        if(id == 0) restartParticles();
        else setToRemove(true);
    }


    /*
     Stop all particles
    * */
    public void restartParticles(){
        active = false;
        for (int i = 0; i < fireEffects.b; i++) {
            particles.get(i).stopAnimation();
        }

    }

    @Override
    public void updateGameObject() {

    }

    @Override
    public void onAnimationEvent(int id, float time, String eventName) {

    }

    @Override
    public void updateAnimation() {

    }

    @Override
    public void drawEntity(e.b.a.u.s.e_2 g, Point cameraPos) {

    }

    /**
     Match the owner's position and depth
     **/
    public void syncToOwner() {
        position.set(owner.position.x, owner.position.y, owner.position.z);
        this.depth = owner.depth + 1;
        // Re-syncing clears any pending removal, so an object already flagged is kept alive again.
        setToRemove(false);
        active = false;
    }

    public ArrayList<ParticleFX> particles;

    public boolean disposing = false;

    @Override
    public void dispose() {
        // A nested dispose call made while disposal is running returns at once; the flag is
        // cleared at the end, so a later call runs the full disposal again.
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

    public final void filterFireEffects(a_2<e_2> bones){
        fireEffects = new a_2<>();
        particles = new ArrayList<>();
        VFXData.parseDefault("timelineFX/fire/fireBlast_human");

        for(int i =0; i <bones.b;i++){
            e_2 temp = bones.get(i);
            // The match is case-insensitive on the bone's string form, so "Fire1" and "leftFIRE"
            // are both kept.
            if(temp.toString().toLowerCase().contains("fire")){
                //add effect
                fireEffects.a(temp);
            }
        }
    }

    @Override
    public void updateLogic() {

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
        // The bounds are copied from the owner once and do not follow the owner afterwards.
        left = owner.left;
        right = owner.right;
        top = owner.top;
        bottom = owner.bottom;

    }

    @Override
    public void drawOverlay(e.b.a.u.s.e_2 g, Point cameraPos) {

        for(int i =0; i <fireEffects.b; i++){
            e_2 b = fireEffects.get(i);
            Bitmap.drawColoredMarker(g, b.o(),b.p(),cameraPos, ColorRGBA.markerColor);
        }

    }
}
