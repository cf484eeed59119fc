// Stand-in for Google Maps' GoogleMap: draws nothing; keeps its camera, click listener and markers.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private CameraPosition mCameraPosition;
    private OnMapClickListener mOnMapClickListener;
    private List<Marker> mMarkers = new ArrayList<Marker>();

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.getCameraPosition();
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps at once, with no animation.
        mCameraPosition = update.getCameraPosition();
    }

    public CameraPosition getCameraPosition() {
        // Null until the camera is first moved, unlike the library's map.
        return mCameraPosition;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public OnMapClickListener getOnMapClickListener() {
        return mOnMapClickListener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() {
        return mMarkers;
    }
}
