// Stand-in for Play Games' ScoreSubmissionData: the result type of a score submission.
package com.google.android.gms.games.leaderboard;

public interface ScoreSubmissionData {
}
