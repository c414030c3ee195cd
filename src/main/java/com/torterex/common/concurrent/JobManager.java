/*
 * Submits jobs to an executor reached only through a weak reference, stores each job's Future on
 * the job, and keeps submitted jobs in a concurrent map by id so they can be cancelled singly or
 * all at once.
 */
package com.torterex.common.concurrent;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

/**
 * Simple ExecutorService wrapper to queue, cancel, manage Jobs
 *
 */
@Deprecated
public class JobManager<T extends JobBase> {
    protected final WeakReference<ExecutorService> mExecutorRef;
    private Map<Long, T> mJobs = new ConcurrentHashMap<>();

    public JobManager(ExecutorService executor) {
        mExecutorRef = new WeakReference<>(executor);
    }

    public void release() {
        ExecutorService executor = mExecutorRef.get();

        if(executor != null) {
            // shutdownNow interrupts running jobs but leaves the tracked map untouched.
            executor.shutdownNow();
        }
    }

    public void enqueueJob(T job) {
        ExecutorService executor = mExecutorRef.get();

        if(executor != null) {
            // The job is recorded before submission so cancelJob can find it while it runs; if the
            // executor has been collected, the job is neither stored nor submitted.
            mJobs.put(job.id(), job);
            job.setFuture(executor.submit(job));
        }
    }

    public T cancelJob(long jobId) {
        T job = mJobs.remove(jobId);
        if(job != null) {
            job.cancel();
        }
        return job;
    }

    public void cancelAll() {
        @SuppressWarnings("unchecked")
        T[] jobs = (T[]) mJobs.values().toArray(new JobBase[0]);

        for (T job : jobs) {
            job.cancel();
        }
    }
}
