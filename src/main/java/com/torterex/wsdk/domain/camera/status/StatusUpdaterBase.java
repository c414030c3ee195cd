/*
 * Base for status updaters that tie a set of registered status commands to a start/stop lifecycle
 * and to a network disconnection monitor. Registering the first command starts the connection
 * monitor and calls the subclass's doStart; when an unregister leaves the set empty, doStop runs
 * and the monitor optionally stops. The monitor's broadcasts arrive through a local broadcast
 * receiver, are filtered to this updater's network type and id, and are re-sent as network state
 * changes through GoProInternalActions. An AtomicBoolean ensures the monitor is started at most
 * once between stops.
 */
package com.torterex.wsdk.domain.camera.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.torterex.common.SafeStateObservable;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.IDisconnectionMonitor;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class StatusUpdaterBase implements IStatusUpdater {

    private final String TAG = getClass().getSimpleName();

    /**
     * Commands waiting for status; its observer count decides when start and stop run, and it also
     * serves as the lock for those transitions.
     */
    protected final SafeStateObservable<ICameraStatusCommand> mRegistered = new SafeStateObservable<ICameraStatusCommand>();

    private final Context mContext;
    private final IDisconnectionMonitor mDisconnectionMonitor;
    private final GpNetworkType mNetworkType;
    private final String mNetworkIdentifier;
    /**
     * Makes repeated start or stop calls register or unregister the receiver at most once per
     * transition.
     */
    private final AtomicBoolean mConnectionMonitorStarted;

    /**
     * This receiver gets registered only if mDisconnectionMonitor has an IntentFilter
     */
    private BroadcastReceiver mDisconnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts for another network type or id are ignored; the id is compared with
            // getNetworkId() rather than the stored identifier.
            IDisconnectionMonitor.GpNetworkInfo networkInfo = mDisconnectionMonitor.unpackBroadcast(intent);
            Log.v(TAG, "onReceive: updater/receiver " + StatusUpdaterBase.this + "/" + mDisconnectionReceiver
                    + ", event=" + intent.getAction()
                    + ", networkType=" + networkInfo.NetworkType
                    + ", networkId=" + networkInfo.NetworkIdentifier);
            if (networkInfo.NetworkType == mNetworkType && TextUtils.equals(networkInfo.NetworkIdentifier, getNetworkId())) {
                processConnectionStateChangeEvent(networkInfo);
            }
        }
    };

    /**
     * Keeps the application context, which outlives the caller's context; with
     * notifyNetworkConnected the monitor starts and a connected state is announced at once.
     */
    protected StatusUpdaterBase(Context context, IDisconnectionMonitor disconnectionMonitor, GpNetworkType networkType, String networkIdentifier, boolean notifyNetworkConnected) {
        super();
        mContext = context.getApplicationContext();
        mDisconnectionMonitor = disconnectionMonitor;
        mNetworkType = networkType;
        mNetworkIdentifier = networkIdentifier;
        mConnectionMonitorStarted = new AtomicBoolean(false);
        if (notifyNetworkConnected) {
            startConnectionMonitor();
            // 2 = connected
            GoProInternalActions.sendNetworkStateChange(mContext, mNetworkType, mNetworkIdentifier, 2);
        }
    }

    protected void processConnectionStateChangeEvent(IDisconnectionMonitor.GpNetworkInfo unpackedBroadcast) {
        processConnectionStateChangeEvent(unpackedBroadcast.NetworkType, unpackedBroadcast.NetworkIdentifier, unpackedBroadcast.Connected);
    }

    protected void processConnectionStateChangeEvent(GpNetworkType networkType, String networkId, boolean connected) {
        Log.d(TAG, "processConnectionStateChangeEvent: " + networkType + ", " + networkId + ", connected=" + connected);
        // 2 = connected, 3 = disconnected
        GoProInternalActions.sendNetworkStateChange(mContext, networkType, networkId, connected ? 2 : 3);
    }

    @Override
    public void registerStatus(ICameraStatusCommand statusCommand) {
        // Holding the lock makes the count check and the registration one step, so two concurrent
        // first registrations cannot both call start.
        synchronized (mRegistered) {
            boolean callStart = mRegistered.getObservers().size() == 0;
            mRegistered.registerObserver(statusCommand);
            // Start only when the first observer is registered
            if (callStart) {
                start();
            }
        }
    }

    @Override
    public void unregisterStatus(ICameraStatusCommand statusCommand, boolean stopHttpConnection) {
        synchronized (mRegistered) {
            mRegistered.unregisterObserver(statusCommand);
            if (mRegistered.getObservers().size() == 0) {
                Log.v(TAG, "unregistered all status, call stop");
                stop(stopHttpConnection);
            }
        }
    }

    @Override
    public final void connect() {
        Log.v(TAG, "connect(): " + mNetworkType);
        // The monitor starts before reconnect so its broadcasts can be received; if it is already
        // running, the compare-and-set makes this a no-op.
        startConnectionMonitor();
        mDisconnectionMonitor.reconnect();
    }

    @Override
    public void disconnect() {
        Log.v(TAG, "disconnect(): " + mNetworkType);
        // stop(true) unregisters the receiver, and the disconnected state is then sent directly
        // with connected set to false.
        mDisconnectionMonitor.disconnect();
        stop(true);
        processConnectionStateChangeEvent(mNetworkType, getNetworkId(), false);
    }

    @Override
    public void finish() {
        disconnect();
    }

    protected Context getContext() {
        return mContext;
    }

    protected void start() {
        Log.v(TAG, "start()");
        startConnectionMonitor();
        doStart();
    }

    protected void stop(boolean stopConnectionMonitor) {
        Log.v(TAG, "stop(): shouldStopMonitor=" + stopConnectionMonitor);
        if (stopConnectionMonitor) {
            stopConnectionMonitor();
        }
        doStop();
    }

    protected abstract void doStart();
    protected abstract void doStop();

    private final void startConnectionMonitor() {
        // Only the first caller since the last stop gets true and goes on to register.
        boolean startNeeded = mConnectionMonitorStarted.compareAndSet(false, true);
        Log.d(TAG, "startConnectionMonitor(): startNeeded=" + startNeeded);
        if (!startNeeded) return;

        IntentFilter intentFilter = mDisconnectionMonitor.createIntentFilterForResult();
        // With no intent filter the flag still reads as started, but neither the receiver nor the
        // monitor is started.
        if (intentFilter != null) {
            Log.d(TAG, "startConnectionMonitor: registered receiver " + mDisconnectionReceiver);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mDisconnectionReceiver, intentFilter);
            mDisconnectionMonitor.start();
        }
    }

    private final void stopConnectionMonitor() {
        // Only a real started-to-stopped transition unregisters the receiver and stops the
        // monitor.
        boolean stopNeeded = mConnectionMonitorStarted.compareAndSet(true, false);
        Log.d(TAG, "stopConnectionMonitor(): stopNeeded=" + stopNeeded);
        if (!stopNeeded) return;

        Log.d(TAG, "stopConnectionMonitor(): unregistered receiver" + mDisconnectionReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mDisconnectionReceiver);
        mDisconnectionMonitor.stop();
    }
}
