/*
 * Base for pooled debris that falls, bounces, slides to a resting angle and then stays put. init
 * sets the position, the velocity (kept in offset), the spin speed and the surface response.
 * updateAnimation then runs one of three phases each frame: falling with bounces, sliding toward a
 * flat angle, or settled. Subclasses hook the settled phase through onSettled. When a particle
 * goes idle, it is reset and returned to the pool that every subclass shares.
 */
package com.taltavik.gamemanager.permanence;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;

public abstract class PermanenceParticle extends GameObject
{
	public static ObjectPool pool = new ObjectPool();
	/** Draw opacity, 0..1. */
	public float alpha;
	/** Seconds the particle stays in the world. */
	public float lifeTime;
	public Bitmap image;
	/**
	 * The bitmap built in the constructor. reset points image back to it before clearing a
	 * texture, so a shared bitmap assigned by init never loses its own texture.
	 */
	private Bitmap ownImage;

	public float bounciness;
	public boolean isSliding;
	public float startAngle;
	public float targetAngle;
	public float slideTimer;

	public boolean isMirrored;

	public boolean isSettled;
	public float fallSpeed;

	
	public float groundOffset;
	public float friction;
	public float jitter;
	
	public PermanenceParticle() {
		super(355);
		image = new Bitmap();
		image.path = "created_by_PermanenceParticle.java";
		image.sprite=(new Sprite());
		ownImage = image;
	}
	
	@Override
	public void reset()
	{
		detachFromParent();
		setToRemove(false);
		setScale(1f); 
		image = ownImage;
		image.texture = null;
		position.setXY(0, 0);
		offset.y = 0;
		offset.x = 0;
		alpha = 0.0f;
		lifeTime = 0.0f;
		depth = 0.0f;
		fallSpeed = 0;
		groundOffset = 0;
	}

	public void init(final Bitmap bitmap, final float angle, final float scaleX, final float scaleY, final float x, final float y, final float velX, final float velY, final float fallSpeed, final float bounciness, final float friction, final float depth)
	{
		image = bitmap;
		position.setXYZ(x, y, 0);
		offset.y = velY;
		offset.x = velX;
		alpha = 1.0f;
		lifeTime = 20.0f;
		z = angle;
		setScaleXY(scaleX, scaleY);
		this.depth = depth;
		this.fallSpeed = fallSpeed;
		this.bounciness = bounciness;
		this.friction = friction;
		isSliding = false;
		isSettled = false;
		// A random value in -20..20. It is both the target rotation while falling and a vertical
		// offset when drawing.
		jitter = PlatformService.randomFloat(-20 , 20);
	}
	
	public final void applyVelocity()
	{
		// groundOffset comes from the last ground polygon's yOffset and is added to the horizontal
		// speed every frame, in every phase; the sum is scaled by healthMultiplier.
		this.position.x += (offset.x + groundOffset) * healthMultiplier;
	}
	
	@Override
	public void updateLogic(){
	
	}
	
	public void onSettled()
	{
	
	}

	@Override
	public void updateAnimation() {
		if(isSettled) {
			applyVelocity();
			onSettled();
			return;
		}
		if(isSliding)
		{
			applyVelocity();
			// slideTimer starts at fallSpeed * 0.01 and grows by 0.1 per frame; with fallSpeed 10
			// it runs 0.1, 0.2 and so on. The slide ends as soon as z comes within 20 of the
			// target.
			z = Utility.lerp(startAngle, targetAngle, slideTimer);
			slideTimer += 0.1f;
			if(Math.abs(z - targetAngle) < 20){
				z = targetAngle;
				isSettled = true;
			}
			return;
		}
		else
		{
			GameObjectUtils.applyVerticalMotion(gameObject);
		}
		
		CollisionPoly groundPolygon = GameObjectUtils.snapToPolygonEdge(gameObject, CollisionPoly.wallLayer);
		
		
		// The parent is dropped on every falling frame and re-added only if the polygon found has
		// an owner, so the parent is the owner of this frame's polygon or nothing.
		detachFromParent();
		
		
		if (groundPolygon != null) {
			groundOffset = groundPolygon.yOffset;
			if (groundPolygon.owner != null) {
				groundPolygon.owner.addChild(this);
			}
		}
		z += fallSpeed * healthMultiplier;
		
		applyVelocity();
		float jitter = this.jitter ; 
		position.rotation = Utility.moveTowards(position.rotation, jitter, 0.1f);
		if(initialized)
		{
			// Each bounce flips and scales the vertical speed. With bounciness 0.5, a speed of 6
			// becomes -3, which is above 2, so the particle bounces again; a later 3 becomes -1.5
			// and starts the slide.
			offset.y *= -bounciness;
			if(Math.abs(offset.y) > 2) {
				initialized = false;
				
				// friction removes that fraction of the horizontal speed on each bounce; 0.25
				// turns 4 into 3.
				offset.x -= offset.x * friction;
				
				z = Utility.angleOf(offset.y, offset.x) + fallSpeed * healthMultiplier;
				
				return;
			}
			isSliding = true;
			
			offset.x = 0;
			
			startAngle = Utility.normalizeAngle(z);
			slideTimer = fallSpeed * 0.01f;
			
			// Unmirrored images rest at 0 or 180, depending on which side startAngle is on.
			// Mirrored ones rest at 90 or 270. Example: a startAngle of 300 gives 0, and a
			// mirrored 120 gives 90.
			if(!isMirrored)
			{
				if ((startAngle < 90) || (startAngle > 270)) {
					targetAngle = 0;
				} else {
					targetAngle = 180;
				}
			}
			else
			{
				if ((startAngle > 0) && (startAngle < 180)) {
					targetAngle = 90;
				} else {
					targetAngle = 270;
				}
			}
		}
	}
	
	@Override
	public void onIdle() {
		// reset runs before release, so a pooled particle is already cleared when it is obtained
		// again.
		reset();
		pool.release(this);
	}
	
	@Override
	public void onAnimationEvent(int trackIndex, float currentTime, String eventName)
	{
	
	}
	
	@Override
	public void onAnimationComplete(int trackIndex)
	{
	
	}
	
	@Override
	public void onAfterCreated()
	{
		left = position.x - image.getWidth() / 2;
		right = position.x + image.getWidth() / 2;

		top = position.y - image.getHeight() / 2;
		bottom = position.y + image.getHeight() / 2;
	}
	
	
	public void onPathEnd()
	{
	
	}
	
	@Override
	public void drawEntity(PolygonSpriteBatch renderCanvas, Point cameraPoint)
	{
		float x1 = position.x - cameraPoint.x - image.getWidth() / 2;
		float y1 = position.y - cameraPoint.y - image.getHeight() / 2 + jitter;
		float rotationX= image.getWidth() / 2;
		float rotationY= image.getHeight() / 2;
		Bitmap.drawBitmapRotated(renderCanvas, image, x1, y1, rotationX, rotationY, z, this.getScaleX(), this.getScaleY());
	}
	
}
