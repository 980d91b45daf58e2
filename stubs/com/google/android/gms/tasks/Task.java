// Stand-in for Play services' Task (play-services-tasks): a small completable task. Listeners
// added before completion run once it completes; listeners added later run at once, each on its
// own Executor.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class Task<TResult> {
    private final Object lock = new Object();
    private final List<Runnable> pending = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    void setResult(TResult result) {
        finish(result, null);
    }

    /**
     * A null exception is taken here as success with a null result, so isSuccessful() then returns
     * true; Play services rejects a null exception instead.
     */
    void setException(Exception exception) {
        finish(null, exception);
    }

    private void finish(TResult result, Exception exception) {
        List<Runnable> toRun;
        synchronized (lock) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            this.result = result;
            this.exception = exception;
            toRun = new ArrayList<>(pending);
            pending.clear();
            lock.notifyAll();
        }
        for (Runnable r : toRun) {
            r.run();
        }
    }

    /** Blocks until the task completes (used by Tasks.await). */
    void waitForCompletion() throws InterruptedException {
        synchronized (lock) {
            while (!complete) {
                lock.wait();
            }
        }
    }

    private void whenComplete(final Executor executor, final Runnable action) {
        Runnable dispatch = new Runnable() {
            @Override
            public void run() {
                executor.execute(action);
            }
        };
        synchronized (lock) {
            if (!complete) {
                pending.add(dispatch);
                return;
            }
        }
        dispatch.run();
    }

    public boolean isComplete() {
        synchronized (lock) {
            return complete;
        }
    }

    public boolean isSuccessful() {
        synchronized (lock) {
            return complete && exception == null;
        }
    }

    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    public TResult getResult() {
        synchronized (lock) {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (exception != null) {
                throw new RuntimeExecutionException(exception);
            }
            return result;
        }
    }

    public Task<TResult> addOnCompleteListener(Executor executor, final OnCompleteListener<TResult> listener) {
        whenComplete(executor, new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    /** The listener runs on the main thread, as in Play services. */
    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        return addOnSuccessListener(new Executor() {
            @Override
            public void execute(Runnable command) {
                main.post(command);
            }
        }, listener);
    }

    public Task<TResult> addOnSuccessListener(Executor executor, final OnSuccessListener<? super TResult> listener) {
        whenComplete(executor, new Runnable() {
            @Override
            public void run() {
                if (isSuccessful()) {
                    listener.onSuccess(getResult());
                }
            }
        });
        return this;
    }

    public Task<TResult> addOnFailureListener(Executor executor, final OnFailureListener listener) {
        whenComplete(executor, new Runnable() {
            @Override
            public void run() {
                Exception e = getException();
                if (e != null) {
                    listener.onFailure(e);
                }
            }
        });
        return this;
    }

    /**
     * The continuation runs whether this task succeeded or failed; what it returns or throws
     * completes the returned task.
     */
    public <TContinuationResult> Task<TContinuationResult> continueWith(Executor executor, final Continuation<TResult, TContinuationResult> continuation) {
        final Task<TContinuationResult> next = new Task<>();
        whenComplete(executor, new Runnable() {
            @Override
            public void run() {
                try {
                    next.setResult(continuation.then(Task.this));
                } catch (RuntimeExecutionException e) {
                    next.setException((Exception) e.getCause());
                } catch (Exception e) {
                    next.setException(e);
                }
            }
        });
        return next;
    }
}
