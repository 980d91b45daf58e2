// Stand-in for androidx.work's WorkerParameters: what WorkManager hands a worker it constructs.
package androidx.work;

import java.util.Set;
import java.util.UUID;

/**
 * Unlike the real class, offers no run attempt count.
 */
public final class WorkerParameters {
    private final UUID id;
    private final Data inputData;
    private final Set<String> tags;
    final WorkManager workManager;

    WorkerParameters(UUID id, Data inputData, Set<String> tags, WorkManager workManager) {
        this.id = id;
        this.inputData = inputData;
        this.tags = tags;
        this.workManager = workManager;
    }

    public UUID getId() {
        return id;
    }

    public Data getInputData() {
        return inputData;
    }

    public Set<String> getTags() {
        return tags;
    }
}
