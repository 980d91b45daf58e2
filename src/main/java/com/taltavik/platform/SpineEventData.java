/*
 * Turns the parameter arrays of Spine animation events into SpineEventData records, with one
 * static parser per command. The sound parsers derive .ogg paths from the event's file name and
 * map them to integer keys with PlatformService.getKey. For PLAY_SOUND those paths are also loaded
 * through SoundManager, so a stop event resolves to the same keys without loading anything.
 * parseVfx loads the effect or sprite, builds VFXData according to the type keyword and copies its
 * results into the second group of fields. Most parsers print failures and return null.
 */
package com.taltavik.platform;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.VFXData;

import com.esotericsoftware.spine.Animation;

public class SpineEventData {

    /**
     * Each parser sets exactly one command.
     */
    public Command command;
    public VFXData vfxData;
    public String animName;
    public String boneName;
    /**
     * Read from index 1 for sound events and from index 4 for VFX events, where it is also copied
     * to id.
     */
    public int count;
    public int drawOrder;
    public String drawOrderSlot;
    /**
     * One key per name that Utility.splitNames yields from the event's file name.
     */
    public int[] soundIds;
    public float pitch;
    /**
     * True only when index 4 reads exactly "randomOnce".
     */
    public boolean randomOnce;
    public float volume;
    //slow motion
    public float slowMotionScale;
    public float slowMotionDuration;
    public float slowMotionFade;
    /**
     * Integer from index 5 of a VFX event; 0 when index 5 is absent or is a bone-rotation keyword.
     */
    public int rotationMode;
    public boolean boneRotation;
    public boolean flipped;
    /**
     * True whenever a VFX event has index 5, whether it holds a keyword or a number.
     */
    public boolean hasRotationMode;
    /**
     * Key of index 6 of a VFX event, -1 when absent.
     */
    public int soundId;
    // Names the spawning code reads; set from the fields above by parseVfx.
    /** Depth added to the owner's depth: drawOrder. */
    public int depthOffset;
    /** Count passed on to the spawned effect; negative ones spawn once per owner. */
    public int id;
    /** Key of the live effect per bone: the effect name. */
    public String effectKey;
    /** Slot whose group the effect joins: drawOrderSlot. */
    public String slotName;
    /** Fixed angle: rotationMode. */
    public float rotation;
    /**
     * Copy of boneRotation.
     */
    public boolean followBoneRotation;
    /**
     * Copy of flipped.
     */
    public boolean flipWithSkeleton;
    /**
     * Copy of hasRotationMode.
     */
    public boolean alignToAngle;
    /** Trail settings; the event format carries none, so trails use their defaults. */
    public String trailOptions;
    /** Sound picked by the first firing of a randomOnce sound event, -1 before. */
    public int chosenSound = -1;

    public enum Type {
        SOUND, VFX, SLOW_MOTION;
    }

    public enum Command {
        PLAY_SOUND, STOP_SOUND, SPAWN_VFX, STOP_VFX, START_SLOW_MOTION;
    }

    /**
     * A missing or unparsable scale or duration prints the error and returns null.
     */
    public static SpineEventData parseSlowMotion(String[] params) {
        SpineEventData data = null;
        try {
            data = new SpineEventData();
            data.command = Command.START_SLOW_MOTION;
            Type type = Type.SLOW_MOTION;
            data.slowMotionScale = Float.parseFloat(params[0]);
            data.slowMotionDuration = Float.parseFloat(params[1]);
            data.slowMotionFade = params.length > 2 ? Float.parseFloat(params[2]) : 0.2f;
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }
        return data;
    }

    /**
     * Only the file name in params[0] counts, and its extension is always replaced by .ogg. Trace:
     * audio\enemy\hit.wav becomes audio/enemy/hit.wav; the last slash is at 11 and the next dot at
     * 15, so the name is "hit", the folder "audio/enemy/" and the loaded path
     * "audio/enemy/hit.ogg".
     */
    public static SpineEventData parseSound(String[] params, String from, Animation anim) {
        SpineEventData data = null;
        try {
            String eventName = params[0].trim();
            // A blank name yields no record rather than a sound with no ids.
            if (eventName.equals("")) {
                return null;
            }
            eventName = eventName.replace(" ", "_");
            eventName = eventName.replace('\\', '/');
            int lastIndex = eventName.lastIndexOf("/");
            // This is the first dot after the last slash, so the name ends there, whatever the
            // extension.
            int index = eventName.indexOf(".", lastIndex + 1);
            int count = 1;
            // Stepping past the slash keeps the trailing slash in the folder; with no slash, -1
            // becomes 0 and the folder is empty.
            lastIndex++;
            String assetName = null;
            // With no dot after the last slash the substring throws; the error is printed and
            // assetName stays null.
            try {
                assetName = eventName.substring(lastIndex, index);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String[] soundNames = Utility.splitNames(assetName);
            int[] soundIds = new int[soundNames.length];
            String path = eventName.substring(0, lastIndex);
            for (int i = 0; i < soundNames.length; i++) {
                String soundPath = path + soundNames[i] + ".ogg";
                int soundId = PlatformService.getKey(soundPath);
                Debug.print("Loading Sound : " + soundPath + " from " + from + ", anim: " + anim);
                if (soundPath.equals("audio/semiBoss/aerialAI/fly.ogg")) {
                    Debug.print("asdas");
                }
                // Every variant is loaded here, so a later play needs only its key.
                SoundManager.loadSound(soundId, soundPath);
                soundIds[i] = soundId;
            }

            // Optional values: [1] count, [3] volume, [4] randomOnce flag, [5] pitch; a bad number
            // ends the parse.
            if (params.length > 1) {
                count = Integer.parseInt(params[1].trim());
            }
            float pitch = 1;
            float volume = 1;
            if (params.length > 3) {
                volume = Float.parseFloat(params[3]);
            }
            boolean randomOnce = false;
            if (params.length > 4) {
                randomOnce = params[4].equals("randomOnce");
            }
            if (params.length > 5) {
                pitch = Float.parseFloat(params[5]);
            }
            // The record is created only after all parsing succeeded, so any earlier failure
            // returns null.
            data = new SpineEventData();
            Type type = Type.SOUND;
            data.command = Command.PLAY_SOUND;
            data.randomOnce = randomOnce;
            data.pitch = pitch;
            data.volume = volume;
            data.count = count;
            data.soundIds = soundIds;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Resolves the same keys as parseSound for the same file name, without loading anything.
     */
    public static SpineEventData parseStopSound(String eventStr) {
        SpineEventData data = null;
        String eventName = eventStr;
        eventName = eventName.replace(" ", "_");
        eventName = eventName.replace('\\', '/');
        int lastIndex = eventName.lastIndexOf("/");
        int index = eventName.indexOf(".", lastIndex + 1);
        lastIndex++;
        // This extraction runs outside the try, so a string with no dot after its last slash
        // throws to the caller.
        String assetName = eventName.substring(lastIndex, index);
        String path = eventName.substring(0, lastIndex);

        String[] soundNames = Utility.splitNames(assetName);
        int[] soundIds = new int[soundNames.length];
        try {
            data = new SpineEventData();
            Type type = Type.SOUND;
            data.command = Command.STOP_SOUND;
            for (int i = 0; i < soundNames.length; i++) {
                String soundPath = path + soundNames[i] + ".ogg";
                int soundId = PlatformService.getKey(soundPath);
                soundIds[i] = soundId;
            }
            data.soundIds = soundIds;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Loads the particle effect of a timelineFX event; returns true if it is missing.
     */
    public static boolean ensureEffectLoaded(String[] params, String from, Animation anim, String spinePath) {
        // Other types return false; params[1] must be "category/name", and "fire/burst" gives the
        // folder Images/GameObjects/particleEffects/fire/burst/.
        if (params[0].contains("timelineFX")) {
            String[] nameParts = params[1].split("/");
            String category = nameParts[0];
            String fxName = nameParts[1];
            String path = "Images/GameObjects/particleEffects/" + category + "/" + fxName + "/";
            try {
                ParticleEffectManager.getInstance().loadEffect(path);
            } catch (RuntimeException e) {
                try {
                    Debug.log("Effect Missing: " + category + "/" + fxName + " From  " + (from == null ? spinePath : from) + ", anim: " + anim, (short) 4);
                } catch (Exception e1) {
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Layout: [0] type, [1] name, [2] bone, then optional [3] draw order, [4] count, [5] rotation,
     * [6] sound key. A failure, or a missing timelineFX effect, returns null.
     */
    public static SpineEventData parseVfx(String[] vfxParams, String from, Animation anim, String spinePath) {
        try {
            SpineEventData data = new SpineEventData();
            Type type = Type.VFX;
            data.command = Command.SPAWN_VFX;

            String vfxType = vfxParams[0];
            String vfxName = vfxParams[1];
            String boneName = vfxParams[2];
            String drawOrderSlotName = null;
            int drawOrder = 1;
            if (vfxParams.length > 3) {
                String drawOrderStr = vfxParams[3];
                // "drawOrderSlot+arm" puts the effect in slot "arm" at offset 1.
                if (drawOrderStr.contains("drawOrderSlot+")) {
                    drawOrderSlotName = drawOrderStr.substring("drawOrderSlot+".length());
                    drawOrder = 1;
                } else {
                    // Drops the first nine characters, the length of "drawOrder": "drawOrder+3"
                    // leaves "+3", giving 3, and "drawOrder-12" gives -12. Any first character
                    // other than + counts as negative.
                    drawOrderStr = drawOrderStr.substring("drawOrder".length(), drawOrderStr.length());
                    if(drawOrderStr.equals("+1")) {
                        drawOrder = 1;
                    } else if(drawOrderStr.equals("-1")) {
                        drawOrder = -1;
                    } else {
                        int sign = drawOrderStr.charAt(0) == '+' ? 1 : -1;
                        drawOrder = sign * Integer.parseInt(drawOrderStr.substring(1, drawOrderStr.length()));
                    }
                }
            }
            int count = 1;
            if (vfxParams.length > 4) {
                count = Integer.parseInt(vfxParams[4]);
            }

            boolean boneRotation = false;
            boolean rotationFlip = false;
            int rotationMode = 0;
            boolean hasRotationMode = false;
            if (vfxParams.length > 5) {
                hasRotationMode = true;
                // "boneRotation" follows the bone, "boneRotationFlip" also flips, and any other
                // value must parse as an integer mode.
                if(vfxParams[5].equals("boneRotation")) {
                    boneRotation = true;
                } else if(vfxParams[5].equals("boneRotationFlip")) {
                    boneRotation = true;
                    rotationFlip = true;
                } else {
                    rotationMode = Integer.parseInt(vfxParams[5]);
                }
            }
            int soundId = -1;
            if (vfxParams.length > 6) {
                soundId = PlatformService.getKey(vfxParams[6]);
            }
            VFXData vfxData = null;
            // The type is tested by substring in this order, and the first match wins; each branch
            // passes its own code to createFromName, and unmatched types get the last one. A
            // sprite is loaded first and then keyed by Utility.extractName's result.
            if (vfxType.contains("timelineFX")) {
                if (ensureEffectLoaded(vfxParams, from, anim, spinePath)) {
                    return null;
                }
                vfxData = VFXData.createFromName(vfxName, 3);
            } else if (vfxType.contains("trailSprite")) {
                vfxData = VFXData.createFromName(vfxName, 5);
            } else if (vfxType.contains("additiveSpine")) {
                vfxData = VFXData.createFromName(vfxName, 2);
            } else if (vfxType.contains("sprite")) {
                VFXData.loadSprite(vfxName);
                vfxName = Utility.extractName(vfxName);
                vfxData = VFXData.createFromName(vfxName, 4);
            } else {
                vfxData = VFXData.createFromName(vfxName, 1);
            }

            // The assignments from depthOffset on repeat these values under the second set of
            // names; animName and effectKey both hold the name, which may be reduced.
            data.boneName = boneName;
            data.count = count;
            data.drawOrder = drawOrder;
            data.drawOrderSlot = drawOrderSlotName;
            data.vfxData = vfxData;
            data.animName = vfxName;
            data.rotationMode = rotationMode;
            data.boneRotation = boneRotation;
            data.flipped = rotationFlip;
            data.hasRotationMode = hasRotationMode;
            data.soundId = soundId;
            data.depthOffset = drawOrder;
            data.id = count;
            data.effectKey = vfxName;
            data.slotName = drawOrderSlotName;
            data.rotation = rotationMode;
            data.followBoneRotation = boneRotation;
            data.flipWithSkeleton = rotationFlip;
            data.alignToAngle = hasRotationMode;
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads [0] type, [1] name and [2] bone; sprite names are reduced as in parseVfx.
     */
    public static SpineEventData parseStopVfx(String[] vfxParams) {
        SpineEventData data = null;
        try {
            data = new SpineEventData();
            data.command = Command.STOP_VFX;
            Type type = Type.VFX;
            String vfxName = vfxParams[1];
            String vfxType = vfxParams[0];
            // Reduces the name only for the plain sprite type, so the key matches what parseVfx
            // stores for the same type.
            if (!vfxType.contains("timelineFX") && !vfxType.contains("trailSprite")
                    && !vfxType.contains("additiveSpine") && vfxType.contains("sprite")) {
                vfxName = Utility.extractName(vfxName);
            }
            data.animName = vfxName;
            data.boneName = vfxParams[2];
            data.effectKey = vfxName;
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }
        return data;
    }
}
