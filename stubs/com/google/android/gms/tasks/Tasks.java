// Stand-in for Play services' Tasks: blocking await and already-completed tasks.
package com.google.android.gms.tasks;

import java.util.concurrent.ExecutionException;

public final class Tasks {
    private Tasks() {
    }

    /** Blocks until the task completes; a failure is thrown as ExecutionException. */
    public static <TResult> TResult await(Task<TResult> task) throws ExecutionException, InterruptedException {
        task.waitForCompletion();
        if (!task.isSuccessful()) {
            throw new ExecutionException(task.getException());
        }
        return task.getResult();
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        Task<TResult> task = new Task<>();
        task.setResult(result);
        return task;
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        Task<TResult> task = new Task<>();
        task.setException(e);
        return task;
    }
}
