// Stand-in for the Google Maps Android SDK, which renders inside Google Play services (none here).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Converts between the map view's pixels and coordinates for the camera at the time of the call.
 */
public class Projection {

    private final GoogleMap map;

    Projection(GoogleMap map) {
        this.map = map;
    }

    public VisibleRegion getVisibleRegion() {
        // Only the top-left and bottom-right corners are set, unlike the SDK, which also gives
        // nearLeft, farRight and latLngBounds.
        return new VisibleRegion(map.fromScreen(0, 0), map.fromScreen(map.view.getWidth(), map.view.getHeight()));
    }

    public Point toScreenLocation(LatLng latLng) {
        double[] point = map.toScreen(latLng);
        return new Point((int) Math.round(point[0]), (int) Math.round(point[1]));
    }
}
