/*
 * Creates a Retrofit ApiService on each call from the current base_url, with Gson parsing and
 * callbacks posted to the main thread.
 */
package com.renmetra.placepicker.api;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Places web API client.
 */
public class ApiClient {

    /**
     * The root of the Places and Static Maps web APIs, ending in "/". A new value takes effect for
     * the next picker screen that opens.
     */
    public static String base_url = "https://maps.googleapis.com/maps/api/";

    /**
     * Callbacks run on the main thread, where Retrofit puts them on Android, whatever VM it detects.
     */
    public static ApiService getApiService() {
        // A new Retrofit is built per call, so base_url is read at that moment and services
        // already made keep their old root. Retrofit rejects a base URL that does not end in "/".
        return new Retrofit.Builder()
                .baseUrl(base_url)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }
}
