package org.cocos2dx.cpp;

import android.content.Intent;

/**
 * Posted by LaunchActivity: opens AppActivity and closes the splash.
 */
final class StartAppRunnable implements Runnable {
	final LaunchActivity activity;

	StartAppRunnable(LaunchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.startActivity(new Intent(activity, AppActivity.class));
		activity.finish();
	}
}
