package org.cocos2dx.cpp;

import android.location.Address;
import android.location.Location;

import com.amap.api.location.AMapLocationListener;

/**
 * Hands each location fix to the native locationSuccess; the address parts are "" when the fix
 * has no address.
 */
final class LocationResultListener implements AMapLocationListener {
	final LocationTool tool;

	LocationResultListener(LocationTool tool) {
		this.tool = tool;
	}

	@Override
	public void onLocationChanged(Location location, Address address) {
		String country = "";
		String province = "";
		String city = "";
		if (address != null) {
			country = address.getCountryName();
			province = address.getAdminArea();
			city = address.getLocality();
		}
		tool.locationSuccess(location.getLatitude(), location.getLongitude(),
				String.valueOf(location.getAccuracy()), location.getProvider(), country, province, city);
	}
}
