package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;

/**
 * A queued walk target of the player (the waitress): she walks to position, faces toward checkX,
 * then tells caller (event 622 with this point). It is also added to the map, disabled until
 * reached.
 */
public class DestinationPoint extends GameObject {
    public static final int TYPE_ID = 9912;

    public float checkX, checkY;
    /** Position on a small platform next to the target; -999 = none. */
    public float smallPlatformX = -999, smallPlatformY = -999;
    public float destinationX, destinationY;
    /** The entity that queued the point and is told when it is reached. */
    public Entity caller;

    public DestinationPoint() {
        super(TYPE_ID);
        if (position == null) position = new Point();
        setEnabled(false);
    }

    /** Where the player should finally stand: the small platform if any, else the point. */
    public float getTargetX() {
        return smallPlatformX != -999 ? smallPlatformX : position.x;
    }

    public float getTargetY() {
        return smallPlatformY != -999 ? smallPlatformY : position.y;
    }
}
