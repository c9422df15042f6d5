/*
 * Bridges native code to location services through one shared LocationTool. Each constructor call
 * stores itself in a static field and wires a GeocodeSearch to its listener, and the static st_
 * methods forward to that instance or only log when none exists. start and end own a single
 * AMapLocationClient whose updates go to aMapLocationListener. startSearchCityLatLong returns its
 * result asynchronously to onGeocodeSearchListener. The class also offers blocking Android
 * Geocoder lookups, coordinate conversions and handoff of driving directions to an installed map
 * app, and declares two native callbacks.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.util.Log;

import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeSearch;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationTool
{
	static String TAG = "LocationTool";

	Context context;
	//声明AMapLocationClient类对象
	public com.amap.api.location.AMapLocationClient mLocationClient;

	/**
	 * Holds the most recently constructed instance; a later construction replaces it.
	 */
	private static LocationTool locationTool;
	
	
	/**
	 * As in each st_ method, initSuccess logs and the call returns without effect until a
	 * LocationTool has been constructed.
	 */
	public static void st_searchLatitudeLongitudeWithCityName(String cityName)
	{
		if(!initSuccess())return;
		locationTool.startSearchCityLatLong(cityName);
	}
	
	public static void st_start()
	{
		if(!initSuccess())return;
		locationTool.start();
	}
	
	public static void st_end()
	{
		if(!initSuccess())return;
		locationTool.end();
	}

	
	public static void st_mapNavigation(double longitude, double latitude, String address)
	{
		if(!initSuccess())return;
		locationTool.mapNavigation(longitude, latitude, address);
	}
	
	
	public LocationTool(Context context)
	{
		this.context = context;
		LocationTool.locationTool = this;
		// Field initializers run before this body, so onGeocodeSearchListener is already set when
		// it is registered here.
		geocoderSearch = new GeocodeSearch(context);
		geocoderSearch.setOnGeocodeSearchListener(onGeocodeSearchListener);
	}
	
	


	
    //声明定位回调监听器
	com.amap.api.location.AMapLocationListener aMapLocationListener = new LocationResultListener(this);

	
	
	/**
	 * Stops the client of an earlier call, then creates a new one, so end() stops the only one.
	 */
	public void start()
	{
		if(mLocationClient!=null)
			mLocationClient.stopLocation();
		//设置定位回调监听
		mLocationClient = new com.amap.api.location.AMapLocationClient(context.getApplicationContext());
		mLocationClient.setLocationListener(aMapLocationListener);
		
		//启动定位
		mLocationClient.startLocation();
		
		Log.d(TAG, "启动定位服务");
	}
	
	public void end()
	{
		if(mLocationClient!=null)
		{
			// Clearing the field makes a second end only log, and lets the next start create a
			// client without stopping anything.
			mLocationClient.stopLocation();
			mLocationClient = null;
			Log.d(TAG, "结束定位服务");
		}
		else
		{
			Log.d(TAG, "定位已经结束");
		}
	}
	
	
	
	
	  /**
	   * Implemented in native code; calling it before the native library is loaded throws
	   * UnsatisfiedLinkError.
	   */
	  public native void locationSuccess(	double latitude,
			  						double longitude,
			  						String accucy,
			  						String provider,
			  						String Country,
			  						String Privince,
			  						String City);
	  
	  
	  
	  /**
	   * An inner, non-static class, so each LatLng needs an enclosing LocationTool; the
	   * constructor takes latitude first.
	   */
	  public class LatLng{
		  LatLng(double lat,double lng){
			  latitude=lat;
			  longitude=lng;
		  }
		 public double latitude;
		 public double longitude;
	  }

		/**
		 * 百度地图坐标转换为高德地图坐标
		 */
		public LatLng BD2GCJ(LatLng latLng) { 
			// Removes the fixed offsets, turns the point into a radius and an angle, trims both by
			// small sine and cosine terms of the shifted values, and converts back; GCJ2BD adds
			// those terms instead and applies the offsets last.
			double x=latLng.longitude - 0.0065, y = latLng.latitude - 0.006; 
			double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI); 
			double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI); 
			double gg_lng = z * Math.cos(theta); 
			double gg_lat = z * Math.sin(theta); 
			return new LatLng(gg_lat,gg_lng); 
		}

		/**
		 * 高德地图坐标转换为百度地图坐标
		 */
		public LatLng GCJ2BD(LatLng latLng) {
			double x = latLng.longitude, y = latLng.latitude; 
			double z =Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * Math.PI);
			double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * Math.PI); 
			double bd_lng = z * Math.cos(theta) + 0.0065; 
			double bd_lat = z * Math.sin(theta) + 0.006; 
			return new LatLng(bd_lat,bd_lng); 
		}
	  
	      
	  /**
	   * Returns "" without a context. Returns "无效" when addr is null or the lookup fails or finds
	   * no locality. Otherwise it returns the locality, cut before the first 省, 市, 州 or 县 found after
	   * position 0, e.g. 北京市 becomes 北京.
	   */
	  public String getCityNameLocation(Address addr){
		  if(context == null)
			  return "";
		  
		  String location = "无效";
		  if(addr == null  ){
			  return location;
		  }
		  double latitude = addr.getLatitude();
		  double longitude = addr.getLongitude();
		  List<Address> addressList = null;

		  Geocoder geocoder = new Geocoder(context);
		  try {
			  // Reverse-geocodes the address's own coordinates for at most one match; an
			  // IOException leaves the list null, so the default stays.
			  addressList = geocoder.getFromLocation(latitude, longitude, 1);
		  } catch (IOException e) {
			  e.printStackTrace();
		  }
		  if (addressList != null && addressList.size() > 0 && addressList.get(0).getLocality() != null) {
			  location = addressList.get(0).getLocality();
		  }
		  
		  // All four positions are taken on the name before any cut, and a match at position 0 is
		  // ignored, so a name starting with one of these characters stays whole.
		  int idx = location.indexOf("省");
		  int idx2 = location.indexOf("市");
		  int idx3 = location.indexOf("州");
		  int idx4 = location.indexOf("县");
		  if(idx > 0){
			  location = location.substring(0,idx);
		  }
		  if(idx2 > 0){
			  location = location.substring(0,idx2);
		  }
		  if(idx3 > 0){
			  location = location.substring(0,idx3);
		  }
		  if(idx4 > 0){
			  location = location.substring(0,idx4);
		  }
	     return location;
	  }
	  
	  
	  
	  /**
	   * Forward-geocodes with Locale.CHINA and returns the first match; null input, a missing
	   * context, no match or an IOException all give null.
	   */
	  public Address getGeoPointBystr(String strAddress) {
	        Address location = null ;
	        Context cont = context;
	        if (null == strAddress || null == cont) {
	            return location;
	        }

	        /** 创建Geocoder对象做地址和坐标间的解析 **/
	        Geocoder geoCoder = new Geocoder(cont, Locale.CHINA);
	        /** 地理坐标的对象 **/
	        List<Address> fromLocationName;
	        try {
	            fromLocationName = geoCoder.getFromLocationName(strAddress, 1);
	            if (!fromLocationName.isEmpty()) {
	               location = fromLocationName.get(0);
	                double latitude = location.getLatitude();
	                double longitude = location.getLongitude();
	                Log.d(TAG, strAddress+" Latitude = " + latitude + " Longitude = " + longitude );
	            }
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        return location;
	    }
	  
	  
	    public GeocodeSearch geocoderSearch;
	    
	      
	      GeocodeSearch.OnGeocodeSearchListener onGeocodeSearchListener = new GeocodeResultListener(this);
	      

		  /**
		   * Returns "latitude,longitude" from the first match, so 30.5 and 114.3 give
		   * "30.5,114.3"; null input, a missing context, no match or an IOException give "error".
		   */
		  public String getLatitudeLongitudeWithCityName(String areaName){
			  String ret = "error";
			  if(areaName == null || context == null)
				  return ret;
			  
			 
			  Geocoder geocoder = new Geocoder(context, Locale.CHINA);
			  List<Address> addressList;
				try {
					addressList = geocoder.getFromLocationName(areaName, 1);
					  if (!addressList.isEmpty()) {
				            Address location = addressList.get(0);
				            double latitude = location.getLatitude();
				            double longitude = location.getLongitude();
				            ret = String.valueOf(latitude)+","+String.valueOf(longitude);
				            Log.d(TAG, areaName+" Latitude = " + latitude + " Longitude = " + longitude );
				        }
				} catch (IOException e) {
					e.printStackTrace();
				}
			return ret;
		  }
	      

	      /**
	       * Neither checks initialization nor blocks; the result is delivered later to
	       * onGeocodeSearchListener.
	       */
	      public void startSearchCityLatLong(String areaName){
	    	  GeocodeQuery query  = new GeocodeQuery(areaName, "");
	    	  geocoderSearch.getFromLocationNameAsyn(query);
	      }
	    
	    /**
	     * Posts the work to the UI thread and casts the context to Activity without checking, so
	     * the context must be an Activity.
	     */
	    public void mapNavigation(double longitude, double latitude, String address){
			Runnable runnable = new MapNavigationRunnable(this, longitude, latitude, address);
			((Activity)context).runOnUiThread(runnable);
		}

		/**
		 * Each goTo method returns false without starting anything when its app's package isn't
		 * installed, and true once the intent is started.
		 */
		final boolean goToBaiduMap(final double latitude, final double longitude, final String address){
			//步骤1：判断有没有安装百度地图
			if(!isInstalled("com.baidu.BaiduMap")) {
				return false;
			}
			Intent intent = new Intent();
			// Builds a driving route to latitude,longitude labelled with address, passing this
			// app's package name as src; the address is appended unchanged.
			intent.setData(Uri.parse("baidumap://map/direction?"
					+ "destination="+"latlng:"
					+ latitude + ","
					+ longitude + "|name:"+ address +	//终点
					"&mode=driving&"          		   + //导航路线方式
					"src="+context.getPackageName()));
			context.startActivity(intent); //启动调用
			return true;
		}

		final boolean goToTencentMap(final double latitude, final double longitude, final String address){
			//步骤1：判断有没有安装腾讯地图
			if(!isInstalled("com.tencent.map")) {
				return false;
			}
			//步骤2：通过腾讯提供的Uri实现地图导航功能，action用ACTION_VIEW
			LatLng point = new LatLng(latitude, longitude);
			StringBuffer loc = new StringBuffer();
			// In tocoord, latitude comes before longitude.
			loc.append("qqmap://map/routeplan?type=drive")
					.append("&tocoord=").append(point.latitude).append(",").append(point.longitude)
					.append("&to=" + address);
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(loc.toString()));
			context.startActivity(intent);
			return true;
		}

		final boolean goToGaodeMap(final double latitude, final double longitude,
								   final String address){
			//步骤1：判断有没有安装高德地图
			if(!isInstalled("com.autonavi.minimap")) {
				return false;
			}
			//步骤2：通过高德提供的Uri实现地图导航功能，action用ACTION_VIEW
			StringBuffer loation = new StringBuffer("androidamap://route?sourceApplication=").
					append("&dlat=").append(latitude).append("&dlon=").append(longitude)
					.append("&sname=我的位置").append("&dname=" + address)
					.append("&dev=").append(0).append("&t=").append(0).append("&style=").append(2);
			Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(loation.toString()));
			// setPackage restricts the intent to that app, so no chooser or other handler is used.
			intent.setPackage("com.autonavi.minimap");
			context.startActivity(intent);
			return true;
		}
		
		private boolean isInstalled(String packageName){
			// Scans the full installed-package list for an exact name match on every call.
			List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
			//判断手机上是否安装了该应用
			if(packageInfos != null){
				for(PackageInfo packageInfo : packageInfos){
					if(packageInfo.packageName.equals(packageName)){
						return true;
					}
				}
			}
			//没有安装该应用
			return false;
		}

		/**
		 * True once any constructor has run; nothing in this class clears locationTool afterwards.
		 */
		public static boolean initSuccess()
		{
			if(locationTool!=null)
			{
				return true;
			}
			else
			{
				Log.d(TAG, "请初始化定位服务");
				return false;
			}
		}
	
	
		
		public native void geocoderSearchSuccess(
				double lati,
				double lngi,
				String formatAddress,
				String city,
				String province,
				String country);
		
		
}
