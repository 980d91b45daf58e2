package com.taltavik.newgameproject.views;

import com.taltavik.platform.ArrayList;

/**
 * The leaderboard rows of one level (1-based level number), in the order received.
 */
public class LeaderBoardInfo {

    public int level;
    public ArrayList<LeaderBoardInfoScore> scores = new ArrayList<LeaderBoardInfoScore>();

    public LeaderBoardInfo(int level) {
        this.level = level;
    }

    public void addScore(LeaderBoardInfoScore score) {
        scores.add(score);
    }
}
