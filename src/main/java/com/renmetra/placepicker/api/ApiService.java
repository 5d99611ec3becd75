/*
 * Declares the two search requests, each giving a Call of NearByPlacesResponse that the caller
 * enqueues or executes.
 */
package com.renmetra.placepicker.api;

import com.renmetra.placepicker.model.NearByPlacesResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The Places web API calls, relative to {@link ApiClient#base_url}.
 */
public interface ApiService {

    /**
     * Location is sent as the caller formats it, and radius goes into the query string as a
     * double.
     */
    @GET("place/nearbysearch/json")
    Call<NearByPlacesResponse> getNearByPlaces(@Query("location") String location, @Query("radius") double radius,
                                               @Query("type") String type, @Query("key") String key);

    /**
     * Text search adds a free-text query to the same location, radius and key.
     */
    @GET("place/textsearch/json")
    Call<NearByPlacesResponse> getNearByPlacesByText(@Query("query") String query, @Query("location") String location,
                                                     @Query("radius") double radius, @Query("key") String key);
}
