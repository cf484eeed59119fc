// Stand-in for Google Play services' LocationClient: connects at once and gives the device's
// last known location from Android's LocationManager (the newest fix of its enabled providers).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient implements GooglePlayServicesClient {
    private Context mContext;
    private ConnectionCallbacks mCallbacks;
    private boolean mConnected;

    /**
     * The failure listener is ignored.
     */
    public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
        mContext = context;
        mCallbacks = callbacks;
    }

    public void connect() {
        mConnected = true;
        // onConnected is called synchronously inside connect, with a null hint; the library
        // connects asynchronously and calls back later.
        mCallbacks.onConnected(null);
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public Location getLastLocation() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
