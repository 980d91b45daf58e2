/*
 * Invisible map blocker whose shape is a CollisionBlender built from the entity's map data. Each
 * constructed instance adds itself to the static allBlockers list, which isPointBlocked scans. It
 * draws its collision shape in both the entity and overlay passes. updateAnimation drives
 * collision.update.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.collisions.CollisionBlender;
import com.taltavik.platform.ArrayList;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class GridBlocker extends GameObject
{
	/**
	 * Created by the first constructor call and appended to by each later one; nothing in this
	 * class removes entries.
	 */
	public static ArrayList<GridBlocker> allBlockers;

	public GridBlocker(EntityMapInfo mapInfo)
	{
		super(9910, mapInfo);
		collision = new CollisionBlender(this, mapInfo.entityData);
		if(allBlockers==null) allBlockers= new ArrayList<>();
		allBlockers.add(this);
	}

	@Override
	public void onLoad() {}

	@Override
	public void onIdle() {}

	@Override
	public void onAnimationEvent(int index, float frame, String name) {}

	@Override
	public void onAnimationComplete(int id) {}

	@Override
	public void onSwitchFloat(Switch_v2 sw, String switchName, float value) {}

	@Override
	public void drawEntity(PolygonSpriteBatch canvas, Point cameraOffset) {
		collision.paint(canvas, cameraOffset);
	}

	@Override
	public void drawOverlay(PolygonSpriteBatch canvas, Point cameraOffset) {
		drawDebugPath(canvas, cameraOffset);
		collision.paint(canvas, cameraOffset);
	}
	
	@Override
	public void updateLogic() {}

	@Override
	public void updateAnimation() {
		collision.update();
	}

	@Override
	public boolean isVisibleIn(Rect gameViewRect) { return true; }

	@Override
	public boolean isInsideRect(Rect rect) {
		return true;
	}

	@Override
	public void deallocate() {
	}

	/**
	 * A nested dispose reached while super.dispose runs returns at once.
	 */
	public boolean isUpdating = false;
	@Override
	public void dispose(){
		if(isUpdating)
			return;
		isUpdating = true;
		
		super.dispose();
		isUpdating = false;
	}

	@Override
	public void onAfterCreated() {

	}

	/**
	 * Linear scan that returns on the first blocker whose containsPoint is true. Before any
	 * blocker exists the list is null and the answer is false.
	 */
	public static boolean isPointBlocked(float x, float y) {
		for (int i = 0; allBlockers != null && i < allBlockers.size(); i++) {
			if(allBlockers.get(i).containsPoint(x,y)) {
				return true;
			}
		}
		return false;
	}

	/** Same as isPointBlocked: true when any blocker's collision contains the point. */
	public static boolean isBlockedAt(float x, float y) {
		return isPointBlocked(x, y);
	}
}
