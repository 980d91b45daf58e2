// Stand-in for Play Games' AchievementsClient. There is no Play Games server here: unlocked
// achievement ids are kept in memory for the run.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AchievementsClient {
    AchievementsClient() {
    }

    static final Set<String> unlocked = Collections.synchronizedSet(new HashSet<String>());

    public Task<Void> unlockImmediate(String id) {
        unlocked.add(id);
        return Tasks.forResult(null);
    }
}
