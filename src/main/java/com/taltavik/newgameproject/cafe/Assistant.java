/*
 * Drives a cafe helper that serves the food containers named in its belongsTo map property. While
 * idle, it picks the first container with ready food. While chopping, it moves along y to that
 * container's y plus containerOffset and walks until it arrives. It then plays a randomly chosen
 * chop start that chains into the matching loop. When no linked container has ready food it
 * returns to idle, closing the loop through the matching chop end, and completion callbacks keep
 * cycling random idle variants.
 */
package com.taltavik.newgameproject.cafe;

import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class Assistant extends GameObject {

    public static int STATE_IDLE = 1;
    public static int STATE_CHOPPING = 2;

    /**
     * Filled in onAfterCreated; the list order decides which container with ready food is taken
     * first.
     */
    public ArrayList<CafeFoodContainer> containers;
    public int state;
    public CafeFoodContainer targetContainer;
    /**
     * Added to a container's y to get the y the assistant stands at; a container at y 400 puts it
     * at 500.
     */
    public int containerOffset;
    /** Facing from the sign of the map's horizontal scale (-1 = mirrored). */
    public int groupIndex;

    public Assistant(EntityMapInfo mapInfo) {
        super(376, mapInfo);
        this.groupIndex = Utility.signum(mapInfo.scale[0]);
        this.animation = new SkeletonAnimation(this, BitmapCacher.assistantSmallSkeleton);
        // Must run before resetToIdle, which reads idleIds when choosing an idle variant.
        loadAnimationIds();
        containers = new ArrayList<>();
        resetToIdle();
        containerOffset = 100;
    }

    // Animations
    public int chopStartAnim = -1, chopLoopAnim = -1, chopEndAnim = -1, idleAnim = -1;
    public static int walkAnimId = PlatformService.stringToId("walk");
    public int[] chopStartIds;
    public int[] chopLoopIds;
    public int[] chopEndIds;
    public int[] idleIds;

    @Override
    public void onAnimationComplete(int eventId) {
        // A finished idle is followed by another random idle variant, a chop start hands over to
        // its loop, and a chop end leads back to idle.
        if (eventId == idleAnim) {
            pickIdleAnimation();
            animation.setAnimation(idleAnim, true, 1);
        } else if (eventId == chopStartAnim) {
            animation.setAnimation(chopLoopAnim, false, -1);
        } else if (eventId == chopEndAnim) {
            pickIdleAnimation();
            animation.setAnimation(idleAnim, true, 1);
        }
    }


    /**
     * Also true for an empty list, so an assistant with no linked containers hides on its first
     * update.
     */
    public final boolean allContainersFree() {
        for (int i = 0; i < containers.size(); i++) {
            CafeFoodContainer container = containers.get(i);
            if (container.info != null) {
                return false;
            }
        }
        return true;
    }

    public final void loadAnimationIds() {
        chopStartIds = new int[4];
        chopLoopIds = new int[4];
        chopEndIds = new int[4];
        idleIds = new int[4];
        for (int i = 0; i < 4; i++) {
            // Names carry suffixes 1 to 4, so index i holds variant i + 1 of each kind.
            chopStartIds[i] = PlatformService.stringToId("chop_start" + (i + 1));
            chopLoopIds[i] = PlatformService.stringToId("chop_loop" + (i + 1));
            chopEndIds[i] = PlatformService.stringToId("chop_end" + (i + 1));
            idleIds[i] = PlatformService.stringToId("idle" + (i + 1));
        }
    }

    public final void assignContainer(CafeFoodContainer container) {
        targetContainer = container;
        state = STATE_CHOPPING;
    }

    public final void resetToIdle() {
        state = STATE_IDLE;
        // A running chop loop is closed by its matching chop end, whose completion then picks an
        // idle; any other animation is replaced by an idle at once.
        if (animation.currentAnimation == chopLoopAnim)
            animation.setAnimation(chopEndAnim, false, 1);
        else {
            pickIdleAnimation();
            animation.setAnimation(idleAnim, true, 1);
        }
    }

    public final void pickChopAnimations() {
        // One index selects start, loop and end together, so all three parts come from the same
        // variant.
        int index = PlatformService.getRandom(4);
        chopStartAnim = chopStartIds[index];
        chopLoopAnim = chopLoopIds[index];
        chopEndAnim = chopEndIds[index];
    }

    public final void pickIdleAnimation() {
        int index = PlatformService.getRandom(4);
        idleAnim = idleIds[index];
    }

    @Override
    public void onAfterCreated() {
        super.onAfterCreated();
        String belongToString = mapInfo.properties.get("belongsTo");
        if (belongToString != null) {
            // Names are comma separated; names without an entity in the map are skipped, and each
            // found entity must be a CafeFoodContainer for the cast to succeed.
            String[] belongTo = belongToString.split(",");
            for (int i = 0; i < belongTo.length; i++) {
                String containerName = belongTo[i];
                CafeFoodContainer container = (CafeFoodContainer) PolygonMap.entityMap.get(containerName);
                if (container != null) {
                    containers.add(container);
                }
            }
        }
        for (int i = 0; i < containers.size(); i++) {
            CafeFoodContainer container = containers.get(i);
            // Starts level with the first container that holds info; if none does, the y from the
            // map is kept.
            if (container.info != null) {
                position.y = container.position.y + containerOffset;
                break;
            }
        }
    }

    @Override
    public void drawEntity(PolygonSpriteBatch batch, Point cameraPosition) {
        if (hidden) return;
        SpineSkeleton.renderSkeleton(batch, animation.spineSkeleton.skeleton, cameraPosition);
    }

    @Override
    public void updateLogic() {

        // Hiding sets state to -1, which matches neither branch below, so afterwards only the flip
        // and the animation update run.
        if (!hidden && allContainersFree()) {
            hidden = true;
            state = -1;
            return;
        }

        if (state == STATE_CHOPPING) {
            // Move toward the target container
            float targetY = targetContainer.position.y + containerOffset;
            position.y = Utility.moveTowards(position.y, targetY, 10f);
            // The chop start is begun only from idle or walk, so standing at the target while
            // already chopping does not restart it.
            if ((animation.currentAnimation == idleAnim || animation.currentAnimation == walkAnimId) && position.y == targetY) {
                pickChopAnimations();
                this.animation.setAnimation(chopStartAnim, false, 1);
            } else if (position.y != targetY) {
                animation.setAnimation(walkAnimId, false, -1);
            }

            boolean shouldRevertToIdle = true;

            // When the target runs out, the first container with ready food becomes the new target
            // and the assistant walks there on later updates; with none left it returns to idle.
            if (!targetContainer.hasReadyFood()) {
                // Search for another container that has food
                for (int i = 0; i < containers.size(); i++) {
                    CafeFoodContainer container = containers.get(i);
                    if (container.hasReadyFood()) {
                        targetContainer = container;
                        shouldRevertToIdle = false;
                        break;
                    }
                }
                if(shouldRevertToIdle) resetToIdle();
            }
        } else if (state == STATE_IDLE) {
            // Check if any container has food ready
            for (int i = 0; i < containers.size(); i++) {
                CafeFoodContainer container = containers.get(i);
                if (container.hasReadyFood()) {
                    // Only the state and target change here; movement and animation start on the
                    // next update.
                    assignContainer(container);
                    break;
                }
            }
        }
        animation.spineSkeleton.skeleton.setFlipX(groupIndex == -1);
        animation.update();
    }

    @Override
    public void dispose() {

    }

    @Override
    public void onAnimationEvent(int frameStart, float targetDistance, String identifier) {

    }

    @Override
    public boolean isOnScreen(Rect screenRect) {
        return true;
    }

    @Override
    public void deallocate() {
    }
}
