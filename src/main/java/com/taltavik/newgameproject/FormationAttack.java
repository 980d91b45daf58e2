/*
 * Plays a formation skeleton whose bones named with "energyBall" become spawn points for CustomVFX
 * children. Construction reads map properties, then builds the skeleton from a static
 * per-formation cache and advances it once. Spawning is triggered by child message 604 or by the
 * "activate" switch set to 1. It collects the energy-ball bones, creates one CustomVFX per bone
 * and starts the remove timer. After that, each animation update grows the scale to 1, then drifts
 * the object by its speed, and removes it once the timer completes.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;

public class FormationAttack extends GameObject {

    public static final int animationId = PlatformService.getStringId("animation");

    /*
     One to one mapping between every formation to its skeleton data
     */
    public static DictionaryKeyValue<String,SkeletonResources> resourceCache = new DictionaryKeyValue<>();

    public ArrayList<CustomVFX> vfxList;

    public Array<Bone> energyBalls;

    public String animationName;
    public String formationName;
    public float animationSpeed;
    public float removeTime;
    public Timer removeTimer;
    public boolean removeOnOwnerDie;

    public Enemy spawner;

    public boolean started;

    public FormationAttack(EntityMapInfo eInfo) {
        super(428, eInfo);
        // Must precede createAnimation, which reads removeTime, formationName and animationSpeed
        // set here.
        readProperties(eInfo.properties);

        createAnimation();

        onAfterCreated();
        isAttached = true;
    }

    /*
     Create a fresh resourceCache
     */
    public static void createCache() {
        resourceCache = new DictionaryKeyValue<>();
    }

    /*
    Dispose all cached resources and drop the cache
    */
    public static void disposeCache() {

        if (resourceCache == null) return;
        Iterator objKeySet = resourceCache.keyIterator();
        while (objKeySet.hasNext()) {
            // Disposes every cached skeleton resource; getResources recreates the map lazily if
            // resources are requested afterward.
            SkeletonResources res = (SkeletonResources) ((DictionaryKeyValue) resourceCache).get(objKeySet.next());
            res.dispose();
        }
        if (resourceCache != null) resourceCache.clear();
        resourceCache = null;
    }

    public void spawnVFX() {
        started = true;
        collectEnergyBalls();

        vfxList = new ArrayList<>();
        for (int i = 0; i < energyBalls.size; i++) {
            // Every CustomVFX receives the same mapInfo, with animationName set to the configured
            // objectAnim value.
            mapInfo.properties.put("animationName", animationName);
            CustomVFX vfx = new CustomVFX(mapInfo, energyBalls.get(i));
            // Adds a random fraction in steps of 0.01 so the balls sort in scattered order just
            // above the formation; depth 5 and a draw of 37 give 5.37.
            vfx.depth = depth + (float) PlatformService.getRandomInt(0, 100) / 100;
            // The index follows a fixed "00", so i = 3 gives "CustomVFX.003" and i = 12 gives
            // "CustomVFX.0012".
            vfx.entityName = "CustomVFX.00" + i;
            vfx.spawner = spawner;
            EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), vfx, vfx.entityName);
            vfxList.add(vfx);
            addChild(vfx);
        }
        removeTimer.activate();

    }

    public void createAnimation() {

        removeTimer = new Timer(removeTime);

        animation = new SkeletonAnimation(this, getResources(formationName));
        animation.setAnimation(animationId, false, -1);
        animation.spineSkeleton.setAnimationSpeed(animationSpeed);
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.update();
    }

    public final void readProperties(DictionaryKeyValue<String, String> properties) {
        // speedX and speedY are per-update movement scaled by healthMultiplier in updateAnimation;
        // a value that is not a number makes Float.parseFloat throw NumberFormatException.
        offset.x = Float.parseFloat(properties.getOrDefault("speedX", "0"));
        offset.y = Float.parseFloat(properties.getOrDefault("speedY", "0"));
        formationName = properties.getOrDefault("formationName", "star");
        animationName = properties.getOrDefault("objectAnim", "energyBall9");
        animationSpeed = Float.parseFloat(properties.getOrDefault("animationSpeed", "1"));
        removeTime = Float.parseFloat(properties.getOrDefault("removeTime", "300"));
        removeOnOwnerDie = Boolean.parseBoolean(properties.getOrDefault("removeOnOwnerDie", "true"));

    }

    public final SkeletonResources getResources(String name) {

        SkeletonResources res;

        if (resourceCache == null) {
            resourceCache = new DictionaryKeyValue<>();
        }

        res = resourceCache.get(name);

        if (res == null) {
            res = new SkeletonResources("Images/GameObjects/FormationAttack/" + name, BitmapCacher.formationAttackScale);
            resourceCache.put(name, res);
        }

        return res;
    }

    public final void collectEnergyBalls() {

        Array<Bone> bones = animation.spineSkeleton.skeleton.getBones();
        energyBalls = new Array<>();
        for (int i = 0; i < bones.size; i++) {
            // Matching is case-sensitive on the bone name, so "energyBall3" matches but
            // "EnergyBall3" does not.
            if (bones.get(i).toString().contains("energyBall")) {
                energyBalls.add(bones.get(i));
            }
        }
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void loadTutorialEntities() {

        String spawnerName = mapInfo.properties.get("spawner");

        if (spawnerName != null) {
            // A missing name leaves spawner null, and an entity that is not an Enemy makes the
            // cast throw ClassCastException; CustomVFX get whatever spawner is set when spawnVFX
            // runs.
            spawner = (Enemy) PolygonMap.entitiesByName.get(spawnerName);
        }
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onIdle() {

        // Routes 607 through onChildAdded, which forwards it to the wave; the null check matters
        // because that branch calls the wave directly.
        if(wave != null) this.onChildAdded(607,this);
    }

    public void updateGameObject() {

    }

    @Override
    public void onAnimationEvent(int trackIdx, float time, String eventName) {
    }

    @Override
    public void onAnimationComplete(int id) {
    }

    @Override
    public void onChildAdded(int type, Entity child) {
        switch (type) {
            case 604:
                spawnVFX();
                break;
            case 611:
                // Message 611 removes the formation only when removeOnOwnerDie is set, which
                // defaults to true.
                if (removeOnOwnerDie) {
                    setToRemove(true);
                }
                break;
            case 606:
                // Messages 606 and 607 need a non-null wave, and the wave is passed as its own
                // child argument.
                Wave parent = wave;
                parent.onChildAdded(606,parent);
                break;
            case 607:
                Wave parent2 = wave;
                parent2.onChildAdded(607,parent2);
                break;
        }
    }

    @Override
    public void onSwitchFloat(Switch_v2 aSwitch_v2, String switchName, float varValue) {
        switch (switchName) {
            case "activate":
                if (varValue == 1) {
                    spawnVFX();
                }
                break;
        }
    }

    @Override
    public void drawEntity(PolygonSpriteBatch g, Point cameraPos) {
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch g, Point cameraPos) {

        if (Debug.drawDebugShapes) {
            for (int i = 0; energyBalls != null && i < energyBalls.size; i++) {
                float width = 20, height = 20;
                // Draws a 20 by 20 square centered on each energy ball's world position, offset by
                // the camera.
                Bitmap.drawFilledRect(g, (int) energyBalls.get(i).getWorldX() - cameraPos.x - width / 2, (int) energyBalls.get(i).getWorldY() - cameraPos.y - height / 2, width, height, 255, 255, 0, 255);
            }

        }
        if (Debug.showDebugLines) {
            debugLines.add("animSpeed: " + animation.spineSkeleton.getAnimationSpeed());
        }

        drawDebugRectangle(g,cameraPos);
    }

    @Override
    public void updateAnimation() {

        if(started) {
            // The timer advances by healthMultiplier each update; when it reports completion the
            // formation is flagged for removal and the timer deactivated.
            if (removeTimer.update(healthMultiplier)) {
                setToRemove(true);
                removeTimer.deactivate();
            }

            // Scale grows by 0.01 per update and movement starts only once it reaches 1; from 0.5
            // that takes about 50 updates. Speed 2 with healthMultiplier 1.5 then moves 3 units
            // per update.
            if (getScaleX() < 1) {
                setScale(getScaleX() + 0.01f);
            } else {
                position.x += (offset.x * healthMultiplier);
                position.y += (offset.y * healthMultiplier);
            }

            // Reapplies the changed scale to the root bone so the skeleton and its energy-ball
            // bones grow with the object.
            animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        }



        animation.update();
    }

    @Override
    public HealthBar createHealthBar(EntityMapInfo eInfo) {
        // Formations get no health bar.
        return null;
    }

    public boolean disposing = false;

    @Override
    public void dispose() {
        // A nested dispose call made while disposal is under way returns at once.
        if (disposing) {
            return;
        }
        disposing = true;

        energyBalls = null;
        vfxList = null;
        if(removeTimer != null){
            removeTimer.dispose();
        }
        removeTimer = null;



        super.dispose();
        disposing = false;
    }

}
