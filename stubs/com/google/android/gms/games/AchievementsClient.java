// Stand-in for Play Games' AchievementsClient. There is no Play Games server here: an unlock
// succeeds at once and is not kept.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
    AchievementsClient() {
    }

    public Task<Void> unlockImmediate(String id) {
        return Tasks.forResult(null);
    }
}
