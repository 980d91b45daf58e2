/*
 * Binds keyboard key codes to game actions and forwards presses and releases of bound keys to the
 * inherited actionHandler. The constructor fills defaultMap and copies it into the active keyMap.
 * resetMappings rebuilds keyMap from those defaults, and writeMappingsToStorage saves each
 * action's codes as a comma-separated string. Rebinding is a modal step: startListening stores the
 * pending action and its toggle, the next key release binds that key unless it is one of two
 * excluded codes, and stopListening ends the mode. While listening, key presses send nothing, and
 * a controller button press or release cancels without binding.
 */
package com.taltavik.platform.inputmapping;

import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.menu.buttons.GUIButtonToggle;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewControlsMapping;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.controllers.Controller;

public class KeyboardMapping extends InputDeviceMappingAbstract {

    /**
     * One action can sit under several codes, including the negative placeholder written by
     * mapKey.
     */
    public DictionaryKeyValue<Integer,AG2Action> keyMap = new DictionaryKeyValue<>();

    /**
     * The action the next released key is bound to; it is set by startListening and cleared by
     * stopListening.
     */
    public AG2Action pendingAction;
    public boolean listening;
    /**
     * stopListening calls refresh on this, so startListening must have stored a toggle before
     * listening ends.
     */
    public GUIButtonToggle  toggleButton;
    public final DictionaryKeyValue<Integer,AG2Action> defaultMap = new DictionaryKeyValue<>();

    public KeyboardMapping(){
        super();

        // Defaults must be populated before the copy, or keyMap would start empty.
        populateDefaults();
        copyDefaultsToActive();

    }

    @Override
    public void onAxisChanged(Controller controller, int axisCode, float value, Integer playerIndex) {
        //No Axis Changes in Keyboard
    }

    @Override
    public void onButtonDown(Controller controller, int buttonCode, Integer playerIndex) {
        // A controller button cancels a pending rebind without mapping anything; otherwise buttons
        // do nothing here.
        if(listening){
            this.stopListening();
            return;
        }
    }

    @Override
    public void onButtonUp(Controller controller, int buttonCode, Integer playerIndex) {
        if(listening){
            this.stopListening();
            return;
        }
    }

    @Override
    public String getMappingText(AG2Action action) {
        String ret = "";

        // Example: if the only entry for this action is the -999 placeholder, this check passes
        // but the loop skips that code, so the result is still an empty string.
        if(!containsAction(keyMap,action)) return "";

        ArrayList<Integer> entryList = keysForAction(keyMap,action);

        for(int i=0;i<entryList.size();i++){
            // placeholder codes are negative and have no key name
            if(entryList.get(i)<0) continue;
            // The comma is written only after a name has been written, so a skipped placeholder
            // never leaves a leading separator.
            if(ret.length()>0){
                ret += ",";
            }
            ret += Input.Keys.toString(entryList.get(i));
        }



        return ret;

    }

    @Override
    public DictionaryKeyValue<Integer, AG2Action> getKeyMap() {
        return keyMap;
    }

    @Override
    public boolean isListening() {
        return listening;
    }

    @Override
    public void onKeyDown(int gdxInputKeyCode,int playerIndex){
        // The press is swallowed while listening, so the key being captured does not also fire its
        // current action.
        if(listening) return;

        if(keyMap.containsKey(gdxInputKeyCode)){
            AG2Action action = keyMap.get(gdxInputKeyCode);
            actionHandler.actionPressed(action, playerIndex);
        }
    }

    @Override
    public void onKeyUp(int gdxInputKeyCode, int playerIndex) {

        // The binding happens on release, after onKeyDown swallowed the matching press.
        if(listening){
            // these key codes end listening without being mapped
            if(gdxInputKeyCode!=111 && gdxInputKeyCode!=66){
                mapKey(gdxInputKeyCode,pendingAction);
            }
            this.stopListening();
            return;
        }

        if(keyMap.containsKey(gdxInputKeyCode)){
            AG2Action action = keyMap.get(gdxInputKeyCode);
            actionHandler.actionReleased(action, playerIndex);
        }
    }

    @Override
    public void resetMappings() {

        // Clearing first drops user bindings and placeholders, so only the default codes remain.
        keyMap.clear();
        AG2Action[] actions = AG2Action.values();
        for(int i=0;i<actions.length;i++){
            AG2Action action = actions[i];
            if(containsAction(defaultMap,action)){
                ArrayList<Integer> defaultEntryList = keysForAction(this.defaultMap,action);
                for(int j=0;j<defaultEntryList.size();j++){
                    Integer key = defaultEntryList.get(j);
                    keyMap.put(key,action);
                }
            }
        }

    }

    @Override
    public void saveMappings() {
        writeMappingsToStorage();
    }

    @Override
    public void startListening(AG2Action action, GUIButtonToggle toggle) {
        listening = true;
        pendingAction = action;
        toggleButton = toggle;
    }

    @Override
    public void stopListening() {
        listening = false;
        pendingAction = null;
        ViewControlsMapping.onMappingComplete();
        InputToGameMapper.setActive(true);
        toggleButton.refresh();
    }

    /**
     * A linear scan over every key that compares by identity, which works because actions are enum
     * constants.
     */
    public final boolean containsAction(DictionaryKeyValue<Integer,AG2Action> map, AG2Action action){
        Object[] keys = map.keys();

        for(int i=0;i<keys.length;i++){
            if(map.get((Integer)keys[i]) == action)return true;
        }

        return false;
    }

    /**
     * Codes come back in the order that map.keys() yields them, and the list is empty when nothing
     * matches.
     */
    public final ArrayList<Integer> keysForAction(DictionaryKeyValue<Integer,AG2Action> map, AG2Action action){
        ArrayList<Integer> ret = new ArrayList<>();

        Object[] keys = map.keys();

        for(int i=0;i<keys.length;i++){
            Integer key = (Integer)keys[i];
            if(map.get(key) == action){
                ret.add(key);
            }
        }

        return ret;
    }

    public void mapKey(int newKeyCode, AG2Action action){

        Debug.v("Mapping " + action + " to " + newKeyCode );
        // Example: with code 29 bound to SHOOT, mapKey(29, JUMP) leaves -999 under SHOOT and 29
        // under JUMP, so SHOOT keeps an entry and is still saved. The new action's earlier codes
        // stay bound, so the action gains a code rather than moving to it.
        AG2Action oldAction = keyMap.get(newKeyCode);
        if(oldAction!=null){
            // the displaced action is parked under a placeholder code
            keyMap.put(-999,oldAction);
        }
        keyMap.put(newKeyCode,action);
    }

    /**
     * Adds the defaults on top of keyMap without clearing it; the constructor calls it while
     * keyMap is still empty.
     */
    public final void copyDefaultsToActive(){
        AG2Action[] actions = AG2Action.values();
        for(int i=0;i<actions.length;i++) {
            AG2Action action = actions[i];
            if(containsAction(defaultMap,action)){
                ArrayList<Integer> defaultEntryList = keysForAction(this.defaultMap,action);
                for(int j=0;j<defaultEntryList.size();j++){
                    Integer key = defaultEntryList.get(j);
                    keyMap.put(key,action);
                }
            }

        }

    }

    /**
     * These are libGDX Input.Keys codes, the same ones that getMappingText names through
     * Input.Keys.toString.
     */
    public void populateDefaults() {
        // default key codes

        defaultMap.put(20,AG2Action.DOWN);
        defaultMap.put(19,AG2Action.UP);
        defaultMap.put(21,AG2Action.LEFT);
        defaultMap.put(22,AG2Action.RIGHT);

        defaultMap.put(29,AG2Action.SHOOT);
        defaultMap.put(62,AG2Action.JUMP);

        defaultMap.put(34,AG2Action.THROW);
        defaultMap.put(59,AG2Action.STOP_PLAYER);
        defaultMap.put(129,AG2Action.CHARGE_GUN);
        defaultMap.put(54,AG2Action.CYCLE_GUNS);

    }

    public static void noop(){

    }

    public final void writeMappingsToStorage() {

        // One entry per action is written under storagePrefix plus the action's string form. The
        // value lists every bound code, placeholders included, for example "29,-999". An action
        // with no code gets the literal text "null".
        AG2Action[] actions = AG2Action.values();
        for(int i=0;i<actions.length;i++) {
            AG2Action action = actions[i];
            if(containsAction(keyMap,action)){
                ArrayList<Integer> entryList = keysForAction(this.keyMap,action);
                String valueString = "";
                for(int j=0;j<entryList.size();j++){
                    if(j>0){
                        valueString += ",";
                    }
                    valueString += entryList.get(j);
                }
                Storage.save(storagePrefix+actions[i],valueString);
            }else{
                Storage.save(storagePrefix+actions[i],"null");
            }
        }

    }

    public static String storagePrefix = "keyboardMap_";

}
