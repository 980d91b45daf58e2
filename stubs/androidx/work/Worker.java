// Stand-in for androidx.work's Worker: a ListenableWorker whose work is the synchronous doWork().
package androidx.work;

import android.content.Context;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public abstract class Worker extends ListenableWorker {

    public Worker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public abstract Result doWork();

    @Override
    public final Future<Result> startWork() {
        return CompletableFuture.completedFuture(doWork());
    }
}
