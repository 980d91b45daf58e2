// Stand-in for androidx.work's WorkManager: runs enqueued workers in this process on background threads (no persistence; network constraint taken as met).
package androidx.work;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class WorkManager {
    private static WorkManager instance;

    private final Context context;
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "WorkManager");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<UUID, Work> works = new LinkedHashMap<>();

    private WorkManager(Context context) {
        this.context = context;
    }

    /** One manager per application (a new application, as in each Robolectric test, gets a fresh one). */
    public static synchronized WorkManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Swapping instances leaves the old manager's queued work running on its own threads, out
        // of reach through the new one; WorkManager keeps a single instance per process instead.
        if (instance == null || instance.context != appContext) {
            instance = new WorkManager(appContext);
        }
        return instance;
    }

    /** Queues the request as ENQUEUED and runs its worker once its initial delay has passed. */
    public synchronized void enqueue(OneTimeWorkRequest request) {
        // Returns nothing, where WorkManager.enqueue returns an Operation to wait on.
        Work work = new Work(request);
        works.put(request.getId(), work);
        work.pending = executor.schedule(() -> run(work), request.initialDelayMillis, TimeUnit.MILLISECONDS);
    }

    public synchronized Future<List<WorkInfo>> getWorkInfosByTag(String tag) {
        List<WorkInfo> infos = new ArrayList<>();
        for (Work work : works.values()) {
            if (work.request.tags.contains(tag)) {
                infos.add(new WorkInfo(work.request.getId(), work.state, work.outputData, work.request.tags, work.progress));
            }
        }
        return CompletableFuture.completedFuture(infos);
    }

    /** Cancels unfinished work; a running worker is told through onStopped() and its result is dropped. */
    public synchronized void cancelWorkById(UUID id) {
        Work work = works.get(id);
        if (work == null || (work.state != WorkInfo.State.ENQUEUED && work.state != WorkInfo.State.RUNNING)) {
            return;
        }
        boolean running = work.state == WorkInfo.State.RUNNING;
        work.state = WorkInfo.State.CANCELLED;
        work.progress = Data.EMPTY;
        work.pending.cancel(false);
        if (running) {
            work.worker.stop();
        }
    }

    synchronized void setProgress(UUID id, Data progress) {
        Work work = works.get(id);
        if (work != null && work.state == WorkInfo.State.RUNNING) {
            work.progress = progress;
        }
    }

    private void run(Work work) {
        synchronized (this) {
            if (work.state != WorkInfo.State.ENQUEUED) {
                return;
            }
            work.state = WorkInfo.State.RUNNING;
            try {
                work.worker = work.request.workerClass
                        .getDeclaredConstructor(Context.class, WorkerParameters.class)
                        .newInstance(context, new WorkerParameters(work.request.getId(), work.request.inputData, work.request.tags, this));
            } catch (Exception e) {
                e.printStackTrace();
                finish(work, null);
                return;
            }
        }
        ListenableWorker.Result result = null;
        try {
            result = work.worker.startWork().get();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        synchronized (this) {
            if (work.state == WorkInfo.State.RUNNING) {
                finish(work, result);
            }
        }
    }

    private void finish(Work work, ListenableWorker.Result result) {
        work.state = result != null ? WorkInfo.State.SUCCEEDED : WorkInfo.State.FAILED;
        work.outputData = result != null ? result.getOutputData() : Data.EMPTY;
        work.progress = Data.EMPTY;
    }

    private static final class Work {
        final OneTimeWorkRequest request;
        WorkInfo.State state = WorkInfo.State.ENQUEUED;
        Data outputData = Data.EMPTY;
        Data progress = Data.EMPTY;
        Future<?> pending;
        ListenableWorker worker;

        Work(OneTimeWorkRequest request) {
            this.request = request;
        }
    }
}
