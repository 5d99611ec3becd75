// Stand-in for the Google Maps Android SDK, which renders inside Google Play services (none here).
package com.google.android.gms.maps;

/**
 * The map's own controls; the stand-in draws none of them.
 */
public class UiSettings {

    /**
     * Ignored here; the SDK shows or hides the my-location button.
     */
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
