/*
 * Holds the latitude and longitude Gson fills; a field absent from the body stays 0.
 */
package com.renmetra.placepicker.model;

/**
 * A place's coordinates in the Places web API.
 */
public class Location {

    private double lat;
    private double lng;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
