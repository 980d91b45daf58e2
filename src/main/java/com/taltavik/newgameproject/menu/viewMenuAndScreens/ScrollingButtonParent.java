package com.taltavik.newgameproject.menu.viewMenuAndScreens;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.GUIEntity;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.customDecorations.GUIButtonScrollable;

/**
 * The horizontal strip that holds the scroll buttons of a GUI map ("scrollObjectParent"). It
 * eases towards the x it is scrolled to, and plays the exit animation of its buttons before the
 * list changes: once every button has finished it, the pending category is loaded or the pending
 * view opened.
 */
public class ScrollingButtonParent extends GUIEntity {
    /** Fraction of the remaining distance covered per frame while scrolling. */
    public static final float SCROLL_EASE = 0.15f;

    public boolean isScrolling;
    public boolean isLocked;
    public float restX;
    public float targetX;
    public int pendingCategory = -1;
    public int pendingView = -1;
    public int childrenExiting;

    public ScrollingButtonParent(EntityMapInfo mapInfo) {
        super(mapInfo);
        restX = targetX = position.x;
    }

    /** Moves the strip so that x lands where requested; animate eases there. */
    public void scrollTo(float x, boolean animate) {
        if (isLocked) {
            return;
        }
        targetX = x;
        if (animate) {
            isScrolling = true;
        } else {
            moveTo(x);
            isScrolling = false;
        }
    }

    public boolean canScroll() {
        return !isLocked && !isScrolling && childrenExiting == 0;
    }

    /** Moves the strip and its buttons to x. */
    public void moveTo(float x) {
        float dx = x - position.x;
        position.x = x;
        restX = x;
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                children.get(i).position.x += dx;
            }
        }
    }

    @Override
    public void updateLogic() {
        if (!isScrolling) {
            return;
        }
        float next = position.x + (targetX - position.x) * SCROLL_EASE;
        if (Math.abs(targetX - next) < 1f) {
            next = targetX;
            isScrolling = false;
        }
        moveTo(next);
    }

    /** The buttons start their exit animation; the pending change waits for all of them. */
    public void beginTransition() {
        pendingCategory = -1;
        pendingView = -1;
        childrenExiting = children == null ? 0 : children.size();
    }

    public void onChildAnimationComplete(int animId) {
        if (childrenExiting <= 0) {
            return;
        }
        childrenExiting--;
        if (childrenExiting > 0) {
            return;
        }
        if (pendingCategory != -1) {
            int category = pendingCategory;
            pendingCategory = -1;
            if (GameManager.currentView instanceof GUIGameView) {
                GUIGameView view = (GUIGameView) GameManager.currentView;
                if (view.scrollingButtonManager != null) {
                    view.scrollingButtonManager.reloadCategory(category, null, view);
                }
            }
        } else if (pendingView != -1) {
            int viewId = pendingView;
            pendingView = -1;
            Game.transitionToView(viewId);
        }
    }

    @Override
    public void dispose() {
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                Entity child = children.get(i);
                if (child instanceof GUIButtonScrollable) {
                    ((GUIButtonScrollable) child).removed = true;
                }
            }
        }
        super.dispose();
    }
}
