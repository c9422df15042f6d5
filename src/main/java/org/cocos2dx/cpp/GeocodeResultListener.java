package org.cocos2dx.cpp;

import android.location.Address;
import android.util.Log;

import com.amap.api.services.geocoder.GeocodeSearch;

import java.util.List;

/**
 * Hands the first address that a city-name search found to the native geocoderSearchSuccess; no
 * match is only logged.
 */
final class GeocodeResultListener implements GeocodeSearch.OnGeocodeSearchListener {
	final LocationTool tool;

	GeocodeResultListener(LocationTool tool) {
		this.tool = tool;
	}

	@Override
	public void onGeocodeSearched(List<Address> addresses) {
		if (addresses.isEmpty()) {
			Log.d(LocationTool.TAG, "地理编码查询无结果");
			return;
		}
		Address address = addresses.get(0);
		tool.geocoderSearchSuccess(address.getLatitude(), address.getLongitude(), address.getAddressLine(0),
				address.getLocality(), address.getAdminArea(), address.getCountryName());
	}
}
