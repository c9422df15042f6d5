/*
 * Checks LocationTool's bridge to the C++ side under Robolectric. One shadow records the two
 * native callbacks as strings. Another answers as the device Geocoder and knows one place near
 * Beijing. Each test starts the whole app first, so the static tool exists. Location updates come
 * from the shadow LocationManager, and map apps are installed and removed in the shadow package
 * manager. Results are read from the recorded calls, started intents, toasts and log lines under
 * the tool's tag.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LocationToolTest.ShadowLocationTool.class, LocationToolTest.ShadowDeviceGeocoder.class})
public class LocationToolTest {

	/** Records what reaches the C++ side. */
	@Implements(LocationTool.class)
	public static class ShadowLocationTool {
		static final List<String> calls = new ArrayList<>();

		@Implementation
		protected void locationSuccess(double latitude, double longitude, String accuracy, String provider,
				String country, String province, String city) {
			// Country, province and city are joined with no separator, in that order, so a single
			// string shows all three.
			calls.add(latitude + "," + longitude + " " + accuracy + " " + provider + " " + country + province + city);
		}

		@Implementation
		protected void geocoderSearchSuccess(double lat, double lng, String formatAddress, String city,
				String province, String country) {
			calls.add(lat + "," + lng + " " + formatAddress + " " + city + province + country);
		}
	}

	/** The device's geocoder, which knows one place. */
	@Implements(Geocoder.class)
	public static class ShadowDeviceGeocoder {
		/**
		 * The one place this geocoder knows; the tests compare results against its fields.
		 */
		static Address beijing() {
			Address address = new Address(Locale.CHINA);
			address.setLatitude(39.9087);
			address.setLongitude(116.3975);
			address.setCountryName("中国");
			address.setAdminArea("北京市");
			address.setLocality("北京市");
			address.setAddressLine(0, "中国北京市东城区");
			return address;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			List<Address> found = new ArrayList<>();
			// A point within 0.01 degrees of the place gives the place back. Exactly 0,0 gives an
			// empty Address, and any other point gives nothing, so tests can reach all three
			// cases.
			if (Math.abs(latitude - 39.9087) < 0.01 && Math.abs(longitude - 116.3975) < 0.01) {
				found.add(beijing());
			} else if (latitude == 0 && longitude == 0) {
				found.add(new Address(Locale.CHINA));
			}
			return found;
		}

		@Implementation
		protected List<Address> getFromLocationName(String name, int maxResults) {
			List<Address> found = new ArrayList<>();
			// A name matches when the place's address line contains it, so a short city name
			// matches and an unknown name returns an empty list.
			if (beijing().getAddressLine(0).contains(name)) {
				found.add(beijing());
			}
			return found;
		}
	}

	private AppActivity app;

	@Before
	public void startApp() throws Exception {
		ShadowLocationTool.calls.clear();
		// Each test gets a freshly started app; startApp stops the previous app's timers first.
		app = AppStartTest.startApp(false);
	}

	@Test
	public void locationFixesReachLocationSuccessUntilEnd() {
		// The location permission is granted only in this test; the location update is then fed to
		// the GPS provider.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9087);
		fix.setLongitude(116.3975);
		fix.setAccuracy(5f);

		LocationTool.st_start();
		shadowOf(manager).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		// Accuracy 5f appears as "5.0" because the listener passes String.valueOf of the float.
		assertEquals("39.9087,116.3975 5.0 gps 中国北京市北京市", ShadowLocationTool.calls.get(0));

		// After st_end a further update must add no call, and a second st_end only logs that
		// location has already ended.
		LocationTool.st_end();
		shadowOf(manager).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowLocationTool.calls.size());
		LocationTool.st_end();
		assertEquals("定位已经结束", last(ShadowLog.getLogsForTag(LocationTool.TAG)).msg);
	}

	private static ShadowLog.LogItem last(List<ShadowLog.LogItem> logs) {
		return logs.get(logs.size() - 1);
	}

	@Test
	public void cityNameSearchReachesGeocoderSearchSuccess() {
		LocationTool.st_searchLatitudeLongitudeWithCityName("北京");
		// This callback takes city, province, country, in the reverse order of locationSuccess.
		assertEquals("39.9087,116.3975 中国北京市东城区 北京市北京市中国", ShadowLocationTool.calls.get(0));
		// An unknown name produces no call and only the listener's no-result log line.
		LocationTool.st_searchLatitudeLongitudeWithCityName("火星");
		assertEquals(1, ShadowLocationTool.calls.size());
		assertEquals("地理编码查询无结果", last(ShadowLog.getLogsForTag(LocationTool.TAG)).msg);
	}

	private Intent navigateWith(String mapPackage) {
		PackageInfo info = new PackageInfo();
		info.packageName = mapPackage;
		shadowOf(app.getPackageManager()).installPackage(info);
		// Each package is installed only for this one call, so every case sees exactly one map
		// app. Coordinates go in longitude first but appear in the URIs latitude first.
		LocationTool.st_mapNavigation(116.4, 39.9, "天安门");
		shadowOf(app.getPackageManager()).deletePackage(mapPackage);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void navigationOpensAnInstalledMapApp() {
		// Drains the started-activity queue, so only navigation intents are read below.
		while (shadowOf(app).getNextStartedActivity() != null) {
			// drops the app's own start
		}
		Intent amap = navigateWith("com.autonavi.minimap");
		assertEquals("com.autonavi.minimap", amap.getPackage());
		assertTrue(amap.getDataString(), amap.getDataString().contains("&dlat=39.9&dlon=116.4&sname=我的位置&dname=天安门"));
		assertTrue(navigateWith("com.baidu.BaiduMap").getDataString().startsWith("baidumap://map/direction?destination=latlng:39.9,116.4|name:天安门"));
		assertTrue(navigateWith("com.tencent.map").getDataString().startsWith("qqmap://map/routeplan?type=drive&tocoord=39.9,116.4&to=天安门"));

		// With no map app installed, nothing starts and a toast asks the user to install one.
		LocationTool.st_mapNavigation(116.4, 39.9, "天安门");
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("请先安装高德地图、百度地图或腾讯地图", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void coordinateConversionsUndoEachOther() {
		LocationTool tool = app.locationTool;
		LocationTool.LatLng gcj = tool.new LatLng(39.9087, 116.3975);
		// Converting one way and back must land within 1e-5 degrees of the starting point, in both
		// directions.
		LocationTool.LatLng back = tool.BD2GCJ(tool.GCJ2BD(gcj));
		assertEquals(gcj.latitude, back.latitude, 1e-5);
		assertEquals(gcj.longitude, back.longitude, 1e-5);
		LocationTool.LatLng bd = tool.new LatLng(39.915, 116.404);
		back = tool.GCJ2BD(tool.BD2GCJ(bd));
		assertEquals(bd.latitude, back.latitude, 1e-5);
		assertEquals(bd.longitude, back.longitude, 1e-5);
	}

	@Test
	public void geocoderLookupsAnswerFromTheDevice() {
		LocationTool tool = app.locationTool;
		assertEquals("北京", tool.getCityNameLocation(ShadowDeviceGeocoder.beijing()));
		// A null address and an address that the geocoder turns into an empty Address both give
		// the same "invalid" text.
		assertEquals("无效", tool.getCityNameLocation(null));
		Address sea = new Address(Locale.CHINA);
		sea.setLatitude(0);
		sea.setLongitude(0);
		assertEquals("无效", tool.getCityNameLocation(sea));
		assertEquals(39.9087, tool.getGeoPointBystr("北京").getLatitude(), 0);
		assertNull(tool.getGeoPointBystr("火星"));
		assertEquals("39.9087,116.3975", tool.getLatitudeLongitudeWithCityName("北京"));
		// A null name gives "error" instead of throwing.
		assertEquals("error", tool.getLatitudeLongitudeWithCityName(null));
	}

	@Test
	public void staticCallsOnlyLogBeforeTheToolExists() {
		// Clearing the static field mimics calls made before the tool exists. Such calls must
		// record nothing and log the init hint.
		ReflectionHelpers.setStaticField(LocationTool.class, "locationTool", null);
		LocationTool.st_start();
		LocationTool.st_searchLatitudeLongitudeWithCityName("北京");
		assertTrue(ShadowLocationTool.calls.isEmpty());
		assertEquals("请初始化定位服务", last(ShadowLog.getLogsForTag(LocationTool.TAG)).msg);
	}
}
