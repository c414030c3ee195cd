// Stand-in for Play-services location (com.google.android.gms:play-services-location), which needs
// Google Play services on the device; this host has none.
package com.google.android.gms.location;

/**
 * The answer of a satisfied location settings check.
 */
public class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
