/*
 * Static helpers that move a GameObject vertically under gravity, move it horizontally, and snap
 * it onto collision polygons from the shared PolygonMap. The initialized flag links them. A
 * successful snap sets it to true, which makes applyVerticalMotion skip the object. A failed snap
 * clears it, so the object falls again on the next call. updatePhysics runs motion before the
 * snap, so ground reached during this step's fall is snapped to at once.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;

public class GameObjectUtils 
{
	public static void applyVerticalMotion(GameObject gameObject){
		// Grounded objects get no gravity here, and their vertical velocity in offset.y is left as
		// it was.
		if (gameObject.initialized)
			return;

		Entity p = gameObject.parent;
		// Objects attached to a parent whose typeId is 111 are also left unmoved.
		if(p !=null && (p.typeId == 111))
		{
			return;
		}

		// Velocity is updated first and then used for position. E.g. gravity 980 and deltaTime
		// 0.02 raise offset.y by 19.6, then position.y moves by offset.y times 0.02.
		gameObject.offset.y += (gameObject.gravity * gameObject.deltaTime);
		// Only the positive direction is capped; a negative offset.y passes through unchanged.
		if(gameObject.offset.y > (gameObject.maxFallSpeed))
			gameObject.offset.y = (gameObject.maxFallSpeed);

		gameObject.position.y += (gameObject.offset.y * gameObject.deltaTime);
	}

	public static void applyGravity(GameObject gameObject){
		applyVerticalMotion(gameObject);
	}

	public static void updatePhysics(GameObject gameObject){
		applyVerticalMotion(gameObject);
		snapToGround(gameObject); 
	}

	public static CollisionPoly snapToGround(GameObject gameObject){
		float x, y;
		x = gameObject.position.x;
		// The probe point is half the collision height past the centre in +y, so collision must be
		// non-null here.
		y = (gameObject.position.y + ((gameObject.collision.getHeight()) / 2));

		CollisionPoly cp = PolygonMap.getInstance().getCollisionPoly( x, y, CollisionPoly.GROUND_TYPE, gameObject.collisionPoly );
		if (cp != null)
		{
			// Of the surface heights at x, the one nearest the probe wins, so with stacked
			// surfaces the object lands on the closest.
			y = Utility.getClosestValue(cp.getSurfaceYs(x), y);
			// Converts the surface back to a centre and rounds up: surface 100.4 with height 20
			// gives ceil(90.4) = 91.
			gameObject.position.y = (float) Math.ceil(y - (gameObject.collision.getHeight() / 2));

			gameObject.initialized = true;
			gameObject.collisionPoly = cp;

			return cp;
		}

		gameObject.initialized = false;

		return null;
	}

	public static CollisionPoly snapToPolygonEdge(GameObject gameObject, int edgeType){
		float x = gameObject.position.x;
		// Without a collision shape, height falls back to the bounds (bottom minus top) times the
		// Y scale.
		float height = gameObject.collision == null ? ((gameObject.bottom - gameObject.top) * gameObject.getScaleY()) : gameObject.collision.getHeight();
		float y =  gameObject.position.y + (height / 2);

		CollisionPoly cp = PolygonMap.getInstance().getCollisionPoly( x, y, edgeType, gameObject.collisionPoly );
		if (cp != null){

			// Stored as secondaryCollisionPoly; collisionPoly is left as it was.
			gameObject.secondaryCollisionPoly = cp;
			float[] edges = cp.getEdgesAt(x);

			float minDist = Math.abs(gameObject.position.y - edges[0]);
			int closestEdgeIndex = 0;    // find which is the closest edge to the gameObject position
			// Only even indices are compared, so odd entries are never candidates, and edges[0] is
			// read unchecked. Distance is measured from the centre, not from the probe: edges {50,
			// _, 80, _} with position.y 70 give distances 20 and 10, so index 2 (80) wins.
			for(int i = 2; i < edges.length; i += 2) {
				float d = Math.abs((gameObject.position.y - edges[i]));
				if(d < minDist){
					minDist = d;
					closestEdgeIndex = i;
				}
			}
			y = edges[closestEdgeIndex];
			gameObject.position.y = (float) Math.ceil(y - (height / 2));

			gameObject.initialized = true;
			return cp;
		}

		gameObject.initialized = false;
		return null;
	}

	public static void moveHorizontally(GameObject gameObject){
		// offset.x scales speed, so its sign sets the direction and 0 stops horizontal motion.
		gameObject.position.x += (gameObject.speed*gameObject.offset.x*gameObject.deltaTime);
	}
}
