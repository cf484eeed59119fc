/*
 * An immutable pair of latitude and longitude, set once in the constructor and only read
 * afterwards.
 */
package com.lannolia.kinkabtan.model;

public class Location {
    private double latitude;
    private double longitude;

    public Location(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
