package com.taltavik.newgameproject.menu.buttons;

import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewControlsMapping;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.inputmapping.AG2Action;

/**
 * A check/toggle button of a GUI map. A release flips isChecked. With an "inputAction" property
 * (an AG2Action name) it is a row of the controls mapping: checking it waits for the next key,
 * which is bound to that action; refresh then shows the new binding.
 */
public class GUIButtonToggle extends GUIButtonAnimated {
    public boolean isSelected;
    public boolean isChecked;
    public AG2Action inputAction;

    public GUIButtonToggle(SkeletonResources resource, EntityMapInfo em, int drawMode, int groupId) {
        super(resource, em, drawMode, groupId);
        String action = em.properties.get("inputAction");
        if (action != null) {
            try {
                inputAction = AG2Action.valueOf(action);
            } catch (IllegalArgumentException e) {
                inputAction = null;
            }
        }
        isChecked = Boolean.parseBoolean(em.properties.getOrDefault("checked", "false"));
        refresh();
    }

    @Override
    public void onPress(int id, int x, int y) {
        isSelected = true;
    }

    @Override
    public void onRelease(int id, int x, int y) {
        if (hidden || inactive || locked) {
            return;
        }
        isChecked = !isChecked;
        if (isChecked && inputAction != null) {
            ViewControlsMapping.startMapping(inputAction, this);
        } else {
            isSelected = false;
        }
        refresh();
        runActions(onClickActions);
    }

    /** Shows the checked state, and the current binding of the row's action. */
    public void refresh() {
        if (inputAction != null && !isChecked) {
            isSelected = false;
        }
        if (onText != null) {
            onText.hidden = !isChecked;
            if (inputAction != null && GameGDX.inputMapper != null && GameGDX.inputMapper.keyboardMapping != null) {
                onText.setText(GameGDX.inputMapper.keyboardMapping.getMappingText(inputAction));
            }
        }
        if (offText != null) {
            offText.hidden = isChecked;
            if (inputAction != null && GameGDX.inputMapper != null && GameGDX.inputMapper.keyboardMapping != null) {
                offText.setText(GameGDX.inputMapper.keyboardMapping.getMappingText(inputAction));
            }
        }
    }
}
