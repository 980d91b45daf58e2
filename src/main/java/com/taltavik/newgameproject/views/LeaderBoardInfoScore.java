package com.taltavik.newgameproject.views;

/**
 * One leaderboard row as the server sends it: player name, player id and score.
 */
public class LeaderBoardInfoScore {

    public String name;
    public String uuid;
    public int score;

    public LeaderBoardInfoScore(String name, String uuid, int score) {
        this.name = name;
        this.uuid = uuid;
        this.score = score;
    }

    @Override
    public String toString() {
        return name + "|" + score;
    }
}
