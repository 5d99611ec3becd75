/*
 * A serializable holder that is filled by setters and read back from the picker's result intent
 * with getSerializableExtra.
 */
package com.renmetra.placepicker.model;

import java.io.Serializable;

/**
 * The picked place that the picker returns; imageData holds the static map PNG when it was asked
 * for and downloaded.
 */
public class SelectedLocation implements Serializable {

    /**
     * Coordinates stay 0 until set, which cannot be told apart from a real 0.
     */
    private double lat;
    private double lng;
    private String name;
    private String address;
    /**
     * Null when there is no image; the array is stored and returned as is, so holders share it.
     */
    private byte[] imageData;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }
}
