// Stand-in for the Google Maps Android SDK, which renders inside Google Play services (none here).
package com.google.android.gms.maps.model;

/**
 * A point in degrees.
 */
public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Kept as given; the SDK clamps latitude and wraps longitude.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
