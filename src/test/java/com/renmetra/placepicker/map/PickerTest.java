/*
 * Base class for Robolectric tests that launch the place picker activity much as an app would.
 * Before each test it clears the shared ViewModel factory and starts a new PlacesServer, then
 * points ApiClient.base_url at that server. It also puts the matching API key in the app
 * meta-data, grants fine location and caches a GPS fix at HOME. start creates the activity, gives
 * the activity's own geocoder its answer, and runs the rest of the lifecycle. It then captures the
 * GoogleMap and drains the main looper. Tests must change address, the cached fix or the key
 * before calling start, because start and the new activity read them there. The other helpers find
 * views and drive the main looper until a condition holds. They also read the result Intent and
 * send touch events to the map view.
 */
package com.renmetra.placepicker.map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.renmetra.placepicker.R;
import com.renmetra.placepicker.api.ApiClient;
import com.renmetra.placepicker.model.SelectedLocation;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import stubs.PlacesServer;

/**
 * Starts the picker as an app would, on a device with the API key in the app's meta-data, location
 * permission, GPS on with a fix near the stand-in server's places, and a geocoder answer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PickerTest {

    /**
     * The server is built with this key, and setUpDevice puts the same value in the app meta-data,
     * so requests are accepted; PlacesTest swaps in another key to see the invalid-key message.
     */
    static final String KEY = "places-key";
    /**
     * The cached fix; PlacesTest expects the first nearby place at -36.8442, 174.7663, which is
     * 0.0002 degrees off on each axis, roughly 30 m away.
     */
    static final double HOME_LAT = -36.8440;
    static final double HOME_LNG = 174.7665;

    final Application app = RuntimeEnvironment.getApplication();
    PlacesServer server;
    ActivityController<PlacePickerActivity> controller;
    PlacePickerActivity activity;
    /**
     * Shadow of the Geocoder the activity built for itself, so answers set on it reach that
     * activity's reverse lookups; tests may replace the answer after start.
     */
    ShadowGeocoder geocoder;
    /**
     * Filled by the getMapAsync callback registered in start, which idles the main looper after
     * registering it.
     */
    GoogleMap map;
    /**
     * The geocoder's answer for every point; null finds nothing.
     */
    Address address = address("Harbour Cafe", "12 Quay Street");

    @Before
    public void setUpDevice() throws Exception {
        // AndroidViewModelFactory keeps the first Application it saw, and each test has a new one.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        // The field is private and static, so reflection has to open it; nulling it makes the next
        // factory request create a new factory for this test's Application.
        factory.setAccessible(true);
        factory.set(null, null);
        server = new PlacesServer(KEY);
        // base_url is static and outlives a test, so every setup points it at the new server; one
        // PlacesTest test changes it again after this.
        ApiClient.base_url = server.baseUrl();
        setApiKey(KEY);
        // Without this grant, FusedLocationProviderClient and setMyLocationEnabled throw
        // SecurityException.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A cached fix lets getLastLocation answer at once; asksForOneFreshFixWhenNoneIsCached
        // clears it so the fix must come from location updates.
        gps().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(HOME_LAT, HOME_LNG));
    }

    @After
    public void stopServer() throws Exception {
        // Also runs after tests that have already shut the server down themselves.
        server.shutdown();
    }

    /**
     * Replaces the whole meta-data Bundle of the app's package info, which the activity reads for
     * com.google.android.geo.API_KEY; errorsShowTheirMessage calls it between two starts.
     */
    void setApiKey(String key) {
        Bundle metaData = new Bundle();
        metaData.putString("com.google.android.geo.API_KEY", key);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    /**
     * Cached and simulated fixes are set here for the GPS provider, the only provider
     * FusedLocationProviderClient reads.
     */
    ShadowLocationManager gps() {
        return shadowOf((LocationManager) app.getSystemService(LocationManager.class));
    }

    /**
     * Builds a fix from the GPS provider stamped with the current time, so it matches the provider
     * the location client queries.
     */
    static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    static Address address(String name, String line) {
        Address address = new Address(Locale.getDefault());
        address.setFeatureName(name);
        address.setAddressLine(0, line);
        return address;
    }

    /**
     * Zoom 16 is the camera zoom listsNearbyPlacesWithAMarkerEach checks; every other setting
     * keeps the builder default, such as the 400.0 radius seen in
     * builderSettingsReachTheScreenUnderItsKeys.
     */
    PlacePickerActivity start() throws Exception {
        return start(new PlacePicker.Builder().setZoom(16).build(app));
    }

    PlacePickerActivity start(Intent intent) throws Exception {
        // Only create runs first, so the activity's geocoder field already exists and can be given
        // its answer before the later lifecycle steps run.
        controller = Robolectric.buildActivity(PlacePickerActivity.class, intent).create();
        activity = controller.get();
        Field field = PlacePickerActivity.class.getDeclaredField("geocoder");
        field.setAccessible(true);
        geocoder = shadowOf((Geocoder) field.get(activity));
        // A null address becomes an empty list, which the header shows as "Unknown place".
        geocoder.setFromLocation(address == null ? Collections.emptyList() : Collections.singletonList(address));
        // The null argument is the saved state of a first launch; visible attaches the window so
        // the views get laid out.
        controller.start().postCreate(null).resume().visible();
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(googleMap -> map = googleMap);
        // Runs only what is already queued on the main looper; results that arrive later from the
        // network need waitFor.
        idle();
        return activity;
    }

    /**
     * Starts at zoom 16 and waits for the nearby places.
     */
    PlacePickerActivity startWithPlaces() throws Exception {
        start();
        // The item count alone is not enough: rows must also be laid out as children, or row()
        // gets no view holder.
        waitFor(() -> list().getAdapter().getItemCount() > 0 && list().getChildCount() > 0);
        return activity;
    }

    void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Runs the main thread, frames included, until the condition holds.
     */
    void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Allows ten seconds of wall time; each pass advances the main looper's clock by 50 ms and
        // sleeps 5 ms so work on other threads, such as network calls, can post back.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        // Checked once more after the loop, so a condition met on the last pass still passes, and
        // a real timeout fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    RecyclerView list() {
        return activity.findViewById(R.id.placesList);
    }

    View row(int position) {
        // Only laid-out rows have a view holder; for any other position this throws
        // NullPointerException.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    SelectedLocation picked() throws InterruptedException {
        // A finish without RESULT_OK fails the next line; the SelectedLocation is read back from
        // the serializable extra under KEY_PICKED_LOCATION.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return (SelectedLocation) shadowOf(activity).getResultIntent().getSerializableExtra(PlacePickerActivity.KEY_PICKED_LOCATION);
    }

    /**
     * The action bar's view of a menu item, or null while the item is hidden.
     */
    ActionMenuItemView actionItem(int id) {
        return findActionItem(activity.getWindow().getDecorView(), id);
    }

    /**
     * Depth-first, checking each view before its children; it returns the first ActionMenuItemView
     * whose menu item has the id, or null.
     */
    private static ActionMenuItemView findActionItem(View view, int id) {
        if (view instanceof ActionMenuItemView && ((ActionMenuItemView) view).getItemData().getItemId() == id) {
            return (ActionMenuItemView) view;
        }
        // The loop condition includes the ViewGroup check, so a leaf view runs no passes and falls
        // through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ActionMenuItemView found = findActionItem(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    View header() {
        return activity.findViewById(R.id.bottomSheetHeader);
    }

    BottomSheetBehavior<View> sheet() {
        return BottomSheetBehavior.from(activity.findViewById(R.id.bottomSheetContainer));
    }

    void settle(int state) throws InterruptedException {
        sheet().setState(state);
        waitFor(() -> sheet().getState() == state);
    }

    /**
     * A finger on the map view at (x, y), moved by (dx, dy) and lifted unless told not to.
     */
    void touchMap(float x, float y, float dx, float dy, boolean lift) {
        // The events go to the map fragment's view, whose touch listener GoogleMap installs. A
        // move past the touch slop is a drag: touchMap(100, 100, 0, 200, true) moves the finger
        // 200 px down. The camera target therefore becomes the point 200 px above the old centre,
        // north of it. Without a move, the lift is a tap, which can hit a marker.
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // All events share downTime 0 as one gesture, with event times of 0, 10 and 20 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        if (dx != 0 || dy != 0) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        }
        if (lift) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        }
        idle();
    }
}
