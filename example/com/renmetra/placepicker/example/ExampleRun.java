/*
 * Drives the whole pick flow under Robolectric. It points ApiClient at a local PlacesServer and
 * gives the device a key, location permission and a GPS fix. It then starts ExampleActivity and
 * builds the picker from the intent that activity started. Finally it taps the first listed place
 * and hands the picker's result back to the example. The set-up comes before any activity starts
 * because base_url takes effect only for a picker screen opened afterwards.
 */
package com.renmetra.placepicker.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renmetra.placepicker.R;
import com.renmetra.placepicker.api.ApiClient;
import com.renmetra.placepicker.map.PlacePickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.PlacesServer;

/**
 * Hosts the example app on Robolectric: the device gets the API key in the app's meta-data, location
 * permission and a GPS fix; the Places server stand-in answers; the user taps the first place.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void pickAPlace() throws Exception {
        PlacesServer server = new PlacesServer("example-key");
        // The server and the app's meta-data get the same key string.
        ApiClient.base_url = server.baseUrl();
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("com.google.android.geo.API_KEY", "example-key");
        // The key goes into the application's meta-data under the name the Maps library looks it
        // up by.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-36.8440);
        fix.setLongitude(174.7665);
        // Gives the device a last known GPS location at these coordinates.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        ExampleActivity example = Robolectric.setupActivity(ExampleActivity.class);
        // Robolectric does not launch the picker; the intent ExampleActivity started is taken from
        // its shadow and used to build the picker activity directly.
        Intent pick = shadowOf(example).getNextStartedActivityForResult().intent;
        PlacePickerActivity picker = Robolectric.buildActivity(PlacePickerActivity.class, pick).setup().get();
        RecyclerView list = picker.findViewById(R.id.placesList);
        // Search callbacks are posted to the main looper, so rows only fill in as waitFor idles
        // that looper.
        waitFor(() -> list.getChildCount() > 0 && name(list, 0).length() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("Listed: " + name(list, i) + ", "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.txtPlaceAddress)).getText());
        }
        list.getChildAt(0).performClick();
        waitFor(picker::isFinishing);
        // The result is handed over through the shadow so that ExampleActivity's onActivityResult
        // runs with the picker's result code and intent.
        shadowOf(example).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        server.shutdown();
    }

    /**
     * Row is a child index of the RecyclerView, so it counts only rows currently laid out, not
     * adapter positions.
     */
    private static CharSequence name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.txtPlaceName)).getText();
    }

    /**
     * Polls up to 400 times. Each round advances the main looper by 50 ms and sleeps 5 ms of real
     * time so background threads can progress. After 400 rounds, about 20 s of looper time, it
     * returns silently even if the condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }
}
