// Stand-in for the fused location provider of Google Play services (none here), over android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;

/**
 * The entry point to the location provider.
 */
public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
