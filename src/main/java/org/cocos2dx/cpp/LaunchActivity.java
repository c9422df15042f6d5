/*
 * Splash screen: onCreate sizes the launch image to a fixed share of screen height, and each
 * onResume posts StartAppRunnable to run after 500 ms on a main-thread Handler. The back key is
 * swallowed in the meantime.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.tlrfid.app.xxb.R;

public class LaunchActivity extends Activity {

	public static final String TAG = "LaunchActivity";
	private DisplayMetrics getDisplayMetrics() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	private static final long SPLASH_DISPLAY_LENGTH = 500;
	private void startAppActivity() {
		Handler handler = new Handler();
		Runnable startMain = new StartAppRunnable(this);
		handler.postDelayed(startMain, SPLASH_DISPLAY_LENGTH);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for back without calling super, so back doesn't leave the splash; other
		// keys return false, also without calling super.
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			result = true;
			break;
		default:
			result = false;
		}
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launch_layout);
		ImageView launchImageView = findViewById(R.id.launchImageView);
		ViewGroup.LayoutParams viewGroupParams = launchImageView.getLayoutParams();
		DisplayMetrics metrics = getDisplayMetrics();
		double heightPixels = metrics.heightPixels;
		double launchHeight = 232;
		double rate = 720;
		// The height is 232/720 of the screen height, so 1080 px gives 348 px and 1920 px gives
		// 618 px, truncated from 618.67.
		viewGroupParams.height = (int) (launchHeight * heightPixels / rate);
		launchImageView.setLayoutParams(viewGroupParams);
	}

	@Override
	protected void onResume() {
		super.onResume();
		startAppActivity();
	}
}
