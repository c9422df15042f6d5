/*
 * Drives the start the way the system would, and serves the other test classes through startApp,
 * waitUntil and handMusicServiceToBindService. startApp resolves the launcher activity from the
 * manifest instead of naming it, then checks the splash image and the splash's back-key handling.
 * It then advances the main looper to just before and just after the 500 ms mark, which pins down
 * when AppActivity starts. Static state (the last app and its music service) carries across calls,
 * so each start first tears down the previous start's push task and service.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.cocos2dx.cpp.music.MusicService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import cn.tlrfid.app.xxb.R;

/**
 * The app's start, as Android runs it: the application from the manifest, the launcher activity,
 * and AppActivity 500 ms later. Run alone it is the README's start command: it prints what each
 * screen shows and saves the launch screen as target/launch_screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	/** The music service that the last start handed to bindService. */
	static ServiceController<MusicService> musicService;

	/** What the OS does when the app binds its music service: hand it the real service's binder. */
	static void handMusicServiceToBindService() {
		// The service is created but not bound. The shadow application then answers any
		// bindService for MusicService with this service's own binder.
		musicService = Robolectric.buildService(MusicService.class).create();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class), musicService.get().onBind(null));
	}

	/** Waits, running what reaches the UI thread, for work that other threads do. */
	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Waits eight seconds at most, polling every 20 ms. Between polls the main looper runs, so
		// work posted from other threads can complete.
		long end = System.currentTimeMillis() + 8000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The app that the last start started; its timers stop when the next one starts. */
	private static AppActivity lastApp;

	/** Starts the launcher activity, lets the splash pass and starts the activity it opens. */
	static AppActivity startApp(boolean print) throws Exception {
		// Stopping the previous app's push task and destroying its service keeps timers from one
		// test firing into the next.
		if (lastApp != null) {
			lastApp.aliPushHelper.stopTask();
			musicService.destroy();
		}
		handMusicServiceToBindService();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launchClass = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
		// Read before setup, so the 500 ms delay is measured from the splash's start and not from
		// the end of the checks below.
		long resumed = SystemClock.uptimeMillis();
		Activity launch = Robolectric.buildActivity(launchClass, main).setup().get();
		ImageView image = launch.findViewById(R.id.launchImageView);
		DisplayMetrics metrics = launch.getResources().getDisplayMetrics();
		// The splash image height scales with the screen at 232 px per 720 px of height. For
		// example, a 1280 px high screen gives (int)(232.0*1280/720) = 412.
		assertEquals((int) (232.0 * metrics.heightPixels / 720), image.getLayoutParams().height);
		assertNotNull(image.getDrawable());
		// The splash must consume Back: onKeyDown returns true.
		assertTrue(launch.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		if (print) {
			printScreen(launch);
			savePng(launch.getWindow().getDecorView(), "target/launch_screen.png");
		}
		// Idles until 499 ms after the resume time, less what the checks above used, and expects
		// nothing to have started. One more millisecond must start AppActivity and finish the
		// splash.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(resumed + 499 - SystemClock.uptimeMillis()));
		assertEquals(null, shadowOf(launch).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		Intent next = shadowOf(launch).getNextStartedActivity();
		assertTrue(launch.isFinishing());
		// Built from the intent the splash started, so AppActivity receives exactly what the
		// splash sent.
		ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class, next).setup();
		if (print) {
			printScreen(app.get());
		}
		lastApp = app.get();
		return lastApp;
	}

	static void printScreen(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
		printView(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
		if (activity instanceof AppActivity) {
			AppActivity app = (AppActivity) activity;
			Object[] tools = {app.platformTool, app.locationTool, app.musicContext, app.aliPushHelper, app.apkDownloader, app.picturePicker};
			StringBuilder names = new StringBuilder();
			for (Object tool : tools) {
				names.append(' ').append(tool.getClass().getSimpleName());
			}
			System.out.println("  (the C++ game draws here) tools:" + names);
		}
	}

	static void printView(View view, String indent) {
		// A view without a positive id prints no name; any other view prints its resource entry
		// name.
		String id = view.getId() > 0 ? " " + view.getResources().getResourceEntryName(view.getId()) : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + " " + view.getWidth() + "x" + view.getHeight() + " px");
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printView(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}

	static void savePng(View view, String path) throws Exception {
		// Draws the decor view into an ARGB bitmap of its laid-out size; the NATIVE graphics mode
		// lets the drawing produce real pixels. FileOutputStream does not create folders, so the
		// target folder must already exist.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== launch screen saved as " + path);
	}

	@Test
	public void appStartsThroughTheSplashWithItsTools() throws Exception {
		// The application Robolectric created must be the manifest's AppApplication.
		assertTrue(RuntimeEnvironment.getApplication() instanceof AppApplication);
		AppActivity app = startApp(true);
		assertNotNull(app.platformTool);
		assertNotNull(app.locationTool);
		assertNotNull(app.musicContext);
		assertNotNull(app.aliPushHelper);
		assertNotNull(app.apkDownloader);
		assertNotNull(app.picturePicker);
		assertTrue(PlatformTool.initSuccess());
		assertTrue(LocationTool.initSuccess());
	}
}
