/*
 * Supplies a map screen with the device position, nearby places from the places API, and a static
 * map image. The position comes from the fused provider's cached fix, or else from one fresh
 * high-accuracy update, because the constructor's callback unregisters itself after its first fix.
 * Both place queries write LOADING, then SUCCESS or ERROR, into one shared LiveData. Each image
 * download gets its own LiveData, which a background task fills with the HTTP outcome.
 */
package com.renmetra.placepicker.map;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.renmetra.placepicker.api.ApiClient;
import com.renmetra.placepicker.api.ApiService;
import com.renmetra.placepicker.api.Resource;
import com.renmetra.placepicker.api.Status;
import com.renmetra.placepicker.model.NearByPlacesResponse;
import com.renmetra.placepicker.model.Place;
import com.renmetra.placepicker.utils.Applog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MapViewModel extends AndroidViewModel {

    private String TAG = "MapViewModel";
    private MutableLiveData<LatLng> currentLocation;
    /**
     * Provides access to the Fused Location Provider API.
     */
    private FusedLocationProviderClient mFusedLocationProviderClient;
    private ApiService apiService;
    /**
     * Holds the state of whichever place query last wrote to it; both getNearByPlaces overloads
     * write here, through onApiResponse and onApiFailure.
     */
    private MutableLiveData<Resource<List<Place>>> nearByPlaces;
    private LocationCallback locationCallback;
    /**
     * Replaced on each downloadMapStaticImage call; each DownloadImageAsync copies the value
     * current when it is constructed.
     */
    private MutableLiveData<Resource<byte[]>> imageData;

    public MapViewModel(@NonNull Application application) {
        super(application);
        final Context context = application.getApplicationContext();
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
        currentLocation = new MutableLiveData<>();
        nearByPlaces = new MutableLiveData<>();
        apiService = ApiClient.getApiService();
        // Serves a one-shot fresh fix: the first non-empty result unregisters this callback, so no
        // later updates are delivered.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                if (!locationResult.getLocations().isEmpty()) {
                    // Removing before posting keeps the request to a single fix; without it
                    // updates would keep arriving until onCleared.
                    mFusedLocationProviderClient.removeLocationUpdates(locationCallback);
                    Location lastLocation = locationResult.getLocations().get(0);
                    // postValue may be called from any thread and hands the value to observers on
                    // the main thread.
                    currentLocation.postValue(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
                }
            }
        };
    }

    /**
     * Posts the last known device location, requesting a single fresh update when none is cached.
     */
    LiveData<LatLng> getCurrentLocation() {
        try {
            // getLastLocation needs location permission; without it the SecurityException below is
            // caught, and the LiveData is returned with no new value.
            Task<Location> lastLocationTask = mFusedLocationProviderClient.getLastLocation();
            lastLocationTask.addOnCompleteListener(new OnCompleteListener<Location>() {
                @Override
                public void onComplete(@NonNull Task<Location> task) {
                    if (task.isSuccessful()) {
                        Location lastKnownLocation = task.getResult();
                        if (lastKnownLocation != null) {
                            currentLocation.postValue(new LatLng(lastKnownLocation.getLatitude(),
                                    lastKnownLocation.getLongitude()));
                        } else {
                            // No cached fix exists, so live updates are requested; the callback
                            // stops them after the first result.
                            final LocationRequest locationRequest = LocationRequest.create();
                            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                            // Intervals are in milliseconds: an update every 10 s, and none faster
                            // than every 5 s.
                            locationRequest.setInterval(10000);
                            locationRequest.setFastestInterval(5000);

                            mFusedLocationProviderClient.requestLocationUpdates(locationRequest,
                                    locationCallback, null);
                        }
                    } else {
                        Applog.d(TAG, "Current location is null. Using defaults.");
                        Applog.e(TAG, "Exception: %s", task.getException());
                    }
                }
            });
        } catch (SecurityException e) {
            Applog.e("Exception: %s", e.getMessage());
        }

        // The position arrives asynchronously, so the returned LiveData may still be empty. Every
        // call returns the same instance and starts a new lookup.
        return currentLocation;
    }

    LiveData<Resource<List<Place>>> getNearByPlaces(LatLng currentPosition, double searchRadius, String apiKey) {
        // setValue is synchronous and works only on the main thread, so this must be called there;
        // observers see LOADING before the request is queued.
        nearByPlaces.setValue(getStateObj(Status.LOADING, null, null));
        // Each double's text, joined by a comma; for example (12.5, 77.25) gives "12.5,77.25".
        String latlong = currentPosition.latitude + "," + currentPosition.longitude;
        String type = "point_of_interest,establishment,locality,neighborhood";
        apiService.getNearByPlaces(latlong, searchRadius, type, apiKey).enqueue(new Callback<NearByPlacesResponse>() {
            @Override
            public void onResponse(Call<NearByPlacesResponse> call, Response<NearByPlacesResponse> response) {
                onApiResponse(response);
            }

            @Override
            public void onFailure(Call<NearByPlacesResponse> call, Throwable t) {
                onApiFailure(t.getMessage());
            }
        });
        // This is the same instance the text-search overload writes to, so observing it covers
        // both queries.
        return nearByPlaces;
    }

    /**
     * Text search around the position. It returns nothing because its results land in the LiveData
     * returned by the coordinate overload.
     */
    void getNearByPlaces(LatLng currentPosition, String placeToSearch, double searchRadius, String apiKey) {
        nearByPlaces.setValue(getStateObj(Status.LOADING, null, null));
        String latlong = currentPosition.latitude + "," + currentPosition.longitude;
        apiService.getNearByPlacesByText(placeToSearch, latlong, searchRadius, apiKey).enqueue(new Callback<NearByPlacesResponse>() {
            @Override
            public void onResponse(Call<NearByPlacesResponse> call, Response<NearByPlacesResponse> response) {
                onApiResponse(response);
            }

            @Override
            public void onFailure(Call<NearByPlacesResponse> call, Throwable t) {
                onApiFailure(t.getMessage());
            }
        });
    }


    /**
     * A non-2xx HTTP response posts ERROR with its status code. A 2xx response whose body reports
     * failure posts ERROR with the body's message.
     */
    private void onApiResponse(Response<NearByPlacesResponse> response) {
        if (response.isSuccessful()) {
            NearByPlacesResponse placesResponse = response.body();
            // Success is read from the body's own flag, not only from the HTTP code; the places
            // list becomes the data.
            if (placesResponse.isSuccess()) {
                nearByPlaces.setValue(getStateObj(Status.SUCCESS, placesResponse.getPlaces(), null));
            } else {
                nearByPlaces.setValue(getStateObj(Status.ERROR, null, placesResponse.getErrorMessage()));
            }
        } else {
            onApiFailure("HTTP " + response.code());
        }
    }


    private void onApiFailure(String message) {
        nearByPlaces.setValue(getStateObj(Status.ERROR, null, message));
    }

    /**
     * Error states carry null data and LOADING carries neither data nor message.
     */
    private Resource<List<Place>> getStateObj(Status status, @Nullable List<Place> places, @Nullable String errorMessage) {
        return new Resource<>(status, places, errorMessage);
    }

    /**
     * Each call creates a new LiveData, and its download task writes only to that one.
     */
    LiveData<Resource<byte[]>> downloadMapStaticImage(LatLng latLng, String label, String apiKey) throws UnsupportedEncodingException {
        // Assigned before the task is constructed because DownloadImageAsync copies imageData in
        // its field initializer; in the other order the task would write to the previous call's
        // LiveData.
        imageData = new MutableLiveData<>();
        String latlong = latLng.latitude + "," + latLng.longitude;
        // Label and key are concatenated as given; for label "A" at 12.5,77.25 the query ends with
        // markers=color:blue|label:A|12.5,77.25&key= followed by the key.
        String imageUrl = ApiClient.base_url + "staticmap?zoom=13&size=400x400&markers=color:blue|label:" + label + "|" + latlong + "&key=" + apiKey;
        // The thread-pool executor lets several downloads run at once rather than one after
        // another.
        new DownloadImageAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageUrl);
        // onPreExecute runs inside executeOnExecutor on the calling thread, so LOADING is already
        // set when the caller gets this.
        return imageData;
    }

    private class DownloadImageAsync extends AsyncTask<String, Void, byte[]> {

        /**
         * Written in doInBackground and read in onPostExecute; every path that returns from
         * doInBackground sets it first.
         */
        com.renmetra.placepicker.api.Status status;
        /**
         * Pinned to the LiveData current at construction, so a later download call cannot redirect
         * this task's result.
         */
        private final MutableLiveData<Resource<byte[]>> result = imageData;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            result.setValue(new Resource<>(com.renmetra.placepicker.api.Status.LOADING, null, null));
        }

        @Override
        protected byte[] doInBackground(String... strings) {
            try {
                String imageUrl = strings[0];
                Applog.v(TAG, "Image url : " + imageUrl);
                URL url = new URL(imageUrl);
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
                httpsURLConnection.setDoInput(true);
                httpsURLConnection.connect();
                int responseCode = httpsURLConnection.getResponseCode();
                // Any code other than 200 returns the error body's bytes, or null when there is no
                // body, with ERROR, so the data is then not an image.
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    status = com.renmetra.placepicker.api.Status.SUCCESS;
                    InputStream inputStream = httpsURLConnection.getInputStream();
                    return readInputStream(inputStream);
                } else {
                    status = com.renmetra.placepicker.api.Status.ERROR;
                    InputStream errorStream = httpsURLConnection.getErrorStream();
                    return errorStream == null ? null : readInputStream(errorStream);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                status = com.renmetra.placepicker.api.Status.ERROR;
            } catch (IOException e) {
                e.printStackTrace();
                status = com.renmetra.placepicker.api.Status.ERROR;
            }
            return null;
        }


        @Override
        protected void onPostExecute(byte[] mapImageByte) {
            super.onPostExecute(mapImageByte);
            // The message is always null, so callers tell failure only by status, with the error
            // body's bytes as data when there is a body.
            result.setValue(new Resource<>(status, mapImageByte, null));
        }
    }

    /**
     * Copies one byte per read() until read returns -1 at end of stream; an empty stream yields an
     * empty array.
     */
    private byte[] readInputStream(InputStream is) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int nRead;
        nRead = is.read();
        while (nRead != -1) {
            byteArrayOutputStream.write(nRead);
            nRead = is.read();
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Stops a fresh-location request that is still waiting for its fix when the screen goes away.
     */
    @Override
    protected void onCleared() {
        mFusedLocationProviderClient.removeLocationUpdates(locationCallback);
    }

}
