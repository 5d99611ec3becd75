/*
 * Holds the location object that Gson fills from a result's geometry.
 */
package com.renmetra.placepicker.model;

/**
 * A place's geometry in the Places web API.
 */
public class Geometry {

    private Location location;

    public Location getLocation() {
        return location;
    }
}
