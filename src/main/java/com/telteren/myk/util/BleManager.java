package com.telteren.myk.util;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.telteren.myk.App;
import com.telteren.myk.MainThreadBus;
import com.telteren.myk.event.DiscoveryEvent;
import com.telteren.myk.service.LocationUpdatesService;

import timber.log.Timber;

/**
 * Process-wide helper of the camera screens, used from the main thread. Location: it binds
 * {@link LocationUpdatesService}, starts its updates at the requested priority (100 high
 * accuracy, 102 balanced) and forwards the service's location broadcasts to the listener.
 * Reconnection: a lost camera link schedules one retry, which posts a {@link DiscoveryEvent}
 * after a delay; while paused a due retry waits for resumeScanning.
 */
public class BleManager {

    private static final long RETRY_DELAY_MS = 5000;
    private static final int NO_PRIORITY = -1;

    private static BleManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private LocationUpdatesService service;
    private boolean bound;
    private int priority = NO_PRIORITY;
    private LocationListener listener;
    private boolean receiverRegistered;

    private boolean retryPending;
    private boolean retryDue;
    private boolean paused;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((LocationUpdatesService.LocalBinder) binder).getService();
            if (priority != NO_PRIORITY) {
                service.startLocationUpdates(priority);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Location location = intent.getParcelableExtra("com.telteren.myk.service.location");
            if (location != null && listener != null) {
                listener.onLocationChanged(location);
            }
        }
    };

    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            retryPending = false;
            if (paused) {
                retryDue = true;
            } else {
                retry();
            }
        }
    };

    private BleManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager(App.getInstance());
        }
        return instance;
    }

    /**
     * Starts location updates at this LocationRequest priority, or switches running ones to it.
     */
    public void setPriority(int priority) {
        this.priority = priority;
        if (service != null) {
            service.startLocationUpdates(priority);
        } else if (!bound) {
            bound = context.bindService(new Intent(context, LocationUpdatesService.class), connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * The listener gets every location the service broadcasts; null stops forwarding.
     */
    public void setLocationListener(LocationListener listener) {
        this.listener = listener;
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        if (listener != null && !receiverRegistered) {
            broadcastManager.registerReceiver(locationReceiver, new IntentFilter("com.telteren.myk.service.broadcast"));
            receiverRegistered = true;
        } else if (listener == null && receiverRegistered) {
            broadcastManager.unregisterReceiver(locationReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Ends location updates and releases the service.
     */
    public void stopUpdates() {
        priority = NO_PRIORITY;
        if (service != null) {
            service.stopLocationUpdates();
        }
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
        service = null;
    }

    public void scheduleRetry() {
        if (!retryPending) {
            retryPending = true;
            handler.postDelayed(retryRunnable, RETRY_DELAY_MS);
        }
    }

    public void cancelRetry() {
        handler.removeCallbacks(retryRunnable);
        retryPending = false;
        retryDue = false;
    }

    /**
     * Holds retries; one that falls due meanwhile runs on resumeScanning.
     */
    public void pauseScanning() {
        paused = true;
    }

    public void resumeScanning() {
        paused = false;
        if (retryDue) {
            retryDue = false;
            retry();
        }
    }

    /**
     * Drops any scheduled retry and holds further ones until resumeScanning.
     */
    public void stopScanning() {
        cancelRetry();
        paused = true;
    }

    private void retry() {
        Timber.i("BleManager => retrying camera discovery");
        MainThreadBus.getInstance().post(new DiscoveryEvent());
    }

    /**
     * Receives the locations of the running updates on the main thread.
     */
    public interface LocationListener {
        void onLocationChanged(Location location);
    }
}
