// Stand-in for Play Games' AchievementsClient. Play Games is not in this build, so the unlock
// task fails.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
    AchievementsClient() {
    }

    public Task<Void> unlockImmediate(String id) {
        return Tasks.forException(Games.unavailable());
    }
}
