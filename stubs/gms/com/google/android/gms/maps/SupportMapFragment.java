// Stand-in for the Google Maps Android SDK, which renders inside Google Play services (none here).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * The fragment that a layout's fragment tag creates: a plain view standing for the map tiles, and
 * the {@link GoogleMap} that follows its touches.
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(0xFFE5E3DF);
        map = new GoogleMap(view);
        return view;
    }

    /**
     * Hands the map to the callback later on the main thread, once the map's view is in the window.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        // Before onCreateView, map is null and this throws, unlike the SDK, which waits for the
        // map.
        map.view.post(() -> callback.onMapReady(map));
    }
}
