/*
 * Describes an effect source and spawns it. createFromId and createFromName each fill the one
 * field chosen by vfxType (1 Spine animation, 2 additive Spine, 3 particle, 4 sprite, 5 trail),
 * then copy it into the alias fields with syncAliases. parse picks the type from a name prefix and
 * loads particle or sprite assets first. spawnInternal checks the fields in a fixed order and
 * hands off to AdditiveVFX, VFX, SpriteVFX, ParticleFX or Trail, returning null when none applies.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpriteFrame;

import com.esotericsoftware.spine.Bone;

import java.io.IOException;

public class VFXData {

    /**
     * 0 means unset. spawnInternal checks it after additiveId.
     */
    public int animationId = 0;
    public int additiveId = 0;
    public String particleName =  null;
    public String spriteName =  null;
    /**
     * -999 marks no trail. spawnInternal spawns a trail only for other values.
     */
    public int trailId = -999;

    /**
     * The forms Entity.handleParticleEvent reads. syncAliases copies the fields above into them
     * whenever a factory fills the data: trailIndex = trailId, particleData = particleName,
     * additiveIndex = additiveId, spriteIndex = the id of spriteName (0 when unset).
     */
    public int trailIndex = -999;
    public String particleData = null;
    public int additiveIndex = 0;
    public int spriteIndex = 0;
    /**
     * Name of a fire effect; no factory sets it, so it stays null.
     */
    public String fireData = null;

    public VFXData(){

    }

    /**
     * Passes -1 as the template key, so a trail always takes the plain Trail.spawnTrail route.
     */
    public static Entity spawn(VFXData data, float x, float y, boolean flip, int vfxDepth, float rotation, float scale, boolean bewFlipped, Entity owner, boolean modifyScaleByOwner, Bone sourcePoint){
        return spawnInternal(data,x,y,flip,vfxDepth,rotation,scale,bewFlipped,owner,modifyScaleByOwner,sourcePoint,-1);
    }

    /**
     * The first set field wins, in the order additive, animation, sprite, particle, trail. A
     * record with both additiveId and animationId spawns only the additive effect.
     * modifyScaleByOwner is the value that reaches each callee's flip parameter; flip itself is
     * not passed on.
     */
    public static Entity spawnInternal(VFXData data, float x, float y, boolean flip, int vfxDepth, float rotation, float scale, boolean bewFlipped, Entity owner, boolean modifyScaleByOwner, Bone sourcePoint, int delayBetweenTrails){
        if(data.additiveId != 0) {
            return AdditiveVFX.spawnWithParams(data.additiveId,x,y,flip,vfxDepth,rotation,scale,bewFlipped,1.0f,1.0f,1.0f,1.0f,1,owner,modifyScaleByOwner,sourcePoint);
        } else if(data.animationId != 0) {
            return VFX.spawnFull(data.animationId, x,y, modifyScaleByOwner,vfxDepth,rotation,scale,bewFlipped,1.0f,1.0f,1.0f,1.0f,sourcePoint,owner,true,false);
        } else if(data.spriteName != null) {
            return SpriteVFX.spawnFull(PlatformService.getStringId(data.spriteName),x,y,modifyScaleByOwner,vfxDepth,rotation,scale,bewFlipped,1.0f,1.0f,1.0f,1.0f,sourcePoint,owner,-1);
        } else if(data.particleName != null && Game.isResumePending) {
            ParticleFX particleFX =  ParticleFX.createEffect(data.particleName,x,y,modifyScaleByOwner,1,rotation,scale,false,255,255,255,255,sourcePoint,owner,false,false,true);
            if(particleFX != null) particleFX.resetState();
            return particleFX;
        } else if(data.trailId != -999){
            TrailJsonData template = null;
            // delayBetweenTrails is used as the key into Trail.trailTemplates. A key of -1 or a
            // missing template falls back to spawnTrail, with 40 as its second argument.
            if(delayBetweenTrails != -1 && Trail.trailTemplates != null) template = Trail.trailTemplates.get(delayBetweenTrails);
            if(template == null) return Trail.spawnTrail(data.trailId,40,x,y,modifyScaleByOwner,scale,sourcePoint,owner);
            return Trail.createFromData(Trail.trailTemplates.get(delayBetweenTrails),x,y,modifyScaleByOwner,sourcePoint,owner);
        }else {
            return null;
        }
    }

    public static Entity spawnAtPoint(VFXData data, Point pos, boolean flip, int vfxDepth, float rotation, float scale, boolean bewFlipped, Entity owner, boolean modifyScaleByOwner, Bone sourcePoint){
        return spawn(data,pos.x,pos.y,flip,vfxDepth,rotation,scale,bewFlipped,owner,modifyScaleByOwner,sourcePoint);
    }

    public static Entity spawnAtPointWithTrail(VFXData data, Point pos, boolean flip, int vfxDepth, float rotation, float scale, boolean bewFlipped, Entity owner, boolean modifyScaleByOwner, Bone sourcePoint, int delayBetweenTrails){
        return spawnInternal(data,pos.x,pos.y,flip,vfxDepth,rotation,scale,bewFlipped,owner,modifyScaleByOwner,sourcePoint,delayBetweenTrails);
    }

    /**
     * Types 3 and 4 turn the id back into a name. Any vfxType outside 1 to 5 leaves every field at
     * its default, so spawning the result returns null.
     */
    public static VFXData createFromId(int id, int vfxType){
        VFXData data = new VFXData();
        if(vfxType == 1) data.animationId = id;
        else if(vfxType == 2) data.additiveId = id;
        else if(vfxType == 3) data.particleName = PlatformService.getStringFromId(id);
        else if(vfxType == 4) data.spriteName = PlatformService.getStringFromId(id);
        else if(vfxType == 5) data.trailId = id;
        data.syncAliases();
        return data;
    }

    /**
     * Example: createFromName("spark", 1) stores getStringId("spark") in animationId. Type 5 maps
     * the name through Trail.getFileType instead.
     */
    public static VFXData createFromName(String name, int vfxType){
        VFXData data = new VFXData();
        if(vfxType == 1) data.animationId = PlatformService.getStringId(name);
        else if(vfxType == 2) data.additiveId = PlatformService.getStringId(name);
        else if(vfxType == 3) data.particleName = name;
        else if(vfxType == 4) data.spriteName = name;
        else if(vfxType == 5) data.trailId = Trail.getFileType(name);
        data.syncAliases();
        return data;
    }

    /**
     * Loads from Images/GameObjects/particleEffects/. A RuntimeException is logged at level 2 and
     * reported as false, so parse returns null rather than data for a missing effect.
     */
    public static boolean loadParticleEffect(String pName){
        try {
            ParticleEffectManager.getInstance().loadEffect("Images/GameObjects/particleEffects/" + pName);
            return true;
        } catch (RuntimeException e) {
            try {
                e.printStackTrace();
                Debug.logWithLevel("VFXData Effect Missing: " + pName,(short)2);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return false;
        }
    }

    /**
     * Frames load only once per name and only when spriteFrames exists, with a delay of 1000. It
     * returns false when loading threw an IOException, otherwise true.
     */
    public static boolean loadSprite(String sName){
        int spriteId = PlatformService.getStringId(sName);
        if(SpriteVFX.spriteFrames != null && SpriteVFX.spriteFrames.get(spriteId) == null) {
            try {
                SpriteVFX.spriteFrames.put(spriteId, SpriteFrame.loadFrames("Images/Sprites/" + sName));
                SpriteVFX.lifetimes.put(PlatformService.getStringId(sName), 1000);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Unprefixed names are read as additive Spine effects (type 2).
     */
    public static VFXData parseDefault(String vfxName){
        return parse(vfxName,2);
    }

    /**
     * A recognised prefix overrides vfxType and is stripped before use. For example, "spine/coin"
     * becomes animation "coin", "sprite/x" becomes sprite "x" once its frames load, and
     * "trailSprite/x" becomes a trail. Names without a prefix keep the caller's vfxType.
     */
    public static VFXData parse(String vfxName, int vfxType){
        // "---" is treated like null and gives no effect.
        if(vfxName == null || vfxName.equals("---")) return null;

        if(vfxName.startsWith("spine/")){
            return VFXData.createFromName(vfxName.substring(6), 1);
        }else if(vfxName.startsWith("additiveSpine/")){
            return VFXData.createFromName(vfxName.substring(14), 2);
        }else if(vfxName.startsWith("timelineFX/")){
            String effectName = vfxName.substring(11);
            if(!VFXData.loadParticleEffect(effectName)) return null;
            return VFXData.createFromName(effectName, 3);
        }else if(vfxName.startsWith("trailSprite/")){
            return VFXData.createFromName(vfxName.substring(12),  5);
        }else if(vfxName.startsWith("sprite/")){
            String spriteName = vfxName.substring(7);
            if(!VFXData.loadSprite(spriteName)) return null;
            return VFXData.createFromName(spriteName, 4);
        }else{
            // Unprefixed particle names still need their asset loaded. Other types load nothing on
            // this path.
            if(vfxType == 3 && !VFXData.loadParticleEffect(vfxName)) return null;
            return VFXData.createFromName(vfxName, vfxType);
        }
    }

    /**
     * Copies the primary fields into the alias fields Entity reads.
     */
    public void syncAliases() {
        trailIndex = trailId;
        particleData = particleName;
        additiveIndex = additiveId;
        // The id is derived from the name the same way loadSprite keys spriteFrames, so both refer
        // to the same frames.
        spriteIndex = spriteName != null ? PlatformService.getStringId(spriteName) : 0;
    }

    /**
     * Spawns the effect at pos (the same as spawnAtPoint).
     */
    public static Entity createEffect(VFXData data, Point pos, boolean flip, int vfxDepth, float rotation, float scale, boolean bewFlipped, Entity owner, boolean modifyScaleByOwner, Bone sourcePoint) {
        return spawnAtPoint(data, pos, flip, vfxDepth, rotation, scale, bewFlipped, owner, modifyScaleByOwner, sourcePoint);
    }

    /**
     * Spawns a trail effect at pos. trailOptions names a template of Trail.trailTemplates; null
     * or an unknown name falls back to the plain trail.
     */
    public static Entity createTrail(VFXData data, Point pos, boolean flip, int vfxDepth, float rotation, float scale, boolean bewFlipped, Entity owner, boolean modifyScaleByOwner, Bone sourcePoint, String trailOptions) {
        // A null or empty trailOptions becomes -1, the key that means no template.
        int template = trailOptions == null || trailOptions.length() == 0 ? -1 : PlatformService.stringToId(trailOptions);
        return spawnAtPointWithTrail(data, pos, flip, vfxDepth, rotation, scale, bewFlipped, owner, modifyScaleByOwner, sourcePoint, template);
    }

    /**
     * Parses an effect name from map attributes (same as parseDefault); null or "---" give null.
     */
    public static VFXData fromString(String vfxName) {
        return parseDefault(vfxName);
    }

    /**
     * Loads the frames of sprite effect "Images/Sprites/&lt;name&gt;" (same as loadSprite).
     */
    public static boolean loadData(String spriteName) {
        return loadSprite(spriteName);
    }
}
