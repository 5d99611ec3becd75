// Stand-in for the Google Maps Android SDK, which renders inside Google Play services (none here).
package com.google.android.gms.maps.model;

/**
 * Where the camera looks and how close.
 */
public class CameraPosition {

    public final LatLng target;
    public final float zoom;

    /**
     * The SDK's constructor also takes tilt and bearing.
     */
    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
