// Stand-in for Play-services location (com.google.android.gms:play-services-location), which needs
// Google Play services on the device; this host has none, so it hands on to LocationManager.
package com.google.android.gms.location;

/**
 * Receives location updates.
 */
public class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
