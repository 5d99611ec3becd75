/*
 * Holds one search result filled by Gson; its address comes from one of two fields, depending on
 * which search produced it.
 */
package com.renmetra.placepicker.model;

import com.google.gson.annotations.SerializedName;

/**
 * One result of a nearby or text search.
 */
public class Place {

    private String name;
    private Geometry geometry;
    /**
     * The address in a nearby search.
     */
    private String vicinity;
    /**
     * The address in a text search.
     */
    @SerializedName("formatted_address")
    private String formattedAddress;

    public String getName() {
        return name;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public String getAddress() {
        // Vicinity wins when both fields are present, and the result is null when neither is.
        return vicinity != null ? vicinity : formattedAddress;
    }
}
