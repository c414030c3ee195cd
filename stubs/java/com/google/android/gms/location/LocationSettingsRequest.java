// Stand-in for Play-services location (com.google.android.gms:play-services-location), which needs
// Google Play services on the device; this host has none.
package com.google.android.gms.location;

/**
 * The location requests whose settings are checked (the stand-in checks that location is on).
 */
public final class LocationSettingsRequest {
    private LocationSettingsRequest() {
    }

    public static final class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
