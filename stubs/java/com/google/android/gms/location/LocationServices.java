// Stand-in for Play-services location (com.google.android.gms:play-services-location), which needs
// Google Play services on the device; this host has none, so it hands on to LocationManager.
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;

/**
 * Entry point to the location APIs.
 */
public class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient(activity);
    }
}
