// Stand-in for Play-services location (com.google.android.gms:play-services-location), which needs
// Google Play services on the device; this host has none, so it hands on to LocationManager.
package com.google.android.gms.location;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * The locations of one update, oldest first.
 */
public final class LocationResult {

    private final List<Location> locations;

    private LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public static LocationResult create(List<Location> locations) {
        return new LocationResult(new ArrayList<>(locations));
    }

    /**
     * The newest location, or null when there is none.
     */
    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }
}
