/*
 * Moves a polygon decoration each frame and keeps everything attached to it in step: its angle,
 * its position along a path, the players standing on it, its collision polygon and its sound.
 * updateAnimation (and onAfterLogic after logic) first record the last position and angle, then
 * change the angle according to rotationMode, then move along the path by offset times the speed
 * held in rotation, then carry attached players by the change since the recorded values, and
 * finally move the collision polygon by that same change. Optionally it pins itself to the camera
 * at a size-scaled offset, reacts to switch values through onSwitchFloat and onSwitchString, and,
 * as a path-finding terrain, builds a grid of cell centres for AStarV2.
 */
package com.taltavik.gamemanager.decorations;

import com.taltavik.Pathfinding.AStarV2;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.PathWay;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.CameraEventListerner;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GridBlocker;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class DecorationPolygonMoving extends DecorationPolygon implements CameraEventListerner {
    /**
     * Vertical distance from the camera centre to this object, captured together with cameraRefY
     * in cacheCameraReference.
     */
    public float cameraOffsetY;

    /**
     * Set once a timeline starts shifting vertex data in onAfterLogic; drawEntity then switches to
     * the highp shader.
     */
    public boolean isTimelineActive;

    /**
     * Moving collision polygon given by attachCollisionPoly; it is translated and rotated together
     * with this object, and its attachedPlayers are the players that get carried.
     */
    public CollisionPoly collisionPoly3;
    /**
     * Sweep limits in whole degrees; updateSweepRotation and updateSweepIntegerStep swap them each
     * time the angle reverses.
     */
    public int sweepEnd;
    /**
     * Degrees added to z on each rotation update; its sign gives the direction.
     */
    public float angularVelocity;
    public int sweepStart;
    /**
     * Sweep pauses happen where the normalised angle is within one step of a multiple of this
     * value.
     */
    public float angleStep;
    public boolean isFrozen;

    public float initialRotation;
    public boolean ignoreRotation;
    public boolean ignoreDeltaX;
    public boolean ignoreDeltaY;
    public boolean soundPendingRestart;
    public float velocityX;
    public float velocityY;

    /**
     * Selects the branch in updateAngle: 1 sweeps back and forth, 2 rotates to a limit, 4 faces
     * along the path, and any other value spins freely.
     */
    public int rotationMode;
    public float lastRotation;
    /**
     * Passed on to path.updateDirection each time the path movement is updated.
     */
    public int pathIndex;
    /**
     * Position at the start of the current update; updateCollisionPoly and carryRotatingPlayer
     * measure movement from here.
     */
    public float lastX2;
    public float lastY2;
    /**
     * A non-zero value selects updateSweepRotation in updateRotationByMode; it is set only by
     * setSoundDelay, together with the sweep pause timer.
     */
    public int soundDelay;
    public Timer sweepTimer;
    public int maxAngleLimit;
    public boolean hasMaxAngle;
    public boolean isDisposed;
    public int gridCellWidth;
    public int gridCellHeight;
    public int soundId;
    /**
     * -1 means no sound instance has been started yet; otherwise it holds the id returned by
     * SoundManager for the current playback.
     */
    public long soundInstanceId = -1L;
    /**
     * -1 makes the sound loop, and only looping sounds are restarted automatically in updateSound.
     */
    public int soundLoopCount;
    public float soundVolume;
    public Timer soundDelayTimer;
    public int soundPlayType;
    public int soundStopType;
    public int soundEnterType;
    public int soundSwitchType;
    public int soundExitType;
    public int soundSwitchStopType;
    /**
     * Anchor that onReset returns to; switches change it through posX and posY.
     */
    public Point basePosition;
    /**
     * Whether the object was inside the camera rect at the last check, so enter and exit sounds
     * fire only when visibility changes.
     */
    public boolean wasTriggered;
    public int soundTickCounter;
    public boolean followCamera;
    public boolean followCameraX;
    public boolean followCameraY;
    /**
     * Camera width and height when the object first followed the camera; 0 means not yet captured,
     * and onCameraUpdate waits until both are non-zero.
     */
    public float cameraRefX;
    public float cameraOffsetX;
    public float cameraRefY;
    public int gridColumns;
    public int gridRows;
    /**
     * Row-major grids with index row * gridColumns + column, for example column 2 and row 1 of a
     * 10-column grid gives index 12.
     */
    public boolean[] cellBlocked;
    public Point[] cellCenters;
    public AStarV2 pathFinder;

    /**
     * The sound type constants have to be assigned before loadSoundSettings runs, because it
     * copies them into soundPlayType and soundStopType; otherwise both would stay 0.
     */
    public DecorationPolygonMoving(EntityMapInfo mapInfo_) {
        super(mapInfo_);
        isDisposed = false;
        soundEnterType = 1;
        soundSwitchType = 2;
        soundExitType = 1;
        soundSwitchStopType = 2;
        sweepTimer = new Timer(0); // stopped: rotation pauses only after setSoundDelay
        gridCellWidth = 100;
        gridCellHeight = 100;
        basePosition = new Point();
        typeId = 9991;

        wasTriggered = false;

        loadSoundSettings(mapInfo_);
        followCamera = Boolean.parseBoolean(mapInfo_.attributes.getOrDefault("followCamera", "false"));
        if (followCamera) {
            followCameraX = Boolean.parseBoolean(mapInfo_.attributes.getOrDefault("followCameraX", "true"));
            followCameraY = Boolean.parseBoolean(mapInfo_.attributes.getOrDefault("followCameraY", "true"));
            CameraController.addListener(this);
        }

        // Path finding is turned on by the enablePathFinding attribute or by any entity whose
        // lower-cased name contains "ri_terrain".
        if (Boolean.parseBoolean(mapInfo.attributes.getOrDefault("enablePathFinding", "false")) || this.entityName.toLowerCase().contains("ri_terrain")) {

            int gridWidth = (int) Math.abs(this.left - this.right);
            int gridHeight = (int) Math.abs(this.top - this.bottom);

            // A level cell size of 0 keeps the 100 by 100 default set above.
            int tGridWidth = LevelInfo.getCurrentLevel().gridCellWidth;
            int tGridHeight = LevelInfo.getCurrentLevel().gridCellHeight;

            if (tGridWidth != 0) {
                gridCellWidth = tGridWidth;
            }

            if (tGridHeight != 0) {
                gridCellHeight = tGridHeight;
            }

            // Integer division drops partial cells, for example a width of 1050 with 100-unit
            // cells gives 10 columns and leaves the last 50 units uncovered.
            gridColumns = gridWidth / gridCellWidth;
            gridRows = gridHeight / gridCellHeight;

            // Blocked state of each cell
            cellBlocked = new boolean[gridRows * gridColumns];
            cellCenters = new Point[gridRows * gridColumns];

            for (int i = 0; i < gridColumns; i++) {
                for (int j = 0; j < gridRows; j++) {
                    // Each centre sits half a cell in from the cell's top-left corner, for example
                    // with 100-unit cells column 2, row 1 is at (left + 250, top + 150); the
                    // halving is integer division, so an odd width of 101 gives an offset of 50.
                    cellCenters[j * gridColumns + i] = new Point(
                            this.left + gridCellWidth / 2 + gridCellWidth * i,
                            this.top + gridCellHeight / 2 + gridCellHeight * j
                    );
                    cellBlocked[j * gridColumns + i] = false;
                }
            }
            // Registers the terrain with the map after the grid is complete, so the path finder
            // and the map list only ever see a filled grid.
            pathFinder = new AStarV2(cellCenters, gridColumns, gridRows, this);
            PolygonMap.getInstance().pathFindingTerrains.add(this);
        }
    }

    /**
     * Requires attachCollisionPoly to have been called, because collision is delegated entirely to
     * collisionPoly3.
     */
    @Override
    public boolean canCollide(Collision colliderE_) {
        return collisionPoly3.collidesWith(colliderE_);
    }

    /**
     * Restores the starting state: the angle goes back to initialRotation and the position to
     * basePosition. The collision polygon, path and children are then re-synced to that position.
     */
    @Override
    public void onReset() {
        saveLastPosition();
        this.z = initialRotation;
        position.x = basePosition.x;
        position.y = basePosition.y;
        if (collisionPoly3 != null) {
            collisionPoly3.setPosition(position.x, position.y);
        }
        if (path != null) path.reset(this, -1);
        updateChildrenPositions();
    }

    /**
     * Moves a player by the object's movement and then turns the result about the object's
     * position by newRotation. The point that gets turned lies half the player's collision height
     * away from the player's position, and that half height is taken off again afterwards, so the
     * turn acts on that point rather than on the position itself.
     */
    public final void carryPlayer(Player playerE, float deltaX, float deltaY, float newRotation) {
        float playerAnchorX = playerE.position.x + deltaX;
        float playerAnchorY = playerE.position.y + deltaY + playerE.collision.getHeight() / 2.0f;
        playerE.setPlayerPosition(
                Utility.rotatePointX(position.x, position.y, playerAnchorX, playerAnchorY, newRotation),
                Utility.rotatePointY(position.x, position.y, playerAnchorX, playerAnchorY, newRotation) - playerE.collision.getHeight() / 2.0f
        );
    }

    /**
     * Used by moveBy, where deltas and rotation come from the parent instead of from this object's
     * own frame update.
     */
    public final void carryPlayers(float deltaX, float deltaY, float newRotation) {
        if (collisionPoly3 != null && collisionPoly3.attachedPlayers.size() > 0) {
            Iterator<Player> iter = collisionPoly3.attachedPlayers.iterator();

            while (iter.hasNext()) {
                Player playerE = iter.next();
                carryPlayer(playerE, deltaX, deltaY, newRotation);
            }
        }
    }

    /**
     * Carries one player by this frame's movement and angle change, both measured from lastX2,
     * lastY2 and lastRotation. When the object has moved down by more than the player's
     * carryThreshold (a positive y change), the player is left where it is; for example with a
     * threshold of 5 and a change of 8 nothing happens, while upward moves are always carried.
     */
    public final void carryRotatingPlayer(Player playerE) {
        float v = position.y - lastY2;
        if (v > playerE.carryThreshold) return;

        float playerAnchorX = playerE.position.x + (position.x - lastX2);
        float playerAnchorY = playerE.position.y + (position.y - lastY2) + playerE.collision.getHeight() / 2.0f;
        playerE.setPlayerPosition(
                Utility.rotatePointX(position.x, position.y, playerAnchorX, playerAnchorY, this.z - lastRotation),
                Utility.rotatePointY(position.x, position.y, playerAnchorX, playerAnchorY, this.z - lastRotation) - playerE.collision.getHeight() / 2.0f
        );
    }

    public final void carryAllRotatingPlayers() {
        if (collisionPoly3 != null && collisionPoly3.attachedPlayers.size() > 0) {
            Iterator<Player> iter = collisionPoly3.attachedPlayers.iterator();

            while (iter.hasNext()) {
                Player playerE = iter.next();
                carryRotatingPlayer(playerE);
            }
        }
    }

    /**
     * Only fires on changes in visibility. Coming into the camera rect calls playSoundOnEnter, and
     * leaving it calls stopSoundOnExit, and each of those acts only when its play or stop type
     * chose the screen trigger.
     */
    public final void updateEnterExitSound() {
        if (wasTriggered) {
            if (!isVisibleIn(PolygonMap.cameraRect)) {
                stopSoundOnExit();
                wasTriggered = false;
            }
        } else {
            if (isVisibleIn(PolygonMap.cameraRect)) {
                playSoundOnEnter();
                wasTriggered = true;
            }
        }
    }

    /**
     * Once the delay timer fires it is stopped and the sound is played a single time. The timer is
     * ticked with healthMultiplier, as every timer and movement here is.
     */
    public final void updateSound() {
        if (soundDelayTimer != null) {
            if (soundDelayTimer.update(healthMultiplier)) {
                soundDelayTimer.stop();
                playOnceSound();
            }
        }

        // Every 30 ticks refresh the volume; restart a looping sound once it becomes audible again
        if (soundInstanceId != -1L) {
            // The counter goes 1 to 31, so fadeSound runs on every 31st update and the counter
            // then goes back to 0.
            if (++soundTickCounter > 30) {
                fadeSound();
                soundTickCounter = 0;
            }
            // Only looping sounds (soundLoopCount -1) that fadeSound or updateAndRefresh stopped
            // are restarted, and only once the combined volume is above zero again.
            if (soundPendingRestart && soundLoopCount == -1 && volume * soundVolume > 0.0f) {
                startSound();
                soundPendingRestart = false;
            }
        }
    }

    /**
     * The path, if present, supplies the new unit direction in offset; moveAlongPath then runs
     * even without a path, using the current offset.
     */
    public final void updatePathMovement() {
        if (path != null)
            this.offset = path.updateDirection(this.position, this.offset, this.rotation, this.pathIndex);
        moveAlongPath();
    }

    /**
     * Converts a world point to a row-major cell index by truncating each axis, for example (left
     * + 250, top + 130) with 100-unit cells and 10 columns gives 2 + 1 * 10 = 12. No clamping is
     * done, so points outside the grid give indices outside the arrays.
     */
    public int gridIndexAt(float px, float py) {
        return (int) ((px - left) / gridCellWidth) + (int) ((py - top) / gridCellHeight) * gridColumns;
    }

    /**
     * Index of the path-finding node (cell centre) nearest to (px, py); -1 without path finding.
     */
    public int getClosestNodeIndex(float px, float py) {
        return pathFinder == null ? -1 : pathFinder.closestNodeIndex(px, py);
    }

    /**
     * Axis-aligned overlap test between the path's extent and the rect; strict comparisons mean
     * that rects which only touch an edge do not count. Callers must check that path is non-null
     * first.
     */
    public final boolean overlapsRect(Rect other) {
        return path.left < other.getLeft() + other.getWidth()
                && path.right > other.getLeft()
                && path.top < other.getBottom()
                && path.bottom > other.getTop();
    }

    /**
     * Scaled by healthMultiplier, then bounds are recomputed, which follow the collision polygon
     * whenever one is attached.
     */
    public void translateByVelocity(float dx, float dy) {
        position.x += dx * healthMultiplier;
        position.y += dy * healthMultiplier;
        updateBounds();
    }

    public final void playSoundOnEnter() {
        if (soundPlayType == soundEnterType)
            startSound();
    }

    public final void stopSoundOnExit() {
        if (soundStopType == soundExitType) {
            stopSound();
        }
    }

    /**
     * Marks as blocked each cell whose centre GridBlocker reports as blocked. Cells are only ever
     * set to blocked here, never cleared, and the loop runs only for path-finding terrains.
     */
    @Override
    public void loadTutorialEntities() {
        super.loadTutorialEntities();

        // Load Cell Block
        if (!(cellCenters == null)) {
            for (int i = 0; i < gridColumns; i++) {
                for (int j = 0; j < gridRows; j++) {
                    if (GridBlocker.isBlockedAt(cellCenters[j * gridColumns + i].x, cellCenters[j * gridColumns + i].y)) {
                        cellBlocked[j * gridColumns + i] = true;
                    }
                }
            }
        }
    }

    /**
     * Back-and-forth sweep with pauses. When the sweep timer is enabled and the angle is within
     * one step of a multiple of angleStep, rotation waits until the timer fires; for example with
     * angleStep 45 and velocity 2, an angle of 90.5 gives 0.5 < 2, so it waits.
     */
    public final void updateSweepRotation() {
        float fraction = Utility.normalizeAngle(this.z);
        if (this.sweepTimer.isEnabled() && fraction % this.angleStep < Math.abs(this.angularVelocity) && !this.sweepTimer.update(healthMultiplier)) {
            return;
        }

        // Reverses once the new angle comes within one step of sweepEnd: for example start 0, end
        // 90, velocity 2 gives end 0, start equal to the truncated current angle, and velocity -2.
        float normalized = Utility.normalizeAngle(this.z += this.angularVelocity);
        float partialSweep = Utility.angleDifference(normalized, this.sweepEnd);
        if (partialSweep < Math.abs(this.angularVelocity)) {
            this.sweepEnd = this.sweepStart;
            this.sweepStart = (int) normalized;
            this.angularVelocity = -this.angularVelocity;
        }
    }

    /**
     * Sweep without pauses that reverses only when the truncated angle equals sweepEnd exactly.
     * sweepEnd therefore has to be reachable by whole steps, for example 0 to 90 with a velocity
     * of 3.
     */
    public final void updateSweepIntegerStep() {
        int current = (int) Utility.normalizeAngle(this.z += this.angularVelocity);

        if (current == this.sweepEnd) {
            this.sweepEnd = this.sweepStart;
            this.sweepStart = current;
            this.angularVelocity = -this.angularVelocity;
        }
    }

    /**
     * Starts a new instance only if the stored one is not playing, so repeated calls don't stack
     * sounds. The looping flag comes from soundLoopCount == -1.
     */
    public final void playOnceSound() {
        Sound sound = SoundManager.getSound(soundId);

        if (!sound.isPlaying(soundInstanceId)) {
            String letterOrPrefix = "ONCE DECOPOLY SOUND from " + this + ", path: ";
            soundInstanceId = SoundManager.playSoundWithTag(soundId, (volume * soundVolume), soundLoopCount == -1, letterOrPrefix);
        }
    }

    /**
     * With a delay configured, this only starts the timer, and updateSound plays the sound when it
     * fires; without one, the sound plays at once.
     */
    public final void startSound() {
        if (soundDelayTimer != null) {
            soundDelayTimer.start();
        } else {
            playOnceSound();
        }
    }

    /**
     * Turns the object to face its direction of travel. The angle comes from the arctangent of
     * |y/x|, and its sign is flipped when x and y have the same sign, for example offset (1, 1)
     * gives -45 and offset (1, -1) gives 45. A purely vertical offset gives 90 when y <= 0 and -90
     * otherwise.
     */
    public final void rotateTowardPath() {
        float targetAngle;
        if (this.offset.x != 0.0f) {
            targetAngle = Utility.arcTanDegrees(Math.abs(this.offset.y / this.offset.x));

            if (this.offset.x * this.offset.y > 0.0f) {
                targetAngle = -targetAngle;
            }

            // Moves the target by 360 toward z so the blend takes the short way round, for example
            // z 170 and target -45 differ by 215, so the target becomes 315.
            if (Math.abs(this.z - targetAngle) > 180.0f) {
                targetAngle += (targetAngle > this.z) ? -360.0f : 360.0f;
            }
        } else {
            targetAngle = this.offset.y <= 0.0f ? 90 : -90;
        }

        this.z = Utility.lerp(this.z, targetAngle, 0.05f);
    }

    /**
     * Free spin that still honours the sweep pause check used by the sweep modes.
     */
    public final void advanceAngle() {
        float fraction = Utility.normalizeAngle(this.z);
        if (this.sweepTimer.isEnabled() && fraction % this.angleStep < Math.abs(this.angularVelocity) && !this.sweepTimer.update(healthMultiplier)) {
            return;
        }
        this.z += this.angularVelocity;
    }

    /**
     * Rotates toward a fixed stop. If a maximum angle is set and z has crossed it in the direction
     * of travel, z is snapped to the limit and the velocity is set to 0. Rotation also stops once
     * the angle comes within one step of sweepEnd; z is left un-normalised for the limit
     * comparison.
     */
    public final void updateClampedRotation() {
        float fraction = Utility.normalizeAngle(this.z);
        if (this.sweepTimer.isEnabled() && fraction % this.angleStep < Math.abs(this.angularVelocity) && !this.sweepTimer.update(healthMultiplier)) {
            return;
        }

        float normalized = Utility.normalizeAngle(this.z += this.angularVelocity);
        if (this.hasMaxAngle &&
                ((this.z <= this.maxAngleLimit && this.angularVelocity < 0.0f) ||
                (this.z > this.maxAngleLimit && this.angularVelocity > 0.0f))) {
            this.z = this.maxAngleLimit;
            this.angularVelocity = 0.0f;
        }

        float partialSweep = Utility.angleDifference(normalized, this.sweepEnd);
        if (partialSweep < Math.abs(this.angularVelocity)) {
            this.angularVelocity = 0.0f;
        }
    }

    public final void updateRotationByMode() {
        if (soundDelay != 0) {
            updateSweepRotation();
        } else {
            updateSweepIntegerStep();
        }
    }

    /**
     * lastRotation is stored before the change so carryRotatingPlayer can turn players by exactly
     * this update's angle change.
     */
    public final void updateAngle() {
        lastRotation = z;
        switch (rotationMode) {
            case 1:
                updateRotationByMode();
                break;
            case 2:
                updateClampedRotation();
                break;
            case 4:
                if (path != null) rotateTowardPath();
                else advanceAngle();
                break;
            default:
                advanceAngle();
        }
    }

    @Override
    public void updateChildren() {
        super.updateChildren();
    }

    /**
     * Captures the camera size and this object's offset from the camera centre the first time it
     * follows; a value of 0 marks an axis as not yet captured.
     */
    public final void cacheCameraReference() {
        if (cameraRefY == 0.0f) {
            this.cameraRefY = CameraController.getHeight();
            this.cameraOffsetY = CameraController.getCenterY() - this.position.y;
        }
        if (this.cameraRefX == 0.0f) {
            this.cameraRefX = CameraController.getWidth();
            this.cameraOffsetX = CameraController.getCenterX() - this.position.x;
        }
    }

    /**
     * The path speed is stored in the inherited rotation field, which moveAlongPath multiplies by
     * offset.
     */
    public void setSpeed(float s) {
        this.rotation = s;
    }

    public void setLastPosition(float v, float v1) {
        lastX2 = v;
        lastY2 = v1;
    }

    /**
     * The object counts as inside if any of these is inside the rect: its parent (skipped when the
     * parent's typeId is -1), its path's extent, its timeline entity, or its own bounds. This
     * keeps moving pieces active while their path or parent is on screen.
     */
    @Override
    public boolean isInsideRect(Rect rect) {
        boolean isInsideParentRect = false;
        if (parent.typeId != -1) isInsideParentRect = parent.isInsideRect(rect);

        boolean isInsidePathRect = false;
        if (!isInsideParentRect && path != null) {
            isInsidePathRect = overlapsRect(rect);
        }

        if (isInsideParentRect) return true;

        boolean isInsideTimeLine = false;
        if (this.timeLineManager != null) {
            isInsideTimeLine = timeLineManager.entity.isInsideRect(rect);
        }

        if (isInsideTimeLine) return true;

        return isInsideParentRect || isInsidePathRect || isInsideTimeLine || super.isInsideRect(rect);
    }

    public void setPathIndex(int value) {
        this.pathIndex = value;
    }

    /**
     * Flags the polygon as movable and owned by this object; the moveEnemy attribute defaults to
     * true.
     */
    public void attachCollisionPoly(CollisionPoly poly) {
        collisionPoly3 = poly;
        poly.owner = this;
        poly.isMovable = true;
        poly.flags |= CollisionPoly.MOVING_FLAG;
        poly.moveEnemy = Boolean.parseBoolean(mapInfo.attributes.getOrDefault("moveEnemy", "true"));
    }

    /**
     * Each key is checked on its own, so a single call can only match the keys equal to it. A
     * value of -999 means "not set" for maxAngle, ignoreEnemy, posX, posY and changePos.
     */
    @Override
    public void onSwitchFloat(Switch_v2 switch_v2, String key, float value) {
        if (key.equalsIgnoreCase("speed")) {
            this.rotation = value;
        }

        if (key.equalsIgnoreCase("angularVelocity")) {
            this.angularVelocity = value;
        }

        if (key.equalsIgnoreCase("sweepAngle")) {
            this.sweepEnd = (int) value;
        }

        // A maximum angle also becomes the sweep end, so updateClampedRotation stops there in both
        // of its checks.
        if (key.equalsIgnoreCase("maxAngle") && value != -999) {
            this.hasMaxAngle = true;
            this.maxAngleLimit = (int) value;
            this.sweepEnd = maxAngleLimit;
        }

        if ((key.equalsIgnoreCase("reverseDirection") || key.equalsIgnoreCase("changeDirection")) && this.offset != null && path != null) {
            this.offset = path.reverseDirection();
        }

        if (key.equalsIgnoreCase("direction") && this.offset != null && path != null) {
            int intVal = (int) value;

            // Values other than 1 or -1 raise an error message but are still passed to
            // setDirection.
            if (Math.abs(intVal) != 1) {
                GameError.show(switch_v2.entityName + " is setting direction of " + entityName + " as " + intVal + ". Can either be 1 or -1", 1);
            }

            path.setDirection(intVal);
        }

        if (key.equalsIgnoreCase("ignoreEnemy") && value != -999) {
            collisionPoly3.ignoreEnemy = value != 0;
        }
        if (key.equalsIgnoreCase("posX") && value != -999) {

            // When the same switch also carries a posY rule, the reset is left to the posY branch
            // so that position, children, path and collision are re-synced only once.
            boolean pathReseting = true;

            for (int i = 0; i < switch_v2.getRules().length; i++) {
                if (switch_v2.getRules()[i].getKey().equals("posY")) {
                    pathReseting = false;
                }
            }

            if (pathReseting) saveLastPosition();
            this.basePosition.x = value;

            if (pathReseting) {
                updateChildrenPositions();
                if (path != null) path.reset(this, -1);
                if (collisionPoly3 != null) updateCollisionPoly();
            }
        }
        if (key.equalsIgnoreCase("posY") && value != -999) {

            saveLastPosition();
            // The switch value is stored with its sign flipped, for example posY 200 gives
            // basePosition.y -200.
            this.basePosition.y = -value;

            updateChildrenPositions();
            if (path != null) path.reset(this, -1);
            if (collisionPoly3 != null) updateCollisionPoly();
        }

        // A value of 0 stops the sound and cancels any pending automatic restart; any other value
        // starts it, honouring the delay timer.
        if (key.equalsIgnoreCase("playSound")) {
            if (value == 0.0f) {
                stopSound();
                soundPendingRestart = false;
            } else {
                startSound();
            }
        }

        if (path != null && key.equalsIgnoreCase("changePos") && value != -999) {

            saveLastPosition();
            path.changePosition();

            updateChildrenPositions();
            if (collisionPoly3 != null) updateCollisionPoly();
        }
    }

    /**
     * The start and end angles are truncated to whole degrees, for example 45.9 becomes 45.
     */
    public void setSweepParams(float start, float end, float velocity) {
        this.sweepStart = (int) start;
        this.sweepEnd = (int) end;
        this.angularVelocity = velocity;
    }

    @Override
    public void onSwitchString(Switch_v2 switch_v2, String key, String value) {
        // The listener is registered only when both axis flags are still false, that is, when
        // following was not already set up in the constructor. Switching to "false" just clears
        // followCamera, and onCameraUpdate checks that flag.
        if (key.equals("followCamera")) {
            this.followCamera = value.equals("true");
            if (followCamera && !followCameraX && !followCameraY) {
                followCameraX = Boolean.parseBoolean(mapInfo.attributes.getOrDefault("followCameraX", "true"));
                followCameraY = Boolean.parseBoolean(mapInfo.attributes.getOrDefault("followCameraY", "true"));
                CameraController.addListener(this);
            }
            return;
        }
        super.onSwitchString(switch_v2, key, value);
    }

    public void setRotationMode(int i) {
        this.rotationMode = i;
    }

    /**
     * Without a soundPath attribute, nothing is registered and soundId stays 0. Play and stop
     * types map "enterScreen" and "exitScreen" to the screen triggers and every other string to
     * the switch triggers; a delay of 0 leaves soundDelayTimer null.
     */
    public final void loadSoundSettings(EntityMapInfo mapInfo) {
        String soundPath = mapInfo.attributes.get("soundPath");
        if (soundPath == null) return;

        soundId = PlatformService.getUniqueId(soundPath);
        SoundManager.addSound(soundId, soundPath);

        String playTypeStr = mapInfo.attributes.getOrDefault("soundPlayType", "switch");
        soundPlayType = playTypeStr.equals("enterScreen") ? soundEnterType : soundSwitchType;

        String stopTypeStr = mapInfo.attributes.getOrDefault("soundStopType", "switch");
        soundStopType = stopTypeStr.equals("exitScreen") ? soundExitType : soundSwitchStopType;


        soundLoopCount = Integer.parseInt(mapInfo.attributes.getOrDefault("soundLoopCount", "1"));
        soundVolume = Float.parseFloat(mapInfo.attributes.getOrDefault("soundVolume", "1"));


        float pitch = Float.parseFloat(mapInfo.attributes.getOrDefault("soundPitch", "0"));

        float delayTime = Float.parseFloat(mapInfo.attributes.getOrDefault("soundPlayDelayTime", "0"));
        if (delayTime != 0.0f) {
            soundDelayTimer = new Timer(delayTime);
        }
    }

    /**
     * A sound that is playing is stopped and marked for restart, so updateSound can start a
     * looping one again once it is audible.
     */
    @Override
    public void updateAndRefresh() {
        super.updateAndRefresh();
        if (SoundManager.isSoundPlaying(soundId, soundInstanceId)) {
            stopSound();
            soundPendingRestart = true;
        }
    }

    /**
     * Replaces the sweep timer with one that is already running, which enables pauses and also
     * switches mode 1 to updateSweepRotation.
     */
    public void setSoundDelay(int delay) {
        soundDelay = delay;
        sweepTimer = new Timer(delay);
        sweepTimer.start();
    }

    /**
     * Shifts the edge by parallax toward the camera unless lockY is set, for example camera y 500,
     * position y 300 and parallax 0.5 add 100.
     */
    @Override
    public float getBottom() {
        float deltaY = (PolygonMap.camera.getY() - position.y) * (this.lockY ? 0.0f : parallax);
        return this.bottom + deltaY;
    }

    /**
     * Path-finding terrains draw nothing here except, in debug grid mode, their cells: each free
     * cell gets a centre marker, an outline and its index, and every cell gets corner markers. For
     * other objects the sine and cosine of z are stored as pivots before the normal draw.
     */
    @Override
    public void drawEntity(PolygonSpriteBatch canvas, Point camera) {
        if (cellCenters != null && Debug.debugEnabled && Debug.showGrid) {
            for (int i = 0; i < gridColumns; i++) {
                for (int j = 0; j < gridRows; j++) {
                    if (!cellBlocked[j * gridColumns + i]) {
                        Bitmap.drawMarkerAt(canvas, cellCenters[j * gridColumns + i].x, cellCenters[j * gridColumns + i].y, camera);
                        Bitmap.drawQuadFloat(canvas, cellCenters[j * gridColumns + i].x - gridCellWidth / 2 - camera.x, cellCenters[j * gridColumns + i].y - gridCellHeight / 2 - camera.y, gridCellWidth, gridCellHeight, 255, 0, 255, 255, 3);
                        Bitmap.drawStringAtPoint(canvas, "" + (j * gridColumns + i), cellCenters[j * gridColumns + i].x, cellCenters[j * gridColumns + i].y, camera);
                    }
                    Bitmap.drawMarkerAt(canvas, cellCenters[j * gridColumns + i].x + gridCellWidth / 2, cellCenters[j * gridColumns + i].y + gridCellHeight / 2, camera);
                    Bitmap.drawMarkerAt(canvas, cellCenters[j * gridColumns + i].x + gridCellWidth / 2, cellCenters[j * gridColumns + i].y - gridCellHeight / 2, camera);
                    Bitmap.drawMarkerAt(canvas, cellCenters[j * gridColumns + i].x - gridCellWidth / 2, cellCenters[j * gridColumns + i].y + gridCellHeight / 2, camera);
                    Bitmap.drawMarkerAt(canvas, cellCenters[j * gridColumns + i].x - gridCellWidth / 2, cellCenters[j * gridColumns + i].y - gridCellHeight / 2, camera);
                }
            }
            return;
        } else {
            if (cellCenters != null) return;
        }

        pivotY = Utility.cos(z);
        pivotX = Utility.sin(z);

        if (isTimelineActive) {
            GameGDX.instance.useHighpShader();
        }

        super.drawEntity(canvas, camera);
        drawDebugRectangle(canvas, camera);

        if (path != null) path.paint(canvas, camera);
    }

    public final void stopSound() {
        SoundManager.stopSound(soundId, soundInstanceId);
    }

    /**
     * With no bounds2 array, a 200 by 200 box around the position is used; otherwise bounds2 holds
     * the left, top, right and bottom offsets. An attached collision polygon overrides both.
     */
    public final void updateBounds() {
        if (position == null || bounds2 == null) {
            Debug.print("nullPointer: " + this + ", pos: " + position + ", bounds: " + bounds2, (short) 1);
        }

        if (bounds2 == null) {
            this.left = position.x - 100;
            this.right = position.x + 100;
            this.top = position.y - 100;
            this.bottom = position.y + 100;
        } else {
            this.left = position.x + bounds2[0];
            this.right = position.x + bounds2[2];
            this.top = position.y + bounds2[1];
            this.bottom = position.y + bounds2[3];
        }
        if (this.collisionPoly3 != null) {
            this.left = this.collisionPoly3.left;
            this.right = this.collisionPoly3.right;
            this.top = this.collisionPoly3.top;
            this.bottom = this.collisionPoly3.bottom;
        }
    }

    /**
     * The start position is stored before the base update and camera follow, so
     * updateCollisionPoly translates the polygon by everything that moved this frame. Camera
     * following is skipped while the camera is locked.
     */
    @Override
    public void updateAnimation() {
        this.lastX2 = this.position.x;
        this.lastY2 = this.position.y;
        super.updateAnimation();

        if (followCamera && !CameraController.isLocked()) {
            cacheCameraReference();

            if (followCameraX) {
                // Keeps the captured offset proportional to the camera size, for example a
                // reference width of 800, an offset of 100 and a current width of 1600 place the
                // object at centerX - 200.
                float scaleX = CameraController.getWidth() / cameraRefX;
                position.x = CameraController.getCenterX() - cameraOffsetX * scaleX;
            }

            if (followCameraY) {
                float scaleY = CameraController.getHeight() / cameraRefY;
                position.y = CameraController.getCenterY() - cameraOffsetY * scaleY;
            }
        }
        updateAngle();
        updatePathMovement();
        carryAllRotatingPlayers();
        updateCollisionPoly();
        updateSound();
        updateEnterExitSound();
    }

    /**
     * Translates by the change since lastX2 and lastY2, then rotates to the absolute angle z about
     * the position; it relies on lastX2 and lastY2 having been set at the start of the current
     * update.
     */
    public void updateCollisionPoly() {
        if (collisionPoly3 != null) {
            collisionPoly3.translate(position.x - lastX2, position.y - lastY2);
            collisionPoly3.rotate(position, z);
        }
    }

    @Override
    public void onAfterLogic() {

        updatePathMovement();

        this.carryAllRotatingPlayers();

        updateCollisionPoly();

        // While a timeline plays, shift the fifth vertex component of every face
        if (this.isFlipped && this.timeLineManager != null && this.timeLineManager.isPlaying && this.timeLineManager.currentFrame != 0) {

            this.isTimelineActive = true;

            PolygonMap map = PolygonMap.getInstance();
            // The shift per frame is the map's height divided by 512, added to every vertex's
            // fifth float on each frame other than 0, -1 and 1800.
            float heightConst = (map.maxBounds.y - map.minBounds.y) / 512.0f;

            for (int j = 0; j < this.faces.length; j++) {
                for (int i = 0; i < this.faces[j].vertices.length; i += 5) {
                    if (this.timeLineManager.currentFrame != 0 && this.timeLineManager.currentFrame != -1 && this.timeLineManager.currentFrame != 1800)
                        this.faces[j].vertices[i + 4] += heightConst;
                }
            }
        }
    }

    /**
     * Applies the current combined volume to the playing instance; at zero or below the sound is
     * stopped and marked for restart.
     */
    public final void fadeSound() {
        Sound sound = SoundManager.getSound(soundId);
        if (!sound.isPlaying(soundInstanceId)) return;

        sound.setVolume(soundInstanceId, volume * soundVolume);

        if (volume * soundVolume <= 0.0f) {
            stopSound();
            soundPendingRestart = true;
        }
    }

    /**
     * Stores the start-of-logic position and angle that onAfterLogic uses for carrying players and
     * moving the collision polygon.
     */
    @Override
    public void onBeforeLogic() {
        lastX2 = position.x;
        lastY2 = position.y;
        lastRotation = z;
    }

    /**
     * Velocity is the unit direction times the speed held in rotation, for example offset (1, 0)
     * at speed 3 moves 3 units on x before healthMultiplier scaling.
     */
    public final void moveAlongPath() {
        float speed = rotation;
        velocityX = offset.x * speed;
        velocityY = offset.y * speed;
        translateByVelocity(velocityX, velocityY);
    }

    @Override
    public float getLeft() {
        float lDelta = (PolygonMap.camera.getX() - position.x) * (lockX ? 0.0f : parallax);
        return left + lDelta;
    }

    @Override
    public float getRight() {
        float rDelta = (PolygonMap.camera.getX() - position.x) * (lockX ? 0.0f : parallax);
        return right + rDelta;
    }

    /**
     * Applies a movement pushed down from the parent. Requested deltas are added, then the
     * position is rotated about the parent's position using pivotX and pivotY. Bounds, base
     * bounds, collision and players are then moved by the actual change measured against lastX and
     * lastY as they stand after saveLastPosition, so the rotation about the parent is included.
     */
    @Override
    public void moveBy(float deltaX, float deltaY, float deltaAngle, float pivotX, float pivotY) {
        if (isFrozen) return;

        if (ignoreDeltaX) {
            deltaX = 0.0f;
        }
        if (ignoreDeltaY) {
            deltaY = 0.0f;
        }

        saveLastPosition();
        position.x += deltaX;
        position.y += deltaY;

        float rotatedX = Utility.rotatePointXWithTrig(parent.position.x, parent.position.y, position.x, position.y, pivotX, pivotY);
        float rotatedY = Utility.rotatePointYWithTrig(parent.position.x, parent.position.y, position.x, position.y, pivotX, pivotY);

        position.x = rotatedX;
        position.y = rotatedY;

        float actualDeltaX = position.x - lastX;
        float actualDeltaY = position.y - lastY;

        this.left += actualDeltaX;
        this.right += actualDeltaX;
        this.top += actualDeltaY;
        this.bottom += actualDeltaY;

        baseLeft += actualDeltaX;
        baseRight += actualDeltaX;
        baseTop += actualDeltaY;
        baseBottom += actualDeltaY;

        if (collisionPoly3 != null) collisionPoly3.translate(actualDeltaX, actualDeltaY);

        if (ignoreRotation) {
            deltaAngle = 0.0f;
        }

        final float z2 = z;
        z = z2 + deltaAngle;

        // The polygon is turned to the new absolute angle, while players are turned only by the
        // relative deltaAngle.
        if (collisionPoly3 != null) collisionPoly3.rotate(position, z2 + deltaAngle);
        carryPlayers(actualDeltaX, actualDeltaY, deltaAngle);
        updateChildrenPositions();

        // Re-files the object in the map's spatial grid after its bounds have changed.
        if (PolygonMap.getInstance() != null && this.gameObject != null) {
            PolygonMap.getInstance().entityGrid.refresh(this);
        }
    }

    /**
     * Runs only after cacheCameraReference has captured both reference sizes. It repositions each
     * followed axis at the scaled offset from the camera centre, then refreshes the bounds.
     */
    @Override
    public void onCameraUpdate() {
        if (followCamera && cameraRefX != 0.0f && cameraRefY != 0.0f) {
            float scaleX = CameraController.getWidth() / cameraRefX;
            float offsetPx = cameraOffsetX * scaleX;

            if (position == null) {
                position = new Point();
            }

            if (followCameraX) {
                position.x = CameraController.getCenterX() - offsetPx;
            }

            float scaleY = CameraController.getHeight() / cameraRefY;
            offsetPx = cameraOffsetY * scaleY;
            if (followCameraY) {
                position.y = CameraController.getCenterY() - offsetPx;
            }

            updateBounds();
        }
    }

    @Override
    public float getTop() {
        float tTop = (PolygonMap.camera.getY() - position.y) * (this.lockY ? 0.0f : parallax);
        return this.top + tTop;
    }

    @Override
    public void onAfterCreated() {
        updateBounds();
    }

    /**
     * The flag blocks re-entry while disposal is in progress. Each owned object is disposed and
     * then nulled before the parent class disposes.
     */
    @Override
    public void dispose() {
        if (isDisposed) return;
        isDisposed = true;
        if (collisionPoly3 != null) collisionPoly3.dispose();
        collisionPoly3 = null;
        if (basePosition != null) basePosition.dispose();
        basePosition = null;
        if (sweepTimer != null) sweepTimer.dispose();
        sweepTimer = null;
        if (soundDelayTimer != null) soundDelayTimer.dispose();
        soundDelayTimer = null;
        super.dispose();
        isDisposed = false;
    }
}
