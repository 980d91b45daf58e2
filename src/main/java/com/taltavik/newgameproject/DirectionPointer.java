package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Arrow pointer toggled by switches. Headings that point left play go_left and flip by 180 degrees
 * so the arrow is not drawn upside down.
 */
public class DirectionPointer extends GameObject {

	public static ConfigrationAttributes sharedConfig;
	public boolean isReleasing = false;
	/**Spine skeleton animation of direction pointer*/
	public static int goRightAnimId = PlatformService.getStringId("go_right");
	public static int goLeftAnimId = PlatformService.getStringId("go_left");

	/**Set while a pointer placed in the map is active; pointers without map info are then skipped*/
	public static boolean anyPointerActive;
	/**To make visible and invisible direction pointer*/
	public Timer invisTimer;
	/**Timing bar of direction pointer to make visible and invisible*/
	public int invisTime;
	/**To count the no. of cycle completion of skeleton animation*/
	public int cyclesToPlay;
	/**To make visible and active pointer*/
	public boolean activated;

	/**Direction Pointer change into this rotation as per their animation rotation*/
	public float baseRotation;

	public DirectionPointer(EntityMapInfo entityMapInfo)
	{
		super(340, entityMapInfo);
		BitmapCacher.loadDirectionSkeleton();
		loadConfig();
		loadProperties(entityMapInfo.properties);
		invisTimer = new Timer(invisTime);
		animation = new SkeletonAnimation(this, BitmapCacher.directionSkeleton, true);
		baseRotation = z;
		applyRotation(true);
	}
	/**
	 * Pointer without map info. activated stays false because properties are null, and it is
	 * suppressed while any map-placed pointer is active.
	 */
	public DirectionPointer(float x, float y, float c)
	{
		super(340);
		this.position.set(x, y, c);
		depth = position.z;
		BitmapCacher.loadDirectionSkeleton();
		loadConfig();
		loadProperties(null);
		invisTimer = new Timer(invisTime);
		animation = new SkeletonAnimation(this, BitmapCacher.directionSkeleton, true);
		baseRotation = z;
		applyRotation(true);
	}
	/**
	 * Pointer without map info at the depth of the entity it points for (e.g. the player).
	 */
	public DirectionPointer(float x, float y, Entity owner)
	{
		this(x, y, owner != null ? owner.position.z : 0);
	}
	public static void resetConfig()
	{
		sharedConfig = null;
	}
	public static void loadConfig()
	{
		if(sharedConfig != null)return;
		sharedConfig = new ConfigrationAttributes("Configs/GameObjects/directionPointer.csv");
	}
	public static void releaseConfig()
	{
		if(sharedConfig != null) sharedConfig.dispose();
		sharedConfig = null;
	}

	@Override
	public boolean isSelectable(){
		return false;
	}

	@Override
	public void onAnimationEvent(int eventId, float fParam, String sParam) {

	}
	/**
	 * When the timer ends, the pointer hides and invisTimer starts. update shows it again when
	 * invisTimer fires.
	 */
	@Override
	public void onAnimationComplete(int timerId) {
		invisTimer.start();
		hidden = true;
	}
	/**To active (visible) direction pointer*/
	public void show() {
		if (isActivated()) return;
		activated = true;
		hidden = false;
		applyRotation(true);
		invisTimer.stop();
	}
	/**To hide (invisible) direction pointer*/
	public void hide(){
		if(!isActivated())return;
		activated = false;
		invisTimer.stop();
		hidden = true;
	}
	public boolean isActivated() {
		return activated;
	}

	public final void loadProperties(DictionaryKeyValue<String, String> properties)
	{
		// Both CSV attributes are required; a missing one makes Integer.parseInt throw
		// NumberFormatException.
		invisTime = Integer.parseInt(sharedConfig.attributes.get("invisTime"));
		cyclesToPlay = Integer.parseInt(sharedConfig.attributes.get("numberOfCyclesToPlay"));
		if(properties != null) {
			activated = Boolean.parseBoolean(properties.getOrDefault("activate", "false"));
		}
	}

	/**To rotate the skeleton of direction pointer as per base rotation provides in map
	 * @param isDefaultAscending*/
	public final void applyRotation(boolean isDefaultAscending){
		animation.setAnimation(goRightAnimId, isDefaultAscending,cyclesToPlay);
		z = baseRotation % 360;
		z = Utility.normalizeAngle(z);
		if(z > 90 && z < 270){
			animation.setAnimation(goLeftAnimId, isDefaultAscending, cyclesToPlay);
			z += 180;
		}
		z %= 360;
	}

	@Override
	public void deallocate() {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void refreshCinematics() {
		super.refreshCinematics();
		// Map-placed pointers clear the shared flag here, and update sets it again for any that
		// are still activated.
		if(mapInfo != null) {
			anyPointerActive = false;
		}
	}
	public void onDeath() {

	}
	@Override
	public void onSwitchFloat(Switch_v2 aSwitch, String identiferName, float status) {
		if(identiferName.contains("activate")) {
			if (status != 0) show();
			else hide();
		}
	}

	@Override
	public void drawEntity(PolygonSpriteBatch c, Point cPoint) {
		if(mapInfo == null && anyPointerActive)return;
		if (!hidden) {
			SpineSkeleton.paint(c, animation.spineSkeleton.skeleton, cPoint);
		}
	}

	@Override
	public void updateLogic() {
		// Setting the flag before the check lets an active map pointer suppress pointers without
		// map info in the same frame.
		if(mapInfo != null && activated)anyPointerActive = true;
		if(mapInfo == null && anyPointerActive)return;
		if(!isActivated())return;
		hidden = invisTimer.isEnabled();
		// invisTimer runs scaled by healthMultiplier. When it fires, the pointer reappears and its
		// animation restarts.
		if (invisTimer.updateScaled(healthMultiplier)) {
			hidden = false;
			invisTimer.stop();
			applyRotation(true);
		}
		if (hidden)
			return;
		// The scale is reapplied every visible frame before the skeleton is updated.
		animation.spineSkeleton.skeleton.getRootBone().setScale(BitmapCacher.directionPointerScale);
		animation.update();
  	}

	@Override
	public void dispose() {
		// Guards against re-entrant calls while super.release runs.
		if (isReleasing) return;
		isReleasing = true;
		if (invisTimer != null) {
			invisTimer.deallocate();
		}
		invisTimer = null;
		super.dispose();
		isReleasing = false;
	}
}
