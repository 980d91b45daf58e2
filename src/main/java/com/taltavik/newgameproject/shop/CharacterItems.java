package com.taltavik.newgameproject.shop;

import com.taltavik.platform.Storage;

/**
 * A playable character (category 0). Equipping a character makes it the one the player uses.
 */
public class CharacterItems extends Information {

    public static final String SELECTED_KEY = "selectedCharacter";

    public CharacterItems(String id, int category) {
        super(id, category);
    }

    @Override
    public void equip() {
        super.equip();
        Storage.save(SELECTED_KEY, id);
    }

    public static String getSelected() {
        return Storage.getValue(SELECTED_KEY, null);
    }
}
