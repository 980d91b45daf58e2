package com.taltavik.newgameproject.menu;

/**
 * A button that keyboard or gamepad focus can move to (see ButtonSelector). Positions are screen
 * coordinates of the button's centre.
 */
public interface SelectableButton {
    float getCenterX();

    float getCenterY();

    float getWidth();

    float getHeight();

    default float getX() {
        return getCenterX();
    }

    default float getY() {
        return getCenterY();
    }

    /** Width used for focus navigation; the drawn width unless the button has its own hit area. */
    default float getButtonWidth() {
        return getWidth();
    }

    default float getButtonHeight() {
        return getHeight();
    }

    default boolean isSelectable() {
        return true;
    }

    default boolean isDisabled() {
        return false;
    }

    default boolean isHidden() {
        return false;
    }

    /** Called when focus moves onto this button. */
    default void onSelect() {
    }

    /** Shows or removes the focus highlight. */
    default void setHighlighted(boolean highlighted) {
    }

    /** Scale of the focus pulse while highlighted (1 = normal size). */
    default void setHighlightScale(float scale) {
    }

    default void press() {
    }

    default void release() {
    }
}
