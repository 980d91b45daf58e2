// Stand-in for androidx.work's WorkInfo: a snapshot of one work request's state, output and progress.
package androidx.work;

import java.util.Set;
import java.util.UUID;

public final class WorkInfo {
    private final UUID id;
    private final State state;
    private final Data outputData;
    private final Set<String> tags;
    private final Data progress;

    WorkInfo(UUID id, State state, Data outputData, Set<String> tags, Data progress) {
        this.id = id;
        this.state = state;
        this.outputData = outputData;
        this.tags = tags;
        this.progress = progress;
    }

    public UUID getId() {
        return id;
    }

    public State getState() {
        return state;
    }

    public Data getOutputData() {
        return outputData;
    }

    public Set<String> getTags() {
        return tags;
    }

    public Data getProgress() {
        return progress;
    }

    /**
     * Lacks BLOCKED, which WorkManager's State has for work waiting on other work.
     */
    public enum State {
        ENQUEUED,
        RUNNING,
        SUCCEEDED,
        FAILED,
        CANCELLED
    }
}
