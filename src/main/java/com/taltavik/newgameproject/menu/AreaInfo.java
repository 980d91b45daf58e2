package com.taltavik.newgameproject.menu;

import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.ArrayList;

/**
 * A map area the player plays in: its difficulty (scales the health of spawned enemies), the
 * stamina a boss fight there costs and its stamina cap. current (alias currentArea) is the area of
 * the level being played; selectedArea the one picked for a side mission.
 */
public class AreaInfo {

    /** What entering the area's boss fight costs. */
    public static class BossEntry {
        public int staminaCost = 1;
    }

    /** Stamina rules of the area. */
    public static class StaminaConfig {
        public int maxStamina = PlayerProfile.DEFAULT_MAX_STAMINA;
    }

    public static ArrayList<AreaInfo> areas = new ArrayList<AreaInfo>();
    public static AreaInfo current;
    public static AreaInfo currentArea;
    public static AreaInfo selectedArea;

    public String name;
    public float difficultyScale = 1f;
    public BossEntry bossEntry = new BossEntry();
    public StaminaConfig staminaConfig = new StaminaConfig();

    public AreaInfo(String name) {
        this.name = name;
    }

    /** Builds the campaign area and makes it current. */
    public static void init() {
        areas = new ArrayList<AreaInfo>();
        AreaInfo campaign = new AreaInfo("campaign");
        campaign.staminaConfig.maxStamina = PlayerProfile.maxStamina;
        areas.add(campaign);
        setCurrent(campaign);
        selectedArea = campaign;
    }

    public static void setCurrent(AreaInfo area) {
        current = area;
        currentArea = area;
    }

    public static void select(AreaInfo area) {
        selectedArea = area;
        setCurrent(area);
    }
}
