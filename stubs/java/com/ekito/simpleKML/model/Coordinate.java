// Stand-in for simpleKML's Coordinate: parsed from KML's "lon,lat[,alt]".
package com.ekito.simpleKML.model;

public class Coordinate {
    private double longitude;
    private double latitude;

    public Coordinate(String text) {
        // Any altitude after a second comma is dropped here, while the library keeps it.
        String[] parts = text.split(",");
        longitude = Double.parseDouble(parts[0].trim());
        latitude = Double.parseDouble(parts[1].trim());
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
