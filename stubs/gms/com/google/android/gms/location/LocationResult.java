// Stand-in for the fused location provider of Google Play services (none here), over android.location.LocationManager.
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

/**
 * One batch of location updates, oldest first.
 */
public class LocationResult {

    private final List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public List<Location> getLocations() {
        return locations;
    }
}
