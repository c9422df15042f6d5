/*
 * Tests PlatformTool's device helpers together with InternalMemoryUtils and PermissionsChecker:
 * screen brightness, music volume, network state, dialling, package version and debug flag, Base64
 * file reading, picture capture and cropping, APK download and install, storage size and
 * permissions. Native graphics mode gives real bitmaps, so JPEGs can be encoded and decoded and
 * their sizes checked. Results headed to the C++ side are caught by ShadowPlatformTool as strings.
 * Download tests sleep past the one-second poll and then idle the main looper so that its work
 * reaches the UI.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.WindowManager;

import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PlatformToolTest.ShadowPlatformTool.class)
public class PlatformToolTest {

	/** Records what reaches the C++ side. */
	@Implements(PlatformTool.class)
	public static class ShadowPlatformTool {
		static final List<String> calls = new ArrayList<>();

		@Implementation
		protected void openCameraListener(String encoding, int isSmallPhoto) {
			// Recorded as "camera isSmallPhoto encoding", e.g. "camera 1 " when the encoding is
			// empty.
			calls.add("camera " + isSmallPhoto + " " + encoding);
		}

		@Implementation
		protected void openPhotoAlbumListener(String encoding, int isSmallPhoto) {
			calls.add("album " + isSmallPhoto + " " + encoding);
		}
	}

	private AppActivity app;
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void startApp() throws Exception {
		ShadowPlatformTool.calls.clear();
		app = AppStartTest.startApp(false);
		// Drains the activities started during app startup from both started-activity queues, so
		// each test sees only what it starts itself.
		while (shadowOf(app).getNextStartedActivityForResult() != null) {
			shadowOf(app).getNextStartedActivity();
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void brightnessIsSetOnTheWindowOrReadFromTheSystem() {
		// By default the window has no brightness override.
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, app.getWindow().getAttributes().screenBrightness, 0f);
		Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
		// The system value is on a 0 to 255 scale, so 51 / 255 gives 0.2.
		assertEquals(0.2f, PlatformTool.st_getBrightness(), 1e-6f);

		PlatformTool.st_setBrightness(0.3f);
		idle();
		// Setting applies an override to the window, and the getter then reads it back from the
		// window.
		assertEquals(0.3f, app.getWindow().getAttributes().screenBrightness, 0f);
		assertEquals(0.3f, PlatformTool.st_getBrightness(), 0f);
	}

	@Test
	public void volumeIsScaledToTheMusicStream() {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		shadowOf(audio).setStreamMaxVolume(15);
		PlatformTool.st_setVoice(0.5f);
		// 0.5 of a maximum of 15 is 7.5, which becomes 7, and reading it back gives 7 / 15.
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(7 / 15f, PlatformTool.st_getVoice(), 1e-6f);
	}

	@Test
	public void networkCheckFollowsTheActiveNetwork() {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(PlatformTool.st_isNetworkConnected());
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(PlatformTool.st_isNetworkConnected());
	}

	@Test
	public void dialOpensTheDiallerOrToastsWithoutOne() {
		PlatformTool.st_callPhone("10086");
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:10086"), dial.getData());

		// Starting an intent that no activity resolves now throws, which leads to the toast
		// instead of a dial screen.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		PlatformTool.st_callPhone("10086");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请检查手机上类似360"));
	}

	@Test
	public void versionAndDebugModeComeFromThePackage() {
		assertEquals("1.0", PlatformTool.getAppVersion());
		ApplicationInfo info = context.getApplicationInfo();
		// The flag is toggled on the live ApplicationInfo, and isApkInDebugMode follows it each
		// time it is read.
		info.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		assertTrue(PlatformTool.isApkInDebugMode());
		info.flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
		assertFalse(PlatformTool.isApkInDebugMode());
	}

	@Test
	public void fileIsReadAsBase64() throws Exception {
		File file = new File(context.getCacheDir(), "hello.txt");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("hello".getBytes(StandardCharsets.UTF_8));
		}
		// Base64.DEFAULT ends the output with a newline. A missing file yields null.
		assertEquals("aGVsbG8=\n", PlatformTool.fileBase64String(file.getPath()));
		assertNull(PlatformTool.fileBase64String(new File(context.getCacheDir(), "missing").getPath()));
	}

	private static void writeJpeg(File file, int width, int height) throws Exception {
		// The directory behind the capture URI may not exist yet.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** Runs the crop screen that the picker started and hands its result back to AppActivity. */
	private void crop() {
		Intent cropRequest = shadowOf(app).peekNextStartedActivityForResult().intent;
		assertEquals(UCropActivity.class.getName(), cropRequest.getComponent().getClassName());
		// setup() runs the crop screen on the picker's request until it sets its result.
		Activity crop = Robolectric.buildActivity(UCropActivity.class, cropRequest).setup().get();
		// The request code is taken from the queue only after the peek, so crop hands back the
		// code of the request it ran.
		app.onActivityResult(shadowOf(app).getNextStartedActivityForResult().requestCode,
				shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		idle();
	}

	private static void assertSmallJpeg(String call, String source) {
		// Calls look like "album 1 data:image/jpeg;base64,...", with the image sent as a data URI.
		String prefix = source + " 1 data:image/jpeg;base64,";
		assertTrue(call, call.startsWith(prefix));
		byte[] jpeg = Base64.decode(call.substring(prefix.length()), Base64.DEFAULT);
		Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// Sources of 1200x800 and 600x900 both come back as 500x500.
		assertEquals(500, picture.getWidth());
		assertEquals(500, picture.getHeight());
	}

	@Test
	public void cameraPictureIsCroppedToASmallJpeg() throws Exception {
		// Without the camera feature the capture intent is not sent (see
		// deviceWithoutCameraGetsAToast).
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		PlatformTool.st_openCamera();
		ShadowActivity.IntentForResult capture = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// The output URI goes through the app's FileProvider. The test writes the photo at its
		// path to play the camera.
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content", output.getScheme());
		assertEquals(context.getPackageName() + ".fileprovider", output.getAuthority());
		File photo = new File(output.getPath());
		writeJpeg(photo, 10, 10);
		// A cancelled capture reports an empty encoding and deletes the photo file.
		app.onActivityResult(capture.requestCode, Activity.RESULT_CANCELED, null);
		idle();
		assertEquals("camera 1 ", ShadowPlatformTool.calls.get(0));
		assertFalse(photo.exists());

		PlatformTool.st_openCamera();
		capture = shadowOf(app).getNextStartedActivityForResult();
		// A successful capture goes on to the crop screen, and the temporary photo is deleted
		// afterwards.
		writeJpeg(photo, 1200, 800);
		app.onActivityResult(capture.requestCode, Activity.RESULT_OK, null);
		crop();
		assertSmallJpeg(ShadowPlatformTool.calls.get(1), "camera");
		assertFalse(photo.exists());
	}

	@Test
	public void deviceWithoutCameraGetsAToast() {
		PlatformTool.st_openCamera();
		idle();
		assertNull(shadowOf(app).getNextStartedActivityForResult());
		assertEquals("当前设备不支持摄像头！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void albumPictureIsCroppedToASmallJpeg() throws Exception {
		PlatformTool.st_openPhotoAlbum();
		ShadowActivity.IntentForResult pick = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		File picture = new File(context.getCacheDir(), "album.jpg");
		writeJpeg(picture, 600, 900);

		// The picked picture is returned as a file URI in the result data.
		app.onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		crop();
		assertSmallJpeg(ShadowPlatformTool.calls.get(0), "album");
	}

	private DownloadManager.Request enqueued(ShadowDownloadManager downloads) {
		// The shadow's counter holds the id of the most recently enqueued download.
		return downloads.getRequest(ReflectionHelpers.<Long>getStaticField(ShadowDownloadManager.class, "queueCounter"));
	}

	/** Lets the download poll (once a second, on its timer) reach the UI thread. */
	private static void waitForPoll() throws InterruptedException {
		// 1300 ms is longer than the one-second poll period, so one poll has run.
		Thread.sleep(1300);
		idle();
	}

	@Test
	public void updateIsDownloadedCheckedAndInstalled() throws Exception {
		File installDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				context.getPackageName() + "/install");
		// An old APK in the install directory must be deleted before a new download starts.
		File old = new File(installDir, "old.apk");
		installDir.mkdirs();
		old.createNewFile();
		DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager downloads = shadowOf(manager);
		Signature appSignature = new Signature("0a0b0c");
		PackageManager pm = context.getPackageManager();
		// The installed package gets a signature that the downloaded archive must match before it
		// is installed.
		shadowOf(pm).getInternalMutablePackageInfo(context.getPackageName()).signatures = new Signature[] {appSignature};

		PlatformTool.downloadAndInstallApk("http://127.0.0.1/app.apk", "更新");
		idle();
		assertFalse(old.exists());
		assertEquals("更新正在后台下载...", ShadowToast.getTextOfLatestToast());
		DownloadManager.Request request = enqueued(downloads);
		assertEquals("更新", shadowOf(request).getTitle());
		assertEquals("application/vnd.android.package-archive", shadowOf(request).getMimeType());
		File apk = new File(shadowOf(request).getDestination().getPath());
		assertEquals(installDir, apk.getParentFile());
		// The file name is "app_download_" followed by 17 digits and ".apk".
		assertTrue(apk.getName().matches("app_download_\\d{17}\\.apk"));

		PackageInfo archive = new PackageInfo();
		archive.signatures = new Signature[] {appSignature};
		// The archive info is registered at the download destination, and its signature matches
		// the app's.
		shadowOf(pm).setPackageArchiveInfo(apk.getPath(), archive);
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		waitForPoll();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("content", install.getData().getScheme());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer is opened on a content URI with the APK MIME type and read permission
		// granted.
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		waitForPoll();
		// A poll after the download ended must start nothing more.
		assertNull("polling goes on after the download ended", shadowOf(app).getNextStartedActivity());

		PlatformTool.downloadAndInstallApk("http://127.0.0.1/app.apk", "更新");
		request = enqueued(downloads);
		archive = new PackageInfo();
		// An archive signed differently is refused with a toast and no install.
		archive.signatures = new Signature[] {new Signature("0d0e0f")};
		shadowOf(pm).setPackageArchiveInfo(new File(shadowOf(request).getDestination().getPath()).getPath(), archive);
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		waitForPoll();
		assertEquals("更新失败, 安装包签名校验未通过", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		PlatformTool.downloadAndInstallApk("http://127.0.0.1/app.apk", "更新");
		// A failed download ends in a toast.
		shadowOf(enqueued(downloads)).setStatus(DownloadManager.STATUS_FAILED);
		waitForPoll();
		assertEquals("更新安装包下载失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void internalMemoryIsCountedInBytes() {
		// Counts are 1,000,000 blocks, 600,000 free and 500,000 available, with a block size of
		// 4096 bytes, so total is 4,096,000,000 bytes and available is 500,000 × 4096 =
		// 2,048,000,000.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 600_000, 500_000);
		assertEquals(4_096_000_000L, InternalMemoryUtils.getTotalInternalMemorySize());
		assertEquals(2_048_000_000L, InternalMemoryUtils.getAvailableInternalMemorySize());
	}

	@Test
	public void missingPermissionsAreFoundAndAskedFor() {
		// At startup the activity asks for every permission in AppActivity.PERMISSIONS in one
		// request.
		assertEquals(AppActivity.PERMISSIONS.length, shadowOf(app).getLastRequestedPermission().requestedPermissions.length);
		PermissionsChecker checker = new PermissionsChecker(app);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// A single missing permission among those given is enough to report lacking. With no
		// arguments nothing is lacking.
		assertTrue(checker.lacksPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		assertFalse(checker.lacksPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION));
		assertFalse(checker.lacksPermissions());
	}
}
