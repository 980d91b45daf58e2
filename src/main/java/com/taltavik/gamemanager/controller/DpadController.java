/*
 * On-screen direction pad with jump and fire buttons, holding pressed flags plus the bitmaps and
 * centers used to draw them. draw paints the pad, then fire, then jump, picking artwork from the
 * static Controller.controllerType and Controller.buttonType. update runs the touch hooks, which
 * are empty here, then clears every pressed flag, sends release events for each direction and
 * jump, releases fireInput, and calls listener.onUpdate last. A flag therefore lasts only until
 * the next update. deallocate hands the object to Deallocator and clears the flags.
 */
package com.taltavik.gamemanager.controller;

import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.inputmapping.AG2Action;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class DpadController extends Controller {


    /**
     * Pressed flags pick pressed or idle art when drawing; each update clears all six.
     */
    public boolean jumpPressed;
    public boolean firePressed;

    public boolean leftPressed;
    public boolean upPressed;
    public boolean rightPressed;
    public boolean downPressed;

    /**
     * Centers of the drawn images; each bitmap is placed with its middle on its point by
     * subtracting half its width and height.
     */
    public Point centerPoint;
    /**
     * One arrow bitmap, with its pressed twin, serves all four directions.
     */
    public Bitmap arrowImage;
    public Bitmap arrowPressedImage;

    public Point rightPoint;
    public Point leftPoint;
    public Point upPoint;
    public Point downPoint;
    public Point jumpPoint;
    public Point firePoint;

    /**
     * Jump uses jumpImage or the button4, 5 or 6 art by buttonType; fire uses fireImage or the
     * altFire art by controllerType.
     */
    public Bitmap centerImage;
    public Bitmap jumpImage;
    public Bitmap jumpPressedImage;
    public Bitmap fireImage;
    public Bitmap firePressedImage;
    public Bitmap button4Image;
    public Bitmap button4PressedImage;
    public Bitmap altFireImage;
    public Bitmap altFirePressedImage;
    public Bitmap button5Image;
    public Bitmap button5PressedImage;
    public Bitmap button6Image;
    public Bitmap button6PressedImage;


    @Override
    public void draw(PolygonSpriteBatch c) {
        // Order sets stacking: the pad goes first, so the buttons are drawn over it where they
        // overlap.
        drawDirectionPad(c);
        drawFireButton(c);
        drawJumpButton(c);
    }

    @Override
    public void deallocate() {
        // The listener is passed in its own list to Deallocator.deallocate with false; the pressed
        // flags are cleared afterwards in any case.
        ArrayList<Object> array = new ArrayList<>();

        array.add(listener);

        Deallocator.deallocate(this, array, false);

        jumpPressed = false;
        firePressed = false;

        leftPressed = false;
        upPressed = false;
        rightPressed = false;
        downPressed = false;
    }

    /**
     * Empty hook, like handleTouchDown and handleTouchUp; update still calls all three first.
     */
    public final void resetFrame() {
    }

    public final void handleTouchDown() {
    }

    public final void handleTouchUp() {
    }

    @Override
    public void update() {
        // The hooks run before the releases, so any flag they set would be cleared in the same
        // update.
        resetFrame();
        handleTouchDown();
        handleTouchUp();
        // Releases are unconditional: the listener gets onReleased for each direction and JUMP on
        // every update, even when nothing was pressed.
        releaseDirections();
        releaseJump();
        releaseFire();

        // onUpdate comes after all release events of this update.
        if (listener != null) {
            listener.onUpdate();
        }
    }

    public final void drawJumpButton(PolygonSpriteBatch c) {

        // Only with controllerType 2 and buttonType 2 is a white box at alpha 150 of 255 drawn
        // behind the button, 1.5 times the jump image size and centered on jumpPoint; a 64 by 64
        // image gives a 96 by 96 box starting 48 left of and above jumpPoint.
        if ((Controller.controllerType == 2 && Controller.buttonType == 2)) {
            Bitmap.fillRect(c, jumpPoint.x - ((jumpImage.getWidth() / 2) * 1.5f), jumpPoint.y - ((jumpImage.getHeight() / 2) * 1.5f), jumpImage.getWidth() * 1.5f, jumpImage.getHeight() * 1.5f, 255, 255, 255, 150);
        }

        // Types 1 and 2 share the jump art, 4 to 6 have their own, and any other buttonType draws
        // no jump button.
        switch (Controller.buttonType) {
            case 1:
            case 2:
                // Pressed art goes through drawBitmapTransformed with half-size arguments, angle 0
                // and 1.2 factors; idle art is drawn plainly, offset by half its size.
                if (jumpPressed) {
                    Bitmap.drawBitmapTransformed(c, jumpPressedImage, jumpPoint.x - (jumpPressedImage.getWidth() / 2), jumpPoint.y - (jumpPressedImage.getHeight() / 2), jumpPressedImage.getWidth() / 2, jumpPressedImage.getHeight() / 2, 0, 1.2f, 1.2f);
                } else {
                    Bitmap.drawBitmap(c, jumpImage, jumpPoint.x - (jumpImage.getWidth() / 2), jumpPoint.y - (jumpImage.getHeight() / 2));
                }
                break;
            case 4:
                if (jumpPressed) {
                    Bitmap.drawBitmapTransformed(c, button4PressedImage, jumpPoint.x - (button4PressedImage.getWidth() / 2), jumpPoint.y - (button4PressedImage.getHeight() / 2), button4PressedImage.getWidth() / 2, button4PressedImage.getHeight() / 2, 0, 1.2f, 1.2f);
                } else {
                    Bitmap.drawBitmap(c, button4Image, jumpPoint.x - (button4Image.getWidth() / 2), jumpPoint.y - (button4Image.getHeight() / 2));
                }
                break;

            case 5:
                if (jumpPressed) {
                    Bitmap.drawBitmapTransformed(c, button5PressedImage, jumpPoint.x - (button5PressedImage.getWidth() / 2), jumpPoint.y - (button5PressedImage.getHeight() / 2), button5PressedImage.getWidth() / 2, button5PressedImage.getHeight() / 2, 0, 1.2f, 1.2f);
                } else {
                    Bitmap.drawBitmap(c, button5Image, jumpPoint.x - (button5Image.getWidth() / 2), jumpPoint.y - (button5Image.getHeight() / 2));
                }
                break;

            case 6:
                if (jumpPressed) {
                    Bitmap.drawBitmapTransformed(c, button6PressedImage, jumpPoint.x - (button6PressedImage.getWidth() / 2), jumpPoint.y - (button6PressedImage.getHeight() / 2), button6PressedImage.getWidth() / 2, button6PressedImage.getHeight() / 2, 0, 1.2f, 1.2f);
                } else {
                    Bitmap.drawBitmap(c, button6Image, jumpPoint.x - (button6Image.getWidth() / 2), jumpPoint.y - (button6Image.getHeight() / 2));
                }
                break;
        }
    }

    public final void drawFireButton(PolygonSpriteBatch c) {
        // Same highlight rule as the jump button, sized from fireImage.
        if ((Controller.controllerType == 2 && Controller.buttonType == 2)) {
            Bitmap.fillRect(c, firePoint.x - ((fireImage.getWidth() / 2) * 1.5f), firePoint.y - ((fireImage.getHeight() / 2) * 1.5f), fireImage.getWidth() * 1.5f, fireImage.getHeight() * 1.5f, 255, 255, 255, 150);
        }

        // Unlike the jump button, the choice follows controllerType: 3 uses the alt fire art,
        // every other value, 2 included, the regular fire art.
        switch (Controller.controllerType) {
            case 3:
                if (firePressed) {
                    Bitmap.drawBitmapTransformed(c, altFirePressedImage, firePoint.x - (altFirePressedImage.getWidth() / 2), firePoint.y - (altFirePressedImage.getHeight() / 2), altFirePressedImage.getWidth() / 2, altFirePressedImage.getHeight() / 2, 0, 1.2f, 1.2f);
                } else {
                    Bitmap.drawBitmap(c, altFireImage, firePoint.x - (altFireImage.getWidth() / 2), firePoint.y - (altFireImage.getHeight() / 2));
                }
                break;
            default:
                if (firePressed) {
                    Bitmap.drawBitmapTransformed(c, firePressedImage, firePoint.x - (firePressedImage.getWidth() / 2), firePoint.y - (firePressedImage.getHeight() / 2), firePressedImage.getWidth() / 2, firePressedImage.getHeight() / 2, 0, 1.2f, 1.2f);
                } else {
                    Bitmap.drawBitmap(c, fireImage, firePoint.x - (fireImage.getWidth() / 2), firePoint.y - (fireImage.getHeight() / 2));
                }
        }
    }

    //drawDirectionButtons
    public final void drawDirectionPad(PolygonSpriteBatch c) {
        // The center image is drawn first at angle 0 and factor 1, then one arrow per position
        // from the shared arrow bitmaps; the arrow at leftPoint is drawn unturned and the other
        // three through drawBitmapTransformed at 180, 90 and 270.
        Bitmap.drawBitmapTransformed(c, centerImage, centerPoint.x - (centerImage.getWidth() / 2), centerPoint.y - (centerImage.getHeight() / 2), centerImage.getWidth() / 2, centerImage.getHeight() / 2, 0, 1, 1);

        if (!leftPressed) {
            Bitmap.drawBitmap(c, arrowImage, leftPoint.x - (arrowImage.getWidth() / 2), leftPoint.y - (arrowImage.getHeight() / 2));
        } else {
            Bitmap.drawBitmap(c, arrowPressedImage, leftPoint.x - (arrowPressedImage.getWidth() / 2), leftPoint.y - (arrowPressedImage.getHeight() / 2));
        }

        if (!upPressed) {
            Bitmap.drawBitmapTransformed(c, arrowImage, rightPoint.x - (arrowImage.getWidth() / 2), rightPoint.y - (arrowImage.getHeight() / 2), arrowImage.getWidth() / 2, arrowImage.getHeight() / 2, 180, 1, 1);
        } else {
            Bitmap.drawBitmapTransformed(c, arrowPressedImage, rightPoint.x - (arrowPressedImage.getWidth() / 2), rightPoint.y - (arrowPressedImage.getHeight() / 2), arrowPressedImage.getWidth() / 2, arrowPressedImage.getHeight() / 2, 180, 1, 1);
        }

        if (!rightPressed) {
            Bitmap.drawBitmapTransformed(c, arrowImage, upPoint.x - (arrowImage.getWidth() / 2), upPoint.y - (arrowImage.getHeight() / 2), arrowImage.getWidth() / 2, arrowImage.getHeight() / 2, 90, 1, 1);
        } else {
            Bitmap.drawBitmapTransformed(c, arrowPressedImage, upPoint.x - (arrowPressedImage.getWidth() / 2), upPoint.y - (arrowPressedImage.getHeight() / 2), arrowPressedImage.getWidth() / 2, arrowPressedImage.getHeight() / 2, 90, 1, 1);
        }

        if (!downPressed) {
            Bitmap.drawBitmapTransformed(c, arrowImage, downPoint.x - (arrowImage.getWidth() / 2), downPoint.y - (arrowImage.getHeight() / 2), arrowImage.getWidth() / 2, arrowImage.getHeight() / 2, 270, 1, 1);
        } else {
            Bitmap.drawBitmapTransformed(c, arrowPressedImage, downPoint.x - (arrowPressedImage.getWidth() / 2), downPoint.y - (arrowPressedImage.getHeight() / 2), arrowPressedImage.getWidth() / 2, arrowPressedImage.getHeight() / 2, 270, 1, 1);
        }
    }

    public final void releaseDirections() {
        // Flags are cleared before the listener is told, in the order down, up, right, left.
        downPressed = false;
        rightPressed = false;
        upPressed = false;
        leftPressed = false;

        if (listener != null) {
            listener.onReleased(AG2Action.DOWN);
            listener.onReleased(AG2Action.UP);
            listener.onReleased(AG2Action.RIGHT);
            listener.onReleased(AG2Action.LEFT);
        }
    }

    public final void releaseJump() {
        jumpPressed = false;
        if (listener != null) listener.onReleased(AG2Action.JUMP);
    }

    public final void releaseFire() {
        firePressed = false;

        // Unlike jump, the fire release goes through fireInput rather than straight to the
        // listener, with no listener check here.
        fireInput.release();
    }

    @Override
    public void onTouchStart(int i) {

    }

    @Override
    public void onTouchEnd(int i) {

    }

    @Override
    public void onReset() {

    }
}
