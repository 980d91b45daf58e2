package com.taltavik.newgameproject;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

/**
 * Game-wide ids. Animation ids are the PlatformService string ids of the animation names the Spine
 * files carry; sound and dialog ids are plain numbers that no literal id in the code uses.
 */
public final class Constants {

    private Constants() {
    }

    /** Shake skeleton (GameObjects/ShakeSkeleton). */
    public static final int SHAKE_ANIMATION = PlatformService.getStringId("shake");

    /** Switch skeleton: ON and OFF are followed by their idle loops; LIGHTS_* also play a sound. */
    public static final int SWITCH_ON = PlatformService.getStringId("on");
    public static final int SWITCH_OFF = PlatformService.getStringId("off");
    public static final int SWITCH_ON_IDLE = PlatformService.getStringId("on_idle");
    public static final int SWITCH_OFF_IDLE = PlatformService.getStringId("off_idle");
    public static final int SWITCH_LIGHTS_ON = PlatformService.getStringId("lights_on");
    public static final int SWITCH_LIGHTS_OFF = PlatformService.getStringId("lights_off");

    /** Enemy reaction to a big hit. */
    public static final int HURT_BIG = PlatformService.getStringId("hurt_big");

    /** Dialog id of the gameplay quit confirmation (apart from the 2006-2014 ids ViewGameplay, the shop and the crate screens use). */
    public static final int QUIT_DIALOG_ID = 2020;
    /** Selection id the shop answers with. */
    public static final int SHOP_SELECTION_ID = 2009;

    /** Remote Config keys (the defaults live in FirebaseRemoteConfigImpl). */
    public static final String adFrequencyKey = "adFrequency";
    public static final String bundleUpdateFrequencyKey = "bundleUpdateFrequency";

    /** The GUI map each GUI view (gun try 524, crate select 526-529) opens its screen with. */
    public static final DictionaryKeyValue<Integer, String> GUI_VIEW_INITIAL_SETTINGS = new DictionaryKeyValue<Integer, String>();

    static {
        GUI_VIEW_INITIAL_SETTINGS.put(524, "maps/GUI/gunTry/gunTry.map");
        GUI_VIEW_INITIAL_SETTINGS.put(526, "maps/GUI/crateSelect/crateSelect.map");
        GUI_VIEW_INITIAL_SETTINGS.put(527, "maps/GUI/crateSelect/crateSelect.map");
        GUI_VIEW_INITIAL_SETTINGS.put(528, "maps/GUI/crateSelect/crateSelect.map");
        GUI_VIEW_INITIAL_SETTINGS.put(529, "maps/GUI/crateSelect/crateSelect.map");
    }

    /**
     * Map entities that are not re-created from their map info when a wave relinks its members:
     * decorations (99913, 99914, 9991), markers (8999, 9911) and untyped entities (-1).
     */
    public static boolean isIgnored(int typeId) {
        switch (typeId) {
            case 99913:
            case 99914:
            case 9991:
            case 8999:
            case 9911:
            case -1:
                return true;
            default:
                return false;
        }
    }

    /** Boss ids are reserved in 500..599, mini bosses in 600..649, boss parts in 650..699. */
    public static boolean isBoss(int typeId) {
        return typeId >= 500 && typeId < 600;
    }

    public static boolean isMiniBoss(int typeId) {
        return typeId >= 600 && typeId < 650;
    }

    public static boolean isBossPart(int typeId) {
        return typeId >= 650 && typeId < 700;
    }

    /** Player skin animations; the suffix tells which hands hold something. */
    public static final class Player {
        public static final int IDLE = PlatformService.getStringId("idle");
        public static final int idle = IDLE;

        public static final int IDLE_BOTH = PlatformService.getStringId("idle_both");
        public static final int IDLE_LEFT = PlatformService.getStringId("idle_left");
        public static final int IDLE_RIGHT = PlatformService.getStringId("idle_right");
        public static final int IDLE_EMPTY = PlatformService.getStringId("idle_empty");

        public static final int RUN_SIDE_BOTH = PlatformService.getStringId("run_side_both");
        public static final int RUN_SIDE_LEFT = PlatformService.getStringId("run_side_left");
        public static final int RUN_SIDE_RIGHT = PlatformService.getStringId("run_side_right");
        public static final int RUN_SIDE_EMPTY = PlatformService.getStringId("run_side_empty");

        public static final int RUN_DOWN_BOTH = PlatformService.getStringId("run_down_both");
        public static final int RUN_DOWN_LEFT = PlatformService.getStringId("run_down_left");
        public static final int RUN_DOWN_RIGHT = PlatformService.getStringId("run_down_right");
        public static final int RUN_DOWN_EMPTY = PlatformService.getStringId("run_down_empty");

        public static final int RUN_UP_BOTH = PlatformService.getStringId("run_up_both");
        public static final int RUN_UP_LEFT = PlatformService.getStringId("run_up_left");
        public static final int RUN_UP_RIGHT = PlatformService.getStringId("run_up_right");
        public static final int RUN_UP_EMPTY = PlatformService.getStringId("run_up_empty");

        public static final int FALL_A_BOTH = PlatformService.getStringId("fall_a_both");
        public static final int FALL_A_LEFT = PlatformService.getStringId("fall_a_left");
        public static final int FALL_A_RIGHT = PlatformService.getStringId("fall_a_right");
        public static final int FALL_A_EMPTY = PlatformService.getStringId("fall_a_empty");

        public static final int FALL_B_BOTH = PlatformService.getStringId("fall_b_both");
        public static final int FALL_B_LEFT = PlatformService.getStringId("fall_b_left");
        public static final int FALL_B_RIGHT = PlatformService.getStringId("fall_b_right");
        public static final int FALL_B_EMPTY = PlatformService.getStringId("fall_b_empty");
    }

    /** Laser node skeleton. */
    public static final class LASER {
        public static final int IDLE = PlatformService.getStringId("idle");
        public static final int ACTIVATE = PlatformService.getStringId("activate");
        public static final int DEACTIVATE = PlatformService.getStringId("deactivate");
    }

    /** Explosive object skeleton; EXPLODE is the same animation as explode. */
    public static final class EXPLOSIVE_OBJECT {
        public static final int explode = PlatformService.getStringId("explode");
        public static final int EXPLODE = explode;
        public static final int collapse = PlatformService.getStringId("collapse");
        public static final int idle = PlatformService.getStringId("idle");
    }

    /** Parachute skeleton. */
    public static final class PARACHUTE {
        public static final int OPEN = PlatformService.getStringId("open");
        public static final int IDLE = PlatformService.getStringId("idle");
        public static final int DROP = PlatformService.getStringId("drop");
    }

    /** Loot card skeleton. */
    public static final class LOOT_CARD {
        public static final int idle = PlatformService.getStringId("idle");
        public static final int open = PlatformService.getStringId("open");
    }

    /** HealthBar.displayMode values; 0 is a bar drawn at its entity. */
    public static final class SHOW_HP_BAR {
        public static final int primary = 1;
        public static final int secondary = 2;
        public static final int onActivation = 3;
    }

    /** Sound ids that have no literal in the code. */
    public static final class SOUND {
        public static final int COMBO_SOUND = 2301;
        /** audio/victory.ogg */
        public static final int FEEDBACK_FINAL_INCREMENT = 2302;
        /** The level-clear jingle is the final-increment (victory) sound. */
        public static final int LEVEL_CLEAR = FEEDBACK_FINAL_INCREMENT;
        /** The score orb plays the incrementing sound (367), pitched up per orb. */
        public static final int SCORE_ORB = 367;
    }

    /** Animated GUI button (palette) skeleton. */
    public static final class GUI_PALLETTE_ANIM {
        public static final int enterAnim = PlatformService.getStringId("enter");
        public static final int idleAnim = PlatformService.getStringId("idle");
        public static final int pressAnim = PlatformService.getStringId("press");
        public static final int exitAnim = PlatformService.getStringId("exit");
    }

    /** Army truck decoration: its driving loop. */
    public static final class ARMY_TRUCK {
        public static final int id = PlatformService.getStringId("animation");
    }
}
