/*
 * Holds controller button numbers for the desktop OS the game runs on; a static initializer fixes
 * them once from SharedLibraryLoader's platform flags. codeForName and nameForCode convert between
 * short button names and these numbers. XboxMapping uses them for its default bindings, for its
 * labels, and to pick out the two buttons that end a rebind without binding.
 */
package com.taltavik.platform.inputmapping;

import com.badlogic.gdx.utils.SharedLibraryLoader;

public class XboxConstants {
    public static int buttonA;
    public static int buttonB;
    public static int buttonX;
    public static int buttonY;
    public static int buttonLB;
    public static int buttonRB;
    public static int buttonBack;
    public static int buttonStart;
    public static int buttonLS; //left stick click
    public static int buttonRS; //right stick click

    static {
        // The flags are tested in order and the first true one wins. Linux matches Windows except
        // for the stick clicks, which move to 9 and 10.
        if (SharedLibraryLoader.isWindows) {
            buttonA = 0;
            buttonB = 1;
            buttonX = 2;
            buttonY = 3;
            buttonLB = 4;
            buttonRB = 5;
            buttonBack = 6;
            buttonStart = 7;
            buttonLS = 8;
            buttonRS = 9;
        } else if (SharedLibraryLoader.isLinux) {
            buttonA = 0;
            buttonB = 1;
            buttonX = 2;
            buttonY = 3;
            buttonLB = 4;
            buttonRB = 5;
            buttonBack = 6;
            buttonStart = 7;
            buttonLS = 9;
            buttonRS = 10;
        } else if (SharedLibraryLoader.isMac) {
            buttonA = 11;
            buttonB = 12;
            buttonX = 13;
            buttonY = 14;
            buttonLB = 8;
            buttonRB = 9;
            buttonBack = 5;
            buttonStart = 4;
            // -1 marks a button with no number: the stick clicks on macOS, and every button on
            // platforms not listed above.
            buttonLS = -1;
            buttonRS = -1;
        } else {
            buttonA = -1;
            buttonB = -1;
            buttonX = -1;
            buttonY = -1;
            buttonLB = -1;
            buttonRB = -1;
            buttonBack = -1;
            buttonStart = -1;
            buttonLS = -1;
            buttonRS = -1;
        }
    }

    /**
     * Only eight names are recognised; Back, Start and any other string return -1. Example: "LB"
     * gives 8 on macOS and 4 on Windows.
     */
    public static int codeForName(String name){
        switch (name){
            case "A":
                return buttonA;
            case "B":
                return buttonB;
            case "X":
                return buttonX;
            case "Y":
                return buttonY;
            case "LB":
                return buttonLB;
            case "RB":
                return buttonRB;
            case "RS":
                return buttonRS;
            case "LS":
                return buttonLS;
        }

        return -1;
    }

    /**
     * Buttons are tested in a fixed order and the first match wins. Back, Start and unknown codes
     * give null, which XboxMapping.getMappingText takes as the cue to look for an axis label
     * instead.
     */
    public static String nameForCode(int code){
        if(code==buttonA)return "A";
        if(code==buttonB)return "B";
        if(code==buttonX)return "X";
        if(code==buttonY)return "Y";
        if(code==buttonLB)return "LB";
        if(code==buttonRB)return "RB";
        if(code==buttonLS)return "LS";
        if(code==buttonRS)return "RS";

        return null;
    }

}
