package org.cocos2dx.cpp;

import android.widget.Toast;

/**
 * Runs on the UI thread: opens the first installed map app of AMap, Baidu and Tencent; with none,
 * tells the user.
 */
final class MapNavigationRunnable implements Runnable {
	final LocationTool tool;
	final double longitude;
	final double latitude;
	final String address;

	MapNavigationRunnable(LocationTool tool, double longitude, double latitude, String address) {
		this.tool = tool;
		this.longitude = longitude;
		this.latitude = latitude;
		this.address = address;
	}

	@Override
	public void run() {
		if (tool.goToGaodeMap(latitude, longitude, address)
				|| tool.goToBaiduMap(latitude, longitude, address)
				|| tool.goToTencentMap(latitude, longitude, address)) {
			return;
		}
		Toast.makeText(tool.context, "请先安装高德地图、百度地图或腾讯地图", Toast.LENGTH_LONG).show();
	}
}
