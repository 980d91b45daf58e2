package com.taltavik.newgameproject.cafe;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Controls the dustbin object.
 */
public class CafeDustBin extends GameObject {

    // Singleton instance of the dustbin for global access
    public static CafeDustBin instance;

    // Animation ID for the idle dustbin state
    public int dustbinAnim;

    // Animation ID for the dustbin making/throwing animation
    public static int dustbinMakingAnim;

    // Constructor: Initializes animations, position, and collision handling
    public CafeDustBin(EntityMapInfo mapInfo) {
        // Sets up animations and skeletal collision, and registers itself as the global dustbin
        // instance.
        super(374, mapInfo); // Call base GameObject with unique ID and map info

        dustbinAnim = PlatformService.stringToId("dustbin");                   // Idle animation
        // Static, so each constructed dustbin reassigns it.
        dustbinMakingAnim = PlatformService.stringToId("dustbin_making");     // Active/throw animation

        animation = new SkeletonAnimation(
                this,
                new SkeletonResources("Images/GameObjects/dustbin_skeleton", 1.5f)
        );

        animation.setAnimation(dustbinAnim, false, -1); // Start with idle animation

        // Set up collision detection using skeletal bounds
        collision = new CollisionSpine(animation.spineSkeleton.skeleton);
        onSetup(); // Custom setup for dustbin logic (currently empty)

        flipX = true;
        // instance refers to the last dustbin constructed.
        instance = this; // Set singleton instance
        animation.spineSkeleton.skeleton.findBone("playerStandBone");
    }

    // Public accessor for singleton instance
    public static CafeDustBin getInstance() {
        return instance;
    }

    // Handles completion of animation events
    @Override
    public void onAnimationComplete(int animId) {
        // After the one-shot making animation, playback returns to dustbinAnim, which
        // playAnimation may have changed.
        if(animId == dustbinMakingAnim) {
            animation.setAnimation(dustbinAnim, false, -1); // Return to idle after making
        }
    }

    // Called when player touches the dustbin
    @Override
    public void onTap(float x, float y) {
        Player player = ViewGameplay.getPlayer();
        Point point = position;
        float posX = point.x;
        float posY = point.y;
        // The player is sent to the dustbin's own position, with this bin as the target.
        player.moveToTarget(posX, posY, this, true, posX, posY);
    }

    // Plays a random dustbin sound effect
    public final void playRandomSound() {
        // Each of the three sound ids is equally likely.
        int random = PlatformService.getRandom(3); // 0 to 2

        switch (random) {
            case 0:
                SoundManager.setSoundLooping(227, false);
                break;
            case 1:
                SoundManager.setSoundLooping(228, false);
                break;
            case 2:
                SoundManager.setSoundLooping(229, false);
                break;
        }
    }


    // Placeholder for dustbin setup
    public final void onSetup() {
    }

    @Override
    public void dispose() {
        // Nothing to release manually
    }

    // Custom skeleton animation trigger event from Spine files
    @Override
    public void onAnimationEvent(int frameStart, float targetDistance, String identifier) {}

    // Called whenever a message is sent to this object
    @Override
    public void onExternalEvent(int message, Entity sender) {
        super.onExternalEvent(message, sender);

        // On message 622 the player's held items are discarded, a sound plays, and the making
        // animation runs once.
        if (message == 622) {
            ViewGameplay.getPlayer().discardHeldItems();
            playRandomSound();
            animation.setAnimation(dustbinMakingAnim, false, 1); // Not looping
        }
        

    }

    @Override
    public void drawEntity(PolygonSpriteBatch g, Point cameraPoint) {
        // Renders the dust bin character
        SpineSkeleton.renderSkeleton(g, animation.spineSkeleton.skeleton, cameraPoint);
        collision.draw(g, cameraPoint); // Draw collisions
    }

    @Override
    public void updateLogic() {

        // Update the dust bin character
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX());
        animation.update();
        collision.update();
    }

    // Sets a new animation for the dustbin object, handling simple and repeated playback.
    @Override
    public void playAnimation(String animationName) {
        // "name*count" plays name with the given count; the part after '*' must be an integer or
        // parseInt throws. dustbinAnim is updated in both forms, so the return-to-idle in
        // onAnimationEvent uses the new animation.
        if (animationName.contains("*")) {
            String[] split = animationName.split("\\*");
            dustbinAnim = PlatformService.stringToId(split[0]);
            animation.setAnimation(PlatformService.stringToId(split[0]), true, Integer.parseInt(split[1]));
        } else {
            dustbinAnim = PlatformService.stringToId(animationName);
            animation.setAnimation(dustbinAnim, true, -1);
        }
    }

    @Override
    public void deallocate() {
    }

}
