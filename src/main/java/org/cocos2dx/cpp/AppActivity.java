/*
 * Hosts the C++ game in the engine's activity and builds its platform tools once, right after
 * super.onCreate, then asks for permissions if any is missing. Picking a picture is a round trip:
 * openCamera or openPhotoAlbum start the picker with a request code, and the system result comes
 * back through onActivityResult into the picker. This activity is the picker's listener, so the
 * picker reports back through onPickerResult, which moves to the GL thread before handing the
 * Base64 image to PlatformTool. The push helper's task starts in onCreate and stops in onDestroy.
 */
package org.cocos2dx.cpp;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.cpp.ali.AliPushHelper;
import org.cocos2dx.cpp.music.MusicContext;
import org.cocos2dx.cpp.pay.PayHelper;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The main activity: the engine shows the C++ game, and this creates the platform tools that the
 * game calls through their static st_ methods.
 */
public class AppActivity extends Cocos2dxActivity implements PicturePicker.PicturePickerResultListener {

	/**
	 * The picker's request codes differ from each other and from UCrop.REQUEST_CROP (69).
	 */
	private static final int REQUEST_CODE_CAMERA = 101;
	private static final int REQUEST_CODE_PHOTO_ALBUM = 102;
	private static final int REQUEST_CODE_PERMISSIONS = 103;

	/**
	 * The crop always yields the small picture, at most 500 px a side.
	 */
	private static final int SMALL_PHOTO = 1;

	/**
	 * All three are asked for together at start; PermissionsChecker decides whether any of them is
	 * still missing.
	 */
	static final String[] PERMISSIONS = new String[] {
			Manifest.permission.CAMERA,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_FINE_LOCATION
	};

	/**
	 * Package-private and set once in onCreate; the tests read these fields directly to check that
	 * the start built every tool.
	 */
	PlatformTool platformTool;
	LocationTool locationTool;
	MusicContext musicContext;
	AliPushHelper aliPushHelper;
	ApkDownloader apkDownloader;
	PicturePicker picturePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		platformTool = new PlatformTool(this);
		locationTool = new LocationTool(this);
		musicContext = new MusicContext(this);
		aliPushHelper = new AliPushHelper(this);
		// The task started here runs until onDestroy stops it; tests that start the app several
		// times stop it themselves.
		aliPushHelper.startTask();
		PayHelper.init(this);
		apkDownloader = new ApkDownloader(this);
		picturePicker = new PicturePicker(this, this);
		// The system dialog appears only when at least one permission is missing, and then all
		// three are requested again, granted ones included.
		if (new PermissionsChecker(this).lacksPermissions(PERMISSIONS)) {
			requestPermissions(PERMISSIONS, REQUEST_CODE_PERMISSIONS);
		}
	}

	@Override
	protected void onDestroy() {
		// Stopped before the engine's own teardown in super.onDestroy runs.
		aliPushHelper.stopTask();
		super.onDestroy();
	}

	public void openCamera() {
		picturePicker.startCameraPickerForResult(REQUEST_CODE_CAMERA);
	}

	public void openPhotoAlbum() {
		picturePicker.startPhotoAlbumPickerForResult(REQUEST_CODE_PHOTO_ALBUM);
	}

	public void downloadAndInstallApk(String url, String localTargetPath) {
		apkDownloader.downloadAndInstallApk(url, localTargetPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the picker unfiltered, which is why its request codes must not
		// clash with any other code used by this activity.
		picturePicker.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPickerResult(final PicturePicker.PickerType pickerType, final String base64ImgString, boolean success) {
		// Posted to the GL thread, where the native listeners run. Only BY_CAMERA goes to the
		// camera listener; any other picker type goes to the album listener.
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				if (pickerType == PicturePicker.PickerType.BY_CAMERA) {
					platformTool.openCameraListener(base64ImgString, SMALL_PHOTO);
				} else {
					platformTool.openPhotoAlbumListener(base64ImgString, SMALL_PHOTO);
				}
			}
		});
	}
}
