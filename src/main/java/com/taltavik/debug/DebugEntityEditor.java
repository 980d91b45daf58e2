/*
 * Runs a keyboard-driven editor over live entities. keyPressed is the single entry point: it
 * tracks Shift, switches the editor with F2 and, while the editor is on, sends each key to
 * selection, movement, removal, export or the decorator. The static updatedEntities record is
 * shared state. Both the Tab cycle and the export read from it, so an entity can only be selected
 * or exported after markUpdated has added it. The selection list and selectionIndex are kept on
 * the single instance.
 */
package com.taltavik.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.debug.Decoratror.DebugDecorator;
import com.taltavik.gamemanager.Entity;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Desktop in-game entity editor (debug tools only). F2 turns it on and off. While on, letter
 * keys go to the decorator modules (as lower-case characters, e.g. 'q'), Tab selects the next
 * entity created or changed in the editor (Shift+Tab adds it to the selection), arrows move the
 * selection (Shift: 10 units), Forward-Delete removes it, Escape clears it and F5 writes every
 * recorded entity to editor_export.txt.
 */
public class DebugEntityEditor {

    public static final String EXPORT_FILE = "editor_export.txt";

    public static boolean enabled;
    public static boolean isActive;
    /**
     * Holds one EntityUpdatedData per entity, created on the entity's first markUpdated. An entry
     * is dropped only when the entity is removed through removeSelection.
     */
    public static DictionaryKeyValue<Entity, EntityUpdatedData> updatedEntities = new DictionaryKeyValue<Entity, EntityUpdatedData>();

    public static DebugEntityEditor instance;

    public ArrayList<Entity> selectedEntities = new ArrayList<Entity>();
    /**
     * -1 means no Tab position yet, so the first Tab picks key 0.
     */
    public int selectionIndex = -1;
    public boolean shiftDown;

    public static DebugEntityEditor getInstance() {
        if (instance == null) {
            instance = new DebugEntityEditor();
        }
        return instance;
    }

    public boolean isSelected(Entity entity) {
        return selectedEntities.contains(entity);
    }

    public void keyPressed(int keyCode, int action) {
        // Returns early so that a Shift press only sets the modifier and never reaches the
        // decorator branch below.
        if (keyCode == Input.Keys.SHIFT_LEFT || keyCode == Input.Keys.SHIFT_RIGHT) {
            shiftDown = true;
            return;
        }
        if (keyCode == Input.Keys.F2) {
            isActive = !isActive;
            enabled = isActive;
            // Switching off clears only the selection. The recorded entities and selectionIndex
            // are kept for the next session.
            if (!isActive) {
                selectedEntities.clear();
            }
            Debug.addToast(new ToastMessage("Entity editor " + (isActive ? "ON" : "OFF"), 1500));
            return;
        }
        // Only Shift and F2 are handled while the editor is off. Every other key is ignored.
        if (!isActive) {
            return;
        }
        float step = shiftDown ? 10 : 1;
        switch (keyCode) {
            case Input.Keys.TAB:
                selectNext(shiftDown);
                break;
            case Input.Keys.LEFT:
                moveSelection(-step, 0);
                break;
            case Input.Keys.RIGHT:
                moveSelection(step, 0);
                break;
            case Input.Keys.UP:
                moveSelection(0, -step);
                break;
            case Input.Keys.DOWN:
                moveSelection(0, step);
                break;
            case Input.Keys.FORWARD_DEL:
                removeSelection();
                break;
            case Input.Keys.ESCAPE:
                selectedEntities.clear();
                break;
            case Input.Keys.F5:
                export();
                break;
            default:
                // Only keys whose libGDX name is a single character reach the decorator. Longer
                // names such as Tab or Escape are filtered out, and the character is lower-cased
                // before it is passed on.
                String name = Input.Keys.toString(keyCode);
                if (name != null && name.length() == 1) {
                    DebugDecorator.getInstance().handleKey(Character.toLowerCase(name.charAt(0)), action);
                }
                break;
        }
    }

    public void keyReleased(int keyCode, int action) {
        if (keyCode == Input.Keys.SHIFT_LEFT || keyCode == Input.Keys.SHIFT_RIGHT) {
            shiftDown = false;
        }
    }

    public void selectNext(boolean add) {
        Object[] keys = updatedEntities.keys();
        if (keys.length == 0) {
            return;
        }
        // The modulo wraps the position and also copes with a record that has shrunk. For example,
        // index 5 with 3 keys gives (5+1)%3 = 0.
        selectionIndex = (selectionIndex + 1) % keys.length;
        // Without add, the new entity replaces the selection. With add, it joins the selection
        // unless it is already selected.
        if (!add) {
            selectedEntities.clear();
        }
        Entity entity = (Entity) keys[selectionIndex];
        if (!selectedEntities.contains(entity)) {
            selectedEntities.add(entity);
        }
    }

    public void moveSelection(float dx, float dy) {
        for (int i = 0; i < selectedEntities.size(); i++) {
            Entity entity = selectedEntities.get(i);
            entity.position.x += dx;
            entity.position.y += dy;
            // Marks each moved entity, so a moved entity joins the Tab cycle and the export.
            markUpdated(entity);
        }
    }

    public void removeSelection() {
        for (int i = 0; i < selectedEntities.size(); i++) {
            Entity entity = selectedEntities.get(i);
            entity.setToRemove(true);
            // Drops the entity from the record so it is neither exported nor reached by Tab again.
            // The index goes back to -1 because the keys have shifted.
            updatedEntities.remove(entity);
        }
        selectedEntities.clear();
        selectionIndex = -1;
    }

    public static void markUpdated(Entity entity) {
        // Creates the entry only the first time. Later moves keep the existing EntityUpdatedData.
        if (updatedEntities.get(entity) == null) {
            updatedEntities.put(entity, new EntityUpdatedData(entity));
        }
    }

    /**
     * Writes one line per recorded entity to editor_export.txt (local storage).
     */
    public void export() {
        StringBuilder text = new StringBuilder();
        Object[] keys = updatedEntities.keys();
        for (int i = 0; i < keys.length; i++) {
            EntityUpdatedData data = updatedEntities.get((Entity) keys[i]);
            text.append(data.toExportLine()).append('\n');
        }
        // The false flag overwrites the file instead of appending to it. An empty record writes an
        // empty file.
        FileHandle file = Gdx.files.local(EXPORT_FILE);
        file.writeString(text.toString(), false);
        Debug.addToast(new ToastMessage("Exported " + keys.length + " entities", 2000));
    }
}
