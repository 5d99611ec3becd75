/*
 * Tests the picker's launch contract, each starting from the device prepared in PickerTest and
 * changing only what it checks. It covers the Intent extras from the builder and failure without
 * an API key or a network. It also covers the first screen, the header's device location with its
 * geocoded address, and how back and up collapse the sheet before closing.
 */
package com.renmetra.placepicker.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.renmetra.placepicker.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * The picker Intent, the start of the screen, the device location in the header, back and up.
 */
public class PlacePickerTest extends PickerTest {

    @Test
    public void builderSettingsReachTheScreenUnderItsKeys() throws Exception {
        // Each setter lands as an extra of its own type (boolean, double and float), so the reads
        // below must ask for those same types or they get the default.
        Intent intent = new PlacePicker.Builder().setNeedMapThumbImage(true).setSearchRadius(250).setZoom(14).build(app);
        assertTrue(intent.getBooleanExtra(PlacePickerActivity.KEY_DOWNLOAD_MAP_IMAGE, false));
        assertEquals(250, intent.getDoubleExtra(PlacePickerActivity.KEY_SEARCH_RADIUS, 0), 0);
        assertEquals(14f, intent.getFloatExtra(PlacePickerActivity.KEY_ZOOM, 0), 0);
        // A builder with no settings still sends a radius, 400.0, formatted from a double.
        start(new PlacePicker.Builder().build(app));
        assertEquals("400.0", server.takeRequest().getRequestUrl().queryParameter("radius"));
    }

    @Test
    public void opensWithTheMapTheListAndTheSheet() throws Exception {
        startWithPlaces();
        assertEquals(R.id.map, activity.getSupportFragmentManager().findFragmentById(R.id.map).getId());
        assertEquals(View.VISIBLE, list().getVisibility());
        // The sheet opens expanded; the back and up tests rely on this to see the first press
        // collapse it.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet().getState());
    }

    @Test
    public void failsAtStartWithoutTheApiKey() {
        // Unlike setApiKey, this removes the whole meta-data Bundle rather than one key.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        // setup runs the activity from create through resume; the failure arrives wrapped, so the
        // loop below unwraps to the innermost cause before comparing its message.
        Throwable error = assertThrows(RuntimeException.class,
                () -> Robolectric.buildActivity(PlacePickerActivity.class, new PlacePicker.Builder().build(app)).setup());
        while (error.getCause() != null) {
            error = error.getCause();
        }
        assertEquals("Add com.google.android.geo.API_KEY meta in AndroidManifest.xml", error.getMessage());
    }

    @Test
    public void closesWithoutANetwork() {
        // A null active network makes the activity show the toast and finish during setup.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity = Robolectric.buildActivity(PlacePickerActivity.class, new PlacePicker.Builder().build(app)).setup().get();
        assertEquals("Please check internet connectivity.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void headerShowsTheDeviceLocationAndTheButtonAsksAgain() throws Exception {
        startWithPlaces();
        assertEquals("Send your current location", text(header(), R.id.txtPlaceName));
        assertEquals("12 Quay Street", text(header(), R.id.txtPlaceAddress));
        // A new cached fix and a new geocoder answer must both be read again when the button is
        // clicked; waitFor lets that lookup finish over several looper passes.
        gps().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(-36.8509, 174.7682));
        geocoder.setFromLocation(Collections.singletonList(address("Albert Park", "33 Princes Street")));
        activity.findViewById(R.id.btnCurrentLocation).performClick();
        waitFor(() -> text(header(), R.id.txtPlaceAddress).equals("33 Princes Street"));
    }

    @Test
    public void headerShowsUnknownPlaceWhenTheGeocoderFindsNothing() throws Exception {
        // Must be set before start, which passes the answer to the geocoder; null becomes an empty
        // result.
        address = null;
        startWithPlaces();
        assertEquals("Unknown place", text(header(), R.id.txtPlaceAddress));
    }

    @Test
    public void asksForOneFreshFixWhenNoneIsCached() throws Exception {
        // With no cached fix, the location must come from requestLocationUpdates; simulateLocation
        // delivers one through the listener it registered.
        gps().setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        start();
        gps().simulateLocation(fix(HOME_LAT, HOME_LNG));
        waitFor(() -> list().getAdapter().getItemCount() == 3);
        assertEquals("Send your current location", text(header(), R.id.txtPlaceName));
    }

    @Test
    public void backCollapsesTheSheetFirstThenCloses() throws Exception {
        startWithPlaces();
        // The first back press on the expanded sheet collapses it and keeps the activity; only the
        // second press finishes.
        activity.onBackPressed();
        waitFor(() -> sheet().getState() == BottomSheetBehavior.STATE_COLLAPSED);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upArrowLeavesTheWayBackDoes() throws Exception {
        startWithPlaces();
        // clickMenuItem returns true when the activity handled android.R.id.home; up then follows
        // the same two steps as back.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        waitFor(() -> sheet().getState() == BottomSheetBehavior.STATE_COLLAPSED);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
