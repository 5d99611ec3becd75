// Stand-in for the fused location provider of Google Play services (none here), over android.location.LocationManager.
package com.google.android.gms.location;

/**
 * Receives location updates.
 */
public class LocationCallback {

    public void onLocationResult(LocationResult locationResult) {
    }
}
