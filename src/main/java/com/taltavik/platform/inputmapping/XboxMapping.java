/*
 * Binds controller buttons and analog directions to game actions and forwards presses and releases
 * to the inherited actionHandler. axisToInput turns raw stick and trigger values into AxisInput
 * constants. Their virtual codes share keyMap with button numbers, so buttons and directions are
 * bound, named and saved the same way. The constructor groups directions with links: firing one
 * direction releases every linked one, so moving a stick across or back to rest releases the
 * action held before. While listening, the next non-rest axis movement, or the next button release
 * other than Back or Start, is bound to the pending action, and a keyboard key cancels.
 */
package com.taltavik.platform.inputmapping;

import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.menu.buttons.GUIButtonToggle;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

import com.badlogic.gdx.controllers.Controller;

public class XboxMapping extends InputDeviceMappingAbstract {
    /**
     * Keyed by button number or AxisInput code. One action may sit under several codes; by default
     * CHARGE_GUN sits under both LB and the left trigger.
     */
    public DictionaryKeyValue<Integer,AG2Action> keyMap = new DictionaryKeyValue<>();


    /**
     * The action the next axis movement or button release is bound to; it is cleared by
     * stopListening.
     */
    public AG2Action pendingAction;
    public boolean listening;

    public final DictionaryKeyValue<Integer,AG2Action> defaultMap = new DictionaryKeyValue<>();

    public XboxMapping(){
        super();

        // populateDefaults reads XboxConstants, whose numbers are fixed for the OS when that class
        // is first used.
        populateDefaults();
        copyDefaultsToActive();

        //Set up directional silos
        AxisInput.DPAD_LEFT.linkTo(AxisInput.DPAD_RIGHT);
        AxisInput.DPAD_UP.linkTo(AxisInput.DPAD_DOWN);
        AxisInput.DPAD_CENTER.linkAll(  AxisInput.DPAD_RIGHT,
                                        AxisInput.DPAD_DOWN,
                                        AxisInput.DPAD_LEFT,
                                        AxisInput.DPAD_UP);

        // The links live on shared enum constants, so every instance sees them, and linkTo skips
        // existing links, so building another mapping does not duplicate them. Example: after
        // these horizontal calls, LEFT_STICK_LEFT links RIGHT and HORIZ_CENTER, and HORIZ_CENTER
        // links LEFT and RIGHT.
        AxisInput.LEFT_STICK_LEFT.linkTo(AxisInput.LEFT_STICK_RIGHT);
        AxisInput.LEFT_STICK_UP.linkTo(AxisInput.LEFT_STICK_DOWN);
        AxisInput.LEFT_STICK_HORIZ_CENTER.linkAll(  AxisInput.LEFT_STICK_LEFT,
                                                    AxisInput.LEFT_STICK_RIGHT);
        AxisInput.LEFT_STICK_VERT_CENTER.linkAll(   AxisInput.LEFT_STICK_UP,
                                                    AxisInput.LEFT_STICK_DOWN);


        AxisInput.RIGHT_STICK_RIGHT.linkTo(AxisInput.RIGHT_STICK_LEFT);
        AxisInput.RIGHT_STICK_UP.linkTo(AxisInput.RIGHT_STICK_DOWN);
        AxisInput.RIGHT_STICK_HORIZ_CENTER.linkAll( AxisInput.RIGHT_STICK_LEFT,
                                                    AxisInput.RIGHT_STICK_RIGHT);
        AxisInput.RIGHT_STICK_VERT_CENTER.linkAll(  AxisInput.RIGHT_STICK_UP,
                                                    AxisInput.RIGHT_STICK_DOWN);

        // Example: pushing the left trigger past 0.5 presses CHARGE_GUN by default and releases
        // the LT-Release code, which has no default action. Dropping it back presses the
        // LT-Release code and releases CHARGE_GUN.
        AxisInput.LEFT_TRIGGER_PRESSED.linkTo(AxisInput.LEFT_TRIGGER_RELEASED);
        AxisInput.RIGHT_TRIGGER_RELEASED.linkTo(AxisInput.RIGHT_TRIGGER_PRESSED);

    }

    @Override
    public void onAxisChanged(Controller controller, int axisCode, float value, Integer playerIndex) {
        AxisInput axisInput = axisToInput(controller,axisCode,value);

        if(listening){
            // Rest states are ignored while listening, so a small wobble or the return to rest
            // after a capture binds nothing. A real direction binds as soon as it is moved, not on
            // release.
            if(!axisInput.center){
                mapKey(axisInput.code,pendingAction);
                this.stopListening();
            }

            return;
        }

        // Center inputs also reach actionPressed for their own code, which has no default action.
        axisInput.pressed = true;
        if(keyMap.containsKey(axisInput.code)){
            AG2Action action = keyMap.get(axisInput.code);
            actionHandler.actionPressed(action, playerIndex);
        }

        // the opposite directions of this input are released
        ArrayList<AxisInput> silo = axisInput.linked;
        // Example: left stick X at 0.8 gives LEFT_STICK_RIGHT and presses RIGHT; its links,
        // LEFT_STICK_LEFT and the horizontal center, are released, which sends LEFT's release.
        // Returning to 0.1 gives the center, which releases RIGHT.
        for(int j=0;j<silo.size();j++){
            silo.get(j).pressed=false;
            if(keyMap.containsKey(silo.get(j).code)){
                AG2Action action = keyMap.get(silo.get(j).code);
                actionHandler.actionReleased(action, playerIndex);
            }
        }

    }

    @Override
    public void onButtonDown(Controller controller, int buttonCode, Integer playerIndex) {

        // The press is swallowed while listening, so the button being captured does not fire its
        // current action.
        if(listening)return;

        if(keyMap.containsKey(buttonCode)){
            AG2Action action = keyMap.get(buttonCode);
            actionHandler.actionPressed(action, playerIndex);
        }
    }

    @Override
    public void onButtonUp(Controller controller, int buttonCode, Integer playerIndex) {

        if(listening){
            // Back and Start end listening without binding; any other button is bound on release,
            // after its press was swallowed in onButtonDown.
            if(buttonCode!= XboxConstants.buttonBack && buttonCode!=XboxConstants.buttonStart){
                mapKey(buttonCode,pendingAction);
            }
            this.stopListening();
            return;
        }

        if(keyMap.containsKey(buttonCode)){
            AG2Action action = keyMap.get(buttonCode);
            actionHandler.actionReleased(action, playerIndex);
        }
    }

    @Override
    public String getMappingText(AG2Action action) {

        String ret = "";

        if(!containsAction(keyMap,action)) return "";

        // Each code is named from the button names first and the AxisInput labels second; axis
        // codes start at 8000, above every button number. Example: with the defaults, CHARGE_GUN
        // reads "LB,LT" or "LT,LB", depending on key order.
        ArrayList<Integer> entryList = keysForAction(keyMap,action);

        for(int i=0;i<entryList.size();i++){
            if(i>0)ret+=",";

            Integer keycode = entryList.get(i);
            String xboxName = XboxConstants.nameForCode(keycode);
            if(xboxName!=null) {
                ret += xboxName;
            }else{
                AxisInput axisInputs[] = AxisInput.values();
                for(int j=0;j<axisInputs.length;j++){
                    if(keycode == axisInputs[j].code){
                        ret+=axisInputs[j].label;
                    }
                }
            }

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
    public void onKeyDown(int gdxInputKeyCode,int buttonCode){

        // A keyboard key ends listening without binding; otherwise keys do nothing here.
        if(listening){
            this.stopListening();
            return;
        }

    }

    @Override
    public void onKeyUp(int gdxInputKeyCode, int playerIndex) {

        if(listening){
            this.stopListening();
            return;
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
    public void startListening(AG2Action action, GUIButtonToggle button) {
        // The button argument is not stored; only the flag and the pending action change.
        listening = true;
        pendingAction = action;

    }

    @Override
    public void stopListening() {
        // Only the two fields are reset; no view or button is notified from here.
        listening = false;
         pendingAction = null;
    }

    /**
     * A linear scan comparing by identity, which works because actions are enum constants.
     */
    public final boolean containsAction(DictionaryKeyValue<Integer,AG2Action> map, AG2Action action){
        Object[] keys = map.keys();

        for(int i=0;i<keys.length;i++){
            if(map.get((Integer)keys[i]) == action)return true;
        }

        return false;
    }

    /**
     * Codes come back in the order map.keys() yields them; the list is empty when nothing matches.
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
        // Example: rebinding buttonA (JUMP by default) to SHOOT moves JUMP under -999 and adds
        // buttonA for SHOOT; buttonX stays bound to SHOOT as well.
        AG2Action oldAction = keyMap.get(newKeyCode);
        if(oldAction!=null){
            // the displaced action is parked under a placeholder code
            keyMap.put(-999,oldAction);
        }
        keyMap.put(newKeyCode,action);
    }

    /**
     * Adds the defaults on top of keyMap without clearing it; the constructor calls it while
     * keyMap is empty.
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
     * Directions default to left-stick codes only, so the d-pad starts unbound; CHARGE_GUN and
     * STOP_PLAYER each get a bumper and a trigger.
     */
    public void populateDefaults() {
        defaultMap.put(AxisInput.LEFT_STICK_DOWN.code,AG2Action.DOWN);
        defaultMap.put(AxisInput.LEFT_STICK_UP.code,AG2Action.UP);
        defaultMap.put(AxisInput.LEFT_STICK_LEFT.code,AG2Action.LEFT);
        defaultMap.put(AxisInput.LEFT_STICK_RIGHT.code,AG2Action.RIGHT);
        defaultMap.put(XboxConstants.buttonX,AG2Action.SHOOT);
        defaultMap.put(XboxConstants.buttonA,AG2Action.JUMP);
        defaultMap.put(XboxConstants.buttonB,AG2Action.CYCLE_GUNS);
        defaultMap.put(XboxConstants.buttonY,AG2Action.THROW);
        defaultMap.put(XboxConstants.buttonRB,AG2Action.STOP_PLAYER);
        defaultMap.put(XboxConstants.buttonLB,AG2Action.CHARGE_GUN);

        defaultMap.put(AxisInput.LEFT_TRIGGER_PRESSED.code,AG2Action.CHARGE_GUN);
        defaultMap.put(AxisInput.RIGHT_TRIGGER_PRESSED.code,AG2Action.STOP_PLAYER);

        defaultMap.put(XboxConstants.buttonStart,AG2Action.PAUSE);
    }

    public final void writeMappingsToStorage() {

        // Same format as the keyboard save, for example "8017,-999", with "null" for an action
        // that has no code, under the fixed "xboxMap_" prefix.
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
                Storage.save("xboxMap_"+actions[i],valueString);
            }else{
                Storage.save("xboxMap_"+actions[i],"null");
            }
        }

    }

    public AxisInput axisToInput(Controller controller, int axisCode, float value){



        // The thresholds are strict, so exactly 0.5 or -0.5 counts as rest, and a positive Y value
        // means up. Example: -0.6 on axis 3 gives RIGHT_STICK_DOWN.
        if(axisCode==1/*left stick Y*/){
            if(value > 0.5f){
                return AxisInput.LEFT_STICK_UP;
            }else if(value < -.5f){
                return AxisInput.LEFT_STICK_DOWN;
            }else{
                return AxisInput.LEFT_STICK_VERT_CENTER;
            }
        }

        if(axisCode==0/*left stick X*/){
            if(value>0.5f){
                return AxisInput.LEFT_STICK_RIGHT;
            }else if(value<-0.5f){
                return AxisInput.LEFT_STICK_LEFT;
            }else{
                return AxisInput.LEFT_STICK_HORIZ_CENTER;
            }
        }

        if(axisCode==3/*right stick Y*/){
            if(value>0.5f){
                return AxisInput.RIGHT_STICK_UP;
            }else if (value<-0.5f){
                return AxisInput.RIGHT_STICK_DOWN;
            }else{
                return AxisInput.RIGHT_STICK_VERT_CENTER;
            }
        }

        if(axisCode==2/*right stick X*/){
            if(value>0.5f){
                return AxisInput.RIGHT_STICK_RIGHT;
            }else if(value<-.5f){
                return AxisInput.RIGHT_STICK_LEFT;
            }else{
                return AxisInput.RIGHT_STICK_HORIZ_CENTER;
            }
        }

        // The triggers have no negative branch, so any value up to 0.5 counts as released.
        if(axisCode==4/*left trigger*/){
            if(value>0.5f){
                return AxisInput.LEFT_TRIGGER_PRESSED;
            }else{
                return AxisInput.LEFT_TRIGGER_RELEASED;
            }
        }

        if(axisCode==5/*right trigger*/){
            if(value>0.5f){
                return AxisInput.RIGHT_TRIGGER_PRESSED;
            }else{
                return AxisInput.RIGHT_TRIGGER_RELEASED;
            }
        }

        // Axis codes other than 0 to 5 give null.
        return null;
    }

    /**
     * These are virtual inputs for analog directions. Their codes, 8000 to 8020, lie far above
     * every button number in XboxConstants (at most 14), so both can share keyMap.
     */
    public enum AxisInput{
        LEFT_STICK_LEFT(8000,"LS-Left"),
        LEFT_STICK_RIGHT(8001,"LS-Right"),
        LEFT_STICK_UP(8002,"LS-Up"),
        LEFT_STICK_DOWN(8003,"LS-Down"),
        LEFT_STICK_HORIZ_CENTER(8004,true,"LS-Center1"),
        LEFT_STICK_VERT_CENTER(8005,true,"LS-Center2"),
        RIGHT_STICK_LEFT(8006,"RS-Left"),
        RIGHT_STICK_RIGHT(8007,"RS-Right"),
        RIGHT_STICK_UP(8008,"RS-Up"),
        RIGHT_STICK_DOWN(8009,"RS-Down"),
        RIGHT_STICK_HORIZ_CENTER(8010,true,"RS-Center1"),
        RIGHT_STICK_VERT_CENTER(8011,true,"RS-Center2"),
        DPAD_RIGHT(8012,"D-Right"),
        DPAD_LEFT(8013,"D-Left"),
        DPAD_UP(8014,"D-Up"),
        DPAD_DOWN(8015,"D-Down"),
        DPAD_CENTER(8016,true,"D-Center"),
        LEFT_TRIGGER_PRESSED(8017,"LT"),
        RIGHT_TRIGGER_PRESSED(8018,"RT"),
        RIGHT_TRIGGER_RELEASED(8019,true,"RT-Release"),
        LEFT_TRIGGER_RELEASED(8020,true,"LT-Release");


        public int code;
        public String label;

        /**
         * These inputs are released whenever this one fires; the list is filled only through
         * linkTo.
         */
        public ArrayList<AxisInput> linked;
        /**
         * Marks rest states, which listening skips so they are never bound.
         */
        public boolean center;
        /**
         * Set true when this input fires and false when a linked input fires.
         */
        public boolean pressed;

        AxisInput(int code, boolean center, String label){
            this.code = code;
            this.linked = new ArrayList<>();
            this.center = center;
            this.label = label;
        }

        /**
         * Inputs built without the flag are non-rest directions.
         */
        AxisInput(int code, String label){
            this(code,false,label);
        }



        /**
         * Exact, case-sensitive match; for example "LT" gives 8017, and an unknown label gives -1.
         */
        public static int codeForLabel(String label){

            AxisInput[] values = AxisInput.values();

            for(int i=0;i<values.length;i++){
                AxisInput axisInput = values[i];
                if(axisInput.label.equals(label)){
                    return axisInput.code;
                }
            }

            return -1;
        }

        /**
         * Links both ways without duplicates, so linking LEFT to RIGHT also makes RIGHT release
         * LEFT.
         */
        public void linkTo(AxisInput other){
            if(!linked.contains(other))linked.add(other);
            if(!other.linked.contains(this))other.linked.add(this);
        }

        public void linkAll(AxisInput... others){
            for(int i=0;i<others.length;i++){
                linkTo(others[i]);
            }
        }

        @Override
        public String toString(){
            return label;
        }


    }
}
