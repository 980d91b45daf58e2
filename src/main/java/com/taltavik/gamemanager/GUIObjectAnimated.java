/*
 * Runs a menu button from a Spine skeleton. Its four states, OFF, STATIC, SELECTED and ACTIVATED,
 * each map to an animation looked up by name in loadAnimationIds. createFromSkeleton wires up the
 * skeleton and a collision shape built from its rig, which supplies the bounds and hit tests. It
 * also registers the object for the skeleton's animation callbacks. A hit in contains switches to
 * SELECTED and plays the menu sound. When that animation completes, the GUI listener is told of
 * the selection and the state returns to STATIC. Completing OFF also moves to STATIC, and
 * completing ACTIVATED reports activation. updateAnimation refreshes the pose and the collision
 * shape and counts down any pause.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

public class GUIObjectAnimated extends GUIObject implements AnimationEventListener {
    /**
     * State values; setState plays the matching entry of animationIds.
     */
    public static final int STATE_OFF = 0;
    public static final int STATE_STATIC = 1;
    public static final int STATE_SELECTED = 2;
    public static final int STATE_ACTIVATED = 3;
    /**
     * Bits in flags that choose what updateAnimation copies from transform onto the skeleton.
     */
    protected static final short FLAG_TRANSLATE = 4;
    protected static final short FLAG_ROTATE = 8;
    protected static final short FLAG_SCALE2 = 16;
    /**
     * One animation id per state, or -999 where no name was given.
     */
    public int[] animationIds;
    public int state;
    /**
     * Countdown during which drawing and pose updates are skipped; updateAnimation lowers it.
     */
    public float pauseTimer = 0;
    public Bone transform;
    public short flags = 0;
    public int currentAnimation;
    public SpineSkeleton skeleton;
    /** The same skeleton as skeleton. */
    public SpineSkeleton spineSkeleton;
    public Collision collision;
    public String caption;
    public Bone levelLabelPosition;
    /**
     * Number drawn at levelLabelPosition, only while it is at most the last unlocked level.
     */
    public int displayNumber;
    /**
     * Re-entry guard kept apart from the base disposing flag, which super.dispose2 uses.
     */
    public boolean disposing2 = false;
    public boolean interactable = true;

    public GUIObjectAnimated(int id) {
        super(id);
    }


    public static GUIObjectAnimated createFromSkeleton(int id, SpineSkeleton skeleton, float x, float y,
                                                       String[] animations, GUIObjectEventListener listener) {
        GUIObjectAnimated object = new GUIObjectAnimated(id);

        object.skeleton = skeleton;
        object.spineSkeleton = skeleton;
        // The collision shape must exist before setPosition, which reads its edges.
        object.collision = new CollisionSpine(skeleton.rig);

        object.skeleton.refreshPose();
        object.collision.refresh();

        // Registers this object for the skeleton's animation callbacks.
        skeleton.setListener(object);

        object.loadAnimationIds(animations);
        // Starts the OFF animation; if OFF has no animation, the rig returns to its setup pose
        // instead.
        object.setState(STATE_OFF);

        object.listener = listener;

        object.setPosition((int) x, (int)y);
        object.updateAnimation();

        // Spine returns null when the rig has no bone of this name, and renderWithLabel checks for
        // that.
        object.levelLabelPosition = skeleton.rig.findBone("levelNumber");

        return object;
    }

    @Override
    public float getPosX() {
        return this.posX;
    }

    @Override
    public float getPosY() {
        return this.posY;
    }

    @Override
    public void render(PolygonSpriteBatch renderCanvas) {
        // Nothing is drawn while a pause is running.
        if (pauseTimer > 0){
            return;
        }
        SpineSkeleton.draw(renderCanvas, skeleton.rig);
        collision.draw(renderCanvas, Point.origin);

        if (caption != null) {
            Bitmap.drawString(renderCanvas ,caption, this.left, getPosY());
        }
    }

    @Override
    public void setPosition(float x, float y) {
        this.posX = x;
        this.posY = y;

        // The rig moves before the collision shape refreshes so that the bounds below match the
        // new position. The bounds come from the collision shape, truncated to int, not from width
        // and scale.
        skeleton.rig.setPosition(x, y);
        collision.refresh();

        this.left = (int) collision.getLeft();
        this.right = (int) collision.getRight();
        this.top = (int) collision.getTop();
        this.bottom = (int) collision.getBottom();
    }

    public final void drawText(PolygonSpriteBatch renderCanvas, String text, float x, float y, GameFont font, float scale, int r, int g, int b) {
        // Shifts left by the text width / 1.7 times scale and up by half the line height times
        // scale: text 34 wide at scale 1 starts 20 left of x.
        font.drawString(text, renderCanvas, x - font.getStringWidth(text) / 1.7f * scale, y - font.getLineHeight() / 2.0f * scale, r, g, b, 255, scale);
    }

    public void renderWithLabel(PolygonSpriteBatch renderCanvas, GameFont gameFont) {
        if (pauseTimer > 0){
            return;
        }
        SpineSkeleton.draw(renderCanvas, skeleton.rig);
        collision.draw(renderCanvas, Point.origin);

        if (caption != null) {
            Bitmap.drawString(renderCanvas, caption, this.left, getPosY());
        }
        // Shows the level number only for levels up to the last unlocked one, at the bone's world
        // position and with its x scale.
        if (levelLabelPosition != null && displayNumber <= LevelInfo.getLastUnlockedLevel()) {
            drawText(renderCanvas, displayNumber+"", levelLabelPosition.getWorldX(), levelLabelPosition.getWorldY(), gameFont, levelLabelPosition.getScaleX(), 255, 255, 255);
        }
    }

    public final void playAnimation(int animation, boolean looping) {
        // -999 means no animation, so the rig returns to its setup pose.
        if (animation == -999) {
            skeleton.rig.setBonesToSetupPose();
        } else {
            skeleton.playAnimation(animation, looping);
        }
        currentAnimation = animation;
    }

    // -999 marks a state without an animation
    public int[] loadAnimationIds(String[] animations) {
        // Needs at least four names; a null name gives -999.
        animationIds = new int[] {
            (animations[0] != null) ? PlatformService.getAnimationId(animations[0]) : -999,
            (animations[1] != null) ? PlatformService.getAnimationId(animations[1]) : -999,
            (animations[2] != null) ? PlatformService.getAnimationId(animations[2]) : -999,
            (animations[3] != null) ? PlatformService.getAnimationId(animations[3]) : -999,
        };

        return animationIds;
    }

    public void setState(final int state) {
        this.state = state;

        switch (this.state) {
            // Only STATIC loops; the other states play once so that their completion can trigger a
            // transition. Other state values are stored but play nothing.
            case STATE_OFF:
                this.playAnimation(animationIds[0], false);
                break;
            case STATE_STATIC:
                this.playAnimation(animationIds[1], true);
                break;
            case STATE_SELECTED:
                this.playAnimation(animationIds[2], false);
                break;
            case STATE_ACTIVATED:

                this.playAnimation(animationIds[3], false);
                break;
        }
    }

    /** A release on the object: starts its SELECTED animation (the click) and returns true on a hit. */
    public boolean pointerReleased(int x, int y) {
        // contains has side effects here: a hit switches to SELECTED and plays the menu sound.
        return interactable && contains(x, y);
    }

    public void update() {
        updateAnimation();
    }

    public boolean isInteractable(){
        return interactable;
    }

    public void updateAnimation(){

        if(pauseTimer > 0) {
            // A pauseTimer of 50 stays above zero after three subtractions, so four calls return
            // early.
            pauseTimer -= 16.6666f;
            return;
        }
        // Flags apply only when transform is set: TRANSLATE copies its scale to the root bone,
        // ROTATE copies its rotation, and SCALE2 copies its skeleton's colour.
        if (this.flags != 0 && transform != null) {
            if ((flags & FLAG_TRANSLATE) != 0) {
                skeleton.rig.getRootBone().setScale(this.transform.getScaleX(), this.transform.getScaleY());
            }

            if ((flags & FLAG_ROTATE) != 0) {
                skeleton.rig.getRootBone().setRotation(this.transform.getRotation());
            }

            if ((flags & FLAG_SCALE2) != 0) {
                skeleton.rig.setColor(this.transform.getSkeleton().getColor());
            }
        }

        // With no animation the pose is left as it is and the collision shape is not refreshed.
        if (currentAnimation != -999) {
            skeleton.refreshPose();
            collision.refresh();
        }
    }

    @Override
    public void dispose2() {
        if (disposing2) {
            return;
        }
        disposing2 = true;

        // Disposes the skeleton and collision shape here, then super.dispose2 disposes the
        // bitmaps.
        if (skeleton != null) {
            skeleton.dispose();
        }
        skeleton = null;
        spineSkeleton = null;

        if (collision != null) {
            collision.dispose();
        }
        collision = null;

        transform = null;
        animationIds = null;

        super.dispose2();

        disposing2 = false;
    }

    @Override
    public void deallocate() {
        // Drops the references without disposing them and without the base bitmap cleanup.
        collision = null;
        skeleton = null;
        spineSkeleton = null;
    }

    @Override
    public boolean contains(int x, int y) {
        // The hit test uses the skeleton's collision shape and, unlike the base version, does not
        // check active.
        boolean contains = collision.contains(x, y);

        if (contains) {
            setState(STATE_SELECTED);
            Game.playMenuSound();
        }

        return contains;
    }

    @Override
    public int getObjectId() {
        return objectId;
    }

    public void onComplete() {

    }

    @Override
    public void onAnimationComplete(int state) {
        // Ids are checked in state order, so if two states share an id only the earlier branch
        // runs. A finished OFF moves to STATIC; a finished STATIC does nothing.
        if (state == this.animationIds[0]) {
            this.setState(STATE_STATIC);
        } else if (state == this.animationIds[1]) {

        } else if (state == this.animationIds[2]) {
            // A finished SELECTED reports the selection before returning to STATIC.
            if (this.listener != null) {
                this.listener.onGUIObjectSelected(this);
            }

            this.setState(STATE_STATIC);
            this.onComplete();
        } else if (state == this.animationIds[3]) {
            // A finished ACTIVATED reports activation and leaves the state unchanged.
            if (this.listener != null) {
                this.listener.onGUIObjectActivated(this);
            }
        }
    }

    @Override
    public void onAnimationEvent(int id, float time, String name) {

    }

    @Override
    public void onAnimationLoop(int id, int intValue) {

    }

    /**
     * Animated objects draw no debug outline.
     */
    @Override
    public void drawDebugBounds(PolygonSpriteBatch renderCanvas) {
    }

    /**
     * No frame stepping, so the onClick and select methods inherited from GUIObject do nothing
     * here.
     */
    @Override
    public void nextFrame() {
    }
}
