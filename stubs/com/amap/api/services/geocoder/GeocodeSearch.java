package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the AMap search SDK's geocode search (its map server can't be had here): it answers
 * from Android's Geocoder.
 */
public class GeocodeSearch {
    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** Looks the query up and hands the addresses found, maybe none, to the listener. */
    public void getFromLocationNameAsyn(GeocodeQuery query) {
        List<Address> found = null;
        try {
            found = new Geocoder(context, Locale.CHINA).getFromLocationName(query.city + query.name, 1);
        } catch (IOException e) {
            Log.w("GeocodeSearch", "geocoding failed: " + e.getMessage());
        }
        if (listener != null) {
            listener.onGeocodeSearched(found != null ? found : Collections.<Address>emptyList());
        }
    }

    public interface OnGeocodeSearchListener {
        void onGeocodeSearched(List<Address> addresses);
    }
}
