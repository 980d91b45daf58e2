package com.taltavik.newgameproject.menu;

import com.taltavik.newgameproject.LevelInfo;

/**
 * The survival menu (view 514): picks one of the non-campaign modes (saviour, mercenary, boss
 * areas, boss rush, time trial, and the side missions of the areas) and starts it.
 */
public class ViewSurvival extends GUIGameView {
    public static final int VIEW_ID = 514;
    /** True while the survival menu is the way into gameplay. */
    public static boolean isActive;

    public static final int[] MODES = {1002, 1004, 1005, 1008, 1009};
    public static final String[] MODE_TITLES = {"SAVIOUR", "MERCENARY", "BOSS AREAS", "BOSS RUSH", "TIME TRIAL"};
    public static final String[] MODE_TEXTS = {"Protect the cafe as long as you can", "Earn as much as you can",
            "Beat the bosses of each area", "Every boss, one after another", "Beat the clock"};

    public ViewSurvival() {
        super(VIEW_ID);
    }

    public static Runnable start(final int modeId, final AreaInfo area) {
        return new Runnable() {
            @Override
            public void run() {
                if (area != null) {
                    AreaInfo.select(area);
                }
                LevelInfo.selectGameModeById(modeId);
                LevelInfo.launchSelectedGameMode();
            }
        };
    }

    @Override
    public void createScreen() {
        MenuScreen menu = new MenuScreen(VIEW_ID, this, "SURVIVAL", 508) {
            @Override
            public void onBackPressed() {
                isActive = false;
                super.onBackPressed();
            }
        };
        for (int i = 0; i < MODES.length; i++) {
            menu.addRow(MODE_TITLES[i], MODE_TEXTS[i], start(MODES[i], null));
        }
        for (int i = 0; i < AreaInfo.areas.size(); i++) {
            AreaInfo area = AreaInfo.areas.get(i);
            if (area instanceof SideMissionSpots) {
                menu.addRow("SIDE MISSION: " + area.name.toUpperCase(), "A mission of its own", start(1006, area));
            }
        }
        screen = menu;
    }
}
