package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the AMap location SDK's client (a device and a map server can't be had here): it
 * reports the fixes that Android's LocationManager has, with their address from Android's
 * Geocoder.
 */
public class AMapLocationClient implements LocationListener {
    private static final String TAG = "AMapLocationClient";
    private final Context context;
    private final LocationManager manager;
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
        this.context = context;
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Starts location: the last known fix of each enabled provider, then every new one. The
     * passive provider would only repeat the others' fixes.
     */
    public void startLocation() {
        for (String provider : manager.getProviders(true)) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                continue;
            }
            manager.requestLocationUpdates(provider, 1000L, 0f, this, Looper.getMainLooper());
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                onLocationChanged(last);
            }
        }
    }

    public void stopLocation() {
        manager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        Address address = null;
        try {
            List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                address = found.get(0);
            }
        } catch (IOException e) {
            Log.w(TAG, "no address for the fix: " + e.getMessage());
        }
        if (listener != null) {
            listener.onLocationChanged(location, address);
        }
    }
}
