// Stand-in for androidx.work's ListenableWorker: base of workers, with their parameters, progress and result.
package androidx.work;

import android.content.Context;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public abstract class ListenableWorker {
    private final Context appContext;
    private final WorkerParameters workerParams;
    private volatile boolean stopped;

    public ListenableWorker(Context appContext, WorkerParameters workerParams) {
        this.appContext = appContext;
        this.workerParams = workerParams;
    }

    public final Context getApplicationContext() {
        return appContext;
    }

    public final UUID getId() {
        return workerParams.getId();
    }

    public final Data getInputData() {
        return workerParams.getInputData();
    }

    public final Set<String> getTags() {
        return workerParams.getTags();
    }

    /** Progress is kept only while the work is RUNNING and shows in its WorkInfo. */
    public final Future<Void> setProgressAsync(Data data) {
        workerParams.workManager.setProgress(getId(), data);
        return CompletableFuture.completedFuture(null);
    }

    public final boolean isStopped() {
        return stopped;
    }

    final void stop() {
        stopped = true;
        onStopped();
    }

    public void onStopped() {
    }

    /** Runs the work; called by WorkManager on one of its background threads. */
    public abstract Future<Result> startWork();

    public static final class Result {
        private final Data outputData;

        private Result(Data outputData) {
            this.outputData = outputData;
        }

        public static Result success(Data outputData) {
            return new Result(outputData);
        }

        public Data getOutputData() {
            return outputData;
        }
    }
}
