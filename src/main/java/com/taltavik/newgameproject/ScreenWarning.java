/*
 * A gameplay screen that plays a warning, a flash and then a dismiss animation on its skeleton,
 * starting each from the completion callback. At the end it activates the static pendingSwitch and
 * requests no screen. While it is current, update keeps the game world and skeleton advancing,
 * render draws the map, and renderOverlay draws the skeleton on top.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ScreenWarning extends Screen implements AnimationEventListener {

	/**
	 * Static and read only when the dismiss animation completes, so it must be set before then.
	 */
	public static Switch_v2 pendingSwitch;
	public SpineSkeleton skeleton ;
	public int warningAnimation, flashAnimation, dismissAnimation ;



	@Override
	public void renderOverlay(PolygonSpriteBatch g) {
		SpineSkeleton.render(g, skeleton.skeleton);
	}

	@Override
	public void onTap(int x, int y, int pointerIndex) {

	}

	@Override
	public void onPointerDown(int x, int y, int pointerIndex) {

	}

	@Override
	public void onPointerUp(int x, int y, int key) {

	}

	@Override
	public void update() {

		// The world update runs on every frame this screen is current, before the skeleton
		// advances.
		ViewGameplay.getInstance().updateWorld();
		skeleton.update();
	}

	@Override
	public void onEntityEvent(String notification) {

	}

	@Override
	public void onDialogResult(int msgId, int selectedOption, String[] options) {

	}

	@Override
	public void deallocate() {

	}

	public void playDismissAnimation(){
		skeleton.setAnimation(dismissAnimation, 1);
	}

	public final void playWarningAnimation(){
		skeleton.setAnimation(warningAnimation, 1);
	}

	public final void playFlashAnimation(){
		skeleton.setAnimation(flashAnimation, 1);
	}

	@Override
	public void onEnter() {

		Iterator<Player> it = ViewGameplay.playerQuery.getPlayers().iterator();
		while(it.hasNext()){
			Player player = it.next();
		}
		playWarningAnimation();
	}

	@Override
	public void onExit() {
		Iterator<Player> it = ViewGameplay.playerQuery.getPlayers().iterator();
		while(it.hasNext()){
			Player player = it.next();
		}

	}

	@Override
	public void onAnimationComplete(int trackIndex) {

		// The completed track index is compared with each stored animation index in turn. If two
		// indices are equal, the first matching branch always wins and the chain cannot reach the
		// later step.
		if(trackIndex == warningAnimation){
			playFlashAnimation();
		}
		else if(trackIndex == flashAnimation){
			playDismissAnimation();
		}
		else if(trackIndex == dismissAnimation){
			pendingSwitch.activate();
			ViewGameplay.requestScreen(null);
		}
	}

	@Override
	public void onAnimationEvent(int trackIndex, float time, String eventName) {

	}

	@Override
	public void onAnimationLoop(int trackIndex, int animationIndex) {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onKeyDown(int keyCode) {

	}

	@Override
	public void onKeyUp(int keyCode) {

	}

	@Override
	public void onResume() {

	}

	protected ScreenWarning() {
		super(0, null);
	}

	@Override
	public void render(PolygonSpriteBatch g) {
		ViewGameplay.getInstance().drawMap(g);
	}
}
