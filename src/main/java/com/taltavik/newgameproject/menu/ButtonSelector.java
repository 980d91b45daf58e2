package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.gamemanager.Selector;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

/**
 * Keyboard/gamepad focus over the buttons of one screen. Targets are added with addButton or, for
 * a Spine-drawn screen, addCollision (one target per bounding box of the skeleton). The arrow keys
 * move the focus to the nearest target in that direction; the mouse focuses the target under it.
 * The owner reads getSelectedButton() and turns the select key (KEY_SELECT) into a press and
 * release at the button's centre. The focus frame is drawn only while Selector.enabled.
 */
public class ButtonSelector {
    public static final int KEY_UP = 19;
    public static final int KEY_DOWN = 20;
    public static final int KEY_LEFT = 21;
    public static final int KEY_RIGHT = 22;
    public static final int KEY_SELECT = 118;
    /** Period of the focus pulse, in updates (60 per second). */
    public static final float PULSE_FRAMES = 60f;

    public ArrayList<SelectableButton> buttons = new ArrayList<>();
    public ArrayList<SkeletonTargets> skeletonTargets = new ArrayList<>();
    public SelectableButton selected;
    public float pulse;
    public boolean released;

    public ButtonSelector() {
    }

    public void addButton(SelectableButton button) {
        if (button != null && !buttons.contains(button)) {
            buttons.add(button);
        }
    }

    public void removeButton(SelectableButton button) {
        if (button == null) {
            return;
        }
        buttons.remove(button);
        if (selected == button) {
            select(null);
        }
    }

    /**
     * Adds one target per bounding box of the collision's skeleton. With tracking set, the
     * targets follow the skeleton's animation every update; otherwise they keep the pose they
     * had when added.
     */
    public void addCollision(CollisionSpine collision, boolean tracking) {
        if (collision == null || collision.skeleton == null) {
            return;
        }
        SkeletonTargets targets = new SkeletonTargets(collision.skeleton, tracking);
        skeletonTargets.add(targets);
        targets.refresh();
        for (int i = 0; i < targets.boxes.size(); i++) {
            addButton(targets.boxes.get(i));
        }
    }

    public SelectableButton getSelectedButton() {
        return selected;
    }

    public SelectableButton getSelected() {
        return getSelectedButton();
    }

    /** Moves the focus to button (or clears it with null). */
    public void select(SelectableButton button) {
        if (button == selected) {
            return;
        }
        if (selected != null) {
            selected.setHighlightScale(1f);
            selected.setHighlighted(false);
        }
        selected = button;
        pulse = 0;
        if (selected != null) {
            selected.setHighlighted(true);
            selected.onSelect();
        }
    }

    public boolean isAvailable(SelectableButton button) {
        return button != null && button.isSelectable() && !button.isDisabled() && !button.isHidden();
    }

    public void update() {
        for (int i = 0; i < skeletonTargets.size(); i++) {
            if (skeletonTargets.get(i).tracking) {
                int known = skeletonTargets.get(i).boxes.size();
                skeletonTargets.get(i).refresh();
                for (int j = known; j < skeletonTargets.get(i).boxes.size(); j++) {
                    addButton(skeletonTargets.get(i).boxes.get(j));
                }
            }
        }
        if (selected != null && !isAvailable(selected)) {
            select(null);
        }
        if (selected != null) {
            pulse = (pulse + 1) % PULSE_FRAMES;
            // Grows to 1.06 and back once per period.
            selected.setHighlightScale(1f + 0.06f * (float) Math.sin(Math.PI * pulse / PULSE_FRAMES));
        }
    }

    /** Draws a frame around the focused button. */
    public void render(PolygonSpriteBatch batch) {
        if (!Selector.enabled || selected == null) {
            return;
        }
        float halfWidth = selected.getButtonWidth() / 2 + 6;
        float halfHeight = selected.getButtonHeight() / 2 + 6;
        float left = selected.getCenterX() - halfWidth;
        float right = selected.getCenterX() + halfWidth;
        float top = selected.getCenterY() - halfHeight;
        float bottom = selected.getCenterY() + halfHeight;
        int alpha = (int) (155 + 100 * Math.sin(Math.PI * pulse / PULSE_FRAMES));
        Bitmap.drawLineSimple(batch, left, top, right, top, 3, 255, 255, 255, alpha);
        Bitmap.drawLineSimple(batch, right, top, right, bottom, 3, 255, 255, 255, alpha);
        Bitmap.drawLineSimple(batch, right, bottom, left, bottom, 3, 255, 255, 255, alpha);
        Bitmap.drawLineSimple(batch, left, bottom, left, top, 3, 255, 255, 255, alpha);
    }

    public void paint(PolygonSpriteBatch batch) {
        render(batch);
    }

    public void onKeyPressed(int keyCode) {
        int dx = 0;
        int dy = 0;
        switch (keyCode) {
            case KEY_UP:
                dy = -1;
                break;
            case KEY_DOWN:
                dy = 1;
                break;
            case KEY_LEFT:
                dx = -1;
                break;
            case KEY_RIGHT:
                dx = 1;
                break;
            default:
                return;
        }
        Selector.enabled = true;
        if (selected == null) {
            select(findFirst());
        } else {
            SelectableButton next = findNext(dx, dy);
            if (next != null) {
                select(next);
            }
        }
    }

    public void keyPressed(int keyCode) {
        onKeyPressed(keyCode);
    }

    public void onKeyReleased(int keyCode) {
    }

    public void keyReleased(int keyCode) {
        onKeyReleased(keyCode);
    }

    /** The mouse moved: focuses the target under it, if any. */
    public void onHover(int x, int y) {
        for (int i = buttons.size() - 1; i >= 0; i--) {
            SelectableButton button = buttons.get(i);
            if (isAvailable(button)
                    && Math.abs(x - button.getCenterX()) <= button.getButtonWidth() / 2
                    && Math.abs(y - button.getCenterY()) <= button.getButtonHeight() / 2) {
                select(button);
                return;
            }
        }
    }

    public void pointerMoved(int x, int y) {
        onHover(x, y);
    }

    /** The top-left available button. */
    public SelectableButton findFirst() {
        SelectableButton best = null;
        for (int i = 0; i < buttons.size(); i++) {
            SelectableButton button = buttons.get(i);
            if (!isAvailable(button)) {
                continue;
            }
            if (best == null || button.getCenterY() < best.getCenterY()
                    || (button.getCenterY() == best.getCenterY() && button.getCenterX() < best.getCenterX())) {
                best = button;
            }
        }
        return best;
    }

    /**
     * The nearest available button in direction (dx, dy) from the focused one; distance along the
     * direction counts once, sideways offset twice, so buttons in line are preferred.
     */
    public SelectableButton findNext(int dx, int dy) {
        SelectableButton best = null;
        float bestScore = Float.MAX_VALUE;
        float fromX = selected.getCenterX();
        float fromY = selected.getCenterY();
        for (int i = 0; i < buttons.size(); i++) {
            SelectableButton button = buttons.get(i);
            if (button == selected || !isAvailable(button)) {
                continue;
            }
            float offX = button.getCenterX() - fromX;
            float offY = button.getCenterY() - fromY;
            float along = offX * dx + offY * dy;
            if (along <= 0) {
                continue;
            }
            float sideways = Math.abs(dx != 0 ? offY : offX);
            float score = along + 2 * sideways;
            if (score < bestScore) {
                bestScore = score;
                best = button;
            }
        }
        return best;
    }

    /** Clears the focus and forgets every target. */
    public void release() {
        select(null);
        buttons.clear();
        skeletonTargets.clear();
        released = true;
    }

    /** The bounding boxes of one skeleton as focus targets. */
    public static class SkeletonTargets {
        public final Skeleton skeleton;
        public final boolean tracking;
        public final SkeletonBounds bounds = new SkeletonBounds();
        public final ArrayList<BoxTarget> boxes = new ArrayList<>();

        public SkeletonTargets(Skeleton skeleton, boolean tracking) {
            this.skeleton = skeleton;
            this.tracking = tracking;
        }

        /** Recomputes the boxes from the skeleton's current pose; a box that vanished is hidden. */
        public void refresh() {
            bounds.update(skeleton, true);
            Array<BoundingBoxAttachment> attachments = bounds.getBoundingBoxes();
            for (int i = 0; i < boxes.size(); i++) {
                boxes.get(i).visible = false;
            }
            for (int i = 0; i < attachments.size; i++) {
                BoundingBoxAttachment attachment = attachments.get(i);
                BoxTarget box = find(attachment.getName());
                if (box == null) {
                    box = new BoxTarget(attachment.getName());
                    boxes.add(box);
                }
                box.setPolygon(bounds.getPolygon(attachment));
            }
        }

        public BoxTarget find(String name) {
            for (int i = 0; i < boxes.size(); i++) {
                if (boxes.get(i).name.equals(name)) {
                    return boxes.get(i);
                }
            }
            return null;
        }
    }

    /** One bounding box as a focus target; its size is the box's axis-aligned extent. */
    public static class BoxTarget implements SelectableButton {
        public final String name;
        public float centerX;
        public float centerY;
        public float width;
        public float height;
        public boolean visible;

        public BoxTarget(String name) {
            this.name = name;
        }

        public void setPolygon(FloatArray polygon) {
            if (polygon == null || polygon.size < 2) {
                visible = false;
                return;
            }
            float minX = Float.MAX_VALUE;
            float minY = Float.MAX_VALUE;
            float maxX = -Float.MAX_VALUE;
            float maxY = -Float.MAX_VALUE;
            for (int i = 0; i + 1 < polygon.size; i += 2) {
                minX = Math.min(minX, polygon.get(i));
                maxX = Math.max(maxX, polygon.get(i));
                minY = Math.min(minY, polygon.get(i + 1));
                maxY = Math.max(maxY, polygon.get(i + 1));
            }
            centerX = (minX + maxX) / 2;
            centerY = (minY + maxY) / 2;
            width = maxX - minX;
            height = maxY - minY;
            visible = true;
        }

        @Override
        public float getCenterX() {
            return centerX;
        }

        @Override
        public float getCenterY() {
            return centerY;
        }

        @Override
        public float getWidth() {
            return width;
        }

        @Override
        public float getHeight() {
            return height;
        }

        @Override
        public boolean isHidden() {
            return !visible;
        }

        @Override
        public String toString() {
            return "BoxTarget " + name;
        }
    }
}
