/*
 * Exposes device features to the game through static methods: phone dialing, screen brightness,
 * media volume, network state, camera and photo album, APK download and install, and version and
 * debug queries. The constructor stores itself in a static field, and each static method forwards
 * to that instance; most first check it with initSuccess and otherwise return a fixed fallback.
 * Brightness changes are queued to a main-looper Handler because window attributes are changed on
 * the UI thread. Camera, album and APK work is handed to AppActivity, and the native listener
 * methods carry photo results back to native code.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

/**
 * 平台相关工具
 */
public class PlatformTool {

	static String TAG = "PlatformTool";
	/**
	 * Set by the constructor, so the most recently built instance serves every static call. The
	 * constructor must run before downloadAndInstallApk, getAppVersion, isApkInDebugMode and
	 * st_isNetworkConnected, which use it without a null check.
	 */
	private static PlatformTool platformTool;
	Context context;

	/**
	 * 定义处理UI更新的Handler
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		// Runs on the main thread. The only handled code, 1, comes from setBrightness; it reads
		// the "light" float and applies it as this window's brightness.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			switch (msg.what) {
			case 1:
				float light = b.getFloat("light");
				Log.d(TAG, "light2:" + light);
				Window window = ((Activity) context).getWindow();
				WindowManager.LayoutParams layoutParams = window.getAttributes();
				layoutParams.screenBrightness = light;
				window.setAttributes(layoutParams);
				break;
			}
		}
	};
	AudioManager audioManager;

	/**
	 * The context is later cast to Activity, and to AppActivity for camera, album and APK calls,
	 * so it must be an AppActivity for those paths to work.
	 */
	public PlatformTool(Context mainContext) {
		context = mainContext;
		platformTool = this;
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	private void _downloadAndInstallApk(String url, String localTargetPath) {
		AppActivity appActivity = (AppActivity) context;
		appActivity.downloadAndInstallApk(url, localTargetPath);
	}

	private boolean _isApkInDebugMode() {
		return AppUtils.isApkInDebugMode(context);
	}

	public static void downloadAndInstallApk(String url, String localTargetPath) {
		platformTool._downloadAndInstallApk(url, localTargetPath);
	}

	/**
	 * 文件转base64
	 */
	public static String fileBase64String(String path) {
		// The stream closes automatically; the file is read in 1024-byte chunks until read returns
		// -1 at end of file.
		try (FileInputStream is = new FileInputStream(path)) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n = 0;
			while ((n = is.read(buffer)) >= 0) {
				bos.write(buffer, 0, n);
			}
			byte[] data = bos.toByteArray();

			// Base64.DEFAULT wraps the output with line breaks, so callers get a multi-line
			// string.
			return Base64.encodeToString(data, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when opening or reading the file throws, for example for a missing path.
		return null;
	}

	public static String getAppVersion() {
		return AppUtils.getVersionName(platformTool.context);
	}

	/**
	 * 初始平台状态是否成功
	 */
	public static boolean initSuccess() {
		// Guard used by the st_ wrappers, which skip the call or return a default when no instance
		// exists yet.
		if (platformTool != null)
			return true;
		Log.d(TAG, "请初始化平台");
		return false;
	}

	public static boolean isApkInDebugMode() {
		return platformTool._isApkInDebugMode();
	}

	/**
	 * 拨打电话
	 */
	public static void st_callPhone(String number) {
		if (initSuccess())
			platformTool.callPhone(number);
	}

	/**
	 * 屏幕亮度
	 */
	public static float st_getBrightness() {
		if (initSuccess())
			return platformTool.getBrightness();
		// With no instance, full brightness is reported.
		return 1f;
	}

	/**
	 * 音量
	 * 
	 * @return 0-1
	 */
	public static float st_getVoice() {
		if (initSuccess())
			return platformTool.getVoice();
		// With no instance, half volume is reported.
		return 0.5f;
	}

	/**
	 * 是否有网络连通
	 */
	public static boolean st_isNetworkConnected() {
		// No initSuccess guard here, so this requires that the constructor has already run.
		return platformTool.isNetworkConnected();
	}

	/**
	 * 打开相机
	 */
	public static void st_openCamera() {
		if (initSuccess())
			platformTool.openCamera();
	}

	/**
	 * 打开相册
	 */
	public static void st_openPhotoAlbum() {
		if (initSuccess())
			platformTool.openPhotoAlbum();
	}

	/**
	 * 设置屏幕亮度
	 */
	public static void st_setBrightness(float value) {
		if (initSuccess())
			platformTool.setBrightness(value);
	}

	/**
	 * 设置音量 0-1
	 */
	public static void st_setVoice(float value) {
		if (initSuccess())
			platformTool.setVoice(value);
	}

	/**
	 * 拨打电话
	 */
	public void callPhone(String number) {
		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call.
		Intent dialIntent = new Intent(Intent.ACTION_DIAL);
		dialIntent.setData(Uri.parse("tel:" + number));
		// A missing dialer shows a long toast on the UI thread; any other failure is only logged.
		try {
			context.startActivity(dialIntent);
		} catch (ActivityNotFoundException e) {
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context, "请检查手机上类似360等可拦截电话的管家软件，打开它的拦截开关后再拨打！", Toast.LENGTH_LONG).show();
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "拨打电话失败, " + e.getMessage());
		}
	}

	/**
	 * 获得当前屏幕亮度的数值
	 */
	public float getBrightness() {
		Window window = ((Activity) context).getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		float light = layoutParams.screenBrightness;
		// A screenBrightness of -1 means the window follows the system setting, so the system
		// value is read instead.
		if (light == -1) {
			return getSystemBrightness();
		}
		return light;
	}

	/**
	 * 获取系统的亮度
	 * 
	 * @return 亮度
	 */
	public float getSystemBrightness() {
		float light = 0;
		try {
			light = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		// The system setting ranges 0–255 and is scaled to 0–1; for example 128 gives about 0.502.
		// If the setting is missing, 0 is returned.
		return (float) (light / 255.0);
	}

	/**
	 * 获取当前的音量
	 */
	public float getVoice() {
		// The cast happens before the division, so it is float division; for example 7 of a
		// maximum 15 gives about 0.467.
		float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		Log.d(TAG, "getVoice:" + volume);
		return volume;
	}

	/**
	 * 是否有网络连通
	 */
	public boolean isNetworkConnected() {
		// Returns false when there is no context or no active network.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 打开相机
	 */
	public void openCamera() {
		AppActivity appActivity = (AppActivity) context;
		appActivity.openCamera();
	}

	/**
	 * Implemented in native code; it is declared here so Java can deliver camera results to it.
	 */
	public native void openCameraListener(String encoding, int isSmallPhoto);

	/**
	 * 打开相册
	 */
	public void openPhotoAlbum() {
		AppActivity appActivity = (AppActivity) context;
		appActivity.openPhotoAlbum();
	}

	public native void openPhotoAlbumListener(String encoding, int isSmallPhoto);

	void setBrightness(float light) {
		// Code 1 matches the only case in the main-thread handler, which applies the value.
		Message msg = new Message();
		msg.what = 1;
		// 向消息中添加数据
		Bundle b = new Bundle();
		b.putFloat("light", light);
		msg.setData(b);
		// 将消息入队
		handler.sendMessage(msg);
	}

	/**
	 * 设置当前的音量
	 */
	public void setVoice(float vaule) {
		// Multiplying by 1000 and dividing by 1000 cancel out, so the result is value × max. For
		// example, 0.5 with a maximum of 15 gives 7.5, which is truncated to 7. Flag 0 changes the
		// volume without showing the system volume panel.
		float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// 0-1.0f转换成0-1000;
		float volume = vaule * 1000.0f;
		volume = volume * maxVolume / 1000;
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volume, 0);
		Log.d(TAG, "setVoice:" + vaule);
	}
}
