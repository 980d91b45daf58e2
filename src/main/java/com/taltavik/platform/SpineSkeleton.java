package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.BlendMode;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.SlotData;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.particleEngine.ParticleEffectEventListener;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * One Spine skeleton instance built from shared SkeletonResources, with its AnimationState on
 * track 0. Animations are chosen by id (PlatformService.stringToId of the name) or by name and
 * play a number of times (-1 = forever). Skeleton events go to the listener (through
 * onParticleEvent when the listener is a ParticleEffectEventListener, so effects bound to the
 * event spawn first); sound and slow-motion events parsed into SpineEventData are played here.
 * Completion after the last repeat goes to onAnimationStateComplete with the animation id, each
 * finished loop to onAnimationLoop. Skeletons start flipped in y, since the game's y axis points
 * down.
 * <p>
 * Also holds the members the game's modified Spine runtime had and stock 3.5 lacks: animation ids
 * (getAnimationId, findAnimation), game entities attached to a slot and drawn in the slot's place
 * in the draw order (attachToSlot, detachFromSlot, clearSlot).
 */
public class SpineSkeleton {

    /** Frame step used when the frame time is not known or is out of range. */
    public static final float DEFAULT_DELTA = 1f / 60f;
    /** The longest step one update takes, so a stall does not skip whole animations. */
    public static final float MAX_DELTA = 1f / 15f;
    /** Event name prefixes (case-insensitive) that carry a SpineEventData payload in the event string. */
    public static final String EVENT_STOP_SOUND = "stopsound";
    public static final String EVENT_SOUND = "sound";
    public static final String EVENT_STOP_VFX = "stopvfx";
    public static final String EVENT_VFX = "vfx";
    public static final String EVENT_SLOW_MOTION = "slowmotion";

    private static SkeletonRenderer<PolygonSpriteBatch> renderer;
    private static final Matrix4 savedTransform = new Matrix4();
    private static final Matrix4 shiftedTransform = new Matrix4();
    private static final WeakHashMap<SkeletonData, HashMap<Integer, Animation>> animationsByData = new WeakHashMap<>();
    private static final WeakHashMap<SkeletonData, HashMap<Float, SpineEventData>> eventsByData = new WeakHashMap<>();
    private static final WeakHashMap<Animation, Integer> animationIds = new WeakHashMap<>();
    /** Parsed payloads keyed by the timeline's own Event object (guarded by eventsByData). */
    private static final WeakHashMap<Event, SpineEventData> eventPayloads = new WeakHashMap<>();
    /** Game entities attached to slots; drawn by render in the slot's place. */
    public static final Map<Slot, ArrayList<Entity>> slotEntities = new IdentityHashMap<>();

    /** The skeleton; rig and spineSkeleton are the same object. */
    public Skeleton skeleton;
    public Skeleton rig;
    public Skeleton spineSkeleton;
    public AnimationState state;
    /** Mix durations used by state: the resources' shared table unless one is assigned. */
    public AnimationStateData sharedData;
    public SkeletonResources resources;
    public SkeletonData resourceData;
    public TextureAtlas atlas;
    public String resourcePath;
    /** Parsed payload events of every animation of the data, keyed by event time. */
    public HashMap<Float, SpineEventData> eventsByTime;

    public AnimationEventListener listener;
    public final ArrayList<AnimationEventListener> extraListeners = new ArrayList<>();

    /** Id of the animation on track 0, -1 when none. */
    public int currentAnimation = -1;
    public String currentAnimationName;
    /** Times the current animation plays; -1 forever. */
    public int repeatCount = -1;
    public int loopsDone;
    public boolean completeSent;
    /** False freezes the animation time; the pose is still applied. */
    public boolean animationEnabled = true;
    public boolean stopped;
    public boolean disposed;

    private final AnimationState.AnimationStateListener stateListener = new AnimationState.AnimationStateListener() {
        public void start(AnimationState.TrackEntry entry) {
        }

        public void interrupt(AnimationState.TrackEntry entry) {
        }

        public void end(AnimationState.TrackEntry entry) {
        }

        public void dispose(AnimationState.TrackEntry entry) {
        }

        public void complete(AnimationState.TrackEntry entry) {
            onTrackComplete(entry);
        }

        public void event(AnimationState.TrackEntry entry, Event event) {
            onTrackEvent(entry, event);
        }
    };

    public SpineSkeleton(AnimationEventListener listener, SkeletonResources resources) {
        if (resources == null || resources.skeletonData == null) {
            throw new IllegalArgumentException("SpineSkeleton: no skeleton data in " + resources);
        }
        this.listener = listener;
        this.resources = resources;
        this.resourceData = resources.skeletonData;
        this.atlas = resources.atlas;
        this.resourcePath = resources.path != null ? resources.path : resources.name;
        skeleton = new Skeleton(resources.skeletonData);
        rig = skeleton;
        spineSkeleton = skeleton;
        sharedData = resources.getSharedData();
        state = new AnimationState(sharedData);
        state.addListener(stateListener);
        eventsByTime = getEvents(resources.skeletonData, resourcePath);
        // The game draws with y growing downwards; skeletons are authored with y up.
        skeleton.setFlipY(true);
        skeleton.setToSetupPose();
        skeleton.updateWorldTransform();
    }

    // ------------------------------------------------------------------ listeners

    public void setListener(AnimationEventListener listener) {
        this.listener = listener;
    }

    /**
     * A further listener told of the same events and completions.
     */
    public void addListener(AnimationEventListener other) {
        if (other != null && other != listener && !extraListeners.contains(other)) {
            extraListeners.add(other);
        }
    }

    public void removeListener(AnimationEventListener other) {
        extraListeners.remove(other);
    }

    void onTrackEvent(AnimationState.TrackEntry entry, Event event) {
        // A finished animation holding its last frame fires nothing more.
        if (stopped || (completeSent && entry == state.getCurrent(0))) {
            return;
        }
        String name = event.getData().getName();
        float time = event.getTime();
        SpineEventData data;
        synchronized (eventsByData) {
            data = eventPayloads.get(event);
        }
        if (data != null) {
            runEventData(data);
        }
        int track = entry.getTrackIndex();
        dispatchEvent(listener, track, time, name);
        for (int i = 0; i < extraListeners.size(); i++) {
            dispatchEvent(extraListeners.get(i), track, time, name);
        }
    }

    private static void dispatchEvent(AnimationEventListener target, int track, float time, String name) {
        if (target == null) {
            return;
        }
        if (target instanceof ParticleEffectEventListener) {
            ((ParticleEffectEventListener) target).onParticleEvent(track, time, name);
        } else {
            target.onAnimationEvent(track, time, name);
        }
    }

    void onTrackComplete(AnimationState.TrackEntry entry) {
        // Completions of the animation being mixed out do not count for the current one.
        if (stopped || completeSent || entry.getTrackIndex() != 0 || entry != state.getCurrent(0)) {
            return;
        }
        int id = currentAnimation;
        loopsDone++;
        if (listener != null) {
            listener.onAnimationLoop(id, loopsDone);
        }
        for (int i = 0; i < extraListeners.size(); i++) {
            extraListeners.get(i).onAnimationLoop(id, loopsDone);
        }
        if (repeatCount > 0 && loopsDone >= repeatCount) {
            // Holds the last frame: without loop the track time stays clamped at the end.
            entry.setLoop(false);
            completeSent = true;
            if (listener != null) {
                listener.onAnimationStateComplete(id);
            }
            for (int i = 0; i < extraListeners.size(); i++) {
                extraListeners.get(i).onAnimationStateComplete(id);
            }
        }
    }

    /**
     * Plays the sound and slow-motion payloads; VFX payloads are spawned by the listening entity.
     */
    public void runEventData(SpineEventData data) {
        if (data.command == SpineEventData.Command.PLAY_SOUND) {
            playEventSound(data);
        } else if (data.command == SpineEventData.Command.STOP_SOUND) {
            for (int i = 0; data.soundIds != null && i < data.soundIds.length; i++) {
                Sound sound = SoundManager.getSound(data.soundIds[i]);
                if (sound != null) {
                    sound.stopAll();
                }
            }
        } else if (data.command == SpineEventData.Command.START_SLOW_MOTION) {
            ViewGameplay.startSlowMotion(data.slowMotionScale, data.slowMotionDuration, data.slowMotionFade);
        }
    }

    /**
     * Plays count sounds, each picked at random among the ids; with randomOnce the first pick is
     * kept for every later firing.
     */
    public void playEventSound(SpineEventData data) {
        if (data.soundIds == null || data.soundIds.length == 0 || !PlayerProfile.isSoundEnabled()) {
            return;
        }
        for (int n = 0; n < Math.max(1, data.count); n++) {
            int index;
            if (data.randomOnce) {
                if (data.chosenSound < 0) {
                    data.chosenSound = PlatformService.random.nextInt(data.soundIds.length);
                }
                index = data.chosenSound;
            } else {
                index = PlatformService.random.nextInt(data.soundIds.length);
            }
            Sound sound = SoundManager.getSound(data.soundIds[index]);
            if (sound != null) {
                sound.playAt(data.volume, 0, data.pitch, false, null);
            }
        }
    }

    // ------------------------------------------------------------------ animation choice

    public void setAnimation(int animationId, boolean loop) {
        setAnimationTimes(findAnimationOrThrow(animationId), animationId, loop ? -1 : 1);
    }

    public void setAnimation(int animationId, int times) {
        setAnimationTimes(findAnimationOrThrow(animationId), animationId, times);
    }

    public void setAnimation(String name, boolean loop) {
        setAnimationTimes(findAnimationOrThrow(name), PlatformService.stringToId(name), loop ? -1 : 1);
    }

    public void setAnimation(String name, int times) {
        setAnimationTimes(findAnimationOrThrow(name), PlatformService.stringToId(name), times);
    }

    public void setAnimationByName(String name, boolean loop) {
        setAnimation(name, loop);
    }

    public void playAnimation(int animationId, boolean loop) {
        setAnimation(animationId, loop);
    }

    public void playAnimation(int animationId, int times) {
        setAnimation(animationId, times);
    }

    public void playAnimation(String name, boolean loop) {
        setAnimation(name, loop);
    }

    public void playAnimationTimes(String name, int times) {
        setAnimation(name, times);
    }

    /**
     * Starts the animation on track 0 from its start, mixing from the previous one; times -1 (or
     * 0) loops forever, n plays n times and then holds the last frame.
     */
    public void setAnimationTimes(Animation animation, int animationId, int times) {
        stopped = false;
        currentAnimation = animationId;
        currentAnimationName = animation.getName();
        repeatCount = times;
        loopsDone = 0;
        completeSent = false;
        state.setAnimation(0, animation, times != 1);
    }

    /**
     * Plays the animation only when another one (or none) is playing.
     */
    public void setAnimationIfChanged(int animationId, boolean loop) {
        if (currentAnimation != animationId || stopped) {
            setAnimation(animationId, loop);
        }
    }

    public Animation findAnimationOrThrow(int animationId) {
        Animation animation = findAnimation(skeleton.getData(), animationId);
        if (animation == null) {
            throw new IllegalArgumentException("Animation not found: " + PlatformService.idToString(animationId) + " (" + animationId + ") in " + resourcePath);
        }
        return animation;
    }

    public Animation findAnimationOrThrow(String name) {
        Animation animation = skeleton.getData().findAnimation(name);
        if (animation == null) {
            throw new IllegalArgumentException("Animation not found: " + name + " in " + resourcePath);
        }
        return animation;
    }

    public boolean hasAnimation(int animationId) {
        return findAnimation(skeleton.getData(), animationId) != null;
    }

    public boolean hasAnimation(String name) {
        return skeleton.getData().findAnimation(name) != null;
    }

    public boolean isComplete() {
        return completeSent;
    }

    /**
     * Duration in seconds of the current animation, 0 when none.
     */
    public float getAnimationDuration() {
        AnimationState.TrackEntry entry = state.getCurrent(0);
        return entry == null ? 0 : entry.getAnimation().getDuration();
    }

    /**
     * Seconds into the current animation.
     */
    public float getAnimationTime() {
        AnimationState.TrackEntry entry = state.getCurrent(0);
        return entry == null ? 0 : entry.getAnimationTime();
    }

    // ------------------------------------------------------------------ mixing and speed

    public void setMix(String from, String to, float duration) {
        sharedData.setMix(from, to, duration);
    }

    public void setMix(Animation from, Animation to, float duration) {
        sharedData.setMix(from, to, duration);
    }

    public void setMixByName(String from, String to, float duration) {
        setMix(from, to, duration);
    }

    public void setMixBetween(Animation from, Animation to, float duration) {
        setMix(from, to, duration);
    }

    public void setTimeScale(float timeScale) {
        state.setTimeScale(timeScale);
    }

    public float getTimeScale() {
        return state.getTimeScale();
    }

    public void setAnimationSpeed(float speed) {
        setTimeScale(speed);
    }

    public float getAnimationSpeed() {
        return getTimeScale();
    }

    // ------------------------------------------------------------------ updating

    /**
     * Advances by the frame time, applies the pose and updates the world transforms.
     */
    public void update() {
        update(frameDelta());
    }

    public void update(float delta) {
        if (disposed) {
            return;
        }
        if (sharedData != null && state.getData() != sharedData) {
            state.setData(sharedData);
        }
        if (animationEnabled && !stopped) {
            state.update(delta);
        }
        state.apply(skeleton);
        skeleton.updateWorldTransform();
    }

    public void updateFrame() {
        update();
    }

    /**
     * The per-frame step of a GUI skeleton (GUIObjectAnimated.updateAnimation): advances the
     * animation by one frame's time and poses the skeleton, so its completions are reported.
     */
    public void refreshPose() {
        update();
    }

    /**
     * Applies the current pose at the current time, without advancing it.
     */
    public void applyPose() {
        if (disposed) {
            return;
        }
        state.apply(skeleton);
        skeleton.updateWorldTransform();
    }

    public void refresh() {
        applyPose();
    }

    /**
     * Recomputes the world transforms after root position, scale, rotation or flip changed.
     */
    public void applyTransform() {
        if (!disposed) {
            skeleton.updateWorldTransform();
        }
    }

    public void updateTransforms() {
        applyTransform();
    }

    /**
     * Stops the animation and sends no more callbacks until an animation is set again.
     */
    public void stop() {
        stopped = true;
        state.clearTracks();
    }

    /**
     * Back to the setup pose with no animation, for reuse from a pool.
     */
    public void reset() {
        state.clearTracks();
        skeleton.setToSetupPose();
        skeleton.updateWorldTransform();
        currentAnimation = -1;
        currentAnimationName = null;
        repeatCount = -1;
        loopsDone = 0;
        completeSent = false;
        stopped = false;
        animationEnabled = true;
    }

    public void dispose() {
        if (disposed) {
            return;
        }
        stop();
        state.clearListeners();
        disposed = true;
        listener = null;
        extraListeners.clear();
        Array<Slot> slots = skeleton.getSlots();
        for (int i = 0; i < slots.size; i++) {
            slotEntities.remove(slots.get(i));
        }
    }

    public static float frameDelta() {
        float delta = Gdx.graphics == null ? DEFAULT_DELTA : Gdx.graphics.getDeltaTime();
        if (delta <= 0 || Float.isNaN(delta)) {
            return DEFAULT_DELTA;
        }
        return Math.min(delta, MAX_DELTA);
    }

    // ------------------------------------------------------------------ ids (modified-runtime members)

    /**
     * The animation with this id (PlatformService.stringToId of its name), or null.
     */
    public static Animation findAnimation(SkeletonData data, int animationId) {
        HashMap<Integer, Animation> byId;
        synchronized (animationsByData) {
            byId = animationsByData.get(data);
            if (byId == null) {
                byId = new HashMap<>();
                Array<Animation> animations = data.getAnimations();
                for (int i = 0; i < animations.size; i++) {
                    byId.put(PlatformService.stringToId(animations.get(i).getName()), animations.get(i));
                }
                animationsByData.put(data, byId);
            }
        }
        return byId.get(animationId);
    }

    /**
     * The id of an animation: PlatformService.stringToId of its name.
     */
    public static int getAnimationId(Animation animation) {
        synchronized (animationIds) {
            Integer id = animationIds.get(animation);
            if (id == null) {
                id = PlatformService.stringToId(animation.getName());
                animationIds.put(animation, id);
            }
            return id;
        }
    }

    // ------------------------------------------------------------------ event payloads

    /**
     * Payload events of all animations of the data, parsed once per data. The event string holds
     * the comma-separated parameters; the event name says what they are (prefixes EVENT_*).
     */
    public static HashMap<Float, SpineEventData> getEvents(SkeletonData data, String spinePath) {
        synchronized (eventsByData) {
            HashMap<Float, SpineEventData> events = eventsByData.get(data);
            if (events != null) {
                return events;
            }
            events = new HashMap<>();
            Array<Animation> animations = data.getAnimations();
            for (int a = 0; a < animations.size; a++) {
                Animation animation = animations.get(a);
                Array<Animation.Timeline> timelines = animation.getTimelines();
                for (int t = 0; t < timelines.size; t++) {
                    if (!(timelines.get(t) instanceof Animation.EventTimeline)) {
                        continue;
                    }
                    Event[] timelineEvents = ((Animation.EventTimeline) timelines.get(t)).getEvents();
                    for (int e = 0; e < timelineEvents.length; e++) {
                        SpineEventData parsed = parseEvent(timelineEvents[e], animation, spinePath);
                        if (parsed != null) {
                            events.put(timelineEvents[e].getTime(), parsed);
                            eventPayloads.put(timelineEvents[e], parsed);
                        }
                    }
                }
            }
            eventsByData.put(data, events);
            return events;
        }
    }

    public static SpineEventData parseEvent(Event event, Animation animation, String spinePath) {
        String name = event.getData().getName();
        String payload = event.getString();
        if (payload == null || payload.trim().length() == 0) {
            payload = event.getData().getString();
        }
        if (name == null || payload == null || payload.trim().length() == 0) {
            return null;
        }
        String key = name.toLowerCase();
        String[] params = payload.split(",");
        for (int i = 0; i < params.length; i++) {
            params[i] = params[i].trim();
        }
        try {
            if (key.startsWith(EVENT_STOP_SOUND)) {
                return SpineEventData.parseStopSound(payload.trim());
            } else if (key.startsWith(EVENT_SOUND)) {
                return SpineEventData.parseSound(params, spinePath, animation);
            } else if (key.startsWith(EVENT_STOP_VFX)) {
                return SpineEventData.parseStopVfx(params);
            } else if (key.startsWith(EVENT_VFX)) {
                return SpineEventData.parseVfx(params, null, animation, spinePath);
            } else if (key.startsWith(EVENT_SLOW_MOTION)) {
                return SpineEventData.parseSlowMotion(params);
            }
        } catch (RuntimeException e) {
            Debug.print("Bad spine event " + name + " '" + payload + "' in " + spinePath + ", anim: " + animation + ": " + e);
        }
        return null;
    }

    // ------------------------------------------------------------------ slot entities (modified-runtime members)

    /**
     * Attaches a game entity to the slot: render draws it right after the slot, in draw order.
     */
    public static void attachToSlot(Slot slot, Entity entity) {
        ArrayList<Entity> list = slotEntities.get(slot);
        if (list == null) {
            list = new ArrayList<>();
            slotEntities.put(slot, list);
        }
        if (!list.contains(entity)) {
            list.add(entity);
        }
    }

    public static void detachFromSlot(Slot slot, Entity entity) {
        ArrayList<Entity> list = slotEntities.get(slot);
        if (list != null) {
            list.remove(entity);
            if (list.isEmpty()) {
                slotEntities.remove(slot);
            }
        }
    }

    /**
     * Detaches every entity from the slot.
     */
    public static void clearSlot(Slot slot) {
        ArrayList<Entity> list = slotEntities.remove(slot);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).attachment == slot) {
                    list.get(i).attachment = null;
                }
            }
        }
    }

    public static ArrayList<Entity> getAttachedEntities(Slot slot) {
        return slotEntities.get(slot);
    }

    // ------------------------------------------------------------------ drawing

    public static SkeletonRenderer<PolygonSpriteBatch> getRenderer() {
        if (renderer == null) {
            renderer = new SkeletonRenderer<>();
            renderer.setPremultipliedAlpha(false);
        }
        return renderer;
    }

    public static void render(PolygonSpriteBatch batch, Skeleton skeleton) {
        render(batch, skeleton, null, false);
    }

    public static void render(PolygonSpriteBatch batch, Skeleton skeleton, Point camera) {
        render(batch, skeleton, camera, false);
    }

    /**
     * Draws the skeleton shifted by -camera (world objects; null for screen objects), with the
     * entities attached to its slots in their places. additive draws every slot additively.
     */
    public static void render(PolygonSpriteBatch batch, Skeleton skeleton, Point camera, boolean additive) {
        if (batch == null || skeleton == null) {
            return;
        }
        boolean shifted = camera != null && (camera.x != 0 || camera.y != 0);
        if (shifted) {
            savedTransform.set(batch.getTransformMatrix());
            shiftedTransform.set(savedTransform).translate(-camera.x, -camera.y, 0);
            batch.setTransformMatrix(shiftedTransform);
        }
        try {
            if (additive) {
                drawAdditive(batch, skeleton);
            } else if (slotEntities.isEmpty() || !hasSlotEntities(skeleton)) {
                getRenderer().draw(batch, skeleton);
            } else {
                drawWithSlotEntities(batch, skeleton, camera);
            }
        } finally {
            if (shifted) {
                batch.setTransformMatrix(savedTransform);
            }
        }
    }

    private static boolean hasSlotEntities(Skeleton skeleton) {
        Array<Slot> order = skeleton.getDrawOrder();
        for (int i = 0; i < order.size; i++) {
            if (slotEntities.containsKey(order.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws the slots up to each slot with entities, then those entities (in world coordinates,
     * so the batch transform is restored around them), then the rest.
     */
    private static void drawWithSlotEntities(PolygonSpriteBatch batch, Skeleton skeleton, Point camera) {
        Array<Slot> order = skeleton.getDrawOrder();
        Slot[] all = order.toArray(Slot.class);
        Matrix4 skeletonTransform = new Matrix4(batch.getTransformMatrix());
        try {
            int start = 0;
            for (int i = 0; i < all.length; i++) {
                ArrayList<Entity> attached = slotEntities.get(all[i]);
                if (attached == null || i == all.length - 1) {
                    continue;
                }
                order.clear();
                order.addAll(all, start, i + 1 - start);
                getRenderer().draw(batch, skeleton);
                start = i + 1;
                drawEntities(batch, attached, camera, skeletonTransform);
            }
            order.clear();
            order.addAll(all, start, all.length - start);
            getRenderer().draw(batch, skeleton);
            ArrayList<Entity> last = slotEntities.get(all[all.length - 1]);
            if (last != null) {
                drawEntities(batch, last, camera, skeletonTransform);
            }
        } finally {
            order.clear();
            order.addAll(all);
        }
    }

    private static void drawEntities(PolygonSpriteBatch batch, ArrayList<Entity> entities, Point camera, Matrix4 skeletonTransform) {
        boolean shifted = camera != null && (camera.x != 0 || camera.y != 0);
        if (shifted) {
            batch.setTransformMatrix(savedTransform);
        }
        Point offset = camera != null ? camera : new Point();
        for (int i = 0; i < entities.size(); i++) {
            entities.get(i).paintEntity(batch, offset);
        }
        if (shifted) {
            batch.setTransformMatrix(skeletonTransform);
        }
    }

    /**
     * Draws every slot with additive blending, then puts the slot blend modes back.
     */
    private static void drawAdditive(PolygonSpriteBatch batch, Skeleton skeleton) {
        Array<Slot> slots = skeleton.getSlots();
        BlendMode[] saved = new BlendMode[slots.size];
        for (int i = 0; i < slots.size; i++) {
            SlotData data = slots.get(i).getData();
            saved[i] = data.getBlendMode();
            data.setBlendMode(BlendMode.additive);
        }
        try {
            getRenderer().draw(batch, skeleton);
        } finally {
            for (int i = 0; i < slots.size; i++) {
                slots.get(i).getData().setBlendMode(saved[i]);
            }
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        }
    }

    public static void renderAdditive(PolygonSpriteBatch batch, Skeleton skeleton, boolean additive) {
        render(batch, skeleton, null, additive);
    }

    public static void draw(PolygonSpriteBatch batch, Skeleton skeleton) {
        render(batch, skeleton, null, false);
    }

    public static void draw(PolygonSpriteBatch batch, Skeleton skeleton, Point camera) {
        render(batch, skeleton, camera, false);
    }

    public static void drawSkeleton(PolygonSpriteBatch batch, Skeleton skeleton) {
        render(batch, skeleton, null, false);
    }

    public static void drawSkeleton(PolygonSpriteBatch batch, Skeleton skeleton, Point camera) {
        render(batch, skeleton, camera, false);
    }

    /**
     * Draws an entity's skeleton where its root already is (the entity placed it), with the
     * entities attached to its slots.
     */
    public static void drawSkeletonForEntity(PolygonSpriteBatch batch, Skeleton skeleton, Entity entity) {
        render(batch, skeleton, null, false);
    }

    public static void paint(PolygonSpriteBatch batch, Skeleton skeleton) {
        render(batch, skeleton, null, false);
    }

    public static void paint(PolygonSpriteBatch batch, Skeleton skeleton, Point camera) {
        render(batch, skeleton, camera, false);
    }

    public static void paintSkeleton(PolygonSpriteBatch batch, Skeleton skeleton, Point camera, boolean additive) {
        render(batch, skeleton, camera, additive);
    }

    public static void renderSkeleton(PolygonSpriteBatch batch, Skeleton skeleton) {
        render(batch, skeleton, null, false);
    }

    public static void renderSkeleton(PolygonSpriteBatch batch, Skeleton skeleton, Point camera) {
        render(batch, skeleton, camera, false);
    }

    /**
     * HUD skeletons are in screen coordinates.
     */
    public static void renderHud(PolygonSpriteBatch batch, Skeleton skeleton) {
        render(batch, skeleton, null, false);
    }

    public static void renderWithOffset(PolygonSpriteBatch batch, Skeleton skeleton, Point offset) {
        render(batch, skeleton, offset, false);
    }
}
