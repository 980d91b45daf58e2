// Stand-in for Play Games' LeaderboardsClient. Play Games is not in this build, so the submit
// task fails.
package com.google.android.gms.games;

import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    LeaderboardsClient() {
    }

    public Task<ScoreSubmissionData> submitScoreImmediate(String leaderboardId, long score) {
        return Tasks.forException(Games.unavailable());
    }
}
