package com.telteren.myk.util;

import android.content.Context;
import android.content.IntentSender;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import timber.log.Timber;

/**
 * Checks that the phone's location services are on. When they are off, Play services' location
 * settings dialog is shown through the activity with request code 606; its result (RESULT_OK or
 * RESULT_CANCELED) reaches the visible fragment's onActivityResult through MainActivity. Answers
 * that need no dialog go to the callback.
 */
public final class LocationChecker {

    private LocationChecker() {
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 28) {
            return locationManager.isLocationEnabled();
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Answers true at once when location is on; otherwise asks to turn it on as
     * requestLocationAccess does.
     */
    public static void checkLocation(FragmentActivity activity, LocationCallback2 callback) {
        if (isLocationEnabled(activity)) {
            callback.onLocationStateChanged(true);
        } else {
            requestLocationAccess(activity, callback);
        }
    }

    /**
     * Asks Play services whether the settings allow high-accuracy location. Satisfied settings
     * answer true; settings the user can change open the dialog (request 606); anything else
     * answers false.
     */
    public static void requestLocationAccess(final FragmentActivity activity, final LocationCallback2 callback) {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .build();

        LocationServices.getSettingsClient(activity)
                .checkLocationSettings(settingsRequest)
                .addOnCompleteListener(activity, new OnCompleteListener<LocationSettingsResponse>() {
                    @Override
                    public void onComplete(Task<LocationSettingsResponse> task) {
                        if (task.isSuccessful()) {
                            callback.onLocationStateChanged(true);
                            return;
                        }
                        Exception exception = task.getException();
                        if (exception instanceof ResolvableApiException) {
                            try {
                                ((ResolvableApiException) exception).startResolutionForResult(activity, 606);
                                return;
                            } catch (IntentSender.SendIntentException e) {
                                Timber.i(e, "LocationChecker => location settings dialog could not be shown");
                            }
                        }
                        callback.onLocationStateChanged(false);
                    }
                });
    }

    /**
     * Receives the answers that need no settings dialog.
     */
    public interface LocationCallback2 {
        void onLocationStateChanged(boolean enabled);
    }
}
