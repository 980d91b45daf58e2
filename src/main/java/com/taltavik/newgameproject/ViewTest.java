package com.taltavik.newgameproject;

/**
 * The debug test view (view id 9999): opens the trail test scene.
 */
public class ViewTest extends ViewTrailTest {

    public ViewTest() {
        super();
    }
}
