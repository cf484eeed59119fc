// Stand-in for Google Maps' Marker: a marker added to the map.
package com.google.android.gms.maps.model;

public class Marker {
    private LatLng mPosition;

    public Marker(MarkerOptions options) {
        mPosition = options.getPosition();
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
