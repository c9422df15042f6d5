package com.amap.api.location;

import android.location.Address;
import android.location.Location;

/**
 * Stand-in for the AMap location SDK's listener (see AMapLocationClient): a fix, with its address
 * or null where none is known.
 */
public interface AMapLocationListener {

    void onLocationChanged(Location location, Address address);
}
