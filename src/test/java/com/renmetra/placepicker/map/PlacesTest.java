/*
 * Runs the places flow against the server that PickerTest starts for each test. It checks the
 * nearby results with one marker per place and the camera on the first place. It checks the
 * messages shown for no results, a rejected key, a refused connection and an HTTP error. It also
 * checks text search, a refresh at the camera and the SelectedLocation a pick returns, with or
 * without the static map image.
 */
package com.renmetra.placepicker.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.google.android.gms.maps.model.LatLng;
import com.renmetra.placepicker.R;
import com.renmetra.placepicker.api.ApiClient;
import com.renmetra.placepicker.model.SelectedLocation;

import org.junit.Test;

import java.util.Arrays;

import okhttp3.HttpUrl;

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
        // Markers are counted through GoogleMap.getMarkers; the camera latitude must be the first
        // place's, -36.8442, not the device fix's -36.8440.
        assertEquals(3, map.getMarkers().size());
        assertEquals(-36.8442, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(16f, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void errorsShowTheirMessage() throws Exception {
        // Starts three activities in one test, with the activity field replaced each time so
        // message() reads the latest; the device state set before each start decides which error
        // appears.
        gps().setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix(0, 0));
        assertEquals("No places found nearby.", messageAfterStart());
        gps().setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix(HOME_LAT, HOME_LNG));
        setApiKey("wrong-key");
        assertEquals("The provided API key is invalid.", messageAfterStart());
        // With the server shut down the connection is refused; only the start of that message is
        // fixed.
        server.shutdown();
        assertTrue(messageAfterStart().startsWith("Failed to connect"));
    }

    private String messageAfterStart() throws Exception {
        start();
        return message();
    }

    private String message() throws InterruptedException {
        TextView message = activity.findViewById(R.id.txtErrorMessage);
        // The error view turns visible only after the request fails, so the main looper is driven
        // until then.
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        return message.getText().toString();
    }

    @Test
    public void searchesTheVisibleAreaAndIgnoresBlankQueries() throws Exception {
        startWithPlaces();
        // Takes the nearby request off the server's record so the next takeRequest returns the
        // search; the count stays 1 as long as the blank query sends nothing.
        server.takeRequest();
        // The MenuItem is captured from the action view before the click expands the search, after
        // which the item's action view is the SearchView.
        MenuItem item = actionItem(R.id.action_search).getItemData();
        actionItem(R.id.action_search).performClick();
        SearchView search = (SearchView) item.getActionView();
        // Two spaces submitted must count as blank and send no request.
        search.setQuery("  ", true);
        assertEquals(1, server.getRequestCount());
        search.setQuery("cafe", true);
        // "cafe" narrows the list to one row, and the request path shows that text search was used
        // instead of nearby search.
        waitFor(() -> list().getAdapter().getItemCount() == 1 && list().getChildCount() == 1);
        assertEquals("Harbour Cafe", text(row(0), R.id.txtPlaceName));
        assertEquals("/maps/api/place/textsearch/json", server.takeRequest().getRequestUrl().encodedPath());
    }

    @Test
    public void refreshSearchesAtTheCameraWithTheConfiguredRadius() throws Exception {
        // The tests expect five places within 900 m, against three at the default 400 m.
        start(new PlacePicker.Builder().setZoom(16).setSearchRadius(900).build(app));
        waitFor(() -> list().getAdapter().getItemCount() == 5);
        server.takeRequest();
        // Dragging moves the camera off the device fix, so the refresh location shows it reads the
        // camera and not the fix.
        touchMap(100, 100, 0, 200, true);
        LatLng target = map.getCameraPosition().target;
        actionItem(R.id.action_refresh).performClick();
        HttpUrl url = server.takeRequest().getRequestUrl();
        // The location parameter must match the target's doubles joined by a comma, as Java's
        // default double-to-string conversion writes them.
        assertEquals(target.latitude + "," + target.longitude, url.queryParameter("location"));
        assertEquals("900.0", url.queryParameter("radius"));
    }

    @Test
    public void pickingARowReturnsThePlace() throws Exception {
        startWithPlaces();
        row(0).performClick();
        SelectedLocation picked = picked();
        assertEquals("Harbour Cafe", picked.getName());
        assertEquals("12 Quay Street", picked.getAddress());
        // The coordinates are the place's, 0.0002 degrees from the device fix on each axis.
        assertEquals(-36.8442, picked.getLat(), 1e-9);
        assertEquals(174.7663, picked.getLng(), 1e-9);
        // No image, because the builder did not ask for a map thumbnail.
        assertNull(picked.getImageData());
    }

    @Test
    public void pickDownloadsTheStaticMapImage() throws Exception {
        start(new PlacePicker.Builder().setZoom(16).setNeedMapThumbImage(true).build(app));
        waitFor(() -> list().getChildCount() > 0);
        row(0).performClick();
        byte[] image = picked().getImageData();
        // Only the first four bytes are compared: 0x89 followed by "PNG" opens every PNG file.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(image, 4));
    }

    @Test
    public void pickReturnsWithoutImageWhenTheStaticMapFails() throws Exception {
        start(new PlacePicker.Builder().setZoom(16).setNeedMapThumbImage(true).build(app));
        waitFor(() -> list().getChildCount() > 0);
        // Shutting the server after the list has loaded makes the image download fail, yet the
        // pick still returns the place.
        server.shutdown();
        row(0).performClick();
        SelectedLocation picked = picked();
        assertEquals("Harbour Cafe", picked.getName());
        assertNull(picked.getImageData());
    }

    @Test
    public void httpErrorsWithoutBodyShowTheStatusAndPickWithoutImage() throws Exception {
        // The tests expect every request under this path to fail with 404 and no body, so the
        // shown message is just the status.
        ApiClient.base_url = server.baseUrl() + "v0/";
        start(new PlacePicker.Builder().setNeedMapThumbImage(true).build(app));
        assertEquals("HTTP 404", message());
        // Clicking the header picks the device location; the image download fails as well, so the
        // image is null.
        header().performClick();
        assertNull(picked().getImageData());
    }
}
