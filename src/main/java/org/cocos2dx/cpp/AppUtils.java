package org.cocos2dx.cpp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;

/**
 * 应用信息工具
 */
public class AppUtils {

	static String TAG = "AppUtils";

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static boolean isApkInDebugMode(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * The manifest's versionName, or "" when the package can't be read.
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "读取版本号失败, " + e.getMessage());
			return "";
		}
	}

	/**
	 * The application's manifest meta-data under key, or null when it has none.
	 */
	public static String getStringMetaData(Context context, String key) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			return metaData != null ? metaData.getString(key) : null;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "读取meta-data失败, " + e.getMessage());
			return null;
		}
	}

	/**
	 * The app's own folder on external storage.
	 */
	public static File getAppExternalStorageDirectory(Context context) {
		return context.getExternalFilesDir(null);
	}

	/**
	 * From API 24 a file handed to another app must be a content URI, served by the app's
	 * FileProvider; before, a file URI.
	 */
	public static Uri getUriForExternalStorageFile(Context context, File file) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return FileProvider.getUriForFile(context, getPackageName(context) + ".fileprovider", file);
		}
		return Uri.fromFile(file);
	}
}
