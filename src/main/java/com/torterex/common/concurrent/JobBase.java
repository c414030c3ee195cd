package com.torterex.common.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A job with an id that a JobManager queues and can cancel.
 */
public abstract class JobBase implements Callable<Void> {
    private final long mId;
    private volatile Future<Void> mFuture;
    private volatile boolean mCanceled;

    protected JobBase(long id) {
        mId = id;
    }

    public long id() {
        return mId;
    }

    void setFuture(Future<Void> future) {
        mFuture = future;
        if (mCanceled) {
            future.cancel(true);
        }
    }

    public void cancel() {
        mCanceled = true;
        Future<Void> future = mFuture;
        if (future != null) {
            future.cancel(true);
        }
    }

    /**
     * Waits for the job to end; a job that was never queued has nothing to wait for.
     */
    public Void get(int timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        Future<Void> future = mFuture;
        return future == null ? null : future.get(timeout, unit);
    }
}
