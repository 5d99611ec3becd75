/*
 * Checks the map screen using PickerTest's helpers. Menu items must appear once the map is ready,
 * and marker taps must select list rows. A collapsed bottom sheet must switch to pin mode, where
 * the header returns the camera target. Each test starts the picker, usually with places listed,
 * drives the map with touchMap, and waits with waitFor or settle before asserting.
 */
package com.renmetra.placepicker.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.renmetra.placepicker.R;
import com.renmetra.placepicker.model.SelectedLocation;

import org.junit.Test;

import java.util.List;

/**
 * The map's menu items, markers and the pin mode of the collapsed sheet.
 */
public class MapTest extends PickerTest {

    /**
     * The tests treat the newest marker as the one at the camera target, so it must be the last
     * added.
     */
    private Marker centerMarker() {
        List<Marker> markers = map.getMarkers();
        return markers.get(markers.size() - 1);
    }

    @Test
    public void searchAndRefreshAppearOnceTheMapIsReady() throws Exception {
        start();
        assertNotNull(actionItem(R.id.action_search));
        assertNotNull(actionItem(R.id.action_refresh));
    }

    @Test
    public void collapsedSheetPinsTheCameraTargetAndTheHeaderReturnsIt() throws Exception {
        startWithPlaces();
        // Collapsing the sheet puts the header into pin mode, which shows as its "Send this
        // location" text.
        sheet().setState(BottomSheetBehavior.STATE_COLLAPSED);
        waitFor(() -> text(header(), R.id.txtPlaceName).equals("Send this location"));
        touchMap(100, 100, 0, 150, true);
        // After the gesture, the centre marker must sit on the camera target with its info window
        // shown, while the imgMarker overlay is gone.
        LatLng target = map.getCameraPosition().target;
        assertEquals(target.latitude, centerMarker().getPosition().latitude, 1e-9);
        assertTrue(centerMarker().isInfoWindowShown());
        assertEquals(View.GONE, activity.findViewById(R.id.imgMarker).getVisibility());
        header().performClick();
        SelectedLocation picked = picked();
        assertEquals(target.latitude, picked.getLat(), 1e-9);
        assertEquals(target.longitude, picked.getLng(), 1e-9);
        assertEquals("Harbour Cafe", picked.getName());
        assertEquals("12 Quay Street", picked.getAddress());
    }

    @Test
    public void headerReturnsOnlyCoordinatesWhenNothingIsFound() throws Exception {
        // With no address set, a pick from the header carries the coordinates but a null name and
        // address.
        address = null;
        startWithPlaces();
        settle(BottomSheetBehavior.STATE_COLLAPSED);
        header().performClick();
        SelectedLocation picked = picked();
        assertEquals(map.getCameraPosition().target.latitude, picked.getLat(), 1e-9);
        assertNull(picked.getName());
        assertNull(picked.getAddress());
    }

    @Test
    public void markerTapHighlightsItsRowAndAGestureClearsIt() throws Exception {
        startWithPlaces();
        // Converts the second marker's map position to screen pixels so the touch lands on it.
        Point point = map.getProjection().toScreenLocation(map.getMarkers().get(1).getPosition());
        touchMap(point.x, point.y, 0, 0, true);
        waitFor(() -> row(1).isSelected());
        // Only the tapped marker's row is selected; a later gesture elsewhere clears it.
        assertFalse(row(0).isSelected());
        touchMap(10, 10, 0, 100, true);
        waitFor(() -> !row(1).isSelected());
    }

    @Test
    public void gestureInPinModeSwapsTheCenterMarkerForThePin() throws Exception {
        startWithPlaces();
        settle(BottomSheetBehavior.STATE_COLLAPSED);
        // The camera moves and idle lets it settle before screen points are computed from the
        // projection.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(HOME_LAT, HOME_LNG), 16));
        idle();
        Marker center = centerMarker();
        Point point = map.getProjection().toScreenLocation(center.getPosition());
        touchMap(point.x, point.y, 0, 0, true);
        assertTrue(center.isInfoWindowShown());
        touchMap(100, 100, 80, 0, false);
        // A gesture in pin mode leaves three markers and shows the imgMarker overlay in place of
        // the centre marker.
        assertEquals(3, map.getMarkers().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgMarker).getVisibility());
    }
}
