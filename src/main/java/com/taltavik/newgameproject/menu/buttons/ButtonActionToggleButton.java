/*
 * Clears a group of toggle buttons: the constructor resolves each "|"-separated name in its data
 * string through PolygonMap.entityMap, and execute unchecks every selected one and replays its
 * release so the toggle updates its own state.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;

public class ButtonActionToggleButton extends ButtonAction {
    public GUIButtonToggle[] toggleButtons;

    public ButtonActionToggleButton(String data) {
        String[] split = Utility.split(data, "\\|");
        toggleButtons = new GUIButtonToggle[split.length];
        for (int i = 0; i < split.length; i++) {
            toggleButtons[i] = (GUIButtonToggle) PolygonMap.entityMap.get(split[i]);
        }

    }

    @Override
    public void execute(PolygonMap polygonMap, GUIButtonAbstract parent) {
        for (int i = 0; i < toggleButtons.length; i++) {
            // Null entries are skipped; only selected toggles are reset, using event id 0 with the
            // toggle's own position as coordinates.
            if (toggleButtons[i] != null && toggleButtons[i].isSelected) {
                toggleButtons[i].isChecked = false;
                toggleButtons[i].onRelease(0, (int) toggleButtons[i].position.x, (int) toggleButtons[i].position.y); // change toggle button state.
            }
        }
    }
}
