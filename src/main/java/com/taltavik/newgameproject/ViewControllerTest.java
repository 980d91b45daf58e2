/*
 * A GameView that hosts one ScreenControllerConfig screen, created with 1 and this view and
 * initialised in the constructor. Key presses and releases, update, paint and paintGUI are passed
 * straight to that screen. Pointer input, dialog and entity events, pause, entering and 3D
 * painting do nothing.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.screens.ScreenControllerConfig;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

public class ViewControllerTest extends GameView {
    public Screen screen;
    public ViewControllerTest(){
        screen = new ScreenControllerConfig(1,this);
        screen.init();
    }
    @Override
    public void onEnter() {
        
    }

    @Override
    public void disposeResources() {

    }

    public void keyTyped(int keyCode, int keyValue) {
    }

    @Override
    public void keyPressed(int keyCode, int keyValue) {
        screen.keyPressed(keyCode);

    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {
    }

    @Override
    public void keyReleased(int keyCode, int keyValue) {
        screen.keyReleased(keyCode);

    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {
    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void paintGUI(PolygonSpriteBatch canvas) {
        screen.paintGUI(canvas);

    }

    @Override
    public void onPause() {
    }

    @Override
    public void paint(PolygonSpriteBatch canvas, float alpha) {
        // The alpha argument is not forwarded to the screen.
        screen.paint(canvas);
    }

    @Override
    public void update() {
        screen.update();
    }

    @Override
    public void onEntityEvent(int eventId, String data) {
    }

    @Override
    public void onDialogResult(int eventId, int result, String[] data) {
    }

    @Override
    public void paint3D(ModelBatch shapes) {
    }
}
