/*
 * Keeps a fused-location subscription and passes each fix to local broadcast receivers, filling in
 * altitude from a barometer reading when the fix reports zero. Bound clients reach the instance
 * through LocalBinder and call startLocationUpdates or stopLocationUpdates. Below high accuracy,
 * fixes are broadcast from the location callback. At high accuracy, a main-thread handler polls
 * the last known location every 500 ms and broadcasts that instead. When the last client unbinds
 * during high-accuracy updates and no configuration change is flagged, the service goes to the
 * foreground, and the notification's cancel action restarts it with an extra that stops
 * everything.
 */
package com.telteren.myk.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.telteren.myk.MainActivity;
import com.telteren.myk.R;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.List;

/**
 * Implementing SensorEventListener lets registerPressureSensor hand this instance to the sensor
 * manager, so pressure readings arrive in onSensorChanged.
 */
public class LocationUpdatesService extends Service implements SensorEventListener {
    private static final String TAG = LocationUpdatesService.class.getSimpleName();

    private final IBinder binder = new LocalBinder();

    /**
     * Set by onConfigurationChanged and cleared by onBind and onRebind. While it is true, onUnbind
     * does not move the service to the foreground.
     */
    private boolean configChangeInProgress = false;

    /**
     * True from a successful startLocationUpdates until a successful stopLocationUpdates. It lets
     * a repeated start at the same priority return early, and it decides whether onUnbind goes to
     * the foreground.
     */
    private boolean requestingUpdates = false;

    private FusedLocationProviderClient fusedLocationClient;
    private Location currentLocation;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    private Handler backgroundHandler;
    private Handler repeatHandler;
    private NotificationManager notificationManager;
    private Runnable repeatRunnable;
    private SensorManager sensorManager;
    private Sensor pressureSensor;
    /**
     * Barometric altitude in metres. It stays 0 until the first non-zero sensor reading, and
     * broadcastLocation uses it in place of a zero altitude.
     */
    private float altitude;

    @Override
    public void onCreate() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // The callback reads locationRequest, which is null until startLocationUpdates runs. That
        // is not a problem, because fused updates are only requested after createLocationRequest
        // has set it.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // Only the newest fix is kept here. Below high accuracy it is broadcast from this
                // callback; high accuracy broadcasts it through the polling in requestLastLocation.
                currentLocation = locationResult.getLastLocation();
                if (currentLocation != null
                        && locationRequest.getPriority() != LocationRequest.PRIORITY_HIGH_ACCURACY) {
                    broadcastLocation(currentLocation);
                }
            }
        };
        // Sends any cached fix to receivers as soon as the service is created, before any updates
        // are requested.
        requestLastLocation();

        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        // The looper of this thread is quit in onDestroy.
        backgroundHandler = new Handler(handlerThread.getLooper());

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        initRepeatTask();
        registerPressureSensor();
    }

    private void initRepeatTask() {
        // The no-argument Handler binds to the looper of the thread running onCreate, so the
        // polling runnable runs there.
        repeatHandler = new Handler();
        repeatRunnable = new Runnable() {
            @Override
            public void run() {
                scheduleLocationCheck();
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The extra is only set by the cancel action built in buildNotification, so tapping cancel
        // stops updates and ends the service.
        boolean startedFromNotification = intent.getBooleanExtra("com.telteren.myk.service.started_from_notification", false);

        if (startedFromNotification) {
            stopLocationUpdates();
            stopSelf();
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configChangeInProgress = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Once a client is bound again, the foreground notification is removed.
        stopForeground(true);
        configChangeInProgress = false;
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        stopForeground(true);
        configChangeInProgress = false;

        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // A null request means updates were never started, so nothing happens. At high accuracy
        // with active updates, the service stays alive in the foreground. At any other priority,
        // updates stop and the service stops itself.
        if (locationRequest != null) {
            if (locationRequest.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY) {

                if (!configChangeInProgress && requestingUpdates) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ContextCompat.startForegroundService(this, new Intent(this, LocationUpdatesService.class));
                    } else {
                        startForeground(12345678, buildNotification());
                    }
                    startForeground(12345678, buildNotification());
                }
            } else {
                stopLocationUpdates();
            }
        }

        // Returning true makes the system call onRebind rather than onBind when clients return.
        return true;
    }

    @Override
    public void onDestroy() {
        // Quits the background looper and detaches this instance from every sensor it is
        // registered for.
        backgroundHandler.removeCallbacksAndMessages(null);
        backgroundHandler.getLooper().quit();
        sensorManager.unregisterListener(this);
    }

    public void startLocationUpdates(int requestPriority) {
        // Example: a second call with the same priority while running returns at once. A call with
        // a different priority rebuilds the request and re-registers the same callback.
        if (requestingUpdates && locationRequest.getPriority() == requestPriority) {
            return;
        }

        createLocationRequest(requestPriority);
        removeRepeatCallbacks();
        requestingUpdates = true;

        // Starting the service, not just binding to it, keeps it running after clients unbind,
        // which the foreground path in onUnbind relies on.
        startService(new Intent(getApplicationContext(), LocationUpdatesService.class));
        try {
            fusedLocationClient.requestLocationUpdates(locationRequest,
                locationCallback, Looper.myLooper());
            // Sends the last known fix right away, so receivers do not wait a full interval for
            // the first fix.
            if (currentLocation != null) {
                broadcastLocation(currentLocation);
            }
            if (requestPriority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
                // Begins the 500 ms polling chain. Any earlier chain was already removed above, so
                // only one chain runs.
                scheduleLocationCheck();
            }
        } catch (SecurityException e) {
            // With the location permission missing, the flag is reset so that a later call tries
            // again instead of returning early.
            requestingUpdates = false;
        }
    }

    public void stopLocationUpdates() {
        try {
            fusedLocationClient.removeLocationUpdates(locationCallback);
            requestingUpdates = false;
            removeRepeatCallbacks();
            stopSelf();
        } catch (SecurityException e) {
            // If removal throws, the flag stays true, so a start at the same priority is still
            // treated as running.
            requestingUpdates = true;
        }
    }

    /**
     * Hands same-process clients the service instance itself, so they can call its public methods
     * directly.
     */
    public class LocalBinder extends Binder {
        public LocationUpdatesService getService() {
            return LocationUpdatesService.this;
        }
    }

    private Notification buildNotification() {
        CharSequence text = getString(R.string.location_update);
        Intent intent = new Intent(this, LocationUpdatesService.class);
        intent.putExtra(
            "com.telteren.myk.service.started_from_notification",
            true
        );

        // FLAG_UPDATE_CURRENT makes the pending intent carry the started_from_notification extra
        // set just above.
        PendingIntent servicePendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent activityPendingIntent = PendingIntent.getActivity(
                this,
                0,
                new Intent(this, MainActivity.class),
                0
        );

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, "com.telteren.location.updates.channel");
        builder
                .setContentTitle(text)
                .setContentIntent(activityPendingIntent)
                .addAction(android.R.drawable.ic_menu_close_clear_cancel,
                        getString(android.R.string.cancel), servicePendingIntent)
                .setOngoing(true)
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setPriority(1)
                .setCategory("service")
                .setWhen(System.currentTimeMillis());

        return builder.build();
    }

    /**
     * The result arrives asynchronously. If the task fails or returns null, the previous
     * currentLocation is kept and broadcast again, so polling re-sends the last fix every 500 ms.
     */
    private void requestLastLocation() {
        try {
            fusedLocationClient.getLastLocation()
                    .addOnCompleteListener(new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(Task<Location> task) {
                            if (task.isSuccessful() && task.getResult() != null) {
                                currentLocation = task.getResult();
                            } else {
                                Log.w(TAG, "Failed to get location.");
                            }
                            if (currentLocation != null) {
                                broadcastLocation(currentLocation);
                            }
                        }
                    });
        } catch (SecurityException e) {
            Log.e(TAG, "Lost location permission." + e);
        }
    }

    private void broadcastLocation(Location location) {
        // A zero altitude is treated as missing. The location object itself is changed, so
        // currentLocation keeps the substituted value.
        if (location.getAltitude() == 0) {
            location.setAltitude(altitude);
        }
        Intent intent = new Intent("com.telteren.myk.service.broadcast");
        intent.putExtra("com.telteren.myk.service.location", location);

        // Receivers must be registered with LocalBroadcastManager for the service.broadcast
        // action. The fix travels as the service.location extra.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    private void createLocationRequest(int requestPriority) {
        // Example: high accuracy gives a 500 ms interval with a 250 ms fastest interval. Any other
        // priority multiplies by 5, giving 2500 ms and 1250 ms.
        int interval = 500;

        if (requestPriority != LocationRequest.PRIORITY_HIGH_ACCURACY) {
            interval *= 5;
        }
        locationRequest = new LocationRequest();
        locationRequest.setInterval(interval);
        locationRequest.setFastestInterval(interval / 2);
        locationRequest.setPriority(requestPriority);

    }

    public void removeRepeatCallbacks() {
        // Public, so a bound client can stop the polling chain without stopping location updates.
        repeatHandler.removeCallbacks(repeatRunnable);
    }

    private void scheduleLocationCheck() {
        // Each run fetches the last location and posts itself again after 500 ms. The loop
        // continues until removeRepeatCallbacks is called.
        requestLastLocation();
        if (repeatHandler != null && repeatRunnable != null) {
            repeatHandler.postDelayed(repeatRunnable, 500L);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.values != null && sensorEvent.values.length > 0) {
            // The height is computed against standard sea-level pressure, 1013.25 hPa, not the
            // local pressure. Only the first non-zero reading is kept, because the listener is
            // then unregistered.
            altitude = SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, sensorEvent.values[0]);
            if (altitude != 0f) {
                sensorManager.unregisterListener(this, pressureSensor);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    private void registerPressureSensor() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Only the first pressure sensor is used. On devices without one, pressureSensor stays
        // null and altitude stays 0.
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_PRESSURE);
        if (sensors != null && sensors.size() > 0) {
            pressureSensor = sensors.get(0);
            sensorManager.registerListener(this, pressureSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }
}
