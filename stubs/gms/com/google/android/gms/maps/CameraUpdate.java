// Stand-in for the Google Maps Android SDK, which renders inside Google Play services (none here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Where a camera move goes.
 */
public class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
