// Stand-in for the fused location provider of Google Play services (none here), over android.location.LocationManager.
package com.google.android.gms.location;

/**
 * How often updates are wanted and how accurate.
 */
public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /**
     * Starts at 0 here, while a real request created without setInterval starts at one hour.
     */
    long interval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * The GPS provider has one accuracy, so the priority changes nothing.
     */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    /**
     * LocationManager takes one minimum interval, the one above, so the fastest rate changes nothing.
     */
    public LocationRequest setFastestInterval(long fastestInterval) {
        return this;
    }
}
