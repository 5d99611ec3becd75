package com.renmetra.placepicker.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.renmetra.placepicker.R;
import com.renmetra.placepicker.model.SelectedLocation;

import org.junit.Test;

/**
 * Nearby places, search, refresh and the picked result, against the Places server stand-in.
 */
public class PlacesTest extends PickerTest {

    @Test
    public void listsNearbyPlacesWithAMarkerEach() throws Exception {
        startWithPlaces();
        assertEquals(3, list().getAdapter().getItemCount());
        assertEquals("Harbour Cafe", text(row(0), R.id.txtPlaceName));
        assertEquals("12 Quay Street", text(row(0), R.id.txtPlaceAddress));
        assertEquals(3, map.getMarkers().size());
        assertEquals(-36.8442, map.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void pickingARowReturnsThePlace() throws Exception {
        startWithPlaces();
        row(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        SelectedLocation picked = (SelectedLocation) shadowOf(activity).getResultIntent()
                .getSerializableExtra(PlacePickerActivity.KEY_PICKED_LOCATION);
        assertEquals("Harbour Cafe", picked.getName());
        assertEquals("12 Quay Street", picked.getAddress());
        assertEquals(-36.8442, picked.getLat(), 1e-9);
        assertEquals(174.7663, picked.getLng(), 1e-9);
    }
}
