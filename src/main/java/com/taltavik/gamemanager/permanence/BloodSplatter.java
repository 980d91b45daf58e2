/*
 * Places flat blood decals on the ground around a point. spawn takes a particle from the pool
 * shared with other permanence particles, picks a random bitmap and goes through initAt to init.
 * init records the decal in activeList, searches for a ground polygon near the point and snaps the
 * decal onto the closest surface, taking its angle from that surface. updateAnimation does nothing
 * here, so a decal stays where init put it.
 */
package com.taltavik.gamemanager.permanence;

import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.LinkedList;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class BloodSplatter extends PermanenceParticle
{
	/**
	 * Source images. spawn picks one at random, so this array must hold at least one entry before
	 * any spawn.
	 */
	public static Bitmap[] bitmaps;
	public static LinkedList<BloodSplatter> activeList = new LinkedList<>();
	
	public static void spawn(float x, float y, float depth)
	{
		BloodSplatter bloodSplatter = (BloodSplatter) pool.obtain(BloodSplatter.class);
		// An exhausted pool only logs, and nothing is spawned.
		if (bloodSplatter == null) {
			Bullet.logPoolEmpty("BloodSplatter");
			return;
		}
		bloodSplatter.initAt(bitmaps[PlatformService.randomInt(bitmaps.length)], x, y, depth);
		EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getCurrent(), bloodSplatter, bloodSplatter.entityName);
	}
	
	/**
	 * Drops the splatter statics without disposing anything: the bitmaps, the live list and the
	 * shared particle pool start empty again.
	 */
	public static void resetStatics() {
		bitmaps = null;
		activeList = new LinkedList<>();
		pool = new ObjectPool();
	}

	public static void unloadBitmaps() {
		// The array itself is kept: its entries are disposed where they carry a texture and are
		// then cleared. A null array is skipped.
		for (int i = 0; bitmaps != null && i < bitmaps.length; i++) {
			if (bitmaps[i] != null && bitmaps[i].texture != null)
				bitmaps[i].dispose();
			bitmaps[i] = null;
		}
	}
	
	@Override
	public void onSettled() {
		if (!Utility.isWithinBounds(this, PolygonMap.activeLayer)) {
			setToRemove(true);
			activeList.remove(this);
		}
	}
	
	@Override
	public void init(final Bitmap bitmap, final float angle, final float scaleX, final float scaleY, final float x, final float y, final float velX, final float velY, final float fallSpeed, final float bounciness, final float friction, final float depth)
	{
		super.init(bitmap, angle, scaleX, scaleY, x, y, velX, velY, fallSpeed, bounciness, friction, depth);
		activeList.add(this);
		// When at most one pooled BloodSplatter remains, the first splatter in activeList is
		// flagged for removal and unlisted, so new decals keep appearing by retiring an older one.
		if (pool.getCount(BloodSplatter.class) <= 1)
		{
			BloodSplatter bloodSplatter = activeList.getFirst();
			bloodSplatter.setToRemove(true);
			activeList.remove(bloodSplatter);
		}
		
		float current = y;
		CollisionPoly poly = PolygonMap.getCurrent().findPolygon(x, y, CollisionPoly.groundLayer);
		// Probes from y in steps of 10 until ground is found. y, y+10 and so on up to y+100 are
		// tried; once current reaches y+110, the splatter removes itself.
		while (poly == null) {
			current += 10;
			if (current - y > 100) {
				setToRemove(true);
				activeList.remove(this);
				return;
			}
			poly = PolygonMap.getCurrent().findPolygon(x, current, CollisionPoly.groundLayer);
		}
		
		// values come in pairs; pick the pair whose first value is closest to y
		float[] surfacePoints = poly.getSurfacePoints(x);
		int index = 0;
		float smallest;
		smallest = Math.abs(y - surfacePoints[0]);
		for (int i = 2; i < surfacePoints.length; i += 2) {
			if (Math.abs(y - surfacePoints[i]) < smallest) {
				smallest = Math.abs(y - surfacePoints[i]);
				index = i;
			}
		}
		// Example: surfacePoints {40, 15, 120, -30} with y = 110 gives distances 70 and 10, so
		// index is 2. position.y becomes 120 minus randomInt(9), and z becomes 30.
		this.position.y = surfacePoints[index] - PlatformService.randomInt(9);
		this.z = -surfacePoints[index+1];
	}
	
	public final void initAt(Bitmap bitmap, float x, float y, float depth)
	{
		init(bitmap, 0, 0.4f, 0.4f, x, y, 1, 1, 1, 1, 1, depth);
	}
	
	@Override
	public void updateAnimation() {
	
	}
	
	@Override
	public void drawEntity(PolygonSpriteBatch renderCanvas, Point cameraPoint) {
		// The pivot is (0, 0), so the image turns by z about its scaled top-left corner rather
		// than its centre, and no jitter is added.
		float x1 = position.x - image.getWidth() * getScaleX() / 2 - cameraPoint.x;
		float y1 = position.y - image.getHeight() * getScaleY() / 2 - cameraPoint.y;
		Bitmap.drawBitmapRotated(renderCanvas, image, x1, y1, 0, 0, z, getScaleX(), getScaleY());
	}
	
	
}
