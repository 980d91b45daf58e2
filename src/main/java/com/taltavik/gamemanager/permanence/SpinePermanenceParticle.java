/*
 * Turns slots of a Spine skeleton into loose permanence particles that fly off with the bone's
 * motion. spawn parses the slot configuration and derives bounciness, friction and depth, which
 * all slots share. For each slot, it copies the region attachment's texture into a pooled particle
 * and measures the bone's change across one transform update to get velocity and spin. It then
 * initializes and registers the particle. init limits how many stay alive through activeParticles,
 * and drawEntity adjusts for atlas regions stored rotated.
 */
package com.taltavik.gamemanager.permanence;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.LinkedList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;

public class SpinePermanenceParticle extends PermanenceParticle
{
	/**
	 * Live particles. init removes the first entry when the pool is nearly empty.
	 */
	public static LinkedList<SpinePermanenceParticle> activeParticles = new LinkedList<>();
	
	public static void spawn(Entity entity, SpineSkeleton spine, String slotConfig)
	{
		Debug.log("generate SpinePermanenceParticle: " + spine.skeleton.getData().getName() + ", " + slotConfig);
		// The format is slots|speed|gravity|depth. For example, "armL,armR|0.8|0.4|-3" makes two
		// particles with speed 0.8, gravity 0.4 and depth entity.depth - 3. With slot names only,
		// the defaults 0.6 and 0.5 apply and the depth stays near entity.depth - 2.
		String[] slotAndParams = Utility.split(slotConfig, "|");
		String[] slotNames = slotAndParams[0].split(",");
		float groundDepthOffsetPartical = entity.depth - 2 + PlatformService.randomFloat(0.01f, 0.02f);
		
		float speed, downGravity;
		float bounciness, friction;
		if (slotAndParams.length > 1) {
			speed = Float.parseFloat(slotAndParams[1]);
			// Once any parameter follows the slot names, both speed and gravity must be present.
			downGravity = Float.parseFloat(slotAndParams[2]);
			
			if (slotAndParams.length > 3) {
				String depthParam = slotAndParams[3];
				// The first character is read as the sign: '-' gives -1 and anything else gives
				// +1. The rest is parsed as the amount.
				float multiplier = depthParam.charAt(0) == '-' ? -1 : 1;
				depthParam = depthParam.substring(1, depthParam.length());
				groundDepthOffsetPartical = entity.depth + multiplier * Float.parseFloat(depthParam);
			}
		} else {
			speed = 0.6f;
			downGravity = 0.5f;
		}
		// Both values vary by up to half their size in either direction and are shared by every
		// slot of this spawn. bounciness is then clamped with bounds 0 and 1.
		bounciness = Utility.clamp(0, 1, speed + PlatformService.randomFloat(-0.5f * speed, 0.5f * speed));
		friction = downGravity + PlatformService.randomFloat(-0.5f * downGravity, 0.5f * downGravity);
		
		for (int i = 0; i < slotNames.length; i++)
		{
			SpinePermanenceParticle spinePermanenceParticle = (SpinePermanenceParticle) pool.obtain(SpinePermanenceParticle.class);
			if (spinePermanenceParticle == null) {
				Bullet.logPoolEmpty("SpinePermanenceParticle");
				// An empty pool ends the whole spawn, so later slots get no particle.
				return;
			}
			String slotName = slotNames[i];
			
			Slot slot = spine.skeleton.findSlot(slotName);
			if (slot == null)
			{
				Debug.log("slot not found: " + slotName);
				continue;
			}
			Bone bone = slot.getBone();
			float srcX, srcY, dstX, dstY, srcAngle, dstAngle;
			srcX = bone.getWorldX();
			srcY = bone.getWorldY();
			srcAngle = bone.getRotation();
			// Reading the bone before and after one transform update shows how far it moves and
			// turns in that update. The results become the launch velocity and spin.
			spine.updateTransforms();
			dstX = bone.getWorldX();
			dstY = bone.getWorldY();
			dstAngle = bone.getRotation();
			float diffX = dstX - srcX;
			float diffY = dstY - srcY;
			float diffAngle = dstAngle - srcAngle;
			// The random addition spreads the spin between -1× and 3× the measured change, so a
			// change of 4 ends up in -4..12.
			diffAngle += PlatformService.randomFloat(-2 * diffAngle, 2 * diffAngle);
			Attachment attachment = slot.getAttachment();
			if (attachment instanceof MeshAttachment)
			{
				// Mesh attachments are only reported, and no particle is made for them.
				Debug.logWarning("SpinePermanenceParticle mesh attachment name: " + attachment.getName() + ": " + spine.skeleton, (short) 2);
			}
			else if (attachment instanceof RegionAttachment)
			{
				RegionAttachment region = (RegionAttachment)attachment;
				TextureRegion segment = region.getRegion();
				if (segment != null)
				{
					float regionWidth = segment.getRegionWidth();
					float regionHeight = segment.getRegionHeight();
					
					float scaleFactor ;
					spinePermanenceParticle.isMirrored = false;
					// Converts texture pixels to attachment size: a 32-unit-tall attachment on a
					// 64-pixel region gives 0.5. A rotated atlas region stores its image on its
					// side, so the attachment's width is matched instead and the particle is
					// marked mirrored.
					scaleFactor = region.getHeight() / segment.getRegionHeight();
					if (segment instanceof TextureAtlas.AtlasRegion && ((TextureAtlas.AtlasRegion)segment).rotate) //rotated
					{
						spinePermanenceParticle.isMirrored = true;
						scaleFactor = region.getWidth() / segment.getRegionHeight();
					}
					
					spinePermanenceParticle.image.texture = segment.getTexture();
					spinePermanenceParticle.image.sprite.setTexture(spinePermanenceParticle.image.texture);
					spinePermanenceParticle.image.sprite.setRegion(segment.getRegionX(), segment.getRegionY(), segment.getRegionWidth(), segment.getRegionHeight());
					spinePermanenceParticle.image.sprite.setSize(regionWidth, regionHeight);
					spinePermanenceParticle.image.sprite.setOrigin(regionWidth / 2, regionHeight / 2);
					spinePermanenceParticle.image.sprite.setFlip(false, true);
					
					float a = bone.getRotation();
					float x = bone.getWorldScaleX() * scaleFactor;
					float y = bone.getWorldScaleY() * scaleFactor;
					float velX = diffX;
					float velY = diffY;
					velX += PlatformService.randomFloat(-2 * velX, 2 * velX);
					velY += PlatformService.randomFloat(-2 * velY, 2 * velY);
					// The particle starts at the bone position from before the update, srcX and
					// srcY, but takes the rotation from after it. diffAngle becomes the spin per
					// frame.
					spinePermanenceParticle.init(spinePermanenceParticle.image, a, x, y, srcX, srcY, velX, velY, diffAngle, bounciness, friction, groundDepthOffsetPartical);
					EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getCurrent(), spinePermanenceParticle, spinePermanenceParticle.entityName);
				}
			}
		}
	}
	
	@Override
	public void init(final Bitmap bitmap, final float angle, final float scaleX, final float scaleY, final float x, final float y, final float velX, final float velY, final float fallSpeed, final float bounciness, final float friction, final float depth)
	{
		super.init(bitmap, angle, scaleX, scaleY, x, y, velX, velY, fallSpeed, bounciness, friction, depth);
		activeParticles.add(this);
		// With at most one pooled SpinePermanenceParticle left, the first listed particle is
		// flagged for removal, as in BloodSplatter.
		if (pool.getCount(SpinePermanenceParticle.class) <= 1)
		{
			SpinePermanenceParticle spinePermanenceParticle = activeParticles.getFirst();
			spinePermanenceParticle.setToRemove(true);
			activeParticles.remove(spinePermanenceParticle);
		}
	}
	
	@Override
	public void drawEntity(PolygonSpriteBatch renderCanvas, Point cameraPoint)
	{
		if (!isMirrored)
		{
			if (isSettled || isSliding)
			{
				float height = this.image.getWidth() * getScaleX();
			}
			float x1 = position.x - cameraPoint.x - image.getWidth() / 2;
			float y1 = position.y - cameraPoint.y - image.getHeight() / 2 + jitter;
			float rotationX = image.getWidth() / 2;
			float rotationY = image.getHeight() / 2;
			Bitmap.drawBitmapRotated(renderCanvas, image, x1, y1, rotationX, rotationY, z, this.getScaleX(), this.getScaleY());
		}
		else
		{
			if (isSettled || isSliding)
			{
				float height = this.image.getHeight() * getScaleX();
			}
			float x1 = position.x - cameraPoint.x - image.getWidth() / 2;
			// Rotated regions shift the image down by half the difference between height and
			// width, times scaleY. For example, height 60, width 20 and scaleY 0.5 add 10.
			float y1 = position.y - cameraPoint.y - image.getHeight() / 2 + jitter + (image.getHeight() / 2 - image.getWidth() / 2) * getScaleY();
			float rotationX = image.getWidth() / 2;
			float rotationY = image.getHeight() / 2;
			Bitmap.drawBitmapRotated(renderCanvas, image, x1, y1, rotationX, rotationY, z, this.getScaleX(), this.getScaleY());
		}
	}
}
