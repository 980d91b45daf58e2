/*
 * Emits a short-lived trail of pooled sprite animations from a moving point. Callers get an
 * instance from trailPool through acquireTrail, spawnTrail or the JSON-template paths
 * createFromData and spawnRepeated; these load parameters into the pooled object, call reset to
 * rebuild its slots and register it with PolygonMap. Each updateAnimation moves the emitter,
 * either pinned to a Spine bone or flung with offset as its velocity under gravity, and on each
 * timer tick starts the next free slot's animation at the emitter's current position, so the slots
 * act as a ring buffer. Once the timer is stopped and every slot has finished, the trail marks
 * itself for removal and onIdle returns it to the pool.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;

public class Trail extends GameObject {
    /** Sign (1 or -1) of the emitter's horizontal motion, chosen at random per spawn. */
    public int movingDirection = 1;
    /**
     * Must be assigned before any acquire call; while it is null, acquireTrail returns null.
     */
    public static ObjectPool trailPool;
    /**
     * Templates keyed by PlatformService.stringToId of the JSON node name. Stays null until a load
     * finds the file, so a missing file is retried on the next construction.
     */
    public static DictionaryKeyValue<Integer, TrailJsonData> trailTemplates = null;

    /**
     * Each time this fires, one free slot starts animating; its interval is reapplied in reset.
     */
    public Timer timer;
    public Entity owner;
    /**
     * Where each slot's animation was started; the slot keeps drawing there even as the emitter
     * moves on.
     */
    public Point[] framePoints;
    public int animationTime;
    public FrameAnimation[] frameAnimations;
    public Bone target;
    /**
     * True means the slot is idle and free to start; false means its animation is still playing.
     */
    public boolean[] frameReady;
    public int trailCount;
    public boolean followsTarget;
    public int animationIndex;
    /**
     * Index of the next slot to start; it wraps to 0 after the last slot.
     */
    public int currentFrame;
    public float interval;


    /**
     * The template load runs on every construction but returns at once after the first successful
     * load.
     */
    public Trail() {
        super(360);
        loadTemplates("jsonFiles/trailTemplates.json");
        timer = new Timer(0.01f);

    }

    /**
     * Gives the anonymous per-slot listeners in initAnimations access to this trail's frameReady
     * array.
     */
    public static boolean[] getFrameReady(Trail trail){
        return trail.frameReady;
    }

    /**
     * Reinitialises a pooled trail. offset holds the emitter velocity, while gravity and
     * maxFallSpeed take xAccln and yAccln. reset runs only after trailCount, animationTime,
     * interval and owner are set, because it reads all four. isSpawned false makes drawEntity draw
     * the trail directly.
     */
    public static Trail acquireTrail(int animationIndex, int trailCount, float xPos, float yPos, float xSpeed, float ySpeed, float xAccln, float yAccln, float interval, int animationTime, boolean followsTarget, float scale, Bone target, Entity owner) {
        if (trailPool == null) return null;
        Trail trail = (Trail) trailPool.getObject(Trail.class);
        if (trail == null) {
            Debug.print("Trail Pool Empty");
            return null;
        }

        trail.animationTime = animationTime;
        trail.trailCount = trailCount;
        trail.animationIndex = animationIndex;
        trail.owner = owner;
        trail.followsTarget = followsTarget;
        trail.target = target;
        trail.position.set(xPos, yPos);
        trail.movingDirection = PlatformService.randomBoolean() ? 1 : -1;
        trail.interval = interval;
        trail.gravity = xAccln;
        trail.maxFallSpeed = yAccln;
        trail.offset.set(xSpeed, ySpeed);
        trail.setScale(scale);
        trail.reset();
        trail.gameObject = null;
        trail.setToRemove(false);
        trail.isSpawned = false;
        PolygonMap.getInstance().addGameObject(trail);
        return trail;
    }

    /**
     * Spawns with fixed physics: x speed 3 to 7, y speed -10 to -17 (negative is upward), gravity
     * 1.5, fall cap 500, a 0.01 emit interval and an animation time of 300.
     */
    public static Trail spawnTrail(int animationIndex, int trailCount, float xPos, float yPos, boolean followsTarget, float scale, Bone target, Entity owner) {
        float xSpeed = PlatformService.randomFloat(3, 7);
        float ySpeed = PlatformService.randomFloat(-10, -17);
        float interval = 0.01f;
        float yAccln = 500;
        float xAccln = 1.5f;
        int animationTime = 300;
        return acquireTrail(animationIndex, trailCount, xPos, yPos, xSpeed, ySpeed, xAccln, yAccln, interval, animationTime, followsTarget, scale, target, owner);
    }

    /**
     * Rolls every parameter independently from the template's min/max pairs. The upward velocity
     * is negated to match spawnTrail's convention, so a range of 10..17 gives a ySpeed between -17
     * and -10.
     */
    public static Trail createFromData(TrailJsonData trailJsonData, float xPos, float yPos, boolean followsTarget, Bone target, Entity owner){

        float xSpeed = PlatformService.randomFloat(trailJsonData.minHorizontalSpeed, trailJsonData.maxHorizontalSpeed);
        float ySpeed = - PlatformService.randomFloat(trailJsonData.minUpwardVelocity, trailJsonData.maxUpwardVelocity);
        float scale = PlatformService.randomFloat(trailJsonData.minScale, trailJsonData.maxScale);

        float minInterval = trailJsonData.minInterval;
        float maxInterval = trailJsonData.maxInterval;
        float interval = PlatformService.randomFloat(minInterval, maxInterval);

        float minGravity = trailJsonData.minGravity;
        float maxGravity = trailJsonData.maxGravity;
        float yAccln = PlatformService.randomFloat(minGravity, maxGravity);

        float minMaxVelocity = trailJsonData.minMaxVelocity;
        float maxMaxVelocity = trailJsonData.maxMaxVelocity;
        float xxAccln = PlatformService.randomFloat(minMaxVelocity, maxMaxVelocity);

        int minParticleCount = trailJsonData.minParticleCount;
        int maxParticleCount = trailJsonData.maxParticleCount;
        // The + 1 on the upper bound is there so the template max can be chosen when randomInt
        // excludes its upper bound; for example, min 2 and max 4 are passed as 2 and 5.
        int particleCount = PlatformService.randomInt(minParticleCount, maxParticleCount + 1);

        int minAnimationTime = trailJsonData.minAnimationTime;
        int maxAnimationTime = trailJsonData.maxAnimationTime;
        int animationTime = PlatformService.randomInt(minAnimationTime, maxAnimationTime + 1);

        // The gravity roll goes into the xAccln parameter, which acquireTrail stores in gravity,
        // and the maxVelocity roll goes into yAccln, which becomes maxFallSpeed. fileType becomes
        // the animation index used by every slot.
        Trail  trail = acquireTrail(trailJsonData.fileType, particleCount, xPos, yPos, xSpeed, ySpeed, yAccln, xxAccln, interval, animationTime, followsTarget, scale, target, owner);
        if (trail != null)
            trail.isSpawned = trailJsonData.additive;
        return trail;
    }

    /**
     * Creates between minTrailCount and maxTrailCount separate trails at the same point. Each one
     * rolls its own speeds, scale and counts.
     */
    public static void spawnRepeated(TrailJsonData trailJsonData, float xPos, float yPos, boolean followsTarget, Bone target, Entity owner){

        int minTrailCount = trailJsonData.minTrailCount;
        int maxTrailCount = trailJsonData.maxTrailCount;
        int trailCount = PlatformService.randomInt(minTrailCount, maxTrailCount + 1);

        for(int i = 0; i < trailCount; i++)
            createFromData(trailJsonData, xPos, yPos, followsTarget, target, owner);

    }

    /**
     * Maps "trail" to 1 and any other value to 0. The result is later used as the animation index
     * into each slot's frame sets.
     */
    public static int getFileType(String value) {
        int type = 0;
        if (value.equals("trail")) {
            type = 1;
        }
        return type;
    }

    /**
     * Loads at most once per process. Each node must have "file", "additive" and min/max children
     * for every range read below, because JsonValue.get returns null for a missing key and the
     * chained call then throws.
     */
    public static void loadTemplates(String filePath){
        if(trailTemplates != null) return;

        // Remove leading '/' in filePath
        if(filePath.startsWith("/"))
            filePath = filePath.substring(1);

        FileHandle fileHandle = Gdx.files.internal(filePath);
        if(!fileHandle.exists())
            return;

        trailTemplates = new DictionaryKeyValue<>();
        JsonReader json = new JsonReader();
        JsonValue root = json.parse(fileHandle);
        for(int i = 0; i < root.size; i++){

            TrailJsonData trailJsonData = new TrailJsonData();

            JsonValue node = root.get(i);
            String templateName = node.name;

            int file = getFileType(node.get("file").asString());
            boolean additive = Boolean.parseBoolean(node.get("additive").asString());

            JsonValue tempNode = node.get("interval");
            float minInterval = Float.parseFloat(tempNode.get("min").asString());
            float maxInterval = Float.parseFloat(tempNode.get("max").asString());

            tempNode = node.get("gravity");
            float minGravity = Float.parseFloat(tempNode.get("min").asString());
            float maxGravity = Float.parseFloat(tempNode.get("max").asString());

            tempNode = node.get("maxVelocity");
            float minMaxVelocity = Float.parseFloat(tempNode.get("min").asString());
            float maxMaxVelocity = Float.parseFloat(tempNode.get("max").asString());

            tempNode = node.get("noOfTrails");
            int minTrailCount = Integer.parseInt(tempNode.get("min").asString());
            int maxTrailCount = Integer.parseInt(tempNode.get("max").asString());

            tempNode = node.get("horizontalSpeed");
            float minHorizontalSpeed = Float.parseFloat(tempNode.get("min").asString());
            float maxHorizontalSpeed = Float.parseFloat(tempNode.get("max").asString());

            tempNode = node.get("upwardVelocity");
            float minUpwardVelocity = Float.parseFloat(tempNode.get("min").asString());
            float maxUpwardVelocity = Float.parseFloat(tempNode.get("max").asString());

            tempNode = node.get("scale");
            float minScale = Float.parseFloat(tempNode.get("min").asString());
            float maxScale = Float.parseFloat(tempNode.get("max").asString());

            tempNode = node.get("noOfParticles");
            int minParticleCount = Integer.parseInt(tempNode.get("min").asString());
            int maxParticleCount = Integer.parseInt(tempNode.get("max").asString());

            tempNode = node.get("animationTime");
            int minAnimationTime = Integer.parseInt(tempNode.get("min").asString());
            int maxAnimationTime = Integer.parseInt(tempNode.get("max").asString());

            trailJsonData.fileType = file;
            trailJsonData.minInterval = minInterval;
            trailJsonData.maxInterval = maxInterval;
            trailJsonData.minGravity = minGravity;
            trailJsonData.maxGravity = maxGravity;
            trailJsonData.minMaxVelocity = minMaxVelocity;
            trailJsonData.maxMaxVelocity = maxMaxVelocity;
            trailJsonData.minTrailCount = minTrailCount;
            trailJsonData.maxTrailCount = maxTrailCount;
            trailJsonData.minHorizontalSpeed = minHorizontalSpeed;
            trailJsonData.maxHorizontalSpeed = maxHorizontalSpeed;
            trailJsonData.minUpwardVelocity = minUpwardVelocity;
            trailJsonData.maxUpwardVelocity = maxUpwardVelocity;
            trailJsonData.minScale = minScale;
            trailJsonData.maxScale = maxScale;
            trailJsonData.additive = additive;
            trailJsonData.minParticleCount = minParticleCount;
            trailJsonData.maxParticleCount = maxParticleCount;
            trailJsonData.minAnimationTime = minAnimationTime;
            trailJsonData.maxAnimationTime = maxAnimationTime;


            // A template name that repeats, or that hashes to the same id, is keyed onto the same
            // entry by put.
            trailTemplates.put(PlatformService.stringToId(templateName), trailJsonData);

        }

    }

    /**
     * Rebuilds all slot arrays so that a new trailCount or animationTime takes effect. The owner's
     * depth is copied so the trail layers with the entity that emitted it.
     */
    public void reset(){
        initAnimations();
        timer.setInterval(interval);
        timer.activate(true);
        currentFrame = 0;
        if (owner != null) this.depth = owner.depth;
    }

    /**
     * Draws only the slots that are playing. Each frame is centred on its recorded point, with the
     * pivot at half width and height, and scaled by the trail's scale.
     */
    public final void drawTrail(PolygonSpriteBatch renderer, Point offset) {
        for (int i = 0; i < frameAnimations.length; i++) {

            if (frameReady[i]) continue;
            FrameAnimation frameAnimation = frameAnimations[i];
            Bitmap.drawFrame(renderer, frameAnimation.frames[frameAnimation.currentSequence][frameAnimation.currentFrame], framePoints[i].x - frameAnimation.getCurrentFrameWidth() / 2, framePoints[i].y - frameAnimation.getCurrentFrameHeight() / 2, frameAnimation.getCurrentFrameWidth() / 2, frameAnimation.getCurrentFrameHeight() / 2, 0, getScaleX(), getScaleY(), offset);

        }
        if(Debug.enabled)
            Bitmap.drawMarkerAt(renderer, position.x, position.y, offset);

    }

    @Override
    public void onIdle() {
        trailPool.returnObject(this);
    }

    /**
     * Gives each slot its own FrameAnimation, backed by a throwaway GameObject whose only active
     * callback is completion. slotIndex is a per-iteration copy so that each listener frees its
     * own slot. All slots start as ready, so nothing is drawn until the timer fires.
     */
    public final void initAnimations() {
        frameAnimations = new FrameAnimation[trailCount];
        for (int slot = 0; slot < frameAnimations.length; slot++) {
            int slotIndex = slot;
            frameAnimations[slot] = new FrameAnimation(new GameObject(-1){
                @Override
                public void updateAnimation() {

                }

                @Override
                public void updateLogic() {

                }

                @Override
                public void postUpdate() {

                }

                @Override
                public void onAnimationEvent(int id, float time, String event) {

                }

                public void onSkeletonAnimationEvent(int animID, float frameID, String eventData) {

                }

                @Override
                public void onAnimationComplete(int animID) {
                    // Completion marks the slot free; drawing skips it and the timer may reuse it.
                    Trail.getFrameReady(Trail.this)[slotIndex] = true;
                }

                public void onSkeletonAnimationComplete(int animID) {

                }

                @Override
                public void drawEntity(PolygonSpriteBatch renderer, Point offset) {

                }
            });
            // Both frame sets use the same animationTime; the sequence actually played is chosen
            // by animationIndex in updateAnimation.
            frameAnimations[slot].addFrames(BitmapCacher.armFrames,animationTime);
            frameAnimations[slot].addFrames(BitmapCacher.trailFrames,animationTime);
        }
        framePoints = new Point[trailCount];
        for (int i = 0; i < framePoints.length; i++) {
            framePoints[i] = new Point();
        }
        frameReady = new boolean[trailCount];
        for (int i = 0; i < frameReady.length; i++) {
            frameReady[i] = true;
        }
    }

    public void stopTimer(){
        timer.deactivate();
    }

    @Override
    public void onAnimationEvent(int animationIndex, float frameNo, String eventName) {

    }

    @Override
    public void onAnimationComplete(int animID) {

    }

    /**
     * When additive, drawing is handed to AdditiveObjectManager (group 1) instead of drawing here.
     */
    @Override
    public void drawEntity(PolygonSpriteBatch renderer, Point offset) {
        if(isSpawned)
            AdditiveObjectManager.addEntity(1, this);
        else
            drawTrail(renderer,offset);
    }

    @Override
    public boolean isVisibleIn(Rect cameraBox) {
        return true;
    }

    @Override
    public void updateAnimation() {
        // A stopped timer alone does not remove the trail; removal waits until the scan finds no
        // slot still playing, so the last puffs can finish.
        if (!timer.isActive()) {
            int i;
            for (i = 0; i < frameReady.length && frameReady[i]; i++) ;
            if (i == frameReady.length) {
                setToRemove(true);
                return;
            }
        }

        // Emission stops only when the emitter is off camera and moving downward (positive y). A
        // trail still rising off screen keeps emitting.
        if(!isInside(PolygonMap.cameraRect)){
            if(offset.y > 0){
                stopTimer();
            }
        }

        if (followsTarget) {
            position.x = target.getWorldX();
            position.y = target.getWorldY();
        } else {
            // The horizontal speed decays by 0.01 per update and is clamped at 0; a speed of 5
            // stops after 500 updates.
            position.x += offset.x * movingDirection;
            if ((offset.x -= 0.01f) <= 0)
                offset.x = 0.0f;
            GameObjectUtils.applyGravity(this);
        }

        // If the slot at currentFrame is still playing when the timer fires, the tick is dropped
        // and currentFrame does not advance. The emission rate is therefore capped by trailCount
        // against the animation length.
        if(timer.update()) {
            if (frameReady[currentFrame]) {
                frameReady[currentFrame] = false;
                framePoints[currentFrame].copyFrom(position);
                frameAnimations[currentFrame].setAnimation(animationIndex, true, 1);
                if (++currentFrame == frameAnimations.length)
                    currentFrame = 0;

            }
        }

        // Only playing slots advance; idle slots keep their last frame until they are restarted.
        for (int i = 0; i < frameAnimations.length; i++) {
            if(!frameReady[i])
                frameAnimations[i].advanceFrame();
        }
    }

    @Override
    public void updateLogic() {
    }

    @Override
    public void postUpdate() {
    }

}
