/*
 * Gson fills status, results and error_message from the search body. isSuccess looks only at the
 * status string.
 */
package com.renmetra.placepicker.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The body of a nearby or text search. ZERO_RESULTS is a success with no places.
 */
public class NearByPlacesResponse {

    private String status;
    private List<Place> results;
    @SerializedName("error_message")
    private String errorMessage;

    public boolean isSuccess() {
        // Any other status, including a missing one, is a failure. getErrorMessage is null when
        // the body has no error_message.
        return "OK".equals(status) || "ZERO_RESULTS".equals(status);
    }

    public List<Place> getPlaces() {
        return results;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
