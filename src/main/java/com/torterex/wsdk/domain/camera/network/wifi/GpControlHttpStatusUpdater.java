/*
 * Polls the camera by running a list of caller-added tasks over and over on one dedicated thread.
 * doStart creates the scheduled executor if needed and schedules the first round at once. Each
 * round runs every task in order, then reschedules itself after mPollInterval ms, until doStop
 * shuts the executor down and clears the field. Register and unregister attach the command to this
 * updater around the base class bookkeeping. The remaining public methods expose receiver
 * registration, the HTTP client and the network monitor to callers.
 */
package com.torterex.wsdk.domain.camera.network.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.SparseIntArray;

import com.torterex.common.GPCommon;
import com.torterex.common.Log;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.IDisconnectionMonitor;
import com.torterex.wsdk.domain.camera.IHttpClient;
import com.torterex.wsdk.domain.camera.status.ICameraStatusCommand;
import com.torterex.wsdk.domain.camera.status.StatusUpdaterBase;
import com.torterex.wsdk.domain.camera.status.SupportedStatusProvider;
import com.torterex.wsdk.domain.contract.ICameraNetworkMonitor;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class GpControlHttpStatusUpdater extends StatusUpdaterBase {
    private static final String TAG = GpControlHttpStatusUpdater.class.getSimpleName();

    private ScheduledExecutorService mPollExecutor;
    private final String mNetworkIdentifier;
    private final SparseIntArray mSupportedStatuses;
    private final IHttpClient mHttpClient;
    private final ICameraNetworkMonitor mCameraNetworkDetector;
    /**
     * Copy-on-write, so tasks can be added or removed from other threads while a round iterates;
     * each round sees the list as it was when its loop began.
     */
    private final List<Callable<Void>> mPollTasks = new CopyOnWriteArrayList<>();
    /**
     * Written by callers and read on the poll thread each time a round reschedules, so a change
     * applies from the next gap. It starts at 0, so until it is set, rounds follow each other with
     * no delay.
     */
    private volatile int mPollInterval;

    public GpControlHttpStatusUpdater(Context ctx , String physicalId, IDisconnectionMonitor disconnectionHandler,
                                      ICameraNetworkMonitor detector, IHttpClient httpClient, boolean startListener) {
        super(ctx, disconnectionHandler, GpNetworkType.WIFI, physicalId, startListener);
        mNetworkIdentifier = physicalId;
        mHttpClient = httpClient;
        mCameraNetworkDetector = detector;
        mSupportedStatuses = SupportedStatusProvider.createGpControlHttpSupportedStatus();
    }

    @Override
    public boolean supportsStatus(int status) {
        return (mSupportedStatuses.get(status, -1) != -1);
    }

    @Override
    public String getNetworkId() {
        return mNetworkIdentifier;
    }

    @Override
    public void registerStatus(ICameraStatusCommand cmd) {
        // The command is attached before the base registration and detached after the base
        // unregistration, so the two methods mirror each other.
        cmd.register(this);
        super.registerStatus(cmd);
    }

    @Override
    public void unregisterStatus(ICameraStatusCommand cmd, boolean stopListening) {
        super.unregisterStatus(cmd, stopListening);
        cmd.unregister(this);
    }

    @Override
    protected void doStart() {
        checkForExecutorCreation();
        // The round keeps the executor it runs on, not the field. That way it can tell when its
        // own executor was shut down, even after doStop nulls the field or a later doStart creates
        // a new one.
        mPollExecutor.schedule(new UpdateCameraState(mPollExecutor), 0, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void doStop() {
        if (mPollExecutor != null) {
            Log.i(TAG, "shutdown polling");
            // Interrupts a running round; the round's interrupt and shutdown checks then stop it
            // from rescheduling.
            mPollExecutor.shutdownNow();
            // Cleared so the next doStart builds a fresh executor, because a shut-down one rejects
            // new tasks.
            mPollExecutor = null;
        }
    }

    /**
     * Adds a task that will be executed on a polling interval when polling.
     */
    public void addPollTask(Callable<Void> pollTask) {
        mPollTasks.add(pollTask);
    }

    /**
     * Remove a task from the polling list
     */
    public void removePollTask(Callable<Void> pollTask) {
        mPollTasks.remove(pollTask);
    }

    public Intent registerSystemReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        return getContext().registerReceiver(receiver, intentFilter);
    }

    public void unregisterSystemReceiver(BroadcastReceiver receiver) {
        GPCommon.safeUnregisterReceiver(getContext(), receiver);
    }

    public void setPollInterval(int interval) {
        mPollInterval = interval;
    }

    public IHttpClient getIHttpClient() {
        return mHttpClient;
    }

    public boolean isCurrentNetworkACamera() {
        return mCameraNetworkDetector.isCurrentNetworkACamera();
    }

    public boolean shouldMonitorWifiStrength() {
        return mCameraNetworkDetector.shouldMonitorWifiStrength();
    }

    private void checkForExecutorCreation() {
        if (mPollExecutor == null) {
            mPollExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "gp_status_poll");
                }
            });
        }
    }

    private class UpdateCameraState implements Runnable {
        private final ScheduledExecutorService mExecutor;

        UpdateCameraState(ScheduledExecutorService executor) {
            mExecutor = executor;
        }

        @Override
        public void run() {
            // Any throwable from a task, including an Error, is logged and skips the rest of this
            // round's tasks, but the next round is still scheduled.
            try {
                for (Callable<Void> pollTask : mPollTasks) {
                    pollTask.call();
                }
            } catch (Throwable t) {
                Log.e(TAG, "poll fail", t);
            }

            // The delay counts from the end of a round. With a 300 ms round and a 1000 ms
            // interval, rounds start every 1300 ms. After doStop this round's executor is shut
            // down, so the chain ends.
            try {
                if (!Thread.currentThread().isInterrupted() && !mExecutor.isShutdown()) {
                    mExecutor.schedule(this, mPollInterval, TimeUnit.MILLISECONDS);
                }
            } catch (RejectedExecutionException e) {
                // Stopped between the check and the schedule; the chain ends.
            }
        }
    }
}
