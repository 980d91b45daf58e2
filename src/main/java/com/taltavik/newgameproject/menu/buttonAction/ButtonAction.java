package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.buttons.ButtonActionToggleButton;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.PlatformService;

/**
 * What a GUI button does when used, and the factory that builds actions from map data. An action
 * list is written "type>data,type>data". Types:
 * <ul>
 * <li>"unhide" / "hide" (data = entity name): shows or hides a map entity;</li>
 * <li>"changeView" (data = view id): opens that view;</li>
 * <li>"select" (data = item id): makes it the selected GUI item;</li>
 * <li>"event" (data = event id): sends a map event, e.g. 8000 to refresh the GUI;</li>
 * <li>"purchase" (data "normalPurchase"): buys the button's selected item at its check value and
 * price;</li>
 * <li>"askUser" (data "dialogId^title^message^onYesAction"): asks first; the yes answer runs
 * onYesAction (written "type&gt;data");</li>
 * <li>"toggleButton" (data "a|b|c"): clears the listed toggle buttons;</li>
 * <li>"pausePlayerTuts": pauses the player's tutorial hints.</li>
 * </ul>
 * Unknown types make an action that does nothing.
 */
public abstract class ButtonAction {

    /** The action waiting for the answer to an askUser dialog. */
    public static ButtonAction pendingConfirmAction;
    public static int pendingDialogId = -1;
    public static GUIButtonAbstract pendingOwner;

    public abstract void execute(PolygonMap map, GUIButtonAbstract owner);

    public void performAction(PolygonMap map, GUIButtonAbstract owner) {
        execute(map, owner);
    }

    /** Parses "type>data,type>data" into actions; null or empty gives an empty array. */
    public static ButtonAction[] parseAll(String actions, GUIButtonAbstract owner) {
        if (actions == null || actions.trim().length() == 0) {
            return new ButtonAction[0];
        }
        String[] entries = actions.split(",");
        ButtonAction[] result = new ButtonAction[entries.length];
        for (int i = 0; i < entries.length; i++) {
            int split = entries[i].indexOf('>');
            String type = split < 0 ? entries[i].trim() : entries[i].substring(0, split).trim();
            String data = split < 0 ? "" : entries[i].substring(split + 1);
            result[i] = create(type, data, owner);
        }
        return result;
    }

    public static ButtonAction create(String type, final String data, GUIButtonAbstract owner) {
        if (type == null) {
            type = "";
        }
        if (type.equalsIgnoreCase("unhide") || type.equalsIgnoreCase("hide")) {
            final boolean hide = type.equalsIgnoreCase("hide");
            return new ButtonAction() {
                @Override
                public void execute(PolygonMap map, GUIButtonAbstract owner) {
                    Entity entity = PolygonMap.entityMap == null ? null : PolygonMap.entityMap.get(data);
                    if (entity != null) {
                        entity.hidden = hide;
                    }
                }
            };
        }
        if (type.equalsIgnoreCase("changeView")) {
            return new ButtonAction() {
                @Override
                public void execute(PolygonMap map, GUIButtonAbstract owner) {
                    Game.transitionToView(Integer.parseInt(data.trim()));
                }
            };
        }
        if (type.equalsIgnoreCase("select")) {
            return new ButtonAction() {
                @Override
                public void execute(PolygonMap map, GUIButtonAbstract owner) {
                    GUIData.setSelectedItem(data);
                }
            };
        }
        if (type.equalsIgnoreCase("event")) {
            return new ButtonAction() {
                @Override
                public void execute(PolygonMap map, GUIButtonAbstract owner) {
                    if (map != null) {
                        map.sendEvent(Integer.parseInt(data.trim()));
                    }
                }
            };
        }
        if (type.equalsIgnoreCase("purchase")) {
            return new ButtonAction() {
                @Override
                public void execute(PolygonMap map, GUIButtonAbstract owner) {
                    if (owner == null || owner.selectedName == null) {
                        return;
                    }
                    int level = owner.checkValue == -999 ? 100 : owner.checkValue;
                    InformationCenter.purchaseItem(owner.selectedName, level, owner.price, owner.price);
                }
            };
        }
        if (type.equalsIgnoreCase("askUser")) {
            return new ActionAskUser(data, owner);
        }
        if (type.equalsIgnoreCase("toggleButton")) {
            return new ButtonActionToggleButton(data);
        }
        if (type.equalsIgnoreCase("pausePlayerTuts")) {
            return new ButttonActionPausePlayerTuts();
        }
        Debug.print("Unknown button action: " + type);
        return new ButtonAction() {
            @Override
            public void execute(PolygonMap map, GUIButtonAbstract owner) {
            }
        };
    }

    /**
     * The answer to a dialog: when it is the askUser dialog waiting and the first button (yes,
     * status 0) was chosen, its yes-action runs. Returns true when the dialog was an askUser one.
     */
    public static boolean onUserSelection(int dialogId, int status) {
        if (pendingConfirmAction == null || dialogId != pendingDialogId) {
            return false;
        }
        ButtonAction action = pendingConfirmAction;
        GUIButtonAbstract owner = pendingOwner;
        pendingConfirmAction = null;
        pendingOwner = null;
        pendingDialogId = -1;
        if (status == 0) {
            action.execute(PolygonMap.getInstance(), owner);
        }
        return true;
    }

    /** Asks the player; the yes answer runs the action given after the last '^'. */
    public static class ActionAskUser extends ButtonAction {
        public int dialogId;
        public String title;
        public String message;
        public ButtonAction onYes;

        public ActionAskUser(String data, GUIButtonAbstract owner) {
            String[] parts = data.split("\\^");
            dialogId = Integer.parseInt(parts[0].trim());
            title = parts.length > 1 ? parts[1] : "";
            message = parts.length > 2 ? parts[2] : "";
            ButtonAction[] yes = parseAll(parts.length > 3 ? parts[3] : "", owner);
            onYes = yes.length > 0 ? yes[0] : null;
        }

        @Override
        public void execute(PolygonMap map, GUIButtonAbstract owner) {
            pendingConfirmAction = onYes;
            pendingOwner = owner;
            pendingDialogId = dialogId;
            String ownerName = owner == null ? "" : owner.entityName;
            PlatformService.showDialog(dialogId, title, message, new String[]{"YES", "NO"}, new String[]{ownerName}, new boolean[]{true, false});
        }
    }
}
